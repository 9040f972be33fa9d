/*
 * Turns a server reply of the form shown below into a code, an info text and typed data. parseJson
 * reads the "result" object and hands it to a ResultParser that fills data with Gson, then lets an
 * "error" object override everything. Fixed codes mark local failures: 10001 for empty input,
 * 10002 for malformed JSON, and 10000 for an error object that has no code. isSuccess is simply
 * code == 0.
 */
package com.alritra.alonesdk.internal.data.network;

import android.text.TextUtils;

import com.alritra.alonesdk.internal.data.info.OrderInfo;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple wrapper of a json result.<br> eg: {"result":{"info":"","code":0, ...}} or
 * {"error":{"info":"","code":...}}
 */
public class Result<T> {

  /**
   * One Gson instance shared by every parse; it is passed into each ResultParser.
   */
  private static final com.google.gson.Gson GSON = new com.google.gson.Gson();
  private int code;
  private String info;
  private T data;

  private Result() {
  }

  /**
   * Builds a Result straight from a code and info without parsing, with data left null.
   */
  public static Result<Void> create(int code, String info) {
    Result<Void> result = new Result<>();
    result.data = null;
    result.code = code;
    result.info = info;
    return result;
  }

  /**
   * Data comes from result.chargeInfo rather than from the result object itself. If chargeInfo is
   * missing, data stays null even when code is 0.
   */
  public static Result<OrderInfo> parseOrderInfo(String json) {
    return parseJson(json, OrderInfo.class, new ResultParser<OrderInfo>() {
      @Override
      public void parse(Result<OrderInfo> result, JSONObject data, Type type, com.google.gson.Gson gson) {
        JSONObject chargeInfo = data.optJSONObject("chargeInfo");
        if (chargeInfo != null) {
          result.data = gson.fromJson(chargeInfo.toString(), OrderInfo.class);
          // Set after Gson mapping so that chargeData keeps its raw JSONObject form.
          result.data.chargeData = chargeInfo.optJSONObject("chargeData");
        }
      }
    });
  }

  public static <T> Result<T> parse(String json, Class<T> type) {
    return parseType(json, type);
  }

  /**
   * Accepts a Type so that generic targets such as List types can be parsed. Gson maps the whole
   * "result" object, including its code and info keys.
   */
  public static <T> Result<T> parseType(String json, Type type) {
    return parseJson(json, type, new ResultParser<T>() {
      @Override
      public void parse(Result<T> result, JSONObject data, Type type, com.google.gson.Gson gson) {
        result.data = gson.fromJson(data.toString(), type);
      }
    });
  }

  /**
   * Example: {"result":{"code":0,"info":"ok"}} gives code 0 and info "ok", and
   * {"error":{"info":"bad"}} gives code 10000 and info "bad". A root with neither key leaves code
   * at 0 and info null, so isSuccess() is true with null data.
   */
  private static <T> Result<T> parseJson(String json, Type type, ResultParser<T> parser) {
    Result<T> result = new Result<>();
    // Null and "" both end here with code 10001.
    if (TextUtils.isEmpty(json)) {
      setNullError(result);
      return result;
    }
    try {
      JSONObject root = new JSONObject(json);
      JSONObject resultJson = root.optJSONObject("result");
      // A missing "code" inside "result" defaults to 0, which isSuccess treats as success.
      if (resultJson != null) {
        result.info = resultJson.optString("info", "");
        result.code = resultJson.optInt("code", 0);
        if (!type.equals(Void.class)) {//不解析为Void类型
          parser.parse(result, resultJson, type, GSON);
        }
      }
      // Checked after "result", so when both are present the error wins and any parsed data is
      // discarded.
      JSONObject error = root.optJSONObject("error");
      if (error != null) {
        result.info = error.optString("info");
        result.code = error.optInt("code", 10000);
        result.data = null;
      }
    } catch (JSONException e) {
      setJsonError(result, json);
    }
    return result;
  }

  private static <T> void setJsonError(Result<T> result, String json) {
    result.code = 10002;
    result.info = "json error : " + json;
    result.data = null;
  }

  private static <T> void setNullError(Result<T> result) {
    result.code = 10001;
    result.info = "json = null";
    result.data = null;
  }

  public String getInfo() {
    return info;
  }

  public int getCode() {
    return code;
  }

  public boolean isSuccess() {
    return code == 0;
  }

  public T getData() {
    return data;
  }

  @Override
  public String toString() {
    return "Result{" +
        "code=" + code + ", info='" + info + '\'' +
        ", data=" + (data == null ? "null" : data.toString()) +
        '}';
  }

  /**
   * Fills result.data from the "result" object; it runs only for non-Void types.
   */
  private interface ResultParser<T> {

    void parse(Result<T> result, JSONObject data, Type type, com.google.gson.Gson gson);
  }
}
