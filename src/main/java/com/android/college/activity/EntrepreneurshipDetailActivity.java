/*
 * Shows a news or contest item passed in through the intent and keeps the favourite toggle in the
 * header in step with the server. The tag extra chooses the title text and the type value sent
 * with every favourite request. After the view is filled, a check request sets isCollectioned. A
 * header tap then sends either a cancel or an add request based on that flag, and each successful
 * reply sets the flag and the icon. Users with no stored id are sent to the login screen first,
 * and the toggle is sent once login returns RESULT_OK.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Project;
import com.android.college.custom.ShareDialog;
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

/**
 * 创业圈详情
 */
public class EntrepreneurshipDetailActivity extends NetWorkActivity {
    @ViewInject(R.id.head_collect)
    private ImageView collectionView;
    /**
     * Extra key under which the caller passes the Project to display.
     */
    public static final String PROJECT_ITEM = "project";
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
    private Project project;
    private String tag;
    /**
     * Mirrors the server's favourite state. The check reply sets it, and each successful add or
     * cancel reply updates it. The tap handlers read it to choose which request to send.
     */
    private boolean isCollectioned = false;//是否已收藏
    private static final int IS_CHECK = 40002;
    private static final int CANCEL_CHECK = 40003;
    private static final int ADD_CHECK = 40004;
    private ShareDialog shareDialog;
    private static final int REQUEST_CODE_COLLECT = 9992;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrepreneurship_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        // Tag from the list screen. "2" gives the contest title, and any other value, including
        // none, gives the news title.
        tag = getIntent().getStringExtra(EntrepreneurshipListActivity.DIFFERENT_TAG);
        setText(true, !UtilTools.isEmpty(tag) && tag.equals("2") ? "大赛详情" : "新闻详情");
        setLeftIC(true, R.mipmap.nav_icon_back);
        project = (Project) getIntent().getSerializableExtra(PROJECT_ITEM);
        initView(project);
        if (project != null) {
            checkCollection(project.getId(), IS_CHECK, "v1/mark/check");
        }

    }

    /**
     * 判断是否已经收藏
     */
    private void checkCollection(String prid, int where, String url) {
        // The check, add and cancel requests all go through here and differ only in the route
        // suffix and the request code. The type value depends only on whether tag equals "1".
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-api.example/frontend/web/index.php?r=" + url, new String[]{"user_id", "obj_id", "type"}, new String[]{Sp.getUserId(), prid, "1".equals(tag)?"7":"8"}, where, true);
    }

    /**
     * 初始化界面
     *
     * @param project
     */
    private void initView(Project project) {
        if (project != null) {
            proName.setText(project.getTitle());
            author.setText("作者 " + project.getAuthor());
            time.setText(project.getCreate_at());
            // The content is HTML markup, so it is rendered with Html.fromHtml rather than set as
            // plain text.
            content.setText(Html.fromHtml(project.getContent()));
            int width = UtilTools.getScreenWidth(this) * 3 / 4;
            Glide.with(this).load(project.getThumbUrl()).into(imgeview);
        }
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case IS_CHECK:
                if (result != null) {
                    String stat = result.optString("stat");
                    // Only a stat of exactly "1" counts as a favourite. A missing or any other
                    // value shows the empty icon.
                    if (!UtilTools.isEmpty(stat) && stat.equals("1")) {
                        isCollectioned = true;
                        collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
                    } else {
                        isCollectioned = false;
                        collectionView.setImageResource(R.mipmap.nav_icon_fav);
                    }
                }
                break;
            case CANCEL_CHECK:
                // For add and cancel, the new state comes from the request code, not the reply
                // body, so any successful reply flips the flag and the icon.
                isCollectioned = false;
                collectionView.setImageResource(R.mipmap.nav_icon_fav);
                break;
            case ADD_CHECK:
                isCollectioned = true;
                collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
    }

    @OnClick(R.id.head_collect)
    public void collect(View v) {
        if (project != null) {
            // An empty stored user id is treated as not logged in.
            if (!UtilTools.isEmpty(Sp.getUserId())) {
                if (isCollectioned) {
                    checkCollection(project.getId(), CANCEL_CHECK, "v1/mark/cancel");
                } else {
                    checkCollection(project.getId(), ADD_CHECK, "v1/mark/add");
                }
            } else {
                Intent login = new Intent(this, LoginActivity.class);
                login.putExtra("login_collect", true);
                // The login result comes back to onActivityResult under REQUEST_CODE_COLLECT,
                // where the toggle the user asked for is sent.
                startActivityForResult(login, REQUEST_CODE_COLLECT);
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_COLLECT:
                if (resultCode == RESULT_OK) {
                    // Chooses the same toggle the tap would have sent, based on the flag as it
                    // stands when login returns.
                    if (isCollectioned) {
                        checkCollection(project.getId(), CANCEL_CHECK, "v1/mark/cancel");
                    } else {
                        checkCollection(project.getId(), ADD_CHECK, "v1/mark/add");
                    }
                }
                break;
        }
    }

    @OnClick(R.id.head_share)
    public void share(View v) {
        // Each tap builds a new dialog and keeps it in shareDialog, replacing the previous one.
        shareDialog = new ShareDialog(this).builder();
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    /**
     * Shares the project's title, brief and thumbnail for the named platform. It does nothing when
     * no project was passed in.
     */
    public void share(String platformName) {
        if (project != null) {
            ShareUtil.showShareView(this, platformName, project.getTitle(), project.getBrief(), project.getThumbUrl(), "", null, null);
        }
    }

    @OnClick(R.id.head_left)
    public void back(View v) {
        finish();
    }
}
