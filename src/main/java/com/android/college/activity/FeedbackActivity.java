/*
 * Collects a contact and a feedback message and submits them, with the stored user id, as a GET
 * query tagged FEED_BACK. Both fields must be non-empty before the request goes out. The screen
 * closes with a thank-you toast only when the reply's stat field is the string "1", and failure
 * messages appear as an image toast.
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
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * description：意见反馈
 * -----------
 */
public class FeedbackActivity extends NetWorkActivity {

    /**
     * Tag that lets onSuccess recognise the feedback reply.
     */
    private static final int FEED_BACK = 2001;
    @ViewInject(R.id.mobile_num)
    private EditText feedPhone;
    @ViewInject(R.id.msg_feed)
    private EditText feedMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "意见反馈");
        setLeftIC(true, R.mipmap.nav_icon_back);
    }

    @OnClick(R.id.commit)
    public void commit(View view) {
        String phone = feedPhone.getText().toString();
        String msg = feedMsg.getText().toString();
        // Contact is checked before message, so with both blank only the contact prompt appears;
        // neither field's format is checked.
        if (UtilTools.isEmpty(phone)) {
            UtilTools.showToast(this, "请输入联系方式");
        } else if (UtilTools.isEmpty(msg)) {
            UtilTools.showToast(this, "请输入您的意见或者建议");
        } else {
            // Names and values pair by index: the phone field as contact, the message as content,
            // and the user id from Sp.
            sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=feedback/create", new String[]{"contact", "content", "user_id"}, new String[]{phone, msg, Sp.getUserId()}, FEED_BACK, true);
        }
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case FEED_BACK:
                // A reply without stat, or with any value other than "1", leaves the form open and
                // shows nothing.
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        UtilTools.showToast(this, "感谢您的宝贵的建议！");
                        finish();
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
