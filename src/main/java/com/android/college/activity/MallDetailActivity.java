/*
 * Shows one gift passed in as a Mall extra and lets the user mark or unmark it, exchange it or
 * share it. onCreate fills the views and asks the server whether the gift is already marked. Every
 * server call goes through checkCollection, and onSuccess uses the request code to update
 * isCollectioned and the header icon. A tap on the icon while logged out goes through
 * LoginActivity first, and onActivityResult then repeats the toggle.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Mall;
import com.android.college.custom.ShareDialog;
import com.android.college.utils.ShareUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class MallDetailActivity extends NetWorkActivity {
    
    @ViewInject(R.id.name_gift)
    private TextView giftName;
    
    @ViewInject(R.id.gift_img)
    private ImageView giftImg;
    
    @ViewInject(R.id.point_tv)
    private TextView pointTV;
    
    @ViewInject(R.id.left_tv)
    private TextView giftTV;
    
    @ViewInject(R.id.user_college)
    private TextView useCollege;
    
    @ViewInject(R.id.head_collect)
    private ImageView collectionView;
    
    @ViewInject(R.id.gift_desc)
    private TextView giftDesc;
    
    @ViewInject(R.id.excharge_style)
    private TextView exchargeStyle;
    
    /**
     * Extra key under which callers pass the Mall to show.
     */
    public static final String ITEM_MALL = "mall_item";
    
    private ShareDialog shareDialog;
    
    private Mall mall;
    
    /**
     * Local copy of the server's mark state; it decides whether a tap sends cancel or add.
     */
    private boolean isCollectioned = false;
    
    /**
     * Request codes that tell the three mark calls apart in onSuccess.
     */
    private static final int IS_CHECK = 30002;
    
    private static final int CANCEL_CHECK = 30003;
    
    private static final int ADD_CHECK = 30004;
    
    /**
     * Request code for the login step started by collect.
     */
    private static final int REQUEST_CODE_COLLECT = 9995;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "礼品详情");
        setLeftIC(true, R.mipmap.nav_icon_back);
        mall = (Mall) getIntent().getSerializableExtra(ITEM_MALL);
        if (mall != null) {
            giftName.setText(mall.getTitle());
            pointTV.setText(mall.getPoints() + "");
            useCollege.setText(mall.getCollege_name());
            // Description and exchange method are rendered as HTML, so server markup shows as
            // formatted text rather than raw tags.
            giftDesc.setText(Html.fromHtml(mall.getDescription()));
            exchargeStyle.setText(Html.fromHtml(mall.getExchangemethod()));
            giftTV.setText("剩余" + mall.getLeftnum() + "份");
            Glide.with(this).load(mall.getThumbUrl()).into(giftImg);
        }
        checkCollection(mall.getId(), IS_CHECK, "v1/mark/check");
    }
    
    /**
     * Sends a GET to the given route with the stored user id, the gift id and type "4"; url picks
     * the check, add or cancel call, and where routes the reply back to onSuccess.
     */
    private void checkCollection(String prid, int where, String url) {
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college-campus.example/frontend/web/index.php?r=" + url,
                new String[] {"user_id", "obj_id", "type"}, new String[] {Sp.getUserId(), prid, "4"}, where,
                true);
    }
    
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            // Only the check call reads stat, with "1" meaning marked; add and cancel replies set
            // the state without looking at the result.
            case IS_CHECK:
                if (result != null) {
                    String stat = result.optString("stat");
                    if (!UtilTools.isEmpty(stat) && stat.equals("1")) {
                        isCollectioned = true;
                        collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
                    } else {
                        isCollectioned = false;
                        collectionView.setImageResource(R.mipmap.nav_icon_fav);
                    }
                }
                break;
            case CANCEL_CHECK:
                isCollectioned = false;
                collectionView.setImageResource(R.mipmap.nav_icon_fav);
                break;
            case ADD_CHECK:
                isCollectioned = true;
                collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
                break;
        }
    }
    
    /**
     * Failures are silent, so the icon and isCollectioned stay as they were.
     */
    @Override
    protected void onFailure(String result, int where, String code) {
    }
    
    @OnClick(R.id.excharge)
    public void excharge(View view) {
        Intent intent = new Intent(this, ExchargeGiftActivity.class);
        // The key matches ITEM_MALL, so the exchange screen receives this gift under the usual
        // extra name.
        intent.putExtra("mall_item", mall);
        startActivity(intent);
    }
    
    @OnClick(R.id.head_collect)
    public void collect(View view) {
        if (mall != null) {
            // A logged-out user is sent to log in with LOGIN_COLLECT set, so LoginActivity returns
            // here instead of opening the main screen.
            if (!UtilTools.isLogin()) {
                Intent login = new Intent(this, LoginActivity.class);
                login.putExtra(LoginActivity.LOGIN_COLLECT, true);
                startActivityForResult(login, REQUEST_CODE_COLLECT);
                return;
            }
            if (isCollectioned) {
                checkCollection(mall.getId(), CANCEL_CHECK, "v1/mark/cancel");
            } else {
                checkCollection(mall.getId(), ADD_CHECK, "v1/mark/add");
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_COLLECT:
                // After a successful login the toggle the user asked for is sent, choosing add or
                // cancel from the current isCollectioned.
                if (resultCode == RESULT_OK) {
                    if (isCollectioned) {
                        checkCollection(mall.getId(), CANCEL_CHECK, "v1/mark/cancel");
                    } else {
                        checkCollection(mall.getId(), ADD_CHECK, "v1/mark/add");
                    }
                }
                break;
        }
    }
    
    @OnClick(R.id.mall_share)
    public void share(View view) {
        shareDialog = new ShareDialog(this).builder();
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }
    
    /**
     * Hands the chosen share target name to ShareUtil with the gift's title, description and
     * thumbnail.
     */
    public void share(String name) {
        ShareUtil.showShareView(this, name, mall.getTitle(), mall.getDescription(),
                mall.getThumbUrl(), "", null, null);
    }
    
    @OnClick(R.id.left_ll)
    public void back(View view) {
        finish();
    }
}
