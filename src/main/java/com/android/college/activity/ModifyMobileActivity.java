/*
 * Rebinds the logged-in user's phone number in two stages. Tapping send validates the number and
 * asks the server to text a captcha; a reply with stat "1" starts a 60-second countdown on the
 * send label. Tapping ensure validates the number and captcha and asks the server to check the
 * captcha. When that check succeeds, onSuccess sends the binding request, and a binding reply with
 * stat "1" shows a toast and closes the screen. Each request carries its own request code so
 * onSuccess can chain the next step.
 */
package com.android.college.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.utils.LogUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class ModifyMobileActivity extends NetWorkActivity {

    @ViewInject(R.id.phone)
    private EditText mobileET;

    @ViewInject(R.id.code_tv)
    private EditText captchaCode;

    @ViewInject(R.id.send_code)
    private TextView sendTv;

    /**
     * Request codes that come back as where in onSuccess, routing the send, bind and check
     * replies.
     */
    private static final int SEND_CODE = 4005;
    private static final int BAND_PHONE = 4006;
    private static final int CHECK_CAPTCHA = 4007;
    /**
     * Captured in commit and reused by the bind request after the captcha check, so the number
     * that gets bound is the one present at commit time even if the field changes meanwhile.
     */
    private String mobileReg;
    private String captchaReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "修改手机绑定");
        setLeftIC(true, R.mipmap.nav_icon_back);
        findViewById(R.id.send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        mobileReg = mobileET.getText().toString();
        captchaReg = captchaCode.getText().toString();
        if (UtilTools.isEmpty(mobileReg)) {
            UtilTools.showToast(this, getResources().getString(R.string.putin_mobile));
        } else {
            // Only length and first character are checked: "12345678901" passes, while
            // "1234567890" (10 characters) and "22345678901" are rejected with the same toast.
            if (mobileReg.length() == 11 && mobileReg.startsWith("1")) {
                if (UtilTools.isEmpty(captchaReg)) {
                    UtilTools.showToast(this, getResources().getString(R.string.putin_invi));
                } else {
                    sendConnection(HttpRequest.HttpMethod.GET, "http://api.college.example/frontend/web/index.php?r=student/validatecaptcha", new String[]{"telphone", "captcha"},
                            new String[]{mobileReg, captchaReg}, CHECK_CAPTCHA, true);
                }
            } else {
                UtilTools.showToast(this, "请填写正确的手机号");
            }
        }
    }

    private void sendCode() {
        String mobile = mobileET.getText().toString();
        if (UtilTools.isEmpty(mobile)) {
            UtilTools.showToast(this, getResources().getString(R.string.putin_mobile));
        } else {
            // Same rule as in commit, applied to a fresh read of the field.
            if (mobile.length() == 11 && mobile.startsWith("1")) {
                sendCapCode(mobile);
            } else {
                UtilTools.showToast(this, "请填写正确的手机号");
            }
        }
    }

    private void sendCapCode(String mobile) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://api.college.example/frontend/web/index.php?r=student/sendsms/", new String[]{"telphone"},
                new String[]{mobile}, SEND_CODE, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case SEND_CODE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        LogUtil.printELog("tag", "请求验证码");
                        // The countdown starts only after the server confirms the SMS with stat
                        // "1".
                        new WaitTimer(60).start();
                    }
                }
                break;
            case CHECK_CAPTCHA:
                // Runs for any successful captcha-check reply without reading its body, then binds
                // mobileReg to the stored user id.
                sendConnection(HttpRequest.HttpMethod.GET, "http://api.college.example/frontend/web/index.php?r=user/bindtel", new String[]{"user_id", "telphone"},
                        new String[]{Sp.getUserId(), mobileReg}, BAND_PHONE, true);
                break;
            case BAND_PHONE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        UtilTools.showToast(this, "已绑定成功！");
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    @OnClick(R.id.iv_back)
    public void back(View view) {
        finish();
    }

    /**
     * Drives the send label's countdown with one-second ticks over a span of second*1000 ms.
     */
    private class WaitTimer extends CountDownTimer {

        private int wait;

        public WaitTimer(int second) {
            // With 60 this gives a 60000 ms span and a tick every 1000 ms.
            super(second * 1000, 1000);
            this.wait = second;

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Decrements before display, so with 60 the first tick shows "59s".
            wait--;
            sendTv.setText(wait + "s");
            sendTv.setTextColor(Color.parseColor("#00beaf"));
        }

        @Override
        public void onFinish() {
            // When the span ends, restores the resend text and white colour.
            sendTv.setText(getResources().getString(R.string.send_code_again));
            sendTv.setTextColor(Color.WHITE);
            cancel();
        }
    }

}
