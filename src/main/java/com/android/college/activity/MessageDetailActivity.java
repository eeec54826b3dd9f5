/*
 * Shows one message: the "title" and "time" string extras of the starting intent fill two text
 * views under a "消息详情" title bar with a back icon, and the back button just finishes the screen.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 消息详情：显示传入的"title"（消息内容）和"time"
 */
public class MessageDetailActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.time_tv)
    private TextView timeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // Must run after setContentView, so the annotated views exist in the inflated layout, and
        // before the extras are written into them.
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "消息详情");
        setLeftIC(true, R.mipmap.nav_icon_back);
        titleTv.setText(getIntent().getStringExtra("title"));
        timeTv.setText(getIntent().getStringExtra("time"));
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }
}
