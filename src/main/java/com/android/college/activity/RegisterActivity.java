/*
 * Registers a student account with a phone number, an SMS captcha, a password and a chosen school.
 * The send-code button checks the number and requests an SMS; a success reply starts a 60-second
 * countdown that disables the button until it ends. The school comes back from
 * SelectSchoolActivity through onActivityResult, and commitReg checks every field before register
 * posts the signup request. A successful signup stores the returned user id, opens
 * RegisterStudentActivity with the chosen school and closes this screen. Each reply is routed by
 * the where tag passed to sendConnection.
 */
package com.android.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.School;
import com.android.college.custom.MyToast;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class RegisterActivity extends NetWorkActivity {

    @ViewInject(R.id.mobile_et)
    private EditText mobileET;//mobile phone
    /**
     * Set only in onActivityResult; commitReg will not register while it is null, and register
     * reads its id.
     */
    private School mSchool;
    public static final String SELECT_SCHOOL_ITEM = "schoole";
    @ViewInject(R.id.tv_password)
    private EditText passwordET;
    /**
     * Request and activity-result tags; each value comes back as where or requestCode so the reply
     * can be routed.
     */
    private static final int SEND_CODE = 30001;
    private static final int CHECK_CAPATCH = 30002;
    private static final int REGISTER = 30003;
    private static final int SELECT_SCHOOL = 30004;
    @ViewInject(R.id.captcha_code)
    private EditText captchaCode;
    @ViewInject(R.id.sendcode_layout)
    private LinearLayout sendCodeLayout;
    @ViewInject(R.id.send_tv)
    private TextView sendTv;
    @ViewInject(R.id.college_tv)
    private TextView schoolTv;
    /**
     * Copies of the input fields taken at submit time, so register, which the CHECK_CAPATCH reply
     * can also call, sends the values that were last checked.
     */
    private String userReg;
    private String mobileReg;
    private String captchaReg;
    private String passwordReg;
    public static final String USER = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);


        setText(true,"注册学院派");
        setLeftIC(true, R.mipmap.nav_icon_back);
        userReg = getIntent().getStringExtra(USER);

    }

    private class WaitTimer extends CountDownTimer {
        /**
         * Seconds left, as shown on the button; onTick counts it down instead of working it out
         * from millisUntilFinished.
         */
        private int wait;

        public WaitTimer(int second) {
            // The timer lasts second seconds and ticks once per second, so WaitTimer(60) runs for
            // 60000 ms.
            super(second * 1000L, 1000L);
            this.wait = second;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The count goes down before it is shown, so the first tick displays 59s when the
            // timer starts at 60.
            wait--;
            sendTv.setText(wait + "s");
            sendTv.setTextColor(Color.parseColor("#00beaf"));
            sendCodeLayout.setBackgroundResource(R.drawable.wait_backg);
            // The send button stays disabled during the countdown, so a second SMS can't be
            // requested.
            sendCodeLayout.setClickable(false);
            sendCodeLayout.setFocusable(false);
        }

        @Override
        public void onFinish() {
            // Restores the button's text, colour, background and clickability when the countdown
            // ends.
            sendTv.setText(getResources().getString(R.string.send_code_again));
            sendTv.setTextColor(Color.WHITE);
            sendCodeLayout.setBackgroundResource(R.drawable.btn_selector_blue);
            sendCodeLayout.setClickable(true);
            sendCodeLayout.setFocusable(true);
            this.cancel();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case SEND_CODE:
                if (result != null){
                    String status = result.optString("stat");
                    // Only a stat of "1" counts as success. Any other value, or a missing stat
                    // (optString gives an empty string), starts no timer and leaves the button
                    // active.
                    if (!UtilTools.isEmpty(status) && status.equals("1")){
                        WaitTimer timer = new WaitTimer(60);
                        timer.start();
                    }
                }
                break;
            case CHECK_CAPATCH:
                if (result != null){
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")){
                        register();
                    }
                }
                break;
            case REGISTER:
                if (result != null){
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")){
                        // The user_id inside the reply's data object is saved with Sp.putUserId
                        // before the next screen opens.
                        JSONObject data = result.optJSONObject("data");
                        String user_id = data.optString("user_id");
                        Sp.putUserId(user_id);
                        Intent stu = new Intent(this,RegisterStudentActivity.class);
                        // The selected school is carried on to RegisterStudentActivity under
                        // SELECT_SCHOOL_ITEM.
                        stu.putExtra(SELECT_SCHOOL_ITEM,mSchool);
                        startActivity(stu);
                        // Finishing removes the registration screen from the back stack once the
                        // account exists.
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        switch (where) {
            case REGISTER:
                // Only signup failures show the server's message; failed SMS or captcha requests
                // are not reported.
                if (!UtilTools.isEmpty(result)) {
                    MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_fail), result,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * select school
     */
    @OnClick(R.id.college_layout)
    public void selectSchool(View v){
        Intent school = new Intent(this,SelectSchoolActivity.class);
        startActivityForResult(school, SELECT_SCHOOL);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case SELECT_SCHOOL:
                // If the picker is cancelled or returns no data, the earlier school choice is
                // kept.
                if (data != null && resultCode == Activity.RESULT_OK){
                    mSchool = (School)data.getSerializableExtra("itemSchool");
                    if (mSchool != null){
                        schoolTv.setText(mSchool.getName());
                    }
                }
                break;
        }
    }
    @OnClick(R.id.user_protocol)
    public void showProtocl(View v){
        UtilTools.showToast(this,"用户协议");
    }

    //click to send sms captcha
    @OnClick(R.id.sendcode_layout)
    public void sendCode(View v){
        String mobile = mobileET.getText().toString();
        if (UtilTools.isEmpty(mobile)){
            UtilTools.showToast(this, getResources().getString(R.string.putin_mobile));
        }else if (mobile.length() != 11 || !mobile.startsWith("1")) {
            UtilTools.showToast(this, "请填写正确的手机号");
        } else {
            sendCapCode(mobile);
        }
    }

    private void sendCapCode(String mobile){
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.jobs-portal.example/frontend/web/index.php?r=student/sendsms/",new String[]{"telphone"},
                new String[]{mobile},SEND_CODE,true);
    }

    @OnClick(R.id.commit_phone)
    public void commitReg(View v){
        mobileReg = mobileET.getText().toString();
        captchaReg = captchaCode.getText().toString();
        passwordReg = passwordET.getText().toString();
        // The checks run in order and stop at the first failing field, so only one toast is shown.
        if (UtilTools.isEmpty(mobileReg)){
            UtilTools.showToast(this, getResources().getString(R.string.putin_mobile));
        }else if (mobileReg.length() != 11 || !mobileReg.startsWith("1")){
            UtilTools.showToast(this,"请填写正确的手机号");
        }else if (UtilTools.isEmpty(captchaReg)){
            UtilTools.showToast(this,getResources().getString(R.string.putin_invi));
        }else if (UtilTools.isEmpty(passwordReg)){
            UtilTools.showToast(this,getResources().getString(R.string.setting_pw));
        }else if (mSchool == null){
            UtilTools.showToast(this,"请选择选择学校");
        }else {
            register();
        }
    }

    private void register(){
        // The password goes in the body, while phone, captcha and college id go as named
        // parameters; mSchool must not be null at this point.
        setBodyParams(new String[]{"passwd"},new String[]{passwordReg});
        sendConnection(HttpRequest.HttpMethod.POST,
                "http://backend.jobs-portal.example/frontend/web/index.php?r=student/signup/",
                new String[]{"telphone","captcha","college_id"},
                new String[]{mobileReg,captchaReg,mSchool.getId()},REGISTER,true);
    }
    @OnClick(R.id.nav_bar_left)
    public void back(View v){
        finish();
    }


}
