/*
 * Shows the signed-in user's profile page: name, job or college, gender icon, avatar, wallet
 * balance and points, plus entries to the user's other screens. onCreate fills the views at once
 * from values read through Sp.getUserInfo. It then calls getInfo, which asks the server for the
 * full profile. onSuccess stores that JSON with Sp.putUserObject and redraws the same views from
 * it, and onRestart repeats the fetch each time the screen comes back. Every entry tap goes
 * through onClick, which sends users without an id to login first; a school picked there returns
 * through onActivityResult, which posts the new college.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.Constant;
import com.android.college.base.MainActivity;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.School;
import com.android.college.custom.CircleImageView;
import com.android.college.custom.MyToast;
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
 * 个人信息
 */
public class UserInfoActivity extends NetWorkActivity implements View.OnClickListener {

    /**
     * REQUESTCODE_COLLEGE is a startActivityForResult code matched in onActivityResult, while
     * CHANGE_SCHOOL and GET_INFO are tags handed to sendConnection and matched against where in
     * onSuccess, so all three must stay distinct.
     */
    private static final int REQUESTCODE_COLLEGE = 20001;
    private static final int CHANGE_SCHOOL = 20002;

    private static final int GET_INFO = 20003;


    /**
     * These view fields are filled by ViewUtils.inject in onCreate and are null before it runs.
     */
    @ViewInject(R.id.user_icon)
    private CircleImageView userIcon;

    @ViewInject(R.id.user_name)
    private TextView userName;

    @ViewInject(R.id.user_job)
    private TextView userJob;

    @ViewInject(R.id.user_sex)
    private ImageView userSex;

    @ViewInject(R.id.college_location)
    private TextView collegeLocation;

    /**
     * changeLocation is the school row; its visibility is set by role in onCreate and set again
     * after each GET_INFO reply.
     */
    @ViewInject(R.id.location_layout)
    private RelativeLayout changeLocation;

    @ViewInject(R.id.wallet_cost)
    private TextView walletCost;

    @ViewInject(R.id.my_points)
    private TextView myPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        // Injection must come after setContentView, since the annotated ids are looked up in that
        // layout, and before any injected field is touched below.
        ViewUtils.inject(this);

        MyApplication.getInstance().addActivity(this);
        // The back button is not in this list; it is bound separately through the @OnClick
        // annotation on back.
        findViewById(R.id.edit_info).setOnClickListener(this);
        findViewById(R.id.wallet_layout).setOnClickListener(this);
        findViewById(R.id.point_layout).setOnClickListener(this);
        findViewById(R.id.project_layout).setOnClickListener(this);
        findViewById(R.id.banktime_layout).setOnClickListener(this);
        findViewById(R.id.market_layout).setOnClickListener(this);
        findViewById(R.id.my_friends).setOnClickListener(this);
        findViewById(R.id.my_collect).setOnClickListener(this);
        findViewById(R.id.setting_layout).setOnClickListener(this);
        findViewById(R.id.location_layout).setOnClickListener(this);


        // Teachers show realname and "company job", others show nickname and college name, and an
        // empty name gives empty text; in both branches the school row starts hidden.
        if (Sp.getRole().equals(Constant.TEACHER)) {
            changeLocation.setVisibility(View.GONE);
            userName.setText(!UtilTools.isEmpty(Sp.getUserInfo("realname")) ? Sp.getUserInfo("realname") : "");
            userJob.setText(Sp.getUserInfo("company") + " " + Sp.getUserInfo("job"));
        } else {
            changeLocation.setVisibility(View.GONE);
            userName.setText(!UtilTools.isEmpty(Sp.getUserInfo("nickname")) ? Sp.getUserInfo("nickname") : "");
            userJob.setText(Sp.getUserInfo("college_name"));
        }

        // Sex "1" shows the male icon, any other non-empty value shows the female icon, and an
        // empty value leaves the layout's own image.
        if (!UtilTools.isEmpty(Sp.getUserInfo("sex"))) {
            if (Sp.getUserInfo("sex").equals("1")) {
                userSex.setImageResource(R.mipmap.gender_male);
            } else {
                userSex.setImageResource(R.mipmap.gender_female);
            }
        }

