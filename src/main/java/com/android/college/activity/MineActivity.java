/*
 * Shows another user's profile. On creation it reads a user id from the launching intent and asks
 * the server for that user's info. When the reply arrives it fills in the avatar, name, gender,
 * points, friend label and a college or job line. The id returned in the reply is kept in a field
 * and handed to the project, time bank and flea market screens when their rows are tapped.
 * Requests go through the inherited sendConnection, and each reply comes back to onSuccess tagged
 * with its request code.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.Constant;
import com.android.college.base.NetWorkActivity;
import com.android.college.custom.CircleImageView;
import com.android.college.custom.JoinBanktDialog;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class MineActivity extends NetWorkActivity implements View.OnClickListener {

    @ViewInject(R.id.user_icon)
    private CircleImageView userIcon;

    @ViewInject(R.id.grade_college)
    private TextView collegGrade;

    @ViewInject(R.id.user_point)
    private TextView userPoint;

    @ViewInject(R.id.user_sex)
    private ImageView sexImg;

    @ViewInject(R.id.is_friend_tv)
    private TextView friendTv;

    /**
     * Confirmation dialog, built and given its title in onCreate.
     */
    private JoinBanktDialog makeFriendDialog;

    /**
     * Set only from the info reply and null until then, so a row tapped before the reply arrives
     * passes a null extra.
     */
    private String friendUserid;

    private String mobile;

    /**
     * Intent extra key that callers use to pass the id of the profile to show; it is a different
     * string from MyBanktimeActivity.USER_ID, which is "uer_id".
     */
    public static final String USER_ID = "user_id";

    /**
     * 1 means the viewed user is already a friend; optInt yields 0 when the field is absent.
     */
    private int isFriend;

    /**
     * Request code that comes back as where in onSuccess to select the info branch.
     */
    private static final int GET_INFO = 30003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        // Placeholder title, replaced once the info reply supplies a name for the user.
        setText(true, "name");
        setLeftIC(true, R.mipmap.nav_icon_back);
        String currendId = getIntent().getStringExtra(USER_ID);
        makeFriendDialog = new JoinBanktDialog(this, R.style.MyDialog);
        makeFriendDialog.setTitleMsg("你确定加TA为好友？");
        findViewById(R.id.project_layout).setOnClickListener(this);
        findViewById(R.id.banktime_layout).setOnClickListener(this);
        findViewById(R.id.market_layout).setOnClickListener(this);
        findViewById(R.id.say_hello).setOnClickListener(this);
        findViewById(R.id.make_friend).setOnClickListener(this);
        // Fetched last, after injection and listener setup, because the reply writes into the
        // injected views.
        getInfo(currendId);
    }

    private void getInfo(String currendId) {
        // Sends the logged-in user's id as user_id and the viewed profile's id as current_user_id;
        // the final false is passed to sendConnection where the other screens pass true.
        sendConnection(HttpRequest.HttpMethod.GET, "http://api.college.example/frontend/web/index.php?r=v1/user/userinfo/", new String[]{"user_id", "current_user_id"},
                new String[]{Sp.getUserId(), currendId}, GET_INFO, false);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case GET_INFO:
                if (result != null) {
                    String role = result.optString("role");
                    String sex = result.optString("sex");
                    String points = result.optString("points");
                    friendUserid = result.optString("user_id");
                    mobile = result.optString("mobile");
                    userPoint.setText("积分 " + points);
                    isFriend = result.optInt("is_friend");
                    // Any value other than 1, including a missing field, shows the add-friend
                    // label.
                    if (isFriend == 1) {
                        friendTv.setText("删除好友");
                    } else {
                        friendTv.setText("加为好友");
                    }
                    // Only the exact string "1" picks the male icon; empty, missing or any other
                    // value shows the female icon.
                    if (!UtilTools.isEmpty(sex) && sex.equals("1")) {
                        sexImg.setImageResource(R.mipmap.gender_male);
                    } else {
                        sexImg.setImageResource(R.mipmap.gender_female);
                    }
                    // The default avatar is shown while the icon loads and if loading fails.
                    Glide.with(this).load(result.optString("icon"))
                            .placeholder(R.mipmap.avatar)
                            .error(R.mipmap.avatar)
                            .crossFade()
                            .centerCrop()
                            .into(userIcon);
                    // With an empty role the title keeps its placeholder and the grade line is
                    // left as laid out. Teachers show their real name plus company and job joined
                    // by two spaces; every other role shows nickname and college name.
                    if (!UtilTools.isEmpty(role)) {
                        if (role.equals(Constant.TEACHER)) {
                            setText(true, result.optString("realname"));
                            collegGrade.setText(result.optString("company") + "  " + result.optString("job"));
                        } else {
                            setText(true, result.optString("nickname"));
                            collegGrade.setText(result.optString("college_name"));
                        }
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
     * Each profile row forwards friendUserid under the target screen's own extra key. make_friend
     * opens login only when no user is logged in; for a logged-in user the tap reaches break with
     * no action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.project_layout:
                Intent intent = new Intent(this, MyProjectActivity.class);
                intent.putExtra(MyProjectActivity.USER_ID, friendUserid);
                startActivity(intent);
                break;
            case R.id.banktime_layout:
                Intent intentBank = new Intent(this, MyBanktimeActivity.class);
                intentBank.putExtra(MyBanktimeActivity.USER_ID, friendUserid);
                startActivity(intentBank);
                break;
            case R.id.market_layout:
                Intent intentMarket = new Intent(this, MyFleaMarketActivity.class);
                intentMarket.putExtra(MyFleaMarketActivity.USER_ID, friendUserid);
                startActivity(intentMarket);
                break;
            case R.id.make_friend:
                if (!UtilTools.isLogin()) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
        }
    }

}
