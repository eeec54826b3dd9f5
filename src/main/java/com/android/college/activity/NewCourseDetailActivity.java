/*
 * Shows one course's details and lets the user like it, mark it as a favourite, open its comments,
 * and sign up or view sign-up records. The course ID and title arrive as intent extras. onCreate
 * asks once for the favourite count and whether the user has marked the course. onStart asks again
 * for the detail, and for a logged-in user the like state, each time the screen becomes visible.
 * Every request goes through sendConnection with a tag constant, and onSuccess switches on that
 * tag to update the views. A loaded detail triggers a sign-up status check, and setStatus stores
 * that status in joinStatus, which decides where the sign-up button leads.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Course;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class NewCourseDetailActivity extends NetWorkActivity {
    /**
     * Request tags; the same value comes back in onSuccess or onFailure to pick the handler.
     */
    private static final int COURSE_DETAIL = 30003;
    private static final int COURRSE_ISLIKE = 30004;
    private static final int COURRSE_LIKE = 30005;
    private static final int ADD_COLLECT = 30006;
    private static final int COLLECT_ITEM = 30010;
    private static final int COUNT_MARK = 30007;
    private static final int IS_COLLECTED = 30012;
    @ViewInject(R.id.banner_img)
    ImageView imageView;
    @ViewInject(R.id.like_img)
    ImageView likeIMG;
    @ViewInject(R.id.like_num)
    TextView likeNum;
    @ViewInject(R.id.chat_num)
    TextView chatNum;
    /**
     * Intent extra keys read in onCreate: the course ID used by every request and the title shown
     * in the nav bar.
     */
    public static final String COURSE_ID="id";
    public static final String TITLE="title";
    @ViewInject(R.id.title)
    TextView titleTV;
    @ViewInject(R.id.time_tv)
    TextView timeTV;
    String courseID;
    @ViewInject(R.id.author_tv)
    TextView authorTV;
    @ViewInject(R.id.content_tv)
    WebView contentTV;
    /**
     * Request codes for startActivityForResult; onActivityResult reloads the detail for both.
     */
    private static final int REQUECT_COMMENT = 6120;
    @ViewInject(R.id.collect_layout)
    LinearLayout collectLyout;
    @ViewInject(R.id.collect_num)
    TextView collectNum;
    @ViewInject(R.id.presenter_layout)
    LinearLayout presenterLayout;
    private static final int COURSE_CHECKIN = 60009;
    private static final int REQUEST_JOIN = 50007;
    /**
     * course stays null until the detail response arrives. setStatus and the click handlers check
     * it before reading from it.
     */
    Course course;
    /**
     * Last sign-up status given to setStatus. "-1" means not signed up and sends the button to the
     * join form.
     */
    String joinStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        // The favourite icon starts empty; the IS_COLLECTED or COLLECT_ITEM response switches it.
        setRigthIC(true,R.mipmap.nav_icon_fav);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, getIntent().getStringExtra(TITLE));
        courseID=getIntent().getStringExtra(COURSE_ID);
        // The mark count and marked state are fetched only here, once per creation, unlike the
        // detail and like state fetched in onStart.
        requestCollectCount();
        requestIsCollect(courseID);
    }
    /**
     * 课程是否被收藏
     */
    private void requestIsCollect(String courseID) {
        // The reply arrives under IS_COLLECTED and sets the nav icon to full or empty.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=mark/ismarked",
                new String[]{"entity_id","entity_type","user_id"},
                new String[]{courseID,"course", Sp.getUserId()},
                IS_COLLECTED, true);
    }
    /**
     * 收藏数量
     */
    private void requestCollectCount() {
        // Counts marks of entity type "course" for this ID. No user is needed, and the result is
        // shown under COUNT_MARK.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=mark/count",
                new String[]{"entity_id","entity_type"},
                new String[]{courseID,"course"},
                COUNT_MARK, true);
    }
    @Override
    protected void onStart() {
        // Runs on every return to the screen, so the detail, like count and sign-up status refresh
        // after other screens change them.
        super.onStart();
        Log.e("TAG", "COURESE");
        requestData(courseID);
        // Like state is per user, so it is fetched only when Sp holds a user ID.
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            requestIsLiked(courseID);
        }
    }

    /**
     * The COURRSE_ISLIKE reply carries both the total count and whether this user liked the
     * course, setting both the number and the icon.
     */
    private void requestIsLiked(String courseID) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=course/isliked",
                new String[]{"course_id", "user_id"},
                new String[]{courseID, Sp.getUserId()},
                COURRSE_ISLIKE, true);
    }

    private void requestData(String courseID) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=course/detail",
                new String[]{"course_id", "user_id"},
                new String[]{courseID, Sp.getUserId()},
                COURSE_DETAIL, true);
    }

    @OnClick(R.id.like_layout)
    public void likeLayout(View view) {
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            // The reply carries the new count, and its handler then asks for isliked again to set
            // the icon correctly.
            sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=course/like",
                    new String[]{"course_id", "user_id"},
                    new String[]{courseID, Sp.getUserId()},
                    COURRSE_LIKE, true);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @OnClick(R.id.collect_layout)
    public void collectLayout(View view) {
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            // Does nothing until both the detail and a sign-up status are known.
            if(course!=null&& !UtilTools.isEmpty(joinStatus)) {
                // Status "-1" opens the join form for this course, and its result reloads the
                // detail. Any other status opens the sign-up log screen with the course's fields.
                if (joinStatus.equals("-1")) {
                    Intent join=new Intent(this, NewJoinProjectActivity.class);
                    join.putExtra("join_id",courseID);
                    join.putExtra("subject","course");
                    join.putExtra("title","报名创业课程");
                    startActivityForResult(join,REQUEST_JOIN);
                } else if (course != null) {
                    Intent logIntent=new Intent(this,NewJoinLogActivity.class);
                    logIntent.putExtra("entity_type","course");
                    logIntent.putExtra("id_item",course.getId());
                    logIntent.putExtra("title",course.getTitle());
                    logIntent.putExtra("descption",course.getDescription());
                    logIntent.putExtra("colleage",course.getColllege_name());
                    logIntent.putExtra("picture",course.getThumbUrl());
                    logIntent.putExtra("signed",course.getIs_signed());
                    startActivity(logIntent);
                }
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @OnClick(R.id.comment_tv)
    public void commentList(View view) {
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            // the course detail may not have loaded yet
            if (course != null) {
                Intent comment = new Intent(this, CommentListActivity.class);
                comment.putExtra("_type","course");
                comment.putExtra("entity_id", course.getId());
                // Returning from the comment list reloads the detail so the comment count
                // refreshes.
                startActivityForResult(comment, REQUECT_COMMENT);
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Any return from comments or the join form reloads the detail,
        // which reruns refreshUI and the sign-up check.
        switch (requestCode) {
            case REQUECT_COMMENT:
            case REQUEST_JOIN:
                requestData(courseID);
                break;
        }
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case COURSE_DETAIL:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // Storing course first lets refreshUI and setStatus read the
                            // recruitment number. requestCheckJoin then fetches the current
                            // status, whose reply may overwrite the one taken from is_signed.
                            course = new Course(jsonObject);
                            refreshUI(course);
                            requestCheckJoin(course);
                        }
                    }
                }
                break;
            case COURRSE_ISLIKE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // optInt gives 0 when count is missing. Only is_liked "1" shows the
                            // highlighted icon.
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
            case COURRSE_LIKE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            String count = data.optString("count");
                            // count is read as a string, so a missing field shows an empty label
                            // until the follow-up isliked reply sets the number.
                            likeNum.setText(count + "");
                            requestIsLiked(courseID);
                        }
                    }
                }
                break;

            case ADD_COLLECT:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        UtilTools.showToast(this, "收藏成功");
                    }
                }
                break;
            
            case COUNT_MARK:
                if(result!=null){
                    String status=result.optString("stat");
                    if(!UtilTools.isEmpty(status)&&status.equals("1")){
                        JSONObject datas=result.optJSONObject("data");
                        if(datas!=null){
                            int count=datas.optInt("count");
                            // collectNum is also written by setStatus, so its text is whichever of
                            // the count and sign-up replies was handled last.
                            collectNum.setText("收藏  "+count);
                        }
                    }
                }
                break;
            case COLLECT_ITEM:
                if(result!=null){
                    String status=result.optString("stat");
                    if(!UtilTools.isEmpty(status)&&status.equals("1")){
                        // A successful mark only fills the icon; the displayed count is not
                        // refreshed.
                        setRigthIC(true,R.mipmap.nav_icon_fav_full);
                    }
                }
                break;
            case IS_COLLECTED:
                if(result!=null){
                    String status=result.optString("stat");
                    if(!UtilTools.isEmpty(status)&&status.equals("1")){
                        JSONObject dataObject=result.optJSONObject("data");
                        if(dataObject!=null){
                            String ismarked=dataObject.optString("ismarked");
                            if(!UtilTools.isEmpty(ismarked)&&ismarked.equals("1")){
                                setRigthIC(true,R.mipmap.nav_icon_fav_full);
                            }else{
                                setRigthIC(true,R.mipmap.nav_icon_fav);
                            }
                        }
                    }
                }
                break;
            case COURSE_CHECKIN:
                if(result!=null){
                    String status=result.optString("stat");
                    if(!UtilTools.isEmpty(status)&&status.equals("1")){
                        // This status is read from the top level of the reply, not from data. An
                        // empty value leaves the button unchanged.
                        String statu=result.optString("status");
                        if(!UtilTools.isEmpty(statu)){
                            setStatus(statu);
                        }
                    }
                }
                break;
        }

    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Only detail and mark failures show the returned message; all other failures are silent.
        switch (where) {
            case COLLECT_ITEM:
            case COURSE_DETAIL:
                UtilTools.showToast(this, result);
                break;
        }
    }

    private void refreshUI(Course course) {
        if (course != null) {
            // Numeric counts are turned into strings by appending "". The banner loads through
            // Glide with a placeholder, and the content string goes to the WebView through
            // UtilTools.
            likeNum.setText(course.getCount_like() + "");
            chatNum.setText(course.getCount_comment() + "");
            titleTV.setText(course.getTitle());
            timeTV.setText(course.getCourse_time());
            authorTV.setText(course.getAuthor());
            Glide.with(this).load(course.getBannerUrl()).placeholder(R.mipmap.default_img).into(imageView);
            UtilTools.setWebViewContent(contentTV,course.getContent());
            // The sign-up status from the detail is applied at once, so the button is set before
            // the checkpartin reply arrives.
            if(!UtilTools.isEmpty(course.getIs_signed())){
                setStatus(course.getIs_signed());
            }
        }
    }

    /**
     * Called from refreshUI and the COURSE_CHECKIN reply, and ignored while course is null. Each
     * code is shown with the recruitment number: "-1" not signed up (which also swaps the layout
     * background), "0" pending review, "1" approved, "2" rejected. For example, "0" with 30 places
     * gives "待审核(30)". Any other code is still stored in joinStatus but changes no view.
     */
    public void setStatus(String statu){
        if(course!=null) {
            joinStatus=statu;
            if (statu.equals("-1")) {
                collectNum.setText("未报名(" + course.getRecruitment_number() + ")");
                collectLyout.setBackgroundResource(R.drawable.login_button);
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
            } else if (statu.equals("0")) {
                collectNum.setText("待审核(" + course.getRecruitment_number() + ")");
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
            } else if (statu.equals("1")) {
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
                collectNum.setText("审核通过(" + course.getRecruitment_number() + ")");
            } else if (statu.equals("2")) {
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
                collectNum.setText("驳回(" + course.getRecruitment_number() + ")");
            }
        }
    }

    private void requestCheckJoin(Course course) {
        // Uses the courseID field and the stored user ID; the reply is handled under
        // COURSE_CHECKIN.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=user/checkpartin",
                new String[]{"entity_id", "user_id", "entity_type"},
                new String[]{courseID, Sp.getUserId(), "course"},
                COURSE_CHECKIN, true);
    }

    @OnClick(R.id.collect_item)
    public void collectItem(View view){
        // Marks the course as a favourite for the stored user; the reply is handled under
        // COLLECT_ITEM.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=mark/create",
                new String[]{"entity_id", "user_id", "entity_type"},
                new String[]{courseID, Sp.getUserId(), "course"},
                COLLECT_ITEM, true);
    }
    @OnClick(R.id.nav_layout)
    public void back(View view){
        finish();
    }
}
