/*
 * Colours the status bar area by adding a hidden view, as tall as the status bar, at the top of
 * the activity's decor view. setStatusBarTintEnabled shows or hides it, and
 * setStatusBarTintResource sets its background.
 */
package com.android.college.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色：在decor view顶部放一个与状态栏同高的View，状态栏透明时由它显示颜色
 */
public class SystemStatusManager {

  private View mStatusBarTintView;

  public SystemStatusManager(Activity activity) {
    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
    mStatusBarTintView = new View(activity);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
    params.gravity = Gravity.TOP;
    mStatusBarTintView.setLayoutParams(params);
    mStatusBarTintView.setVisibility(View.GONE);
    // Each new instance adds another such view to the same decor view.
    decorView.addView(mStatusBarTintView);
  }

  /**
   * 是否显示着色View
   */
  public void setStatusBarTintEnabled(boolean enabled) {
    mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
  }

  /**
   * 着色View的背景资源，0为无背景
   */
  public void setStatusBarTintResource(int res) {
    mStatusBarTintView.setBackgroundResource(res);
  }

  private static int getStatusBarHeight(Resources res) {
    int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
    // The height comes from the framework dimen status_bar_height; if that resource is not found,
    // the view gets height 0.
    return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
  }
}
