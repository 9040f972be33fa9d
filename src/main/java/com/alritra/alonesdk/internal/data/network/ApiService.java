package com.alritra.alonesdk.internal.data.network;

import java.util.HashMap;

import okhttp3.ab;

import org.json.JSONObject;

import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.u;
import retrofit2.b.x;
import retrofit2.l;

import rx.b_2;

public class ApiService {

  private static l signedRetrofit;
  private static l plainRetrofit;

  private ApiService() {
  }

  public static ApiService getInstance() {
    return ServiceHolder.instance;
  }

  /**
   * One Retrofit is cached for each signed flag. The server passed only counts on first creation;
   * later calls with a different url reuse the first base url until clearCache runs.
   */
  private static l getRetrofit(boolean signed, String server) {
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
  public b_2<String> post(String url, HashMap<String, String> params) {
    // Signed and never retried.
    return postWithRetry(url, params, true, 0);
  }

  public b_2<JSONObject> getJson(String url, HashMap<String, String> params,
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
  public b_2<String> postWithRetry(String url, HashMap<String, String> params, boolean signed,
      int retryCount) {
    // The request url is also passed as the Retrofit server. When it is absent, createRetrofit
    // falls back to the configured server.
    return ApiRequest.Builder.create()
        .setApi(getRetrofit(signed, url).a(Api.class))
        .setRetryCount(retryCount)
        .setParams(params)
        .setUrl(url)
        .build()
        .post();
  }

  public b_2<JSONObject> getJsonDefault(String url, HashMap<String, String> params) {
    return getJsonWithRetry(url, params, true, 0);
  }

  public b_2<String> getString(String url, HashMap<String, String> params,
      boolean signed) {
    return getStringWithRetry(url, params, signed, 0);
  }

  /**
   * @param url accept get method
   */
  public b_2<JSONObject> getJsonWithRetry(String url,
      HashMap<String, String> params,
      boolean signed,
      int retryCount) {
    return ApiRequest.Builder.create()
        .setApi(getRetrofit(signed, url).a(Api.class))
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
    // The next request rebuilds each Retrofit, reading the server config again.
    signedRetrofit = null;
    plainRetrofit = null;
  }

  public b_2<String> getStringDefault(String url, HashMap<String, String> params) {
    return getStringWithRetry(url, params, true, 0);
  }

  /**
   * @param url accept get method
   */
  public b_2<String> getStringWithRetry(String url, HashMap<String, String> params, boolean signed,
      int retryCount) {
    return ApiRequest.Builder.create()
        .setApi(getRetrofit(signed, url).a(Api.class))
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

    /**
     * The params are sent as query parameters even for POST.
     */
    @o
    b_2<ab> post(
        @x String url,
        @u HashMap<String, String> params);

    @f
    b_2<ab> get(
        @x String url,
        @u HashMap<String, String> params);

  }
}
