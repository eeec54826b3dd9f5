/*
 * Sets how the status bar looks. setColor paints it a solid colour above the content,
 * setTranslucent lays the content under a black bar of the given alpha, and setTransparent is
 * setTranslucent with alpha 0.
 */
package com.android.college.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类
 */
public class StatusBarUtil {

  private StatusBarUtil() {}

  /**
   * 设置状态栏颜色，内容在状态栏下方
   *
   * @param activity 需要设置的activity
   * @param color    状态栏颜色值
   */
  public static void setColor(Activity activity, int color) {
    Window window = activity.getWindow();
    // Below LOLLIPOP there is no status bar colour API, so nothing changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // setStatusBarColor takes effect only with the translucent flag cleared and
      // DRAWS_SYSTEM_BAR_BACKGROUNDS set.
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(color);
    }
  }

  /**
   * 状态栏全透明，内容延伸到状态栏下
   *
   * @param activity 需要设置的activity
   */
  public static void setTransparent(Activity activity) {
    setTranslucent(activity, 0);
  }

  /**
   * 状态栏为半透明黑色，内容延伸到状态栏下
   *
   * @param activity        需要设置的activity
   * @param statusBarAlpha 状态栏透明度 0~255
   */
  public static void setTranslucent(Activity activity, int statusBarAlpha) {
    Window window = activity.getWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      // These flags lay the content out from the top of the screen, under the status bar.
      window.getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      // Black with the given alpha: 0 is fully clear, and 255 is opaque black.
      window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // KITKAT has only the system translucent flag, so statusBarAlpha has no effect there.
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }
}
