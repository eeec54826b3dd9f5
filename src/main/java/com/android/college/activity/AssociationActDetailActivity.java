/*
 * Shows the details of one club activity handed over in the intent and keeps its favourite state
 * in step with the backend. onCreate fills the views from the ActivityHot extra, then sends a
 * check request. onSuccess uses the request code passed as `where` to set isCollectioned and swap
 * the star icon. A star tap either goes through login first and resumes in onActivityResult, or
 * sends an add or cancel request depending on the current state. The share button opens a
 * ShareDialog, and share(String) builds the shared content from the same entity.
 */
package com.android.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.ActivityHot;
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

/**社团活动详情页
 */

public class AssociationActDetailActivity extends NetWorkActivity {

    @ViewInject(R.id.head_collect)
    private ImageView collectionView;//收藏按钮
    /**
     * Holds the favourite state last confirmed by a server reply; collect and onActivityResult
     * read it to choose add or cancel, and only onSuccess changes it.
     */
    private boolean isCollectioned = false;//是否已经收藏

    @ViewInject(R.id.title_tv)
    private TextView titleTV;//标题
    @ViewInject(R.id.author_tv)
    private TextView authorTV;//作者

    @ViewInject(R.id.create_time)
    private TextView createTime;//创建时间

    @ViewInject(R.id.content_tv)
    private TextView contentTv;//内容

    @ViewInject(R.id.time_act)
    private TextView activityTime;//活动时间

    @ViewInject(R.id.address_act)
    private TextView activityAddress;//活动地点

    /**
     * Identifies the login screen's result in onActivityResult so the favourite toggle can resume
     * once the user has logged in.
     */
    private static final int REQUEST_CODE_COLLECT = 999;//登录后继续收藏的请求码

    @ViewInject(R.id.assoc_img)
    private ImageView assocImg;

    private ShareDialog shareDialog;
    private ActivityHot activityHot;//热点资讯实体类

    //活动详情页reponse code
    private static final int IS_CHECK = 40002;
    private static final int CANCEL_CHECK = 40003;
    private static final int ADD_CHECK = 40004;


    /**
     * Intent extra key under which callers must put a Serializable ActivityHot; onCreate casts
     * whatever it finds there.
     */
    public static final String ACTIVITY_ITEM = "act_item";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_association_act_detail);
        StatusBarUtil.setColor(this ,getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true,"活动详情");
        setLeftIC(true,R.mipmap.nav_icon_back);

        // The extra is required here: initData skips a null entity, but the check request on the
        // next line calls getId on it.
        activityHot = ((ActivityHot)getIntent().getSerializableExtra(ACTIVITY_ITEM));//获取传递过来的值
        initData(activityHot);//设置数据
        // Runs on every open so the star reflects the server, not the default false.
        checkCollection(activityHot.getId(),IS_CHECK,"v1/mark/check");//判断是否收藏了
    }

    /**
     *发送收藏相关请求(查询/添加/取消)
     */
    private void checkCollection(String prid,int  where, String url) {
        // Sends user_id, obj_id and a fixed type of "6". The `where` code comes back in onSuccess
        // to say which request answered, so the three codes must stay distinct. For example,
        // collect with isCollectioned false sends the add path with ADD_CHECK, and the reply lands
        // in the ADD_CHECK branch.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=" + url, new String[]{"user_id", "obj_id", "type"}, new String[]{Sp.getUserId(), prid, "6"}, where, true);

    }

    private void initData(ActivityHot activityHot) {

        if (activityHot!=null){

            // Stretches the logo to the full screen width and lets its height wrap before Glide
            // loads it.
            assocImg.setLayoutParams(new LinearLayout.LayoutParams(UtilTools.getScreenWidth(this), LinearLayout.LayoutParams.WRAP_CONTENT));
            Glide.with(this).load(activityHot.getLogoUrl()).into(assocImg);

            titleTV.setText(activityHot.getTitle());
            authorTV.setText(activityHot.getAuthor());
            createTime.setText(activityHot.getCreate_at());

            activityTime.setText(activityHot.getCreate_at());
            activityAddress.setText(activityHot.getPlace());
            //内容
            contentTv.setText(Html.fromHtml(activityHot.getContent()));

        }
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
            switch (where) {
                case IS_CHECK:
                    if (result != null) {
                        // Only the exact string "1" counts as a favourite; optString gives "" for
                        // a missing key, which falls to the not-favourite branch.
                        String stat = result.optString("stat");//判断是否收藏
                        if (!UtilTools.isEmpty(stat) && stat.equals("1")) {//如果有值，并且返回结果为1，说明收藏了
                            isCollectioned = true;
                            collectionView.setImageResource(R.mipmap.nav_icon_fav_full);//修改标志
                        } else {//否则就没有收藏
                            isCollectioned = false;
                            collectionView.setImageResource(R.mipmap.nav_icon_fav);
                        }
                    }
                    break;

                // Cancel and add replies flip the state without reading the result body, so any
                // successful reply counts as done.
                case CANCEL_CHECK://取消收藏
                    isCollectioned = false;
                    collectionView.setImageResource(R.mipmap.nav_icon_fav);

                    break;
                case ADD_CHECK://添加收藏
                    isCollectioned = true;
                    collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
                    break;
                default:
                    break;
            }

    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    /**添加或者取消收藏
     * @param  view*/
    @OnClick(R.id.head_collect)
    public void collect(View view) {
        // An empty stored user id means no login. The login_collect flag and the request code let
        // the toggle continue after login instead of being lost.
        if (UtilTools.isEmpty(Sp.getUserId())) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("login_collect", true);
            startActivityForResult(intent, REQUEST_CODE_COLLECT);
        } else {
            if (isCollectioned) {
                checkCollection(activityHot.getId(),CANCEL_CHECK, "v1/mark/cancel");
            } else {
                checkCollection(activityHot.getId(),ADD_CHECK, "v1/mark/add");
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_COLLECT:
                // Only RESULT_OK repeats the toggle; it uses isCollectioned as it stood when login
                // started.
                if (resultCode == Activity.RESULT_OK) {
                    if (isCollectioned) {
                        checkCollection(activityHot.getId(),CANCEL_CHECK, "v1/mark/cancel");
                    } else {
                        checkCollection(activityHot.getId(),ADD_CHECK, "v1/mark/add");
                    }
                }
                break;
            default:
                break;
        }

    }
    @OnClick(R.id.head_share)
    public void share(View view) {
        // A fresh dialog is built on every tap, replacing the previous reference.
        shareDialog = new ShareDialog(this).builder();// 初始化
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();

    }
    /**
     * Shares the title, the brief and the logo of the activity on screen for the given platform;
     * the empty string and the two nulls are passed as they are.
     */
    public void share(String plateForm) {
        ShareUtil.showShareView(this
                , plateForm
                , activityHot.getTitle()
                , activityHot.getBrief()
                , activityHot.getLogoUrl()
                , ""
                , null, null);
    }
    @OnClick(R.id.head_iv_proceed)
    public void back(View view) {
        finish();
    }
}
