/*
 * Builds the intents for picking an image through the system chooser and for cropping an image
 * square in place through the system crop activity, and makes a file Uri for a new camera photo.
 */
package com.android.college.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选图、拍照、裁剪工具类
 */
public class CropUtil {

  /**
   * Folder under the external storage root where userCamera places photos.
   */
  private static final String IMAGE_DIR = "college";

  private CropUtil() {}

  /**
   * 打开系统的图片选择器
   *
   * @param activity    发起的activity
   * @param requestCode 请求码，结果的getData()为所选图片的uri
   */
  public static void showFileChooser(Activity activity, int requestCode) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    // OPENABLE limits the results to Uris that can be opened as a stream.
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCode);
  }

  /**
   * 为拍照新建一个图片文件
   *
   * @return 外部存储college目录下以当前时间命名的jpg文件的uri
   */
  public static Uri userCamera() {
    File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    // Only the name is chosen here and the file itself is not created; the millisecond time keeps
    // photos from different moments apart.
    File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    return Uri.fromFile(file);
  }

  /**
   * 打开系统裁剪，按1:1裁剪，结果写回原uri
   *
   * @param activity    发起的activity
   * @param requestCode 请求码
   * @param uri         要裁剪的图片，也是裁剪结果的输出地址
   */
  public static void cropImageUriByTakePhoto(Activity activity, int requestCode, Uri uri) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    // These grants let the crop activity read the image and write its result to the same Uri.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", 300);
    intent.putExtra("outputY", 300);
    intent.putExtra("scale", true);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    // With return-data false, the crop is written to EXTRA_OUTPUT instead of being returned in the
    // result intent; because output and input are the same Uri, the source image is overwritten.
    intent.putExtra("return-data", false);
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    activity.startActivityForResult(intent, requestCode);
  }
}
