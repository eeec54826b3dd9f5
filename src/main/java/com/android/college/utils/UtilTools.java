/*
 * General helpers: string and number checks by regular expression, date formatting in the China
 * locale, network, storage and login state, the app version with an update check against a server
 * version, and intents for dialling and web content.
 */
package com.android.college.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具类
 */
public class UtilTools {

  private UtilTools() {}

  /**
   * 字符串是否为空
   *
   * @param str 字符串
   * @return null或空串时为true
   */
  public static boolean isEmpty(String str) {
    // Only null and the zero-length string count as empty; a string of spaces does not.
    return str == null || str.length() == 0;
  }

  /**
   * 短时提示
   *
   * @param context 上下文
   * @param msg     提示内容
   */
  public static void showToast(Context context, String msg) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * 网络是否可用
   *
   * @param context 上下文
   * @return 有已连接的网络时为true
   */
  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager == null)
      return false;
    // getActiveNetworkInfo returns null when there is no default network.
    NetworkInfo info = manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /**
   * 是否已登录：保存了用户ID即为已登录
   */
  public static boolean isLogin() {
    // Logged in means Sp.getUserId returns a non-empty string.
    return !isEmpty(Sp.getUserId());
  }

  /**
   * 外部存储是否可用
   */
  public static boolean isSDCard() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * 当前版本名称
   *
   * @param context 上下文
   * @return versionName，取不到时为空串
   */
  public static String getCurrVersion(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * 是否需要更新：按"."分段逐段比较数字，服务器版本较大时为true
   *
   * @param currVersion   当前版本
   * @param serverVersion 服务器版本
   * @return 任一版本不是数字时为false
   */
  public static boolean isNeedUpdata(String currVersion, String serverVersion) {
    // Compares the dot-separated parts as numbers, with a missing part counted as 0: 1.2 against
    // 1.10 compares 2 with 10 and gives true, while 1.0 against 1 gives false.
    if (isEmpty(currVersion) || isEmpty(serverVersion))
      return false;
    String[] curr = currVersion.split("\\.");
    String[] server = serverVersion.split("\\.");
    try {
      for (int i = 0; i < Math.max(curr.length, server.length); i++) {
        int c = i < curr.length ? Integer.parseInt(curr[i]) : 0;
        int s = i < server.length ? Integer.parseInt(server[i]) : 0;
        // The first differing part decides, and equal versions fall through to false.
        if (s != c)
          return s > c;
      }
    } catch (NumberFormatException e) {
      // Any non-numeric part, as in 1.0-beta, makes the whole check false.
      return false;
    }
    return false;
  }

  /**
   * 屏幕宽度(像素)
   */
  public static int getScreenWidth(Context context) {
    // Width in pixels for the current orientation.
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * 打开拨号界面
   *
   * @param context 上下文
   * @param phone   电话号码
   */
  public static void telPhone(Context context, String phone) {
    // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    context.startActivity(intent);
  }

  /**
   * 在WebView中显示html内容
   */
  public static void setWebViewContent(WebView webView, String html) {
    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
  }

  /**
   * 是否纯数字
   */
  public static boolean isNumeric(String str) {
    return str != null && str.matches("[0-9]+");
  }

  /**
   * 是否纯字母
   */
  public static boolean isPhonticName(String str) {
    return str != null && str.matches("[a-zA-Z]+");
  }

  /**
   * 是否含有汉字
   */
  public static boolean isHasChinese(String str) {
    // The range 4e00 to 9fa5 covers the common CJK unified ideographs, and the .* on each side
    // lets one appear anywhere.
    return str != null && str.matches(".*[\\u4e00-\\u9fa5].*");
  }

  /**
   * 是否正整数
   */
  public static boolean isPositiveInteger(String str) {
    // Leading zeros are allowed, but a non-zero digit must follow: 007 passes, while 0 and 000
    // fail.
    return str != null && str.matches("0*[1-9][0-9]*");
  }

  /**
   * 是否正小数
   */
  public static boolean isPositiveDecimal(String str) {
    // The number must have digits on both sides of a dot, so 5 fails, and the value test then
    // rejects 0.00.
    return str != null && str.matches("[0-9]+\\.[0-9]+") && Double.parseDouble(str) > 0;
  }

  /**
   * 日期，格式yyyy-MM-dd
   */
  public static String getTime(Date date) {
    return format(date, "yyyy-MM-dd");
  }

  /**
   * 日期，格式yyyy-MM-dd
   */
  public static String getTimeT(Date date) {
    return format(date, "yyyy-MM-dd");
  }

  /**
   * 年份，格式yyyy
   */
  public static String getTimeOnlyYear(Date date) {
    return format(date, "yyyy");
  }

  /**
   * 日期和时间，格式yyyy-MM-dd HH:mm
   */
  public static String getTimeHour(Date date) {
    return format(date, "yyyy-MM-dd HH:mm");
  }

  /**
   * 是否在今天起1个月内
   */
  public static boolean isUserableTime(Date date) {
    // The window runs from midnight at the start of today to exactly one month from now, with both
    // ends included.
    Calendar start = Calendar.getInstance();
    start.set(Calendar.HOUR_OF_DAY, 0);
    start.set(Calendar.MINUTE, 0);
    start.set(Calendar.SECOND, 0);
    start.set(Calendar.MILLISECOND, 0);
    Calendar end = Calendar.getInstance();
    // Calendar clamps the day to the last day of a shorter month.
    end.add(Calendar.MONTH, 1);
    return !date.before(start.getTime()) && !date.after(end.getTime());
  }

  private static String format(Date date, String pattern) {
    // A new SimpleDateFormat is made for each call, because instances of that class hold parse
    // state and must not be shared across threads.
    return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
  }
}
