/*
 * Lets the user book a courier pickup for a courier passed in by the caller. The courier arrives
 * as a serialized Courier extra; its name, grade and icon fill the header, and the user's mobile
 * comes from Sp. A month-day-hour-minute picker writes the chosen time into expressTime, and the
 * typed address sits in an EditText. Send checks both fields and issues a GET tagged EXPRESS_SEND.
 * Only that tag's success opens ReleaseSuccessActivity and closes this screen.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Courier;
import com.android.college.custom.CircleImageView;
import com.android.college.custom.MyToast;
import com.android.college.pickerview.CustomTimePickerView;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * description：发快递
 * -----------
 */
public class ExpressSendActivity extends NetWorkActivity {
    /**
     * Request tag handed to sendConnection and matched in onSuccess to recognise the reply to the
     * send request.
     */
    private static final int EXPRESS_SEND = 30003;
    /**
     * Intent extra key under which the caller puts a Serializable Courier; without it the header
     * stays empty, and send and tel do nothing.
     */
    public static final String COURIER_ITEM = "courier";

    @ViewInject(R.id.name_express)
    private TextView courierNameTv;
    @ViewInject(R.id.icon)
    private CircleImageView courierIcon;
    @ViewInject(R.id.sex_img)
    private ImageView courierSexIv;
    @ViewInject(R.id.grade_express)
    private TextView courierGradeTv;
    @ViewInject(R.id.express_tel_user)
    private TextView userTelphoneTv;
    @ViewInject(R.id.express_address)
    private EditText expressAddressEt;
    @ViewInject(R.id.express_time)
    private TextView expressTime;

    /**
     * Null when the extra is missing, so every later use checks for null first.
     */
    private Courier courier;
    /**
     * Built once in onCreate and only shown by selectTime, so the range, title and listener set
     * there hold for every opening.
     */
    CustomTimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_send);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "发快递");
        setLeftIC(true, R.mipmap.nav_icon_back);

        userTelphoneTv.setText(Sp.getUserInfo("mobile"));
        courier=(Courier)getIntent().getSerializableExtra(COURIER_ITEM);
        if(courier!=null) {
            courierNameTv.setText(courier.getRealname());
            courierGradeTv.setText(courier.getGrade());
            Glide.with(this).load(courier.getIcon()).into(courierIcon);
        }

        pvTime = new CustomTimePickerView(this, CustomTimePickerView.Type.MONTH_DAY_HOUR_MIN, false);
        Calendar calendar= Calendar.getInstance();
        // Passes today's day of month and the day three later; on the 10th, for example, it passes
        // 10 and 13.
        pvTime.setRange(calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.DAY_OF_MONTH)+3);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setTitle("选择时间");
        pvTime.setCancelable(true);
        // 时间选择后回调
        pvTime.setOnTimeSelectListener(new CustomTimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date,int noonJoin,String noonStr) {
                // The noon arguments are ignored; only the Date is formatted, and this label text
                // is what send later reads back as fetchtime.
                expressTime.setText(UtilTools.getTimeHour(date));
            }
        });
    }

    /**
     * Only the EXPRESS_SEND tag is handled. It passes category "express" to the success screen,
     * and finish drops this form so Back does not return to it.
     */
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case EXPRESS_SEND:
                Intent successIntent = new Intent(ExpressSendActivity.this, ReleaseSuccessActivity.class);
                successIntent.putExtra("category","express");
                startActivity(successIntent);
                finish();
                break;
        }
    }

    /**
     * Failure text appears as an image toast; an empty message shows nothing.
     */
    @Override
    protected void onFailure(String result, int where, String code) {
        if (!UtilTools.isEmpty(result)) {
            MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_fail), result, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.send)
    public void send(View view){
        String address=expressAddressEt.getText().toString();
        String time=expressTime.getText().toString();

        // The address is checked before the time, so with both blank only the address prompt
        // appears.
        if(UtilTools.isEmpty(address)){
            UtilTools.showToast(this, "请输入取件地址");
        }else if(UtilTools.isEmpty(time)){
            UtilTools.showToast(this, "请选择取件时间");
        }else{
            // With no courier the click does nothing and no message is shown.
            if(courier!=null) {
                // Names and values pair by index: user id from Sp, the courier's user id, the
                // typed address, the displayed time string, and the courier's mobile as telphone.
                sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=v1/express/send", new String[]{"user_id", "courier_id", "address", "fetchtime", "telphone"}, new String[]{Sp.getUserId(), courier.getUser_id(), address, time, courier.getMobile()}, EXPRESS_SEND, true);
            }
        }
    }

    @OnClick(R.id.time)
    public void selectTime(View view){
        pvTime.show();
    }


    /**
     * Dials only when a courier with a non-empty mobile is present; otherwise the tap is ignored.
     */
    @OnClick(R.id.tel)
    public void tel(View veiw){
        if(courier!=null){
            if(!UtilTools.isEmpty(courier.getMobile())){
                UtilTools.telPhone(this, courier.getMobile());
            }
        }
    }

    @OnClick(R.id.left_img)
    public void back(View view) {
        finish();
    }
}
