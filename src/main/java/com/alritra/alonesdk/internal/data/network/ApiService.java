/*
 * Acts as the request entry point: a single instance whose methods all end in postWithRetry,
 * getStringWithRetry or getJsonWithRetry, and each of those builds a fresh ApiRequest around a
 * Retrofit-made Api proxy. Two Retrofit instances, one with signing and one without, are kept in
 * static fields and created on first use from the url of that first call. Later calls reuse them
 * until clearCache sets both to null. The shorter overloads differ only in their defaults: signed
 * unless told otherwise, and no retries.
 */
package com.alritra.alonesdk.internal.data.network;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public class ApiService {

  private static Retrofit signedRetrofit;
  private static Retrofit plainRetrofit;

  private ApiService() {
  }

  /**
   * The instance is created when ServiceHolder is first loaded, which happens on the first
   * getInstance call.
   */
  public static ApiService getInstance() {
    return ServiceHolder.instance;
  }

  private static Retrofit getRetrofit(boolean signed, String server) {
    if (signed) {
      if (signedRetrofit == null) {
        signedRetrofit = RetrofitFactory.createRetrofit(true, server);
      }
      return signedRetrofit;
    }
    if (plainRetrofit == null) {
      plainRetrofit = RetrofitFactory.createRetrofit(false, server);
    }
    return plainRetrofit;
  }

  /**
   * Post with default params
   *
   * @param url request url
   * @param params params of url
   */
  public Observable<String> post(String url, HashMap<String, String> params) {
    // Defaults to signed with a retry count of 0, so a failed request is not retried.
    return postWithRetry(url, params, true, 0);
  }

  public Observable<String> post(String url, HashMap<String, String> params, boolean signed) {
    return postWithRetry(url, params, signed, 0);
  }

  /**
   * Delegates straight to post, so the request is the same query-map POST and no form body is
   * sent.
   */
  public Observable<String> postForm(String url, HashMap<String, String> params) {
    return post(url, params);
  }

  /**
   * Signed, no retries, body returned as a String.
   */
  public Observable<String> get(String url, HashMap<String, String> params) {
    return getStringDefault(url, params);
  }

  public Observable<JSONObject> getJson(String url, HashMap<String, String> params,
      boolean signed) {
    return getJsonWithRetry(url, params, signed, 0);
  }

  /**
   * Post with all params
   *
   * @param url request url
   * @param params params of url
   * @param signed append signature
   * @param retryCount how many times should we retry
   */
  public Observable<String> postWithRetry(String url, HashMap<String, String> params, boolean signed,
      int retryCount) {
    // Creates a new Api proxy and ApiRequest on every call. The url is both the server hint for a
    // first-time Retrofit and the @Url of the request.
    return ApiRequest.Builder.create()
        .setApi(getRetrofit(signed, url).create(Api.class))
        .setRetryCount(retryCount)
        .setParams(params)
        .setUrl(url)
        .build()
        .post();
  }

  public Observable<JSONObject> getJsonDefault(String url, HashMap<String, String> params) {
    return getJsonWithRetry(url, params, true, 0);
  }

  public Observable<String> getString(String url, HashMap<String, String> params,
      boolean signed) {
    return getStringWithRetry(url, params, signed, 0);
  }

  /**
   * @param url accept get method
   */
  public Observable<JSONObject> getJsonWithRetry(String url,
      HashMap<String, String> params,
      boolean signed,
      int retryCount) {
    return ApiRequest.Builder.create()
        .setApi(getRetrofit(signed, url).create(Api.class))
        .setRetryCount(retryCount)
        .setParams(params)
        .setUrl(url)
        .build()
        .getJson();
  }

  /**
   * Clear cache when sdk reset.
   */
  public void clearCache() {
    // The next request rebuilds both Retrofit instances, picking up any change to the configured
    // server.
    signedRetrofit = null;
    plainRetrofit = null;
  }

  public Observable<String> getStringDefault(String url, HashMap<String, String> params) {
    return getStringWithRetry(url, params, true, 0);
  }

  /**
   * @param url accept get method
   */
  public Observable<String> getStringWithRetry(String url, HashMap<String, String> params, boolean signed,
      int retryCount) {
    return ApiRequest.Builder.create()
        .setApi(getRetrofit(signed, url).create(Api.class))
        .setRetryCount(retryCount)
        .setParams(params)
        .setUrl(url)
        .build()
        .get();
  }

  private static class ServiceHolder {

    private static ApiService instance = new ApiService();
  }

  interface Api {

    @POST
    Observable<ResponseBody> post(
        @Url String url,
        @QueryMap HashMap<String, String> params);

    @GET
    Observable<ResponseBody> get(
        @Url String url,
        @QueryMap HashMap<String, String> params);

  }
}
