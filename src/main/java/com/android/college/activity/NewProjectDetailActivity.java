/*
 * Shows one training project's detail screen and lets a user like it, favourite it, comment on it
 * and sign up for it. Each server call goes through sendConnection with an int tag, and onSuccess
 * and onFailure switch on that tag to update the views. The detail is requested on start, on
 * restart and after returning from login, the comment list or a successful sign-up. Each detail
 * response rebuilds the layout in refreshUI and then triggers a participation check, whose status
 * replaces the sign-up label. The loaded project and the last join status are shared fields that
 * the sign-up and comment click handlers read, so those handlers depend on a detail response
 * having arrived.
 */
package com.android.college.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Project;
import com.android.college.bean.ProjectMember;
import com.android.college.custom.CircleImageView;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import org.json.JSONObject;

public class NewProjectDetailActivity extends NetWorkActivity {

    /**
     * Intent extra keys. The list screen fills both when it opens this activity, and onCreate
     * reads them back.
     */
    public static final String PROJECT_ID = "id";
    public static final String TITLE = "title";
    @ViewInject(R.id.like_img)
    ImageView likeIMG;
    @ViewInject(R.id.like_num)
    TextView likeNum;
    @ViewInject(R.id.collect_num)
    TextView collectNum;
    @ViewInject(R.id.chat_num)
    TextView chatNum;
    @ViewInject(R.id.title_tv)
    TextView titleTV;
    @ViewInject(R.id.time_tv)
    TextView timeTV;
    @ViewInject(R.id.weizhi_tv)
    TextView weizhiTV;
    @ViewInject(R.id.position_tv)
    TextView positionTV;
    @ViewInject(R.id.desc_project)
    WebView projectDesc;
    @ViewInject(R.id.type_tv)
    TextView typeTv;
    @ViewInject(R.id.endtime_tv)
    TextView endtimeTv;
    @ViewInject(R.id.memeber_layout)
    LinearLayout memberLayout;
    @ViewInject(R.id.desc_pro_layout)
    LinearLayout descProLayout;
    @ViewInject(R.id.position_layout)
    LinearLayout positonLayout;
    @ViewInject(R.id.collect_layout)
    LinearLayout collectLayout;
    @ViewInject(R.id.pro_member_layout)
    LinearLayout proMemberLayout;
    @ViewInject(R.id.bottom_layout)
    RelativeLayout bottomLayout;
    /**
     * Tags for network requests, matched against the cases in onSuccess and onFailure. Every tag
     * must differ from the others because one switch dispatches on them.
     */
    private static final int PROJECT_DETAIL = 40003;
    private static final int PROJECT_ISLIKE = 40004;
    private static final int IS_COLLECTED = 40012;
    private static final int PROJECT_LIKE = 40006;
    private static final int COLLECT_ITEM = 40010;
    /**
     * Request codes for screens started for a result; onActivityResult matches on them.
     */
    private static final int REQUEST_LOGIN = 40005;
    private static final int REQUEST_JOIN = 40007;
    private static final int REQUEST_COMMENT = 40008;
    /**
     * Tag for the participation check that requestCheckJoin sends after each detail response.
     */
    private static final int PROJECT_CHECKIN = 50009;
    /**
     * Last parsed detail response. It is null until the first PROJECT_DETAIL success, and the
     * sign-up, comment and setStatus paths test it before use.
     */
    Project project;
    String projectID;
    /**
     * Sign-up state as last passed to setStatus, first from the detail's is_signed value and then
     * from the participation check. collectLayout treats "-1" as not yet signed up and any other
     * non-empty value as already applied.
     */
    String joinStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_project_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setRigthIC(true, R.mipmap.nav_icon_fav);
        setLeftIC(true, R.mipmap.nav_icon_back);
        // The title extra fills the toolbar at once, before the detail response arrives.
        setText(true, getIntent().getStringExtra(TITLE));
        projectID = getIntent().getStringExtra(PROJECT_ID);
        // Favourite state is fetched only here, once per creation; later changes to the icon come
        // from the COLLECT_ITEM response.
        requestIsCollect(projectID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("TAG", "PROJECT");
        // Reloading on every start keeps counts and sign-up state current after the user comes
        // back from other screens. Like state needs a user id, so it is skipped for guests; a
        // guest who logs in and returns gets it on the next start.
        requestData(projectID);
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            requestIsLiked(projectID);
        }
    }

    /**
     * Asks whether the user has marked this project; the IS_COLLECTED branch of onSuccess then
     * swaps the toolbar icon between the full and empty favourite icons.
     */
    private void requestIsCollect(String projectID) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=mark/ismarked",
                new String[]{"entity_id", "entity_type", "user_id"},
                new String[]{projectID, "project", Sp.getUserId()},
                IS_COLLECTED, true);
    }

    private void requestIsLiked(String projectID) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=project/isliked",
                new String[]{"project_id", "user_id"},
                new String[]{projectID, Sp.getUserId()},
                PROJECT_ISLIKE, true);
    }

    /**
     * Loads the full project; the PROJECT_DETAIL branch parses it, redraws the screen and chains
     * the participation check.
     */
    private void requestData(String projectID) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=project/detail",
                new String[]{"project_id", "user_id"},
                new String[]{projectID, Sp.getUserId()},
                PROJECT_DETAIL, true);
    }

    /**
     * Sends a like for a logged-in user, or opens login for a guest without asking for a result.
     * The like count and icon are updated by the PROJECT_LIKE response.
     */
    @OnClick(R.id.like_layout)
    public void likeLayout(View view) {
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=project/like",
                    new String[]{"project_id", "user_id"},
                    new String[]{projectID, Sp.getUserId()},
                    PROJECT_LIKE, true);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Sign-up button. For a logged-in user with a loaded project and a known join status, "-1"
     * opens the sign-up form for a result and any other status opens the sign-up log with the
     * project's fields. If the project or status is missing, the recruitment-ended toast is shown,
     * which also happens when tapped before the detail has loaded. Guests go to login for a
     * result, so the detail reloads afterwards.
     */
    @OnClick(R.id.collect_layout)
    public void collectLayout(View view) {
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            if (project != null && !UtilTools.isEmpty(joinStatus)) {
                if (joinStatus.equals("-1")) {
                    Intent join = new Intent(this, NewJoinProjectActivity.class);
                    join.putExtra("join_id", project.getId());
                    join.putExtra("subject", "project");
                    join.putExtra("title", "报名实训项目");
                    startActivityForResult(join, REQUEST_JOIN);
                } else {
                    if (project != null) {
                        Intent logIntent = new Intent(this, NewJoinLogActivity.class);
                        logIntent.putExtra("entity_type", "project");
                        logIntent.putExtra("id_item", project.getId());
                        logIntent.putExtra("title", project.getTitle());
                        logIntent.putExtra("descption", project.getDescription());
                        logIntent.putExtra("colleage", project.getColllege_name());
                        logIntent.putExtra("picture", project.getThumbUrl());
                        logIntent.putExtra("signed", project.getIs_signed());
                        startActivity(logIntent);
                    }
                }
            } else {
                UtilTools.showToast(this, "该项目已招募结束");
            }
        } else {
            Intent login = new Intent(this, LoginActivity.class);
            startActivityForResult(login, REQUEST_LOGIN);
        }
    }

    /**
     * Opens the comment list for a result, so the comment count reloads on return. It does nothing
     * while no project has been loaded.
     */
    @OnClick(R.id.chat_layout)
    public void commentList(View view) {
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            if (project != null) {
                Intent comment = new Intent(this, CommentListActivity.class);
                comment.putExtra("_type", "project");
                comment.putExtra("entity_id", project.getId());
                startActivityForResult(comment, REQUEST_COMMENT);
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Sign-up reloads only when the form reports RESULT_OK. Returning from login or the comment
     * list always reloads, whatever the result code, so the comment count and sign-up state follow
     * any change made there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_JOIN:
                if (resultCode == RESULT_OK) {
                    requestData(projectID);
                }
                break;
            case REQUEST_LOGIN:
            case REQUEST_COMMENT:
                requestData(projectID);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        requestData(projectID);
    }

    /**
     * Queries the user's participation in this project by the projectID field. The PROJECT_CHECKIN
     * branch passes the top-level status of the reply to setStatus.
     */
    private void requestCheckJoin(Project project) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=user/checkpartin",
                new String[]{"entity_id", "user_id", "entity_type"},
                new String[]{projectID, Sp.getUserId(), "project"},
                PROJECT_CHECKIN, true);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case PROJECT_DETAIL:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // The field is replaced before refreshUI, so the click handlers and
                            // setStatus see the new project. The participation check runs after
                            // the UI is drawn, so its status overrides the is_signed label.
                            project = new Project(jsonObject);
                            refreshUI(project);
                            requestCheckJoin(project);
                        }
                    }
                }
                break;
            case PROJECT_ISLIKE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // optInt gives 0 when count is missing, so the label then reads "0".
                            int count = jsonObject.optInt("count");
                            String is_liked = jsonObject.optString("is_liked");
                            if (!UtilTools.isEmpty(is_liked) && is_liked.equals("1")) {
                                likeIMG.setBackgroundResource(R.mipmap.detail_icon_like_hl);
                            } else {
                                likeIMG.setBackgroundResource(R.mipmap.detail_icon_like);
                            }
                            likeNum.setText(count + "");
                        }
                    }
                }
                break;
            case PROJECT_LIKE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            int count = data.optInt("count");
                            likeNum.setText(count + "");
                            // The returned count is shown at once, then the like state is fetched
                            // again so the icon matches the server. The highlighted icon is set on
                            // any stat "1", even when data is absent.
                            requestIsLiked(projectID);
                        }
                        likeIMG.setBackgroundResource(R.mipmap.detail_icon_like_hl);
                    }
                }
                break;
            case COLLECT_ITEM:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        // Only the filled icon is set here; nothing in this class clears it after
                        // a successful mark.
                        setRigthIC(true, R.mipmap.nav_icon_fav_full);
                    }
                }
                break;
            case IS_COLLECTED:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            String ismarked = data.optString("ismarked");
                            if (!UtilTools.isEmpty(ismarked) && ismarked.equals("1")) {
                                setRigthIC(true, R.mipmap.nav_icon_fav_full);
                            } else {
                                setRigthIC(true, R.mipmap.nav_icon_fav);
                            }
                        }
                    }
                }
                break;
            case PROJECT_CHECKIN:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        // Read from the top level of the response, not from data as in the other
                        // branches. An empty value leaves the label that came from the detail's
                        // is_signed.
                        String statu = result.optString("status");
                        if (!UtilTools.isEmpty(statu)) {
                            setStatus(statu);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only detail and favourite failures show the server message as a toast. Failures of the like,
     * like-state, favourite-state and participation requests are dropped without notice.
     */
    @Override
    protected void onFailure(String result, int where, String code) {
        switch (where) {
            case PROJECT_DETAIL:
            case COLLECT_ITEM:
                UtilTools.showToast(this, result);
                break;
        }
    }

    /**
     * Writes a parsed Project onto the views, and the project's status picks the layout. "0" means
     * recruitment has ended: the bottom bar is hidden and a greyed ended label with the
     * recruitment number is shown. Any other non-empty status hides the member section. An empty
     * status shows the bottom bar with the active button background. The shared text fields are
     * filled in every case, and the sign-up label is set last through setStatus.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void refreshUI(Project project) {
        if (project != null) {
            likeNum.setText(project.getCount_like() + "");
            List<ProjectMember> projectMemberList = project.getMembers();
            if (projectMemberList != null && projectMemberList.size() > 0) {
                proMemberLayout.setVisibility(View.VISIBLE);
                // Clearing first lets repeated detail reloads rebuild the rows instead of adding
                // duplicates. A null or empty member list skips this block and leaves the earlier
                // rows and visibility as they were.
                memberLayout.removeAllViews();
                memberLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < projectMemberList.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.member_item, null);
                    memberLayout.addView(view);
                    CircleImageView circleImageView = view.findViewById(R.id.user_icon);
                    TextView nameTView = view.findViewById(R.id.name_tv);
                    TextView positionTview = view.findViewById(R.id.positon_tv);
                    ProjectMember member = projectMemberList.get(i);
                    // Skips the memory cache while the disk cache keeps the transformed result;
                    // the avatar image is shown while loading and on error.
                    Glide.with(this)
                            .load(member.getIcon())
                            .asBitmap()
                            .placeholder(R.mipmap.avatar)
                            .error(R.mipmap.avatar)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(circleImageView);
                    nameTView.setText(member.getName());
                    positionTview.setText(member.getJob());
                }
            }
            if (!UtilTools.isEmpty(project.getStatus())) {
                if (project.getStatus().equals("0")) {
                    bottomLayout.setVisibility(View.GONE);
                    positonLayout.setVisibility(View.VISIBLE);
                    descProLayout.setVisibility(View.VISIBLE);
                    proMemberLayout.setVisibility(View.VISIBLE);
                    collectNum.setText("报名结束  " + project.getRecruitment_number());
                    collectNum.setTextColor(getResources().getColor(R.color.color_text_six));
                    collectLayout.setBackgroundResource(R.drawable.wait_backg);
                } else {
                    positonLayout.setVisibility(View.VISIBLE);
                    descProLayout.setVisibility(View.VISIBLE);
                    proMemberLayout.setVisibility(View.GONE);
                }
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                positonLayout.setVisibility(View.VISIBLE);
                descProLayout.setVisibility(View.VISIBLE);
                collectLayout.setBackgroundResource(R.drawable.login_button);
            }
            chatNum.setText(project.getCount_comment() + "");
            titleTV.setText(project.getTitle());
            timeTV.setText(project.getCreate_time());
            weizhiTV.setText(project.getColllege_name());
            positionTV.setText(project.getJob_name());
            UtilTools.setWebViewContent(projectDesc, project.getContent());
            typeTv.setText(project.getType());
            endtimeTv.setText(project.getEnd_time());
            // Seeds the sign-up label from is_signed; the PROJECT_CHECKIN response that follows
            // may replace it.
            setStatus(project.getIs_signed());
        }
    }

    /**
     * Stores the status for collectLayout even when recruitment has ended, but then leaves the
     * label alone, because refreshUI already wrote the ended text. "-1", "0", "1" and "2" each map
     * to a label followed by the recruitment number in parentheses. For example, "1" with a
     * recruitment number of 5 gives the third label plus "(5)". Any other value keeps the current
     * text, and nothing happens until a project has been loaded.
     */
    public void setStatus(String status) {
        if (project != null) {
            joinStatus = status;
            if ("0".equals(project.getStatus())) {
                return;
            }
            if (status.equals("-1")) {
                collectNum.setText("未报名" + "(" + project.getRecruitment_number() + ")");
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
            } else if (status.equals("0")) {
                collectNum.setText("待审核" + "(" + project.getRecruitment_number() + ")");
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
            } else if (status.equals("1")) {
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
                collectNum.setText("审核通过" + "(" + project.getRecruitment_number() + ")");
            } else if (status.equals("2")) {
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
                collectNum.setText("驳回" + "(" + project.getRecruitment_number() + ")");
            }
        }
    }

    /**
     * Toolbar favourite action. It sends a mark request with the stored user id and project id,
     * and the COLLECT_ITEM branch fills the icon on success.
     */
    @OnClick(R.id.rigth_set)
    public void collectItem(View view) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=mark/create",
                new String[]{"entity_id", "user_id", "entity_type"},
                new String[]{projectID, Sp.getUserId(), "project"},
                COLLECT_ITEM, true);
    }

    /**
     * Closes this screen; onFailure and the toasts need no cleanup.
     */
    @OnClick(R.id.back_j)
    public void back(View view) {
        finish();
    }
}
