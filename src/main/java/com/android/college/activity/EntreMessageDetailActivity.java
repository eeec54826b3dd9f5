/*
 * Shows one project message passed in by the list screen, marks it as read on the server as soon
 * as the screen opens, and lets the user agree to or reject the claim on the project. Each network
 * call goes through the base class's sendConnection with a request code, and onSuccess uses that
 * code to update the screen. Failures are not acted on, because onFailure is empty. The message
 * read from the intent is the shared state: the header fields, the read marking and both decision
 * buttons depend on it, and each of them does nothing when it is absent.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.Constant;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Message;
import com.android.college.custom.CircleImageView;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 创立项目的消息
 */

public class EntreMessageDetailActivity extends NetWorkActivity {
    @ViewInject(R.id.img_user)
    private CircleImageView userIcon;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.time_tv)
    private TextView timeTv;
    @ViewInject(R.id.msg_tv)
    private TextView msgTv;
    @ViewInject(R.id.content_tv)
    private TextView contentTv;
    @ViewInject(R.id.state_layout)
    private LinearLayout stateLayout;
    @ViewInject(R.id.changed_layout)
    private RelativeLayout cheangedLayout;
    @ViewInject(R.id.tv_state)
    private TextView tvState;
    @ViewInject(R.id.image_state)
    private ImageView imgState;
    /**
     * Message taken from the intent extra. When the extra is missing it stays null: no fields are
     * filled, no read marking is sent, and the buttons do nothing.
     */
    private Message message;
    /**
     * Request codes echoed back as where in onSuccess. HAS_READ has no case there, so the read
     * reply changes nothing on screen.
     */
    private static final int GET_INFO = 3003;
    private static final int AGREE = 3004;
    private static final int CONFUSE = 3005;
    private static final int HAS_READ = 3006;
    /**
     * Extra key that the list screen uses when it starts this activity.
     */
    public static final String MESSAGE_ITEM = "item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entre_message_detail);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "创业项目申领");
        setLeftIC(true, R.mipmap.nav_icon_back);
        message = (Message) getIntent().getSerializableExtra(MESSAGE_ITEM);
        if (message != null) {
            timeTv.setText(message.getCreate_at());
            msgTv.setText(message.getMsg());
            Glide.with(this).load(message.getIcon())
                    .placeholder(R.mipmap.avatar)
                    .error(R.mipmap.avatar)
                    .crossFade()
                    .centerCrop()
                    .into(userIcon);
            nameTv.setText(message.getUsername());
            // Marks the message read as soon as it is shown, using its message id. Unlike the
            // other requests, this call passes false as the last argument.
            setReadState(message.getMsg_id());
        }
    }

    /***
     * 设置已读状态
     * @param msgID
     */
    private void setReadState(String msgID) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-api.example/frontend/web/index.php?r=v1/message/setread", new String[]{"user_id", "msg_id"}, new String[]{Sp.getUserId(), msgID}, HAS_READ, false);

    }

    /**
     * 获取用户信息
     *
     * @param userId
     */
    private void getUserInfo(String userId) {
        // Sends the logged-in user's stored id as user_id and the given argument as
        // current_user_id. The reply is handled under GET_INFO.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-api.example/frontend/web/index.php?r=v1/user/userinfo/", new String[]{"user_id", "current_user_id"}, new String[]{Sp.getUserId(), userId}, GET_INFO, true);

    }

    /**
     * 同意申领
     */
    private void agress(Message item) {
        // Agreeing and rejecting both act on the message's project id, not its message id. They
        // differ only in the route and the request code.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-api.example/frontend/web/index.php?r=v1/project/verified/", new String[]{"user_id", "project_id"}, new String[]{Sp.getUserId(), item.getProject_id()}, AGREE, true);
    }

    /**
     * 拒绝申领
     */
    private void confuse(Message item) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-api.example/frontend/web/index.php?r=v1/project/reject/", new String[]{"user_id", "project_id"}, new String[]{Sp.getUserId(), item.getProject_id()}, CONFUSE, true);

    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case GET_INFO:
                if (result != null) {
                    Glide.with(this).load(result.optString("icon"))
                            .placeholder(R.mipmap.avatar)
                            .error(R.mipmap.avatar)
                            .crossFade()
                            .centerCrop()
                            .into(userIcon);
                    // Teachers are shown by real name and everyone else by nickname. An empty role
                    // leaves the name that onCreate set from the message.
                    String role = result.optString("role");
                    if (!UtilTools.isEmpty(role)) {
                        if (role.equals(Constant.TEACHER)) {
                            nameTv.setText(result.optString("realname"));
                        } else {
                            nameTv.setText(result.optString("nickname"));
                        }
                    }
                }
                break;
            case AGREE:
                // Hides the block holding the decision controls and shows the result row with the
                // success icon and text instead. CONFUSE does the same with the refusal icon.
                stateLayout.setVisibility(View.GONE);
                cheangedLayout.setVisibility(View.VISIBLE);
                imgState.setImageResource(R.mipmap.msg_status_success);
                tvState.setText("已同意申领");
                break;
            case CONFUSE:
                stateLayout.setVisibility(View.GONE);
                cheangedLayout.setVisibility(View.VISIBLE);
                imgState.setImageResource(R.mipmap.msg_status_refuse);
                tvState.setText("已拒绝申领");
                break;

        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
    }

    /**
     * 同意申领
     *
     * @param v
     */
    @OnClick(R.id.agree)
    public void agree(View v) {
        // Without a message there is no project id to send, so the tap is ignored. refuse below
        // follows the same rule.
        if (message != null) {
            agress(message);
        }
    }

    /**
     * 拒绝申领
     *
     * @param v
     */
    @OnClick(R.id.refuse)
    public void refuse(View v) {
        if (message != null) {
            confuse(message);
        }
    }

    /**
     * 发消息
     *
     * @param v
     */
    @OnClick(R.id.send)
    public void sendMsg(View v) {
    }

    @OnClick(R.id.head_left)
    public void back(View v) {
        finish();
    }
}
