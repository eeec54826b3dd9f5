package com.android.college.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统配置相关工具类
 */
public class Sp {

  /**
   * Both stay null until init runs, so init must be called before any getter or setter.
   */
  private static SharedPreferences sp;								// SharedPreferences
  private static SharedPreferences.Editor spe;				// 编辑器

  private static final String APP_COLLEGE = "app_college";				// 设置文件名

  private static byte[] sync = {0};

  private Sp() {}

  private static final String GRUIDE_FIRST = "first";		// 是否进入引导页
  private static final String USER_ID = "user_id";			// 用户id
  private static final String ROLE_USER = "role";					// 用户身份
  private static final String ITEM_CHECK = "item";				// 首页选中项
  private static final String OBJECT_USER = "object";			// 用户信息
  private static final String WX_PREPAY_ID = "wx_payid";	// 微信预支付订单ID

  /**
   * 初始化Sp配置
   *
   * @param context 上下文
   */
  public static void init(Context context) {
    sp = context.getSharedPreferences(APP_COLLEGE, Context.MODE_PRIVATE);
    // One shared editor serves every setter. Each put is followed by commit, which writes
    // synchronously.
    spe = sp.edit();
  }

  /**
   * 设置用户组
   *
   * @param strObj 用户组
   */
  public static void putUserObject(String strObj) {
    spe.putString(OBJECT_USER, strObj);
    spe.commit();
  }

  /**
   * 获取用户组
   *
   * @return 默认为空串
   */
  public static String getUserObject() {
    return sp.getString(OBJECT_USER, "");
  }

  /**
   * 获取用户组中指定内容
   *
   * @param key 指定字段
   * @return 默认为空串
   */
  public static String getUserInfo(String key) {
    // Returns "" when nothing is stored, the key is empty, the stored text is not valid JSON, or
    // the key is absent.
    try {
      if (UtilTools.isEmpty(getUserObject()))
        return "";
      if (UtilTools.isEmpty(key))
        return "";
      JSONObject jObj = new JSONObject(getUserObject());
      if (jObj != null) {
        return jObj.optString(key);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * 设置用户ID
   *
   * @param id 用户ID
   */
  public static void putUserId(String id) {
    spe.putString(USER_ID, id);
    spe.commit();
  }

  /**
   * 获取用户ID
   *
   * @return 默认为空
   */
  public static String getUserId() {
    return sp.getString(USER_ID, "");
  }

  /**
   * 微信预支付订单ID
   *
   * @param payID 微信预支付订单ID
   */
  public static void putWxpayId(String payID) {
    spe.putString(WX_PREPAY_ID, payID);
    spe.commit();
  }

  /**
   * 获取微信预支付订单ID
   *
   * @return 默认为空
   */
  public static String getWxPrepayId() {
    return sp.getString(WX_PREPAY_ID, "");
  }


  /**
   * 设置用户身份组
   *
   * @param role 用户身份
   */
  public static void putRole(String role) {
    spe.putString(ROLE_USER, role);
    spe.commit();

  }

  /**
   * 获取用户身份
   *
   * @return 默认为空
   */
  public static String getRole() {
    return sp.getString(ROLE_USER, "");
  }

  /**
   * 设置首页选中项
   *
   * @param item 选中项
   */
  public static void putItemCheck(int item) {
    spe.putInt(ITEM_CHECK, item);
    spe.commit();
  }

  /**
   * 获取首页选中项
   *
   * @return 默认为-1
   */
  public static int getItemCheck() {
    // -1 means no item has been stored yet.
    return sp.getInt(ITEM_CHECK, -1);
  }

  /**
   * 设置是否是第一次进入应用
   * @param first 标识
   */
  public static void putGudieFrist(boolean first) {
    spe.putBoolean(GRUIDE_FIRST, first);
    spe.commit();
  }

  /**
   * 是否是第一次进入应用
   *
   * @return 默认为false
   */
  public static boolean isGuideFirst() {
    // Stays false until putGudieFrist stores a value.
    return sp.getBoolean(GRUIDE_FIRST, false);
  }
}
