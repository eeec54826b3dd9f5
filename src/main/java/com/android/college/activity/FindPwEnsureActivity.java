/*
 * Finishes password recovery by setting a new password for the mobile received in the phone extra.
 * ensureMobile runs its checks in order and stops at the first one that fails, showing that
 * check's toast. It then POSTs the password as a body parameter and the mobile as a query
 * parameter under MOBILE_PW. When the reply's stat is "1", it shows a success toast and asks
 * MyApplication to go back to LoginActivity.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.custom.MyToast;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class FindPwEnsureActivity extends NetWorkActivity {

    /**
     * Tag matched in onSuccess for the set-password reply.
     */
    private static final int MOBILE_PW = 60003;
    /**
     * FindPwActivity puts the verified mobile under the same literal "phone".
     */
    public static final String TELEPHONE_ = "phone";
    @ViewInject(R.id.tv_password)
    private EditText passwordET;
    @ViewInject(R.id.tv_password_agian)
    private EditText passwordAgainET;
    private String telephone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pw_ensure);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "忘记密码");
        setLeftIC(true, R.mipmap.nav_icon_back);
        // Null if the extra is absent; it is then passed as is to sendConnection.
        telephone=getIntent().getStringExtra(TELEPHONE_);
    }

    @OnClick(R.id.ensure)
    public void ensureMobile(View view){
        String newPw=passwordET.getText().toString();
        String newAgain=passwordAgainET.getText().toString();
        // The checks run in order and only the first failing one toasts. For "abc" typed twice,
        // both fields are filled and equal, so the length check fires with the under-8 message.
        if(UtilTools.isEmpty(newPw)){
            UtilTools.showToast(this,"请输入新密码");
        }else if(UtilTools.isEmpty(newAgain)){
            UtilTools.showToast(this,"请再次输入新密码");
        }else if(!newAgain.equals(newPw)){
            UtilTools.showToast(this,"两次输入的密码不一致");
        }else if(newPw.length()<8){
            UtilTools.showToast(this,"密码不可以少于8位");
        }else if(newPw.length()<8){
            UtilTools.showToast(this,"密码不可以少于8位");
        }else if(UtilTools.isNumeric(newPw)){
            UtilTools.showToast(this,"密码不可以是纯数字");
        }else if(UtilTools.isPhonticName(newPw)){
            UtilTools.showToast(this,"密码不可以是纯字母");
        }else if(UtilTools.isHasChinese(newPw)){
            UtilTools.showToast(this,"密码不可以有汉字");
        }else{
            // The body parameters are set just before the call so this request carries the
            // password, while telphone travels with the query parameters.
            setBodyParams(new String[]{"passwd"}, new String[]{newPw});
            sendConnection(HttpRequest.HttpMethod.POST, "http://backend.campus.example/frontend/web/index.php?r=student/setpasswd", new String[]{"telphone"}, new String[]{telephone}, MOBILE_PW, true);
        }
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case MOBILE_PW:
                // A reply whose stat is missing or not "1" leaves the screen open with no message.
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        result.optString("user_id");
                        UtilTools.showToast(this,"密码修改成功");
                        // Passes LoginActivity and this activity to MyApplication.backActivity
                        // rather than only finishing this screen.
                        MyApplication.getInstance().backActivity(LoginActivity.class, this);
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // An empty failure message shows no toast.
        if (!UtilTools.isEmpty(result)) {
            MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_fail), result, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.left_img)
    public void back(View view) {
        finish();
    }
}
