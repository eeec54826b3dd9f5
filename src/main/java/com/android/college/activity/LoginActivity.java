/*
 * Signs a user in with a phone number and password, or sends them on to registration, password
 * recovery or the main screen without logging in. Taps go through onClick, which checks the input
 * and calls login. The base class sends the request and hands the reply to onSuccess or onFailure,
 * tagged with the LOGIN code. A successful reply is saved to Sp and the push alias and tag are
 * set. The screen then either returns RESULT_OK to its caller or opens MainActivity, chosen by the
 * isCollect flag read once in onCreate.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.Constant;
import com.android.college.base.MainActivity;
import com.android.college.base.NetWorkActivity;
import com.android.college.custom.MyToast;
import com.android.college.custom.RuleSelectDialog;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends NetWorkActivity implements View.OnClickListener {
    
    @ViewInject(R.id.mobile_et)
    private EditText mobileET;
    
    @ViewInject(R.id.tv_password)
    private EditText passwrodET;
    
    private String mobile;
    
    private String password;
    
    /**
     * Request code passed to sendConnection and matched in onSuccess to pick out the login reply.
     */
    private static final int LOGIN = 20001;
    
    /**
     * Intent extra key; a caller that sets it to true, such as MallDetailActivity, gets a result
     * back after login instead of a new MainActivity.
     */
    public static final String LOGIN_COLLECT = "login_collect";
    
    /**
     * Copy of the LOGIN_COLLECT extra; true hides the skip-login entry and makes a successful
     * login end with RESULT_OK.
     */
    private boolean isCollect;
    
    /**
     * Role dialog listeners; the student and teacher callbacks both lead to registerUser.
     */
    private RuleSelectDialog.OnClickStudent clickStudent = new RuleSelectDialog.OnClickStudent() {
        
        @Override
        public void checkStdudent(int role) {
            registerUser(role);
        }
    };
    
    private RuleSelectDialog.OnClickTeacher clickTeacher = new RuleSelectDialog.OnClickTeacher() {
        
        @Override
        public void checkTeacher(int role) {
            registerUser(role);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setTranslucent(this, R.integer.status_ar_alpha);
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        isCollect = getIntent().getBooleanExtra(LOGIN_COLLECT, false);
        findViewById(R.id.reg_layout).setOnClickListener(this);
        findViewById(R.id.login_layout).setOnClickListener(this);
        findViewById(R.id.forget_pw).setOnClickListener(this);
        findViewById(R.id.no_login_layout).setOnClickListener(this);
        if (isCollect) {
            findViewById(R.id.no_login_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_login_layout).setVisibility(View.VISIBLE);
        }
        // JPush is initialised here, before setPushTag can run either on this start for a user
        // already logged in or after a later login.
        JPushInterface.init(getApplicationContext());
        if (UtilTools.isLogin()) {
            setPushTag();
        }
    }
    
    /**
     * Chooses the next screen from the stored role and profile. A student needs sex, college_name
     * and nickname; a teacher needs all eight listed fields. With all of them present it opens
     * MainActivity, otherwise the matching registration screen, and it finishes this one either
     * way. An empty role, or one matching neither constant, leaves the screen as it is.
     */
    private void updateInfo() {
        if (UtilTools.isEmpty(Sp.getRole())) {
            return;
        }
        if (Sp.getRole().equals(Constant.STUDENT)) {
            if (!UtilTools.isEmpty(Sp.getUserInfo("sex"))
                    && !UtilTools.isEmpty(Sp.getUserInfo("college_name")) && !UtilTools.isEmpty(Sp.getUserInfo("nickname"))) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, RegisterStudentActivity.class));
                finish();
            }
        } else if (Sp.getRole().equals(Constant.TEACHER)) {
            if (!UtilTools.isEmpty(Sp.getUserInfo("idcard")) && !UtilTools.isEmpty(Sp.getUserInfo("realname"))
                    && !UtilTools.isEmpty(Sp.getUserInfo("company")) && !UtilTools.isEmpty(Sp.getUserInfo("job"))
                    && !UtilTools.isEmpty(Sp.getUserInfo("telphone")) && !UtilTools.isEmpty(Sp.getUserInfo("email"))
                    && !UtilTools.isEmpty(Sp.getUserInfo("skillful"))
                    && !UtilTools.isEmpty(Sp.getUserInfo("tutorbackground"))) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, RegisterTeacherActivity.class));
                finish();
            }
        }
    }
    
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case LOGIN:
                if (result != null) {
                    // Only a stat of "1" counts as success; any other value, or a missing data
                    // object, leaves the screen open with no message.
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject objectData = result.optJSONObject("data");
                        if (objectData != null) {
                            String user_id = objectData.optString("user_id");
                            // The user id, the whole data object as JSON text and the role are
                            // stored before setPushTag, which reads the id back from Sp.
                            Sp.putUserId(user_id);
                            Sp.putUserObject(objectData.toString());
                            Sp.putRole(objectData.optString("role"));
                            setPushTag();
                            // When opened for a collect action, RESULT_OK lets the caller finish
                            // that action; otherwise the main screen is started.
                            if (isCollect) {
                                setResult(RESULT_OK);
                            } else {
                                startActivity(new Intent(this, MainActivity.class));
                            }
                            finish();
                        }
                    }
                }
                
                break;
        }
    }
    
    /**
     * Registers the stored user id as the push alias and "user" plus that id as the only tag, so a
     * user with id 42 gets alias "42" and tag "user42". The callback ignores the outcome.
     */
    private void setPushTag() {
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add("user" + Sp.getUserId());
        JPushInterface.setAliasAndTags(getApplicationContext(), Sp.getUserId(), tagSet, new TagAliasCallback() {
            
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                
            }
        });
        
    }
    
    @Override
    protected void onFailure(String result, int where, String code) {
        // Failure text from the server is shown with a fail icon; an empty message shows nothing.
        if (!UtilTools.isEmpty(result)) {
            MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_fail), result, Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
    /**
     * The password goes in the request body, while the phone number is sent as the telphone
     * parameter; the reply comes back tagged with LOGIN.
     */
    private void login(String user, String pw) {
        setBodyParams(new String[] {"passwd"}, new String[] {pw});
        sendConnection(HttpRequest.HttpMethod.POST, "http://backend.college-campus.example/frontend/web/index.php?r=/student/signin/",
                new String[] {"telphone"}, new String[] {user}, LOGIN, true);
    }
    
    /**
     * Opens RegisterActivity, the same screen reg_layout opens.
     */
    private void registerUser(int role) {
        Intent reg = new Intent(this, RegisterActivity.class);
        startActivity(reg);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_login_layout:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.forget_pw:
                startActivity(new Intent(this, FindPwActivity.class));
                break;
            case R.id.login_layout:
                mobile = mobileET.getText().toString();
                password = passwrodET.getText().toString();
                if (UtilTools.isEmpty(mobile)) {
                    UtilTools.showToast(this, getResources().getString(R.string.putin_mobile));
                    break;
                }
                // Only the length and first character are checked: an 11-character entry starting
                // with 1 passes, while 10 characters or a leading 2 is rejected with a toast and
                // no request.
                if (mobile.length() != 11 || !mobile.startsWith("1")) {
                    UtilTools.showToast(this, "请填写正确的手机号");
                    break;
                }
                if (UtilTools.isEmpty(password)) {
                    UtilTools.showToast(this, "请输入密码");
                    break;
                }
                login(mobile, password);
                break;
            case R.id.reg_layout:
                Intent reg = new Intent(this, RegisterActivity.class);
                startActivity(reg);
                break;
        }
    }
    
}