        if (!UtilTools.isEmpty(Sp.getUserInfo("icon"))) {
            Glide.with(this).load(Sp.getUserInfo("icon")).into(userIcon);
        }
        // The stored values above give an immediate first render, which the server reply then
        // replaces.
        getInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetches again whenever the activity comes back from being stopped, so changes made on
        // the screens opened from onClick show up here.
        getInfo();
    }

    private void getInfo() {
        // Looks the user up by the stored mobile value; the reply reaches onSuccess tagged
        // GET_INFO.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/user/getuserinfobymobile/", new String[]{"mobile"},
                new String[]{Sp.getUserInfo("mobile")}, GET_INFO, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case CHANGE_SCHOOL:
                MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_success), "学校更新成功!", Toast.LENGTH_SHORT).show();
                break;
            case GET_INFO:
                if (result != null) {
                    // The whole reply is stored before drawing, so later Sp reads see the server's
                    // latest copy.
                    Sp.putUserObject(result.toString());
                    // Unlike onCreate, a teacher role here makes the school row visible.
                    if (result.optString("role").equals(Constant.TEACHER)) {
                        changeLocation.setVisibility(View.VISIBLE);
                        userName.setText(!UtilTools.isEmpty(result.optString("realname")) ? result.optString("realname") : "");
                        userJob.setText(result.optString("company") + " " + result.optString("job"));
                    } else {
                        changeLocation.setVisibility(View.GONE);
                        userName.setText(!UtilTools.isEmpty(result.optString("nickname")) ? result.optString("nickname") : "");
                        userJob.setText(result.optString("college_name"));
                    }
                    // money is shown as received, while points gets a "￥" prefix; a reply without
                    // "points" shows just "￥", since optString returns an empty string for a
                    // missing key.
                    walletCost.setText(result.optString("money"));
                    if (!UtilTools.isEmpty(result.optString("sex"))) {
                        if (result.optString("sex").equals("1")) {
                            userSex.setImageResource(R.mipmap.gender_male);
                        } else {
                            userSex.setImageResource(R.mipmap.gender_female);
                        }
                    }
                    myPoints.setText("￥" + result.optString("points"));
                    // The avatar resource is shown while the image loads and again if the load
                    // fails.
                    Glide.with(this).load(result.optString("icon")).error(R.mipmap.avatar).placeholder(R.mipmap.avatar).crossFade().into(userIcon);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failures are ignored: the page keeps what the last render showed, and a failed school update
     * shows no message.
     */
    @Override
    protected void onFailure(String result, int where, String code) {
    }

    @Override
    public void onClick(View view) {
        // This check comes before the view id, so without a stored user id every entry opens
        // LoginActivity with login_collect set to true instead of the tapped screen.
        if (UtilTools.isEmpty(Sp.getUserId())) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("login_collect", true);
            startActivity(intent);
        } else {
            switch (view.getId()) {
                case R.id.edit_info:
                    // Editing opens the registration screen that matches the stored role, with
                    // isedit set to true.
                    if (Sp.getRole().equals(Constant.TEACHER)) {
                        Intent teacher = new Intent(this, RegisterTeacherActivity.class);
                        teacher.putExtra("isedit", true);
                        startActivity(teacher);
                    } else {
                        Intent stu = new Intent(this, RegisterStudentActivity.class);
                        stu.putExtra("isedit", true);
                        startActivity(stu);
                    }
                    break;
                case R.id.location_layout:
                    Intent college = new Intent(this, SelectSchoolActivity.class);
                    startActivityForResult(college, REQUESTCODE_COLLEGE);
                    break;
                case R.id.wallet_layout:
                    Intent wallet = new Intent(this, MyWalletActivity.class);
                    startActivity(wallet);
                    break;
                case R.id.point_layout:
                    Intent myPointIntent = new Intent(this, MyPointsActivity.class);
                    startActivity(myPointIntent);
                    break;
                case R.id.project_layout:
                    Intent intent = new Intent(this, MyProjectActivity.class);
                    // The project, banktime and market screens all receive the user id under the
                    // key "uer_id".
                    intent.putExtra("uer_id", Sp.getUserId());
                    startActivity(intent);
                    break;
                case R.id.banktime_layout:
                    Intent bankintent = new Intent(this, MyBanktimeActivity.class);
                    bankintent.putExtra("uer_id", Sp.getUserId());
                    startActivity(bankintent);
                    break;
                case R.id.market_layout:
                    Intent marketintent = new Intent(this, MyFleaMarketActivity.class);
                    marketintent.putExtra("uer_id", Sp.getUserId());
                    startActivity(marketintent);
                    break;
                case R.id.my_friends:
                    Intent friends = new Intent(this, MainActivity.class);
                    startActivity(friends);
                    break;
                case R.id.my_collect:
                    Intent mycollect = new Intent(this, MyCollectionActivity.class);
                    startActivity(mycollect);
                    break;
                case R.id.setting_layout:// 设置
                    Intent setting = new Intent(this, SettingActivity.class);
                    startActivity(setting);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the school picker result is handled; other request codes reach default and do
        // nothing.
        switch (requestCode) {
            case REQUESTCODE_COLLEGE:
                if (resultCode == RESULT_OK && data != null) {
                    // The picked School arrives as the serializable extra "itemSchool"; a
                    // cancelled pick, missing data or a missing extra changes nothing.
                    School school = (School) data.getSerializableExtra("itemSchool");
                    if (school != null) {
                        // The label changes before the request is sent, so it shows the new school
                        // whatever the server answers; a success reply adds a toast through
                        // CHANGE_SCHOOL.
                        collegeLocation.setText(school.getName());
                        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/user/updatecollege", new String[]{"user_id", "college_id"},
                                new String[]{Sp.getUserId(), school.getId()}, CHANGE_SCHOOL, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }
}
