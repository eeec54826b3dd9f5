package com.android.college.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类
 */
public class BitmapUtil {

  private BitmapUtil() {}

  /**
   * 读取uri指向的图片
   *
   * @param context 上下文
   * @param uri     file:// 或 content:// 图片地址
   * @return 图片，读不到时为null
   */
  public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
    // Declared outside the try so the finally block can close it after decodeStream has read it.
    InputStream in = null;
    try {
      in = context.getContentResolver().openInputStream(uri);
      // decodeStream returns null for data it cannot decode, so callers get null both for a
      // missing file and for a non-image.
      return BitmapFactory.decodeStream(in);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * file:// 或 content:// 地址对应的文件路径
   *
   * @param context 上下文
   * @param uri     图片地址
   * @return 文件路径，查不到时为null
   */
  public static String getRealFilePath(Context context, Uri uri) {
    if (uri == null)
      return null;
    String scheme = uri.getScheme();
    if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
      return uri.getPath();
    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
      return getDataColumn(context, uri, null, null);
    }
    return null;
  }

  /**
   * 图片地址对应的文件路径，也处理4.4起文件选择器返回的document地址
   *
   * @param context 上下文
   * @param imageUri 图片地址
   * @return 文件路径，查不到时为null
   */
  public static String getImageAbsolutePath(Context context, Uri imageUri) {
    if (context == null || imageUri == null)
      return null;
    // DocumentsContract exists only from KITKAT on, so older devices go straight to
    // getRealFilePath.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && DocumentsContract.isDocumentUri(context, imageUri)) {
      String authority = imageUri.getAuthority();
      String docId = DocumentsContract.getDocumentId(imageUri);
      if ("com.android.externalstorage.documents".equals(authority)) {
        // A docId such as primary:DCIM/a.jpg splits into volume and relative path; only the
        // primary volume is resolved, and other volumes return null.
        String[] split = docId.split(":");
        if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
          return Environment.getExternalStorageDirectory() + "/" + split[1];
        }
      } else if ("com.android.providers.downloads.documents".equals(authority)) {
        // Here the docId is a numeric row id; a non-numeric id throws NumberFormatException.
        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
            Long.parseLong(docId));
        return getDataColumn(context, contentUri, null, null);
      } else if ("com.android.providers.media.documents".equals(authority)) {
        // A docId such as image:42 gives the row id after the colon, which is looked up by _ID in
        // the external images table.
        String[] split = docId.split(":");
        return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
      }
      return null;
    }
    return getRealFilePath(context, imageUri);
  }

  private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
          selection, selectionArgs, null);
      // Only the first row is read; a null cursor or an empty result gives null.
      if (cursor != null && cursor.moveToFirst()) {
        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        if (index > -1)
          return cursor.getString(index);
      }
    } finally {
      // Closing in finally keeps the cursor from staying open when the query or read throws.
      if (cursor != null)
        cursor.close();
    }
    return null;
  }
}
