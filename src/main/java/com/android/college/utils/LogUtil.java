/*
 * Thin wrapper that writes a message to the Android log at error level.
 */
package com.android.college.utils;

import android.util.Log;

/**
 * 日志打印工具类
 */
public class LogUtil {

  public static void printELog(String tag, String msg) {
    Log.e(tag, msg);
  }
}
