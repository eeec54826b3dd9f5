/*
 * Checks ID numbers of two lengths: the 15-digit form by its digits and birth date, and the
 * 18-digit form also by a weighted checksum in its last character.
 */
package com.android.college.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验
 */
public class IdentityCardHelper {

  /**
   * 18位号码前17位的加权因子
   */
  private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

  /**
   * 加权和除以11的余数对应的校验码
   */
  private static final String VERIFY_CODE = "10X98765432";

  /**
   * 校验15位或18位身份证号
   *
   * @param idcard 身份证号
   * @return 15位：全为数字且出生日期有效；18位：前17位为数字、出生日期有效且校验码正确
   */
  public boolean isValidatedAllIdcard(String idcard) {
    if (idcard == null)
      return false;
    if (idcard.length() == 15) {
      // The 15-digit form holds a two-digit year at positions 6 to 11, so 19 is put in front to
      // make yyyyMMdd.
      return idcard.matches("[0-9]{15}") && isValidDate("19" + idcard.substring(6, 12));
    }
    if (idcard.length() == 18) {
      String idcard17 = idcard.substring(0, 17);
      if (!idcard17.matches("[0-9]{17}") || !isValidDate(idcard.substring(6, 14)))
        return false;
      int sum = 0;
      for (int i = 0; i < 17; i++) {
        // Each of the first 17 digits is multiplied by its POWER weight, and the sum mod 11 picks
        // the check character; for example, remainder 2 gives X.
        sum += (idcard17.charAt(i) - '0') * POWER[i];
      }
      // toUpperCase lets a lower-case x pass as the check character.
      return Character.toUpperCase(idcard.charAt(17)) == VERIFY_CODE.charAt(sum % 11);
    }
    return false;
  }

  /**
   * yyyyMMdd 是否为不晚于今天的有效日期
   */
  private boolean isValidDate(String yyyyMMdd) {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    // Non-lenient parsing rejects impossible dates, such as a 13th month, instead of rolling them
    // over; a date after now also fails.
    format.setLenient(false);
    try {
      Date date = format.parse(yyyyMMdd);
      return !date.after(new Date());
    } catch (ParseException e) {
      return false;
    }
  }
}
