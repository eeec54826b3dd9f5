/*
 * Loads one entrepreneurship lecture by the id passed in the intent and fills the detail screen
 * from the server's reply. onCreate only sends the request. onSuccess builds a Project from the
 * JSON and hands it to initView, which sets the text, loads the cover image and decides whether
 * the sign-up area is shown. A failure that carries text shows that text in a toast, while a
 * failure without text is silent.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Project;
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
 * 创业讲堂
 */
public class EntrepreneurshipForumActivity extends NetWorkActivity {
    @ViewInject(R.id.image_pro)
    private ImageView imgeview;
    @ViewInject(R.id.project_name)
    private TextView proName;
    @ViewInject(R.id.author)
    private TextView author;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.time_start)
    private TextView startTime;
    @ViewInject(R.id.place_start)
    private TextView startPlace;
    @ViewInject(R.id.join_layout)
    private LinearLayout joinLayout;
    @ViewInject(R.id.number_join)
    private TextView joinNumber;
    @ViewInject(R.id.join_in)
    private TextView jonTV;
    /**
     * Request code for the detail request, matched in onSuccess.
     */
    private static final int FORUM_DETAIL = 40008;
    /**
     * Extra key under which the caller passes the id of the item to load.
     */
    public static final String PROJECT_ID = "project_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrepreneurship_forum);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "创业讲堂");
        setLeftIC(true, R.mipmap.nav_icon_back);
        String projectID = getIntent().getStringExtra(PROJECT_ID);
        // The screen stays empty until the reply arrives, because all view filling happens in
        // initView, called from onSuccess.
        getForumDetail(projectID);
    }

    /**
     * 获取创业讲堂详情
     *
     * @param id
     */
    private void getForumDetail(String id) {
        // Sends the item id together with the logged-in user's stored id. The reply is delivered
        // under FORUM_DETAIL.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-api.example/frontend/web/index.php?r=v1/forum/detail", new String[]{"id", "user_id"}, new String[]{id, Sp.getUserId()}, FORUM_DETAIL, true);

    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case FORUM_DETAIL:
                if (result != null) {
                    // The whole reply object is parsed into a Project, the same bean type the news
                    // and contest detail screens use.
                    final Project project = new Project(result);
                    initView(project);
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Only failures that come with text produce a toast. An empty result string leaves the
        // screen unchanged.
        if (!UtilTools.isEmpty(result)) {
            MyToast.makeImgAndTextToast(EntrepreneurshipForumActivity.this,
                    getResources().getDrawable(R.mipmap.toast_fail), result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化
     *
     * @param project
     */
    private void initView(final Project project) {
        if (project != null) {
            proName.setText(project.getTitle());
            author.setText("作者 " + project.getAuthor());
            time.setText(project.getCreate_at());
            // The content is HTML markup, so it is rendered through Html.fromHtml.
            content.setText(Html.fromHtml(project.getContent()));
            startTime.setText(project.getTime());
            startPlace.setText(project.getPlace());
            Glide.with(this).load(project.getThumbUrl()).into(imgeview);
            // The sign-up area is shown only when isregistered is exactly "0". Any other value, or
            // an empty one, hides it. Example: "0" with 12 applicants shows the area with the text
            // "已报名12人".
            if (!UtilTools.isEmpty(project.getIsregistered()) && project.getIsregistered().equals("0")) {
                joinLayout.setVisibility(View.VISIBLE);
                joinNumber.setText("已报名" + project.getApplicants() + "人");
                jonTV.setClickable(true);
                // The listener captures this project, so the sign-up screen receives the project's
                // id under the "forum_id" extra. Each call to initView replaces the previous
                // listener.
                jonTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EntrepreneurshipForumActivity.this,
                                ApplyJoinForumActivity.class);
                        intent.putExtra("forum_id", project.getId());
                        startActivity(intent);
                    }
                });
            } else {
                joinLayout.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.head_left)
    public void back(View v) {
        finish();
    }
}
