/*
 * Measures, formats and clears cached files. getFolderSize sums file lengths recursively,
 * getFormatSize turns a byte count into B, KB, MB or GB text, and cleanInternalCache empties the
 * app's cache directory but keeps the directory itself.
 */
package com.android.college.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存、数据清理工具类
 */
public class DataCleanManager {

  private DataCleanManager() {}

  /**
   * 清除本应用内部缓存(/data/data/包名/cache)
   *
   * @param context 上下文
   */
  public static void cleanInternalCache(Context context) {
    deleteFilesByDirectory(context.getCacheDir());
  }

  /**
   * 文件夹及其子文件夹中所有文件的大小
   *
   * @param file 文件夹
   * @return 字节数
   */
  public static long getFolderSize(File file) {
    long size = 0;
    // listFiles returns null for a plain file or an unreadable folder, which counts as 0 bytes.
    File[] fileList = file.listFiles();
    if (fileList == null)
      return 0;
    for (File f : fileList) {
      if (f.isDirectory()) {
        size = size + getFolderSize(f);
      } else {
        size = size + f.length();
      }
    }
    return size;
  }

  /**
   * 格式化大小，如 512B、1.5KB、2.25MB
   *
   * @param size 字节数
   * @return 保留两位小数的大小
   */
  public static String getFormatSize(double size) {
    double kiloByte = size / 1024;
    // Each unit is used once the value reaches 1 of it: 512 stays 512B, 1536 gives 1.5KB, and
    // 1048576 gives 1MB.
    if (kiloByte < 1) {
      return (long) size + "B";
    }
    double megaByte = kiloByte / 1024;
    if (megaByte < 1) {
      return scale(kiloByte) + "KB";
    }
    double gigaByte = megaByte / 1024;
    if (gigaByte < 1) {
      return scale(megaByte) + "MB";
    }
    return scale(gigaByte) + "GB";
  }

  private static String scale(double value) {
    // Rounds half up to two places, then drops trailing zeros: 2.256 gives 2.26, 1.50 gives 1.5,
    // and 1.00 gives 1.
    return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP)
        .stripTrailingZeros().toPlainString();
  }

  /**
   * 删除文件夹下的文件，文件夹本身保留
   */
  private static void deleteFilesByDirectory(File directory) {
    File[] files = directory.listFiles();
    if (files == null)
      return;
    for (File item : files) {
      if (item.isDirectory()) {
        // Subfolders are emptied first because File.delete does not remove a folder that still
        // holds files.
        deleteFilesByDirectory(item);
      }
      item.delete();
    }
  }
}
