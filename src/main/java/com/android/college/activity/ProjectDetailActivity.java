/*
 * Shows a project's details and lets the user favourite and share it. onCreate reads the project
 * id and thumbnail URL from the intent, then requests both the detail and the current favourite
 * status. onSuccess dispatches on the request code: PROJECT_DETAIL builds a ProjectDetail and
 * fills the views, and the three mark codes update isCollectioned and the star icon. Tapping the
 * star sends an add or cancel request; with no user id it opens LoginActivity first and repeats
 * the toggle when login returns RESULT_OK. The teacher role also reveals the chief section and,
 * for projects with isapplyed "0", a bottom popup view.
 */
package com.android.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.Constant;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.ProjectDetail;
import com.android.college.custom.CircleImageView;
import com.android.college.custom.MyToast;
import com.android.college.custom.ShareDialog;
import com.android.college.poppyview.PoppyViewHelper;
import com.android.college.utils.ShareUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class ProjectDetailActivity extends NetWorkActivity {

    /**
     * Intent extra keys that callers use to pass in the project id and the thumbnail URL.
     */
    public static final String PROJECT_ID = "project_id";
    public static final String THUMB_URL = "thumbUrl";
    /**
     * Request codes handed to sendConnection and returned as where in onSuccess;
     * REQUEST_CODE_COLLECT is used only with startActivityForResult.
     */
    private static final int PROJECT_DETAIL = 60001;
    private static final int IS_CHECK = 60002;
    private static final int CANCEL_CHECK = 60003;
    private static final int ADD_CHECK = 60004;
    private static final int REQUEST_CODE_COLLECT = 9996;
    @ViewInject(R.id.project_name)
    private TextView projectName;
    @ViewInject(R.id.create_time)
    private TextView createTime;
    @ViewInject(R.id.project_icon)
    private CircleImageView createrIcon;
    @ViewInject(R.id.pro_name)
    private TextView createrName;
    @ViewInject(R.id.pro_sex)
    private ImageView createrSex;
    @ViewInject(R.id.pro_college)
    private TextView createrCollege;
    @ViewInject(R.id.pro_grade)
    private TextView createGrade;
    @ViewInject(R.id.send_pri_msg)
    private TextView sendPriMsg;
    @ViewInject(R.id.college_chief)
    private TextView chiefCollege;
    @ViewInject(R.id.phone_chief)
    private TextView chiefPhone;
    @ViewInject(R.id.chief_education)
    private TextView chiefEducation;
    @ViewInject(R.id.graduation_time)
    private TextView chiefGraduation;

    @ViewInject(R.id.job_tutor)
    private TextView tutorJob;
    @ViewInject(R.id.tutor_img)
    private CircleImageView tutorImg;
    @ViewInject(R.id.name_tutor)
    private TextView tutorName;
    @ViewInject(R.id.project_budget)
    private TextView projectBudget;
    @ViewInject(R.id.project_field)
    private TextView projectField;
    @ViewInject(R.id.project_desc)
    private TextView projectDesc;
    @ViewInject(R.id.project_peoples)
    private TextView projectPeoples;
    @ViewInject(R.id.project_questions)
    private TextView projectQuestions;
    @ViewInject(R.id.project_plan)
    private TextView projectPlan;
    @ViewInject(R.id.chief_name)
    private TextView chiefName;
    @ViewInject(R.id.chief_layout)
    private LinearLayout chiefLayout;
    @ViewInject(R.id.project_tutor_layout)
    private RelativeLayout tutorLayout;
    @ViewInject(R.id.head_collect)
    private ImageView collectionView;
    /**
     * Mirrors the server's favourite state and is set only in onSuccess; it decides whether a star
     * tap sends cancel or add.
     */
    private boolean isCollectioned = false;
    private ShareDialog shareDialog;
    PoppyViewHelper mPoppyViewHelper;
    private String mThumbUrl;
    private String projectID;
    /**
     * Null until the detail response arrives; telChief checks it before use.
     */
    private ProjectDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "项目详情");
        setLeftIC(true, R.mipmap.nav_icon_back);
        mPoppyViewHelper = new PoppyViewHelper(this, PoppyViewHelper.PoppyViewPosition.BOTTOM);
        mThumbUrl = getIntent().getStringExtra(THUMB_URL);
        projectID = getIntent().getStringExtra(PROJECT_ID);
        // Both requests go out together; their replies update separate views, so either may arrive
        // first.
        getProjectDetail(projectID);
        checkCollection(projectID, IS_CHECK, "v1/mark/check");
    }

    /**
     * Shared by the check, add and cancel calls: url picks the server route and where picks the
     * onSuccess branch, with type always "1".
     */
    private void checkCollection(String prid, int where, String url) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=" + url, new String[]{"user_id", "obj_id", "type"}, new String[]{Sp.getUserId(), prid, "1"}, where, true);
    }

    private void getProjectDetail(String id) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/project/detail", new String[]{"id"}, new String[]{id}, PROJECT_DETAIL, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case PROJECT_DETAIL: {
                if (result != null) {
                    // The whole response goes to ProjectDetail with no stat check, so any non-null
                    // reply fills the views.
                    detail = new ProjectDetail(result);
                    initView(detail);
                }
                break;
            }
            case IS_CHECK: {
                if (result != null) {
                    String stat = result.optString("stat");
                    // A stat of "1" shows the filled star; any other or missing stat shows the
                    // empty one, while a null result changes nothing.
                    if (!UtilTools.isEmpty(stat) && stat.equals("1")) {
                        isCollectioned = true;
                        collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
                    } else {
                        isCollectioned = false;
                        collectionView.setImageResource(R.mipmap.nav_icon_fav);
                    }
                }
                break;
            }
            case CANCEL_CHECK: {
                // The cancel and add branches do not read the result, so any successful callback
                // flips the state and the icon.
                isCollectioned = false;
                collectionView.setImageResource(R.mipmap.nav_icon_fav);
                break;
            }
            case ADD_CHECK: {
                isCollectioned = true;
                collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
                break;
            }
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Only a non-empty failure message is shown as a toast; an empty one fails silently.
        if (!UtilTools.isEmpty(result)) {
            MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_fail), result, Toast.LENGTH_SHORT).show();
        }
    }

    private void initView(final ProjectDetail detail) {
        if (detail != null) {
            projectName.setText(detail.getTitle());
            createTime.setText(detail.getDate());

            ProjectDetail.User user = detail.getUser();
            if (user != null) {
                createrName.setText(user.getRealname());
                // A sex value of "1" picks the male icon, and any other value picks the female
                // icon.
                createrSex.setImageResource(user.getSex().equals("1") ? R.mipmap.gender_male : R.mipmap.gender_female);
                createrCollege.setText(user.getCollege());
                Glide.with(ProjectDetailActivity.this).load(user.getIcon()).into(createrIcon);
                sendPriMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            ProjectDetail.Chief chief = detail.getChief();
            if (chief != null) {
                chiefName.setText(chief.getMaster_name());
                chiefPhone.setText(chief.getTelphone());
                chiefCollege.setText(chief.getCollege() + " " + chief.getMajor());
                chiefEducation.setText(chief.getEducation());
                chiefGraduation.setText(chief.getGraduationtime());
            }
            // The chief section is visible only when the stored role equals Constant.TEACHER.
            if (!UtilTools.isEmpty(Sp.getRole()) && Sp.getRole().equals(Constant.TEACHER)) {
                chiefLayout.setVisibility(View.VISIBLE);
            } else {
                chiefLayout.setVisibility(View.GONE);
            }
            ProjectDetail.Tutor tutor = detail.getTutor();
            // The tutor block appears only when a tutor object exists and isapplyed is exactly
            // "1".
            if (tutor != null && !UtilTools.isEmpty(detail.getIsapplyed()) && detail.getIsapplyed().equals("1")) {
                tutorLayout.setVisibility(View.VISIBLE);
                tutorName.setText(tutor.getRealname());
                tutorJob.setText(tutor.getJob());
                Glide.with(this).load(tutor.getIcon()).into(tutorImg);
            } else {
                tutorLayout.setVisibility(View.GONE);
            }
            // These fields can hold HTML markup, so they are rendered through Html.fromHtml
            // instead of being shown as raw text.
            projectBudget.setText(Html.fromHtml(detail.getBudget()));
            projectField.setText(Html.fromHtml(detail.getField()));
            projectDesc.setText(Html.fromHtml(detail.getDescription()));
            projectPeoples.setText(Html.fromHtml(detail.getMember()));

            projectQuestions.setText(Html.fromHtml(detail.getBackground()));
            projectPlan.setText(Html.fromHtml(detail.getPlan()));
            // The bottom popup is added only for a teacher viewing a project with isapplyed "0";
            // tapping it just shows a toast.
            if (!UtilTools.isEmpty(detail.getIsapplyed()) && detail.getIsapplyed().equals("0") && !UtilTools.isEmpty(Sp.getRole()) && Sp.getRole().equals(Constant.TEACHER)) {
                View poppyView = mPoppyViewHelper.createPoppyViewOnScrollView(R.id.scroll_view, R.layout.play_join);
                poppyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UtilTools.showToast(ProjectDetailActivity.this, "申领");
                    }
                });

            }

        }
    }

    @OnClick(R.id.phone_chief)
    public void telChief(View view) {
        // Dialing waits until both the detail and its chief are loaded; before that the tap does
        // nothing.
        if (detail != null && detail.getChief() != null) {
            UtilTools.telPhone(this, detail.getChief().getTelphone());
        }
    }

    @OnClick(R.id.head_collect)
    public void collect(View view) {
        // A non-empty stored user id counts as logged in.
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            if (isCollectioned) {
                checkCollection(projectID, CANCEL_CHECK, "v1/mark/cancel");
            } else {
                checkCollection(projectID, ADD_CHECK, "v1/mark/add");

            }
        } else {
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("login_collect", true);
            startActivityForResult(login, REQUEST_CODE_COLLECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_COLLECT: {
                // After a successful login, the same toggle as collect runs, based on the
                // isCollectioned value at that moment.
                if (resultCode == Activity.RESULT_OK) {
                    if (isCollectioned) {
                        checkCollection(projectID, CANCEL_CHECK, "v1/mark/cancel");
                    } else {
                        checkCollection(projectID, ADD_CHECK, "v1/mark/add");

                    }
                }
                break;
            }
        }
    }

    @OnClick(R.id.project_icon)
    public void showUserInfo(View view) {
        Intent intent = new Intent(this, MineActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.head_share)
    public void share(View view) {
        // A new dialog is built on every tap and replaces the previous reference.
        shareDialog = new ShareDialog(this).builder();
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    public void share(String name) {
        // Title and description come from the loaded detail and the thumbnail from the intent; the
        // link is a fixed prefix followed by projectID.
        ShareUtil.showShareView(this, name, detail.getTitle(), detail.getDescription(), mThumbUrl, "http://project.detail:" + projectID, null, null);
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

}
