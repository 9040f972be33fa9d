/*
 * Builds the string maps sent with login requests. The "auto" flag is stored as "true" or "false"
 * and read back by isAutoLogin, which treats a missing flag as true.
 */
package com.alritra.alonesdk.internal.login;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;

public class LoginParams {

  /**
   * Null mobile or pwd values are stored as null; if the map goes through ApiRequest.setParams
   * they become "".
   */
  @NonNull
  public static HashMap<String, String> mobilePwdParams(String mobile, String pwd,
      boolean auto) {
    HashMap<String, String> params = new HashMap<>();
    params.put("mobile", mobile);
    params.put("pwd", pwd);
    params.put("auto", String.valueOf(auto));
    return params;
  }

  public static HashMap<String, String> autoParams(boolean auto) {
    HashMap<String, String> params = new HashMap<>();
    params.put("auto", String.valueOf(auto));
    return params;
  }

  /**
   * A null or empty map, or a missing or empty "auto", all count as true.
   */
  public static boolean isAutoLogin(HashMap<String, String> params) {
    if (params == null || params.size() <= 0) {
      return true;
    }
    String autoStr = params.get("auto");
    if (!TextUtils.isEmpty(autoStr)) {
      // Boolean.valueOf is true only for "true" in any letter case, so a value such as "yes" gives
      // false.
      return Boolean.valueOf(autoStr);
    }
    return true;
  }

  @NonNull
  public static HashMap<String, String> smsParams(String mobile, String sms, boolean auto) {
    HashMap<String, String> params = new HashMap<>();
    params.put("mobile", mobile);
    params.put("sms", sms);
    params.put("auto", String.valueOf(auto));
    return params;
  }
}
