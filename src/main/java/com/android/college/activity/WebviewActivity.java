/*
 * Opens the "url" string extra in an in-screen WebView with JavaScript on. The title bar gets only
 * a back icon, and back finishes the screen.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 网页：在WebView中打开传入的"url"
 */
public class WebviewActivity extends BaseActivity {
    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links clicked in the page would open in an external browser;
        // with it they load in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }
}
