/*
 * Shows the confirmation after a publish and offers to share it. The caller's CATEGORY extra picks
 * the heading and back-button text for one of four kinds of post; "express" instead hides the
 * back-to-list button and shows a wait-for-pickup notice. TITLE, BRIEF and THUMB_ICON are kept for
 * sharing: the share button opens a ShareDialog, and share(String) passes these values with a
 * channel name to ShareUtil.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.custom.ShareDialog;
import com.android.college.utils.ShareUtil;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 发布成功
 */
public class ReleaseSuccessActivity extends NetWorkActivity {
    @ViewInject(R.id.back_list)
    private TextView backTv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.aler_tv)
    private TextView alertTv;
    /**
     * Intent extra keys callers use to pass the post kind and the text and picture used when
     * sharing.
     */
    public static final String CATEGORY = "category";
    public static final String TITLE = "title";
    public static final String BRIEF = "brief";
    public static final String THUMB_ICON = "thumb";
    private ShareDialog shareDialog;
    private String title;
    private String brief;
    private String thumbIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_success);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "发布成功");
        setLeftIC(true, R.mipmap.nav_icon_back);
        title = getIntent().getStringExtra(TITLE);
        brief = getIntent().getStringExtra(BRIEF);
        thumbIcon = getIntent().getStringExtra(THUMB_ICON);
        String category = getIntent().getStringExtra(CATEGORY);
        // A missing or unrecognised category leaves the layout's default texts in place.
        if (!UtilTools.isEmpty(category)) {
            if (category.equals("bank")) {
                nameTv.setText("时间银行发布成功");
                backTv.setText("返回时间银行");
            } else if (category.equals("fleasale")) {
                nameTv.setText("二手物品发布成功");
                backTv.setText("返回二手物品");
            } else if (category.equals("project")) {
                nameTv.setText("项目发布成功");
                backTv.setText("返回项目列表");
            } else if (category.equals("express")) {
                nameTv.setText("发快递成功");
                backTv.setVisibility(View.GONE);
                alertTv.setVisibility(View.VISIBLE);
                alertTv.setText("请保持手机畅通，等待取件！");
            }
        }
    }

    /**
     * This screen sends no requests, so both network callbacks do nothing.
     */
    @Override
    protected void onSuccess(JSONObject result, int where) {

    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    @OnClick(R.id.share)
    public void share(View view) {
        shareDialog = new ShareDialog(this)
                .builder();
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    /**
     * Shares through the channel given by name, using the title, brief and thumbnail from the
     * launching intent and an empty link argument.
     */
    public void share(String name) {
        ShareUtil.showShareView(this, name, title, brief, thumbIcon, "", null, null);
    }

    /**
     * Both buttons only finish this screen, returning to the activity below it.
     */
    @OnClick(R.id.back_list)
    public void backList(View view) {
        finish();
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }
}
