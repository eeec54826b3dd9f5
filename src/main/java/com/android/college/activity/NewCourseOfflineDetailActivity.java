/*
 * Shows one offline course's detail page and keeps its like, bookmark and enrollment controls in
 * step with the server. onCreate reads the course id from the intent and sends the detail and
 * bookmark-state requests, plus the like-state request when a user id is stored. Each request
 * carries an int code that onSuccess and onFailure switch on. A successful detail reply builds the
 * shared course field and redraws the page through refreshUI, then asks for the user's enrollment
 * state, which setStatus stores in joinStatus. The click handlers read course and joinStatus, so
 * enrollment and comments do nothing until the detail reply has arrived, and returning from those
 * screens with RESULT_OK reloads the detail.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Course;
import com.android.college.bean.Presenter;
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

/**
 * 课程详情
 */

public class NewCourseOfflineDetailActivity extends NetWorkActivity {
    /**
     * Codes passed to sendConnection to tag each server call; onSuccess and onFailure switch on
     * them to tell replies apart, so each value must stay distinct from the others.
     */
    private static final int COURSE_DETAIL = 50003;
    private static final int COURSE_ISLIKE = 50004;
    private static final int SALON_LIKE = 50006;
    private static final int COLLECT_ITEM = 30010;
    private static final int IS_COLLECTED = 60012;
    private static final int COURSE_CHECKIN = 60130;
    /**
     * These two are request codes for startActivityForResult and are matched in onActivityResult,
     * not in the network callbacks.
     */
    private static final int REQUEST_JOIN = 50007;
    private static final int REQUECT_COMMENT = 6120;

    /**
     * 标题
     */
    public static final String TITLE = "title";

    /**
     * 课程ID
     */
    public static final String COURSE_ID = "id";
    /**
     * 课程标题
     */
    @ViewInject(R.id.title_tv)
    TextView titleTv;

    /**
     * 课程简介
     */
    @ViewInject(R.id.desc_tv)
    TextView descTv;

    /**
     * 所属学院
     */
    @ViewInject(R.id.college_name)
    TextView collegeName;

    /**
     * 点赞数
     */
    @ViewInject(R.id.like_num)
    TextView likeNum;

    /**
     * 点赞
     */
    @ViewInject(R.id.like_img)
    ImageView likeIMG;

    /**
     * 评论
     */
    @ViewInject(R.id.chat_num)
    TextView chatNum;

    /**
     * 上课地址
     */
    @ViewInject(R.id.salon_addres)
    TextView salonAddrTV;

    /**
     * 上课时间
     */
    @ViewInject(R.id.salon_time)
    TextView salonTimeTV;

    /**
     * 内容
     */
    @ViewInject(R.id.content_tv)
    WebView salonContentTV;
    /**
     * 图片
     */
    @ViewInject(R.id.img_view)
    ImageView salonImage;

    /**
     * 收藏界面
     */
    @ViewInject(R.id.collect_layout)
    LinearLayout collectLayout;


    /**
     * 报名人数
     */
    @ViewInject(R.id.collect_num)
    TextView collectNum;


    /**
     * Container for the presenter rows that refreshUI rebuilds: one header view followed by one
     * row per non-null presenter.
     */
    @ViewInject(R.id.member_layout)
    LinearLayout memberLayout;

    LayoutInflater inflater;
    /**
     * Set only from a successful detail reply and null until then; the click handlers and
     * setStatus check it before acting.
     */
    Course course;
    /**
     * Last enrollment code passed to setStatus. It is first the course's is_signed value from the
     * detail reply, then replaced by the check-in reply; collectLayout branches on it.
     */
    String joinStatus;

