/*
 * Builds one ACTION_SEND intent from the given fields and shows the system chooser with platform
 * as its title.
 */
package com.android.college.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 分享工具类：通过系统分享(ACTION_SEND)选择要分享到的应用
 */
public class ShareUtil {

  private ShareUtil() {}

  /**
   * 打开分享选择框
   *
   * @param context   上下文
   * @param platform  分享平台名称，作为选择框标题
   * @param title     标题
   * @param text      内容
   * @param imageUrl  网络图片地址，附在内容后
   * @param url       链接地址，附在内容后；为空则不附
   * @param imagePath 本地图片路径，文件存在时作为图片一起分享；可为null
   * @param comment   附言，放在内容前；可为null
   */
  public static void showShareView(Context context, String platform, String title, String text,
      String imageUrl, String url, String imagePath, String comment) {
    StringBuilder content = new StringBuilder();
    // Comment and title each end with a line break, and the image URL and link each start with
    // one, so with all five set each part sits on its own line in that order.
    if (!UtilTools.isEmpty(comment))
      content.append(comment).append("\n");
    if (!UtilTools.isEmpty(title))
      content.append(title).append("\n");
    if (!UtilTools.isEmpty(text))
      content.append(text);
    if (!UtilTools.isEmpty(imageUrl))
      content.append("\n").append(imageUrl);
    if (!UtilTools.isEmpty(url))
      content.append("\n").append(url);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    intent.putExtra(Intent.EXTRA_TEXT, content.toString());
    if (!UtilTools.isEmpty(imagePath) && new File(imagePath).exists()) {
      intent.setType("image/*");
      intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
    } else {
      intent.setType("text/plain");
    }
    Intent chooser = Intent.createChooser(intent, platform);
    // NEW_TASK lets this start from a context that is not an Activity.
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(chooser);
  }
}
