/*
 * Shows one tutor's profile, chosen by the id in the launching Intent, and lets the user mark or
 * unmark that tutor and share the profile. onCreate fires two GET requests through the inherited
 * sendConnection: one for the details and one for the current mark state. Each request carries a
 * request code, and onSuccess switches on that code to handle the response. The parsed details
 * fill the views and are kept in detail, which the project click and share paths need before they
 * act. The isCollectioned flag and the header icon change only on a success callback, and the
 * collect click reads that flag to choose between the cancel and add endpoints.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.TutorDetail;
import com.android.college.custom.ShareDialog;
import com.android.college.roundedimageview.RoundedImageView;
import com.android.college.utils.ShareUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 导师详情
 */
public class TutorDetailActivity extends NetWorkActivity {

    /**
     * Intent extra key under which callers pass the tutor id; TutorListActivity uses it when a row
     * is tapped.
     */
    public static final String TUTOR_ID = "tutor_id";

    /**
     * Request codes sent with each call and matched in onSuccess, so each must stay distinct from
     * the others.
     */
    private static final int TUTOR_DETAIL = 60002;
    private static final int IS_CHECK = 70002;
    private static final int CANCEL_CHECK = 70003;
    private static final int ADD_CHECK = 70004;


    @ViewInject(R.id.tutor_icon)
    private RoundedImageView tutorIcon;
    @ViewInject(R.id.tutor_name)
    private TextView tutorName;
    @ViewInject(R.id.tutor_positon)
    private TextView tutorPositon;
    @ViewInject(R.id.tutor_company)
    private TextView company;
    @ViewInject(R.id.position)
    private TextView position;
    @ViewInject(R.id.tutor_phone)
    private TextView phoneNum;
    @ViewInject(R.id.tutor_email)
    private TextView tutorEmail;
    @ViewInject(R.id.projects_number)
    private TextView projectsNumber;
    @ViewInject(R.id.tutor_skill)
    private TextView tutorSkill;
    @ViewInject(R.id.tutor_backg)
    private TextView tutorBackg;
    @ViewInject(R.id.head_collect)
    private ImageView collectionView;

    /**
     * Kept so the collect click and the post-login path can reuse the same id.
     */
    private String tutorId;
    private TutorDetail detail;
    /**
     * Mirrors the server's mark state; it stays false until the check response says otherwise, so
     * a click before that response tries an add.
     */
    private boolean isCollectioned = false;
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "导师详情");
        setLeftIC(true, R.mipmap.nav_icon_back);
        // getStringExtra gives null when the extra is missing, and that value goes unchanged into
        // both requests.
        tutorId = getIntent().getStringExtra(TUTOR_ID);
        getTutorDetail(tutorId);
        checkCollection(tutorId, IS_CHECK, "v1/mark/check");
    }

    /**
     * Shared by the check, add and cancel calls, which send the same parameters (current user id,
     * tutor id and the fixed type "5"); only the endpoint path in method and the request code
     * differ.
     */
    private void checkCollection(String objId, int where, String method) {
        String[] key = new String[]{"user_id", "obj_id", "type"};
        String[] value = new String[]{Sp.getUserId(), objId, "5"};
        sendConnection(HttpRequest.HttpMethod.GET, "http://api.college-app.example/frontend/web/index.php?r=" + method, key, value, where, true);
    }

    public void getTutorDetail(String id) {
        String[] key = new String[]{"id"};
        String[] value = new String[]{id};
        sendConnection(HttpRequest.HttpMethod.GET, "http://api.college-app.example/frontend/web/index.php?r=v1/tutor/detail", key, value, TUTOR_DETAIL, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case TUTOR_DETAIL:
                if (result != null) {
                    // The whole response is handed to TutorDetail to parse; a null result leaves
                    // detail null and the views unfilled.
                    detail = new TutorDetail(result);
                    initView(detail);
                }
                break;

            case IS_CHECK:
                if (result != null) {
                    // A stat of "1" means marked; any other value, or a missing key giving an
                    // empty string, shows the empty icon.
                    String stat = result.optString("stat");
                    if (!UtilTools.isEmpty(stat) && stat.equals("1")) {
                        isCollectioned = true;
                        collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
                    } else {
                        isCollectioned = false;
                        collectionView.setImageResource(R.mipmap.nav_icon_fav);
                    }
                }
                break;
            // Cancel and add responses are not inspected: any success callback flips the flag and
            // the icon.
            case CANCEL_CHECK:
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

    private void initView(TutorDetail detail) {
        if (detail != null) {
            tutorName.setText(detail.getRealname());
            tutorPositon.setText(detail.getJob());
            company.setText(detail.getCompany());
            position.setText(detail.getJob());
            phoneNum.setText(detail.getTelphone());
            tutorEmail.setText(detail.getEmail());
            // For example, a count of 3 shows "已申领3个项目".
            projectsNumber.setText("已申领" + detail.getCnt() + "个项目");
            tutorSkill.setText(detail.getSkillful());
            tutorBackg.setText(detail.getTutorbackground());
            // The default_star placeholder shows while the image loads, and the avatar image is
            // used if loading fails.
            Glide.with(this).load(detail.getIcon())
                    .asBitmap()// 强制将Gif加载成图片
                    .placeholder(R.mipmap.default_star)
                    .error(R.mipmap.avatar)
                    .skipMemoryCache(true)// 跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)// 磁盘只缓存转换后的图片
                    .into(tutorIcon);
        }
    }

    @OnClick(R.id.projects)
    public void projects(View view) {
        // Reacts only once the details have loaded and the tutor has at least one project.
        if (detail != null && detail.getCnt() > 0) {
            UtilTools.showToast(TutorDetailActivity.this, "看项目");
        }
    }

    @OnClick(R.id.send_msg_rl)
    public void sendPriMsg(View view) {
    }

    /**
     * 收藏
     * 登录判断，
     * 是否已收藏判断
     *
     * @param view
     */
    @OnClick(R.id.collect)
    public void collect(View view) {
        // An empty user id means no login, so the login screen opens with the login_collect flag
        // and its result comes back to onActivityResult.
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            if (isCollectioned) {
                checkCollection(tutorId, CANCEL_CHECK, "v1/mark/cancel");
            } else {
                checkCollection(tutorId, ADD_CHECK, "v1/mark/add");
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("login_collect", true);
            startActivityForResult(intent, REQUEST_CODE_COLLECT);
        }
    }

    private static final int REQUEST_CODE_COLLECT = 9997;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_COLLECT:
                // After a successful login, the same toggle runs using the mark state known before
                // login.
                if (resultCode == RESULT_OK) {
                    if (isCollectioned) {
                        checkCollection(tutorId, CANCEL_CHECK, "v1/mark/cancel");
                    } else {
                        checkCollection(tutorId, ADD_CHECK, "v1/mark/add");
                    }
                }
                break;
        }

    }

    @OnClick(R.id.share)
    public void share(View view) {
        // A new dialog is built on every click, replacing the previous reference.
        shareDialog = new ShareDialog(this).builder();
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    /**
     * Shares the loaded tutor's name, background text and icon; does nothing before the details
     * arrive.
     */
    public void share(String platform) {
        if (detail != null) {
            ShareUtil.showShareView(this, platform, detail.getRealname(), detail.getTutorbackground(), detail.getIcon(), "", null, null);
        }
    }


    @OnClick(R.id.left_back)
    public void back(View view) {
        finish();
    }

}