    /**
     * Read once from the intent in onCreate and reused as the course id for every request.
     */
    private String courseID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        // Must run after setContentView so the annotated fields and click handlers bind to views
        // in this layout; refreshUI and the reply handlers write to those fields.
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setRigthIC(true, R.mipmap.nav_icon_fav);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, getIntent().getStringExtra(TITLE));
        courseID = getIntent().getStringExtra(COURSE_ID);
        inflater = LayoutInflater.from(this);
        Log.e("TAG","off--COURESE");
        // Detail and bookmark state are always requested; the like state is requested only when a
        // user id is stored.
        requestData(courseID);
        if(!UtilTools.isEmpty(Sp.getUserId())){
            requestIsLiked(courseID);
        }
        requestIsCollect(courseID);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * 当前条目是否已被收藏
     * @param courseID
     */
    private void requestIsCollect(String courseID) {
        // The reply, handled under IS_COLLECTED, switches the nav icon between full and empty.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=mark/ismarked", new String[]{"entity_id","entity_type","user_id"}, new
                String[]{courseID, "course", Sp.getUserId()}, IS_COLLECTED, true);
    }


    /**
     * 是否已经点赞
     *
     * @param courseID
     */
    private void requestIsLiked(String courseID) {
        // The reply, handled under COURSE_ISLIKE, carries both the like count and whether this
        // user has liked the course.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=course/isliked", new
                String[]{"course_id", "user_id"}, new String[]{courseID, Sp.getUserId()}, COURSE_ISLIKE, true);
    }


    /**
     * 获取数据
     */
    private void requestData(String courseID) {
        // A successful reply rebuilds course, redraws the page and then calls requestCheckJoin. It
        // is sent again after the comment or join screen returns RESULT_OK.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=course/detail", new
                String[]{"course_id","user_id"}, new String[]{courseID,Sp.getUserId()}, COURSE_DETAIL, true);
    }

    /**
     * 给课程点赞
     *
     * @param view
     */
    @OnClick(R.id.like_layout)
    public void likeLayout(View view) {
        // Logged-out users are sent to the login screen instead; a successful like reply updates
        // the count and highlights the icon.
        if(!UtilTools.isEmpty(Sp.getUserId())){
            sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=course/like", new String[]{"course_id","user_id"}, new String[]{courseID,Sp.getUserId()}, SALON_LIKE, true);
        }else{
            startActivity(new Intent(NewCourseOfflineDetailActivity.this,LoginActivity.class));
        }


    }

    /**
     * 报名
     *
     * @param view
     */
    @OnClick(R.id.collect_layout)
    public void collectLayout(View view) {
        if(!UtilTools.isEmpty(Sp.getUserId())){
            // Does nothing until the detail reply has set course and an enrollment code, so a tap
            // before then is ignored.
            if(course!=null&&!UtilTools.isEmpty(joinStatus)){
                // "-1" opens the join form for a result. Any other code, for example "0" or "2",
                // opens the enrollment log with the course's fields passed as extras.
                if(joinStatus.equals("-1")){
                    Intent join=new Intent(this,NewJoinProjectActivity.class);
                    join.putExtra("join_id",courseID);
                    join.putExtra("subject","course");
                    join.putExtra("title","报名创业课程");
                    // Started for a result so that a successful join reloads the detail and shows
                    // the new status.
                    startActivityForResult(join, REQUEST_JOIN);
                }else {
                    if(course!=null){
                        Intent logIntent=new Intent(NewCourseOfflineDetailActivity.this,NewJoinLogActivity.class);
                        logIntent.putExtra(NewJoinLogActivity.ITEM_ID,course.getId());
                        logIntent.putExtra(NewJoinLogActivity.TITEL_ITEM,course.getTitle());
                        logIntent.putExtra(NewJoinLogActivity.TITEL_DESCRIPTION,course.getDescription());
                        logIntent.putExtra(NewJoinLogActivity.TITEL_COLLEGENAME,course.getColllege_name());
                        logIntent.putExtra(NewJoinLogActivity.TITEL_PICTURE,course.getThumbUrl());
                        // The log screen calls equals on this value to set its status label, so
                        // is_signed must be non-null here.
                        logIntent.putExtra(NewJoinLogActivity.TITEL_SIGNES,course.getIs_signed());
                        logIntent.putExtra(NewJoinLogActivity.ENTITY_TYPE,"course");
                        startActivity(logIntent);
                    }
                }
            }
        }else{
            startActivity(new Intent(NewCourseOfflineDetailActivity.this,LoginActivity.class));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the comment and the join screen reload the whole detail on RESULT_OK. One reply
        // refreshes the counts, presenters and enrollment status; a cancelled return changes
        // nothing.
        switch (requestCode) {
            case REQUECT_COMMENT:
                if (resultCode == RESULT_OK) {
                    // 更新评论数
                    requestData(courseID);
                }
                break;
            case REQUEST_JOIN:
                if (resultCode == RESULT_OK) {
                    requestData(courseID);
                }
                break;

        }
    }

    /**
     * 当前登录用户是否已经报名
     */
    private void requestCheckJoin(Course course) {
        // The reply, handled under COURSE_CHECKIN, reads the top-level status field and, when it
        // is non-empty, passes it to setStatus. This replaces the is_signed value that refreshUI
        // has just applied.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=user/checkpartin", new String[]{"entity_id","user_id","entity_type"},
                new String[]{courseID,Sp.getUserId(),"course"},COURSE_CHECKIN,true);

    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        // Each branch first requires stat to equal "1", and any other or missing stat leaves the
        // screen unchanged. optString returns an empty string for a missing key, which the isEmpty
        // checks reject.
        switch (where) {
            case COLLECT_ITEM:
                if (result != null) {
                    String status = result.optString("stat");
                    // The bookmark-create reply only ever switches the icon to full; a non-"1"
                    // stat leaves the icon as it was.
                    if (!UtilTools.isEmpty(status)&&status.equals("1")) {
                        setRigthIC(true, R.mipmap.nav_icon_fav_full);
                    }
                }
                break;
            case COURSE_DETAIL:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status)&&status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // course is replaced only when data is present, so a failed reload
                            // keeps the previous course and joinStatus.
                            course = new Course(jsonObject);
                            refreshUI(course);
                            //检测是否报名
                            requestCheckJoin(course);
                        }
                    }
                }
                break;
            case COURSE_ISLIKE:
                if (result != null) {
                    String status = result.optString("stat");

                    if (!UtilTools.isEmpty(status)&&status.equals("1")) {

                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // optInt yields 0 when count is absent, so the label shows 0 in that
                            // case.
                            int count = jsonObject.optInt("count");
                            String is_liked = jsonObject.optString("is_liked");
                            if (!UtilTools.isEmpty(is_liked) && is_liked.equals("1")) {
                                likeIMG.setBackgroundResource(R.mipmap.detail_icon_like_hl);

                            } else {
                                likeIMG.setBackgroundResource(R.mipmap.detail_icon_like);
                            }
                            likeNum.setText("" + count);
                        }
                    }
                }
                break;
            case SALON_LIKE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status)&&status.equals("1")) {
                        JSONObject data = result.optJSONObject("data");
                        if(data!=null){
                            // count is read as a string here, so a missing value leaves the label
                            // empty.
                            String count = data.optString("count");
                            likeNum.setText("" + count);
                        }
                        // The icon is highlighted on every success reply, even one without data.
                        likeIMG.setBackgroundResource(R.mipmap.detail_icon_like_hl);
                    }
                }
                break;
            case IS_COLLECTED:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status)&&status.equals("1")) {
                        JSONObject data = result.optJSONObject("data");
                        if(data!=null){
                            String ismarked = data.optString("ismarked");
                            //「1」：已收藏 0:未收藏
                            if (!UtilTools.isEmpty(ismarked) && ismarked.equals("1")) {
                                setRigthIC(true, R.mipmap.nav_icon_fav_full);
                            } else {
                                setRigthIC(true, R.mipmap.nav_icon_fav);
                            }
                        }
                    }
                }
                break;
            case COURSE_CHECKIN:
                if(result!=null){
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status)&&status.equals("1")) {
                        // This status is read from the top level of the reply, not from data.
                        String statu=result.optString("status");
                        if(!UtilTools.isEmpty(statu)){
                            setStatus(statu);
                        }
                    }
                }
                break;


        }
    }

    /**
     * 更新UI
     *
     * @param course
     */
    private void refreshUI(Course course) {
        if (course != null) {
            // 点赞数
            likeNum.setText("" + course.getCount_like());
            //课程评论
            chatNum.setText(""+course.getCount_comment());
            //设置成员
            List<Presenter> presenterList=course.getPresenter();
            // The members are cleared and rebuilt only when there is at least one presenter; with
            // a null or empty list the earlier rows stay. For example, three presenters with one
            // null give a header plus two rows.
            if(presenterList!=null&&presenterList.size()>0){
                memberLayout.removeAllViews();
                //在列表中添加头布局
                View viewHead=inflater.inflate(R.layout.normal_view,null);
                memberLayout.addView(viewHead);
                for(int i=0;i<presenterList.size();i++){
                    Presenter presenter=presenterList.get(i);
                    if(presenter!=null){
                        View view=inflater.inflate(R.layout.view_member,null);
                        TextView name= (TextView) view.findViewById(R.id.name_view);
                        TextView position= (TextView) view.findViewById(R.id.position_view);
                        CircleImageView userIcon=(CircleImageView)view.findViewById(R.id.user_icon);
                        name.setText(presenter.getName());
                        position.setText(presenter.getTitle());
                        // Avatars skip Glide's memory cache and keep only the transformed result
                        // on disk; the avatar image shows while loading and on error.
                        Glide.with(this).load(presenter.getIconUrl()).asBitmap().
                                placeholder(R.mipmap.avatar).error(R.mipmap.avatar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(userIcon);
                        memberLayout.addView(view);
                    }
                }
            }
            // 标题
            titleTv.setText(course.getTitle());
            // 简介
            descTv.setText(course.getDescription());
            //所属学院
            collegeName.setText(course.getColllege_name());
            // 上课时间
            salonTimeTV.setText(course.getCourse_time());
            // 上课地址
            salonAddrTV.setText(course.getCourse_addr());

            //图片
            Glide.with(this).load(course.getThumbUrl()).placeholder(R.mipmap.default_img).into(salonImage);
            //内容
            UtilTools.setWebViewContent(salonContentTV,course.getContent());
            //设置报名状态
            setStatus(course.getIs_signed());

        }
    }

    /**
     * Ignored until course is set, because the label needs its recruitment number; status must be
     * non-null. It stores the code in joinStatus for collectLayout and then writes the label. For
     * example, "0" with a recruitment number of 30 shows 待审核(30). Only -1, 1 and 2 set white text,
     * so 0 keeps the label's current color. Any other code changes nothing on screen, but
     * joinStatus is still updated.
     */
    public void setStatus(String status) {
        if(course!=null){
            joinStatus=status;
            //-1:未申请;0:待审核;1:审核通过;2:驳回
            if (status.equals("-1")) {
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
                //未申请
                collectNum.setText("未报名" + "(" + course.getRecruitment_number() + ")");

            } else if (status.equals("0")) {
                //待审核
                collectNum.setText("待审核" + "(" + course.getRecruitment_number() + ")");
            } else if (status.equals("1")) {
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
                // 审核通过
                collectNum.setText("审核通过" + "(" + course.getRecruitment_number() + ")");
            } else if (status.equals("2")) {
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
                // 驳回
                collectNum.setText("驳回" + "(" + course.getRecruitment_number() + ")");
            }
        }

    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Only failures of the detail and bookmark-create requests show the message as a toast;
        // failures of the other requests are not reported.
        switch (where) {
            case COLLECT_ITEM:
                UtilTools.showToast(this, result);
                break;
            case COURSE_DETAIL:
                UtilTools.showToast(this, result);
                break;
        }
    }

    /**
     * 课程评论
     *
     * @param view
     */
    @OnClick(R.id.chat_layout)
    public void commentList(View view) {
        // Logged-out users go to login. The comment screen is started for a result so that a
        // RESULT_OK return reloads the counts.
        if(!UtilTools.isEmpty(Sp.getUserId())){
            // 课程详情尚未加载时不打开评论
            if(course!=null){
                Intent comment = new Intent(this, CommentListActivity.class);
                comment.putExtra("_type", "course");
                comment.putExtra("entity_id", course.getId());
                startActivityForResult(comment, REQUECT_COMMENT);
            }
        }else{
            startActivity(new Intent(NewCourseOfflineDetailActivity.this,LoginActivity.class));
        }

    }


    /**
     * 课程收藏
     */
    @OnClick(R.id.img_rigth)
    public void collectItem(View view) {
        // Sent whether or not a user is logged in; it creates a bookmark for this course, and the
        // COLLECT_ITEM reply fills the icon when stat is "1".
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=mark/create", new String[]{"entity_id","user_id","entity_type"}, new
                String[]{courseID,Sp.getUserId(),"course"}, COLLECT_ITEM, true);
    }

    /**
     * 返回
     *
     * @param view
     */
    @OnClick(R.id.img_left)
    public void back(View view) {
        finish();
    }


}
