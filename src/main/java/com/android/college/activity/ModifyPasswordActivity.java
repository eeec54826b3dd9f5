/*
 * Changes the logged-in user's password. commit validates the three fields locally and posts the
 * old and new password in the body, with the user id as a query parameter. On success it clears
 * the stored session and returns to the login screen. On failure the text the server returned is
 * shown as a toast.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class ModifyPasswordActivity extends NetWorkActivity {

    @ViewInject(R.id.ole_pw_et)
    private EditText oldPwET;

    @ViewInject(R.id.new_pw_et)
    private EditText newPwET;

    @ViewInject(R.id.new_again_et)
    private EditText newAgainEt;

    private static final int MODIFY_PW = 4301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "修改密码");
        setLeftIC(true, R.mipmap.nav_icon_back);
    }

    @OnClick(R.id.commit_btn)
    public void commit(View view) {
        String oldPw = oldPwET.getText().toString();
        String newPw = newPwET.getText().toString();
        String newAgain = newAgainEt.getText().toString();
        // Checks run in this order and only the first failing one shows its message; for example,
        // a new password of "abc1234" (7 characters) stops at the length check before the two
        // entries are compared.
        if (UtilTools.isEmpty(oldPw)) {
            UtilTools.showToast(this, "请输入现密码");
        } else if (UtilTools.isEmpty(newPw)) {
            UtilTools.showToast(this, "请输入新密码");
        } else if (UtilTools.isEmpty(newAgain)) {
            UtilTools.showToast(this, "请再次输入新密码");
        } else if (newPw.length() < 8) {
            UtilTools.showToast(this, "密码不可以少于8位");
        } else if (newAgain.length() < 8) {
            UtilTools.showToast(this, "新密码不可以少于8位");
        } else if (!newAgain.equals(newPw)) {
            UtilTools.showToast(this, "两次输入的密码不一致");
        } else if (UtilTools.isNumeric(newPw)) {
            UtilTools.showToast(this, "密码不可以是纯数字");
        } else if (UtilTools.isPhonticName(newAgain)) {
            UtilTools.showToast(this, "新密码不可以是纯字母");
        } else if (UtilTools.isHasChinese(newPw)) {
            UtilTools.showToast(this, "密码不可以有汉字");
        } else if (oldPw.equals(newPw)) {
            UtilTools.showToast(this, "新密码不可与原密码一致");
        } else {
            // The body carries both passwords, while student_id travels as a query parameter
            // through sendConnection.
            setBodyParams(new String[]{"old_passwd", "new_passwd"}, new String[]{oldPw, newPw});
            sendConnection(HttpRequest.HttpMethod.POST, "http://api.college.example/frontend/web/index.php?r=student/changepasswd", new String[]{"student_id"},
                    new String[]{Sp.getUserId()}, MODIFY_PW, true);
        }
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case MODIFY_PW:
                UtilTools.showToast(this, "密码修改成功,请重新登录！");
                // Blanks the stored user object and id, then backActivity goes back to
                // LoginActivity, with this screen passed along.
                Sp.putUserObject("");
                Sp.putUserId("");
                MyApplication.getInstance().backActivity(LoginActivity.class, this);
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        UtilTools.showToast(this, result);
    }

    @OnClick(R.id.iv_back)
    public void back(View view) {
        finish();
    }
}
