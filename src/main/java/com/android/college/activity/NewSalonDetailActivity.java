/*
 * Shows one salon's details and lets the user like it, bookmark it, open its comments and sign up
 * for it. Every server call goes through sendConnection with a request-code constant, and the
 * inherited onSuccess and onFailure callbacks switch on that code to update the views. The detail
 * request is sent on each start and restart, and again when the join or comment screen returns
 * RESULT_OK. A successful detail reply stores the course, fills the views and asks the server for
 * the user's sign-up state, which setStatus keeps in joinStatus for the join button. Like, comment
 * and join send a user with no stored id to LoginActivity.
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

public class NewSalonDetailActivity extends NetWorkActivity {

    /**
     * REQUEST_COMMENT and REQUEST_JOIN are activity request codes checked in onActivityResult; the
     * other constants tag network calls so onSuccess and onFailure can tell the replies apart.
     */
    private static final int REQUEST_COMMENT = 5023;
    private static final int SALON_DETAIL = 50003;
    private static final int SALON_ISLIKE = 50004;
    private static final int SALON_LIKE = 50006;
    private static final int COUNT_MARK = 50007;
    private static final int REQUEST_JOIN = 50008;
    private static final int SALON_CHECKIN = 50009;
    private static final int COLLECT_ITEM = 50010;
    private static final int IS_COLLECTED = 50012;
    /**
     * Intent extra keys that callers use to pass the salon id and the title shown in the top bar.
     */
    public static final String SALON_ID = "id";
    public static final String TITLE = "title";
    /**
     * Parsed salon from the last successful detail reply; it stays null until then, and setStatus,
     * commentList and joinSolonLayout do nothing while it is null.
     */
    Course course;

    private String salonID;

    @ViewInject(R.id.chat_num)
    TextView chatNum;
    @ViewInject(R.id.title_tv)
    TextView titleTv;
    @ViewInject(R.id.like_img)
    ImageView likeIMG;
    @ViewInject(R.id.collect_num)
    TextView collectNum;
    @ViewInject(R.id.desc_tv)
    TextView descTv;
    @ViewInject(R.id.college_name)
    TextView collegeName;
    /**
     * Last sign-up status passed to setStatus: "-1" means not signed up and "0", "1" and "2" are
     * the other states; joinSolonLayout uses it to choose between the sign-up form and the join
     * log.
     */
    String joinStatus;

    @ViewInject(R.id.salon_time)
    TextView salonTimeTV;
    @ViewInject(R.id.salon_addres)
    TextView salonAddrTV;
    /**
     * Filled with the course content through UtilTools.setWebViewContent in refreshUI.
     */
    @ViewInject(R.id.content_tv)
    WebView salonContentTV;
    @ViewInject(R.id.like_num)
    TextView likeNum;
    @ViewInject(R.id.img_view)
    ImageView salonImage;
    @ViewInject(R.id.collect_layout)
    LinearLayout collectLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        // Must run after setContentView so the @ViewInject fields and @OnClick methods bind to the
        // inflated layout; before this the view fields are null.
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        // The bookmark icon starts empty, and the IS_COLLECTED reply switches it to the full icon
        // when the salon is already marked.
        setRigthIC(true, R.mipmap.nav_icon_fav);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, getIntent().getStringExtra(TITLE));
        // Read once here and reused by every request; if the extra is missing, each request is
        // sent with a null id.
        salonID = getIntent().getStringExtra(SALON_ID);
        // Only the bookmark state is checked here; detail and like state are fetched in onStart,
        // so they are requested again every time the screen comes back.
        requestIsCollect(salonID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("TAG", "SALON");
        requestData(salonID);
        // Like state belongs to a user, so guests skip it and the like count then comes only from
        // the detail reply.
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            requestIsLiked(salonID);
        }
    }

    /**
     * Asks whether this user has marked the salon (entity_type "salon"); it is sent even when the
     * stored user id is empty.
     */
    private void requestIsCollect(String salonID) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=mark/ismarked", new String[]{"entity_id", "entity_type", "user_id"}, new
                String[]{salonID, "salon", Sp.getUserId()}, IS_COLLECTED, true);
    }

    private void requestCollectCount() {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=mark/count", new String[]{"entity_id", "entity_type"}, new String[]{salonID, "salon"},
                COUNT_MARK, true);
    }

    /**
     * The SALON_ISLIKE reply sets both the heart icon and the like count.
     */
    private void requestIsLiked(String salonID) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=salon/isliked", new String[]{"salon_id", "user_id"}, new String[]{salonID, Sp.getUserId()},
                SALON_ISLIKE, true);
    }

    /**
     * Sends the salon id and the user id; the SALON_DETAIL branch builds course from the reply's
     * data object and calls refreshUI.
     */
    private void requestData(String salonID) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=salon/detail", new String[]{"salon_id", "user_id"}, new String[]{salonID, Sp.getUserId()},
                SALON_DETAIL, true);
    }

    /**
     * Guests go to login instead; a successful SALON_LIKE reply shows the returned count and then
     * requests the like state again, so the icon follows the server.
     */
    @OnClick(R.id.like_layout)
    public void likeLayout(View v) {
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=salon/like", new String[]{"salon_id", "user_id"}, new String[]{salonID, Sp.getUserId()},
                    SALON_LIKE, true);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }


    @Override
    protected void onSuccess(JSONObject result, int where) {
        // Each branch acts only when "stat" is the string "1"; a null result, another stat value
        // or a missing data object leaves the views unchanged, and codes without a case are
        // ignored.
        switch (where) {
            case SALON_DETAIL:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            course = new Course(jsonObject);
                            refreshUI(course);
                        }
                    }
                }
                break;
            case SALON_ISLIKE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            int count = jsonObject.optInt("count");
                            String is_liked = jsonObject.optString("is_liked");
                            // "1" gives the highlighted icon; any other value, including a missing
                            // field, gives the plain one.
                            if (!UtilTools.isEmpty(is_liked) && is_liked.equals("1")) {
                                likeIMG.setBackgroundResource(R.mipmap.detail_icon_like_hl);
                            } else {
                                likeIMG.setBackgroundResource(R.mipmap.detail_icon_like);
                            }
                            // optInt returns 0 when count is missing, so the label then shows "0".
                            likeNum.setText("" + count);
                        }
                    }
                }
                break;
            case SALON_LIKE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            // Read as a string here; a missing count gives an empty string and an
                            // empty label.
                            String count = data.optString("count");
                            likeNum.setText("" + count);
                            requestIsLiked(salonID);
                        }
                    }
                }
                break;
            case COUNT_MARK:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            data.optInt("count");
                        }
                    }
                }
                break;
            case SALON_CHECKIN:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        // The sign-up status is read from the top level of the result, not from
                        // data, and replaces the is_signed value that refreshUI applied.
                        String statu = result.optString("status");
                        if (!UtilTools.isEmpty(statu)) {
                            setStatus(statu);
                        }
                    }
                }
                break;
            case COLLECT_ITEM:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        // A successful mark/create reply shows the full icon; this screen sends no
                        // request that clears the mark.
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
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Only detail and bookmark failures show the server message as a toast; failures of the
        // other requests are silent.
        switch (where) {
            case SALON_DETAIL:
                UtilTools.showToast(this, result);
                break;
            case COLLECT_ITEM:
                UtilTools.showToast(this, result);
                break;
        }
    }

    /**
     * Fills the views from the parsed course, then sends the sign-up check and applies the
     * course's own is_signed value, so the button has a label until a SALON_CHECKIN reply that
     * carries a status replaces it.
     */
    private void refreshUI(Course course) {
        if (course != null) {
            likeNum.setText("" + course.getCount_like());
            chatNum.setText("" + course.getCount_comment());
            titleTv.setText(course.getTitle());
            descTv.setText(course.getDescription());
            collegeName.setText(course.getColllege_name());
            salonTimeTV.setText(course.getCourse_time());
            salonAddrTV.setText(course.getCourse_addr());
            Glide.with(this)
                    .load(course.getThumbUrl())
                    .placeholder(R.mipmap.default_img)
                    .into(salonImage);
            UtilTools.setWebViewContent(salonContentTV, course.getContent());
            requestCheckJoin(course);
            setStatus(course.getIs_signed());
        }

    }

    /**
     * Builds the button label from the status and the recruitment number, e.g. "-1" with 30 gives
     * "未报名(30)". Only "-1" also sets the login_button background, and an unknown code changes just
     * joinStatus. The status must not be null because equals is called on it.
     */
    public void setStatus(String status) {
        if (course != null) {
            joinStatus = status;
            if (status.equals("-1")) {
                collectNum.setText("未报名" + "(" + course.getRecruitment_number() + ")");
                collectLayout.setBackgroundResource(R.drawable.login_button);
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
            } else if (status.equals("0")) {
                collectNum.setText("待审核" + "(" + course.getRecruitment_number() + ")");
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
            } else if (status.equals("1")) {
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
                collectNum.setText("审核通过" + "(" + course.getRecruitment_number() + ")");
            } else if (status.equals("2")) {
                collectNum.setTextColor(getResources().getColor(R.color.white_color));
                collectNum.setText("驳回" + "(" + course.getRecruitment_number() + ")");
            }
        }
    }

    /**
     * Asks for this user's participation in the salon; the reply is handled under SALON_CHECKIN.
     */
    private void requestCheckJoin(Course course) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=user/checkpartin", new String[]{"entity_id", "user_id", "entity_type"}, new String[]{salonID,
                Sp.getUserId(), "salon"}, SALON_CHECKIN, true);
    }


    /**
     * Opened for a result so that a RESULT_OK return reloads the detail and its comment count;
     * nothing happens until course has loaded.
     */
    @OnClick(R.id.comment_layout)
    public void commentList(View v) {
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            if (course != null) {
                Intent comment = new Intent(this, CommentListActivity.class);
                comment.putExtra("_type", "salon");
                comment.putExtra("entity_id", course.getId());
                startActivityForResult(comment, REQUEST_COMMENT);
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }

    }

    /**
     * Nothing happens until both course and joinStatus are set. Status "-1" opens the sign-up form
     * for a result; any other status opens the join log without one.
     */
    @OnClick(R.id.join_layout)
    public void joinSolonLayout(View v) {
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            if (course != null && !UtilTools.isEmpty(joinStatus)) {
                if (joinStatus.equals("-1")) {
                    Intent join = new Intent(this, NewJoinProjectActivity.class);
                    join.putExtra("join_id", salonID);
                    join.putExtra("subject", "salon");
                    join.putExtra("title", "报名沙龙课程");
                    startActivityForResult(join, REQUEST_JOIN);
                } else {
                    if (course != null) {
                        Intent logIntent = new Intent(this, NewJoinLogActivity.class);
                        logIntent.putExtra("id_item", course.getId());
                        logIntent.putExtra("entity_type", "salon");
                        logIntent.putExtra("title", course.getTitle());
                        logIntent.putExtra("descption", course.getDescription());
                        logIntent.putExtra("colleage", course.getColllege_name());
                        logIntent.putExtra("picture", course.getThumbUrl());
                        logIntent.putExtra("signed", course.getIs_signed());
                        startActivity(logIntent);
                    }
                }
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens reload the detail only on RESULT_OK; a cancelled return leaves the views as
        // they are.
        switch (requestCode) {
            case REQUEST_JOIN:
                if (resultCode == RESULT_OK) {
                    requestData(salonID);
                }
                break;
            case REQUEST_COMMENT:
                if (resultCode == RESULT_OK) {
                    requestData(salonID);
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The detail is also requested in onStart, which runs right after onRestart.
        requestData(salonID);
    }

    /**
     * Marks the salon with no login check, so the stored user id is sent even when it is empty.
     */
    @OnClick(R.id.main_right)
    public void collectItem(View v) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=mark/create", new String[]{"entity_id", "user_id", "entity_type"}, new String[]{salonID,
                Sp.getUserId(), "salon"}, COLLECT_ITEM, true);
    }

    @OnClick(R.id.main_back)
    public void back(View v) {
        finish();
    }
}
