/*
 * Shows the signed-in user's profile (avatar, nickname, gender icon, college with grade, and
 * points) and opens related screens. onCreate binds the views, registers this fragment as the
 * click listener for the rows and the avatar, and then calls requestInfo. Its reply reaches
 * onSuccess, which fills the views. Tapping the avatar opens the profile editor for a result, and
 * coming back with REQUEST_CODE fetches the profile again, so edits show up without reloading the
 * fragment.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.activity.EditUserinfoActivity;
import com.android.college.activity.NewMyCourseListActivity;
import com.android.college.activity.NewMyProjectListActivity;
import com.android.college.activity.NewMySalonListActivity;
import com.android.college.activity.SettingActivity;
import com.android.college.base.NetWorkFragment;
import com.android.college.custom.CircleImageView;
import com.android.college.utils.Sp;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class UserCenterFragment extends NetWorkFragment implements View.OnClickListener {

    /**
     * USER_INFO tags the profile request for onSuccess. REQUEST_CODE identifies the editor launch
     * in onActivityResult. The two values differ so the codes stay distinct.
     */
    private static final int USER_INFO = 5001;
    private static final int REQUEST_CODE = 5002;
    CircleImageView userIcon;
    TextView userName;
    ImageView userSex;
    TextView userJob;
    TextView pointTV;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_user_center, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userIcon = (CircleImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        userSex = (ImageView) findViewById(R.id.user_sex);
        userJob = (TextView) findViewById(R.id.user_job);
        pointTV = (TextView) findViewById(R.id.point_view);

        findViewById(R.id.point_layout).setOnClickListener(this);
        findViewById(R.id.project_layout).setOnClickListener(this);
        findViewById(R.id.course_layout).setOnClickListener(this);
        findViewById(R.id.salon_layout).setOnClickListener(this);
        findViewById(R.id.setting_layout).setOnClickListener(this);
        userIcon.setOnClickListener(this);
        requestInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fetches the profile for the stored user id. It runs once at creation and again after the
     * editor returns.
     */
    private void requestInfo() {
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.example/frontend/web/index.php?r=student/detail", new String[]{"user_id"},
                new String[]{Sp.getUserId()}, USER_INFO, true);
    }


    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case USER_INFO:
                if (result != null) {
                    String status = result.optString("stat");
                    // The views are updated only when "stat" is exactly "1" and a "data" object is
                    // present. Otherwise they keep their previous contents.
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            Log.e("TAG","333");
                            data.optString("telphone");
                            String nickname = data.optString("nickname");
                            String sex = data.optString("sex");
                            String college = data.optString("college");
                            String grade = data.optString("grade");
                            String icon = data.optString("icon");
                            String point = data.optString("point");
                            pointTV.setText(point);
                            // Shows the default avatar while loading and on error. Skipping the
                            // memory cache keeps a stale bitmap held in memory from being reused
                            // after the icon changes. Only the transformed result is kept on disk.
                            Glide.with(getActivity()).load(icon).asBitmap().placeholder(R.mipmap.avatar).
                                    error(R.mipmap.avatar).skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT).into(userIcon);
                            userName.setText(nickname);

                            // Only a sex value of "1" selects the male icon. Any other value,
                            // including an empty string, shows the female icon.
                            if (!UtilTools.isEmpty(sex) && sex.equals("1")) {
                                userSex.setBackgroundResource(R.mipmap.gender_male);
                            } else {
                                userSex.setBackgroundResource(R.mipmap.gender_female);
                            }
                            // Joins college and grade with two spaces. For example, college "Arts"
                            // and grade "3" display as "Arts  3".
                            userJob.setText(college + "  " + grade);
                        }
                    }
                }


                break;
        }
    }

    /**
     * Failures are ignored, so the views keep whatever they showed before.
     */
    @Override
    protected void onFailure(String result, int where, String code) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so returning from the editor by any means, including
        // backing out, triggers a new profile fetch.
        switch (requestCode) {
            case REQUEST_CODE: {
                Log.e("TAG","111");
                requestInfo();
            }
            break;


        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id. The avatar opens the editor for a result, the listed rows open
        // their screens, and any other id does nothing.
        switch (view.getId()) {
            case R.id.user_icon: {
                Intent info = new Intent(getActivity(), EditUserinfoActivity.class);
                startActivityForResult(info, REQUEST_CODE);
            }
            break;
            case R.id.project_layout:
                startActivity(new Intent(getActivity(), NewMyProjectListActivity.class));
                break;
            case R.id.setting_layout:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.course_layout:
                startActivity(new Intent(getActivity(), NewMyCourseListActivity.class));
                break;
            case R.id.salon_layout:
                startActivity(new Intent(getActivity(), NewMySalonListActivity.class));
                break;
        }

    }
}
