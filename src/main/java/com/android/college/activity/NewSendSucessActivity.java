/*
 * Confirmation screen that shows the order id passed in by NewSendExpressActivity and closes on
 * either the confirm or the back button; it sends no requests, so its network callbacks are empty.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.utils.StatusBarUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class NewSendSucessActivity extends NetWorkActivity {
    /**
     * Intent extra key under which the sending screen stores the order id.
     */
    public static final String SUCESS_MSG = "msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_send_sucess);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, "下单成功");
        // Without the extra this is null, and string concatenation then shows the word "null"
        // inside the message.
        String orderId = getIntent().getStringExtra(NewSendSucessActivity.SUCESS_MSG);
        TextView msg = (TextView) findViewById(R.id.sucess_msg);
        msg.setText("订单编号" + orderId + ",请在24小时内去站点寄快递");
        findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {

    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }
}
