/*
 * Lets the user choose how many units of a mall gift to exchange for points, then submits the
 * exchange. onCreate shows the gift passed in as mall_item, then fetches the user's point balance
 * by the stored mobile number; that response fills pointHave and calls setDefault to enable or
 * disable the controls. The plus and minus buttons change the count in giftNumber, which is the
 * only record of the chosen quantity, and update the remaining-points text. Confirming checks
 * login first, going through LoginActivity and retrying on return, then sends the exchange and
 * closes the screen on success.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Mall;
import com.android.college.custom.MyToast;
import com.android.college.roundedimageview.RoundedImageView;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class ExchargeGiftActivity extends NetWorkActivity {
    /**
     * Request code for the login step; onActivityResult retries the exchange only for this code
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_COLLECT =9995;
    /**
     * Working copy of the count parsed from giftNumber by the plus and minus handlers; the
     * on-screen text, not this field, is what gets submitted.
     */
    private int num;
    /**
     * Request codes passed as where and matched in onSuccess.
     */
    private static final int EXCHARGE=3002;
    private static final int GET_INFO=3003;
    /**
     * Gift read from the Intent; its unit point cost drives every limit and total on this screen.
     */
    private Mall mall;
    /**
     * User's point balance from the GET_INFO response; it stays 0 until that response arrives.
     */
    private int points;
    @ViewInject(R.id.point_tv)
    private TextView pointTv;
    @ViewInject(R.id.point_have)
    private TextView pointHave;
    @ViewInject(R.id.point_need)
    private TextView pointNeeded;  // 积分需求
    @ViewInject(R.id.gift_number)
    private TextView giftNumber;
    @ViewInject(R.id.gift_name)
    private TextView giftName;
    @ViewInject(R.id.reduce_img)
    private ImageView reduceImg;
    @ViewInject(R.id.add_img)
    private ImageView addImg;
    @ViewInject(R.id.gift_img)
    private RoundedImageView roundedImageView;
    @ViewInject(R.id.excharge_ensure)
    private TextView ensureChangeTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_excharge_gift);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true,"立即兑换");
        setLeftIC(true,R.mipmap.nav_icon_back);
        mall= (Mall) getIntent().getSerializableExtra("mall_item");
        if(mall!=null){
            giftName.setText(mall.getTitle());
            pointTv.setText(mall.getPoints()+"");
            pointNeeded.setText(mall.getPoints()+"");
            Glide.with(this).load(mall.getThumbUrl()).
                    asBitmap().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(roundedImageView);
        }
        // The lookup uses the mobile number saved in Sp; the buttons keep their layout state until
        // setDefault runs on the response.
        getInfo(Sp.getUserInfo("mobile"));

    }
    private void getInfo(String mobile) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://api.college.example/frontend/web/index.php?r=v1/user/getuserinfobymobile/", new String[]{"mobile"},
                new String[]{mobile}, GET_INFO, true);
    }

    /**
     * Sends the gift id, the per-unit point cost from mall, the stored user id and the chosen
     * count.
     */
    private void excharge(int number) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://api.college.example/frontend/web/index.php?r=v1/exchange/add", new String[]{"good_id","points","user_id","number"},
                new String[]{mall.getId(),mall.getPoints()+"",Sp.getUserId(),number+""},EXCHARGE, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case GET_INFO:
                if(result!=null){
                    // A missing points field reads as 0 through optInt, which makes any gift with
                    // a positive cost unaffordable in setDefault.
                    points = result.optInt("points");
                    pointHave.setText(points+"");
                    setDefault(points);
                }
                break;
            case EXCHARGE:
                MyToast.makeImgAndTextToast(ExchargeGiftActivity.this,getResources().getDrawable(R.mipmap.toast_success),
                        "兑换成功", Toast.LENGTH_SHORT).show();
                // Closing right after the success toast means each visit to this screen submits at
                // most one successful exchange.
                finish();
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where,String code) {
        if(!UtilTools.isEmpty(result)){
            MyToast.makeImgAndTextToast(ExchargeGiftActivity.this,getResources().getDrawable(R.mipmap.toast_fail),
                    result,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both branches reset the count to 0. If the balance is below one unit's cost, the confirm
     * button and both steppers are disabled and the not-enough-points label is shown; otherwise
     * all are enabled. A balance of 80 against a cost of 100 disables them, and a balance of 100
     * enables them.
     */
    private void setDefault(int point) {
        if (mall != null&&point<mall.getPoints()) {
            ensureChangeTV.setClickable(false);
            ensureChangeTV.setFocusable(false);
            ensureChangeTV.setBackgroundResource(R.drawable.wait_backg_press);
            ensureChangeTV.setText("积分不够，不可兑换");

            giftNumber.setText("0");
            reduceImg.setClickable(false);
            reduceImg.setBackgroundResource(R.mipmap.bigpie_order_minus_disable);
            addImg.setClickable(false);
            addImg.setBackgroundResource(R.mipmap.bigpie_order_add_disable);
        }else if(mall != null&&point>=mall.getPoints()){
            ensureChangeTV.setClickable(true);
            ensureChangeTV.setFocusable(true);
            ensureChangeTV.setBackgroundResource(R.drawable.btn_selector_blue);
            ensureChangeTV.setText("兑换");

            giftNumber.setText("0");
            reduceImg.setClickable(true);
            reduceImg.setBackgroundResource(R.drawable.btn_reduce);
            addImg.setClickable(true);
            addImg.setBackgroundResource(R.drawable.btn_add);
        }
    }

    @OnClick(R.id.reduce_img)
    public void reduceNumber(View veiw){
        String number =  giftNumber.getText().toString();
        if(!UtilTools.isEmpty(number)){
            num=Integer.parseInt(number);
            // At 0 the count stays 0 and minus is disabled; otherwise the count drops by one, both
            // buttons are re-enabled because there is room to add again, and the remaining points
            // are recomputed.
            if(num<=0){
                reduceImg.setImageResource(R.mipmap.bigpie_order_minus_disable);
                reduceImg.setClickable(false);
                giftNumber.setText(num+"");
            }else{
                --num;
                giftNumber.setText(num+"");
                reduceImg.setClickable(true);
                reduceImg.setImageResource(R.drawable.btn_reduce);
                addImg.setClickable(true);
                addImg.setBackgroundResource(R.drawable.btn_add);
                setLeftPoint(num);
            }
        }
    }

    private void setLeftPoint(int num) {
        // Remaining equals balance minus unit cost times count; a balance of 250, a cost of 100
        // and a count of 2 show 50.
        pointHave.setText((points-mall.getPoints()*num)+"");
    }

    @OnClick(R.id.add_img)
    public void addNumber(View view){
            String number = giftNumber.getText().toString();
            // Any press of plus makes minus usable again, even if the add itself is refused.
            reduceImg.setClickable(true);
            reduceImg.setImageResource(R.drawable.btn_reduce);
            if(!UtilTools.isEmpty(number)){
                num=Integer.parseInt(number);
                // only add one more if the points still cover it
                if((num+1)*mall.getPoints()<=points) {
                    ++num;

                    giftNumber.setText(num + "");
                    setLeftPoint(num);
                }else{
                    // Refused step: with balance 250, cost 100 and count 2, the check gives 300 >
                    // 250, so plus is disabled and the count stays 2.
                    addImg.setClickable(false);
                    addImg.setBackgroundResource(R.mipmap.bigpie_order_add_disable);
                }
            }
    }
    @OnClick(R.id.excharge_ensure)
    public void excharge(View view){
        // A logged-out user is sent to LoginActivity with login_collect set, and the result comes
        // back to onActivityResult under REQUEST_CODE_COLLECT.
        if(UtilTools.isLogin()){
            excharge();
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("login_collect", true);
            startActivityForResult(intent, REQUEST_CODE_COLLECT);
        }
    }

    private void excharge() {
        String number = giftNumber.getText().toString();
        // The quantity is read from the displayed count; 0 is refused with a toast, so the state
        // left by setDefault can't be submitted until plus is pressed.
        if (!UtilTools.isEmpty(number)) {
            int num = Integer.parseInt(number);
            if (num <= 0) {
                UtilTools.showToast(this, "要兑换的份数不可为0");
            } else {
                excharge(num);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_COLLECT:
                if (resultCode == RESULT_OK) {
                    excharge();
                }
                break;
        }
    }
    @OnClick(R.id.back)
    public void back(View view){
        finish();
    }
}
