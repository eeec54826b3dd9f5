/*
 * Runs the first step of password recovery through two server calls. sendCode checks the typed
 * mobile and requests an SMS code under SEND_CODE. ensure checks the mobile and code with
 * validatecaptcha under CHECK_CAPATCH. A stat of "1" on the first reply starts a 60-second
 * WaitTimer that disables the send-code area. A stat of "1" on the second opens
 * FindPwEnsureActivity with the mobile and closes this screen.
 */
package com.android.college.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class FindPwActivity extends NetWorkActivity {

    /**
     * Tags that tell the SMS request and the captcha check apart in onSuccess.
     */
    private static final int SEND_CODE = 60001;
    private static final int CHECK_CAPATCH=60002;
    @ViewInject(R.id.mobile_et)
    private EditText mobileET;
    @ViewInject(R.id.captcha_code)
    private EditText captchaCode;
    @ViewInject(R.id.sendcode_layout)
    private LinearLayout sendCodeLayout;
    @ViewInject(R.id.send_tv)
    private TextView sendTv;

    /**
     * mobile is set only by ensure, and that value is what gets forwarded; sendCode uses its own
     * local copy.
     */
    private String mobile,captchaReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pw);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "忘记密码");
        setLeftIC(true, R.mipmap.nav_icon_back);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case SEND_CODE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        // The countdown starts only after the server accepts the send, so a
                        // rejected request leaves the button usable.
                        new WaitTimer(60).start();
                    }
                }
                break;
            case CHECK_CAPATCH:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        // The "phone" key matches FindPwEnsureActivity.TELEPHONE_, which the next
                        // screen reads.
                        Intent ensrue=new Intent(this,FindPwEnsureActivity.class);
                        ensrue.putExtra("phone",mobile);
                        startActivity(ensrue);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Shows the raw failure text for either tag, with no empty check.
        UtilTools.showToast(this,result);
    }

    @OnClick(R.id.send_precode)
    public void sendCode(View view) {
        String mobile = mobileET.getText().toString();
        if (UtilTools.isEmpty(mobile)) {
            UtilTools.showToast(this, getResources().getString(R.string.putin_mobile));
        } else {
            // Accepts exactly 11 characters beginning with "1". A 10-character entry, or one
            // starting with "2", gets the format prompt; the other characters are not checked to
            // be digits.
            if (mobile.length() == 11 && mobile.startsWith("1")) {
                sendCapCode(mobile);
            } else {
                UtilTools.showToast(this, "请填写正确的手机号");
            }
        }
    }

    @OnClick(R.id.ensure)
    public void ensure(View view) {
        mobile = mobileET.getText().toString();
        if (UtilTools.isEmpty(mobile)) {
            UtilTools.showToast(this, getResources().getString(R.string.putin_mobile));
        } else {
            // Same format rule as sendCode; the captcha is read only after the mobile passes it.
            if (mobile.length() == 11 && mobile.startsWith("1")) {
                captchaReg = captchaCode.getText().toString();
                if (UtilTools.isEmpty(captchaReg)) {
                    UtilTools.showToast(this, getResources().getString(R.string.putin_invi));
                } else {
                    ensureCaptcha(mobile,captchaReg);
                }
            } else {
                UtilTools.showToast(this, "请填写正确的手机号");
            }
        }
    }

    private void ensureCaptcha(String mobile,String captcha) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=student/validatecaptcha", new String[]{"telphone", "captcha"}, new String[]{mobile,captcha}, CHECK_CAPATCH, true);

    }

    private void sendCapCode(String mobile) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=student/sendsms/", new String[]{"telphone"}, new String[]{mobile}, SEND_CODE, true);

    }

    @OnClick(R.id.left_img)
    public void back(View view) {
        finish();
    }

    /**
     * Counts down through CountDownTimer; its own wait counter, not millisUntilFinished, drives
     * the label.
     */
    private class WaitTimer extends CountDownTimer {
        private int wait;

        public WaitTimer(int second) {
            // Total length is seconds × 1000 ms, with one tick per second; 60 gives 60000 ms.
            super(second * 1000L, 1000L);
            wait = second;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Decrements before display, so starting from 60 the first label reads 59s.
            wait--;
            sendTv.setText(wait + "s");
            sendTv.setTextColor(Color.parseColor("#00beaf"));
            sendCodeLayout.setBackgroundResource(R.drawable.wait_backg);
            // The layout is disabled again on every tick, so the send-code area stays unclickable
            // for the whole wait.
            sendCodeLayout.setClickable(false);
            sendCodeLayout.setFocusable(false);
        }

        @Override
        public void onFinish() {
            // Restores the send-code area's text, colour, background and clickability.
            sendTv.setText(getResources().getString(R.string.send_code_again));
            sendTv.setTextColor(Color.WHITE);
            sendCodeLayout.setBackgroundResource(R.drawable.btn_selector_blue);
            sendCodeLayout.setClickable(true);
            sendCodeLayout.setFocusable(true);
            cancel();
        }
    }

}
