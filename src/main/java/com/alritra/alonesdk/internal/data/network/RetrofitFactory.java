/*
 * Builds Retrofit instances on an OkHttp client whose interceptor adds the common query params to
 * each request, optionally adds a "code" signature over the whole query, logs the url and
 * parameters, and times the call. The signature is computed after the common params are added, so
 * they are covered by it. It also offers helpers for classifying network exceptions, checking
 * connectivity and resetting cached network state.
 */
package com.alritra.alonesdk.internal.data.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alritra.alonesdk.internal.config.ConfigProvider;
import com.alritra.alonesdk.internal.log2.BiLogReporter;
import com.alritra.gamesdk.StringKeys;
import com.alritra.gamesdk.util.Logger;
import com.alritra.gamesdk.util.StringEncoder;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

  /**
   * Sorts the keys, joins them as "k=v" pairs with "&", then hashes and encodes the result.
   * Example: {b=2, a=1} becomes "a=1&b=2" before hashing. A null map returns "" without hashing,
   * and a null value is appended as "null".
   */
  private static String buildSign(HashMap<String, String> params) {
    if (params == null) {
      return "";
    }
    StringBuilder forSign = new StringBuilder();
    Set<String> keySet = params.keySet();
    // HashMap order is unspecified, so the keys are copied out and sorted to make the same params
    // always give the same string.
    String[] keys = new String[keySet.size()];
    int index = 0;
    for (String key : keySet) {
      keys[index] = key;
      index++;
    }
    Arrays.sort(keys);
    boolean first = true;
    for (String key : keys) {
      String val = params.get(key);
      if (first) {
        first = false;
      } else {
        forSign.append("&");
      }
      forSign.append(key).append("=").append(val);
    }
    return StringEncoder.encode(AlriTraUtil.hash(forSign.toString()));
  }

  private static OkHttpClient buildHttpClient(final boolean signed) {
    Interceptor commonInterceptor = new Interceptor() {
      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Common params are added first so that the signature below covers them.
        Request requestWithParams = applyParams(buildCommonParams(), originalRequest);
        HttpUrl url = requestWithParams.url();
        if (signed) {
          // The signature is computed over every query param now on the url and appended as
          // "code".
          url = appendSignature(requestWithParams, url);
        } else {
          url = requestWithParams.url().newBuilder().build();
        }
        requestWithParams = requestWithParams.newBuilder().url(url).build();
        final String urlStr = url.toString();
        final int urlLen = urlStr.length();
        // URLs over 4000 characters are logged in 3000-character slices. Example: 7000 characters
        // give slices 0–3000, 3000–6000 and 6000–7000, and the loop stops when times reaches 3
        // because 9000 >= 7000.
        final int subLen = 3000;
        if (urlLen > 4000) {
          int times = 0;
          while (true) {
            if (times * subLen >= urlLen) {
              break;
            }
            times++;
            int end = times * subLen;
            Logger.logTag("[REQUEST].[URL]", urlStr.substring((times - 1) * subLen,
                end > urlLen ? urlLen : end));
          }
        } else {
          Logger.logTag("[REQUEST].[URL]", urlStr);
        }
        if (!TextUtils.isEmpty(url.query())) {
          Logger.logTag("[REQUEST].[QUERY]", url.query());
        }
        Logger.logTag("[REQUEST].[BEGIN]",
            "\n============REQUEST BEGIN============\n");
        int size = url.querySize();
        for (int i = 0; i < size; i++) {
          Logger.logTag("[REQUEST].[PARAMS]",
              url.queryParameterName(i) + " = " + url.queryParameterValue(i) + "\n");
        }
        // The timing ends when chain.proceed returns the response, so reading the body later is
        // not counted.
        long start = System.currentTimeMillis();
        Response response = chain.proceed(requestWithParams);
        long end = System.currentTimeMillis();
        Logger.logTag("[REQUEST].[END]",
            "============REQUEST END============== \ncost : ["
                + (end - start)
                + " ms]  \n");
        return response;
      }
    };
    // An application interceptor runs once per call, not on OkHttp's internal retries or
    // redirects. Connect, write and read each time out after 20 seconds.
    return new OkHttpClient.Builder()
        .addInterceptor(commonInterceptor)
        .connectTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build();
  }

  /**
   * @return a new retrofit for the given server, falling back to the configured one
   */
  public static Retrofit createRetrofit(boolean signed, String server) {
    // The server is chosen in this order: the argument, the configured server, then the
    // ty_server_url string. If all three are empty the call throws.
    if (TextUtils.isEmpty(server)) {
      server = ConfigProvider.getConfigs().getServer();
    }
    if (TextUtils.isEmpty(server)) {
      server = ConfigProvider.getString(StringKeys.ConfigIds.ty_server_url);
    }
    if (TextUtils.isEmpty(server)) {
      throw new IllegalArgumentException("server empty");
    }
    // Retrofit requires the base url to end in "/".
    if (!server.endsWith("/")) {
      server += "/";
    }
    return new Retrofit.Builder()
        .baseUrl(server)
        .client(buildHttpClient(signed))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build();
  }

  /**
   * 重置所有的数据
   */
  public static void resetAll() {
    // The next ApiService request rebuilds its Retrofit instances from the current configuration.
    ApiService.getInstance().clearCache();
    BiLogReporter.getInstance().reset();
  }

  /**
   * Tests only the throwable's own type, not its cause. SocketTimeoutException extends
   * InterruptedIOException, so timeouts count as network errors.
   */
  public static boolean isNetworkError(Throwable t) {
    return t instanceof InterruptedIOException
        || t instanceof SocketException
        || t instanceof URISyntaxException
        || t instanceof MalformedURLException
        || t instanceof UnknownHostException;

  }

  @NonNull
  private static HttpUrl appendSignature(Request request, HttpUrl url) {
    Set<String> parameterNames = url.queryParameterNames();
    HashMap<String, String> signParams = new HashMap<>();
    for (String pName : parameterNames) {
      // queryParameter returns the first value, so a name that appears more than once is signed
      // with only its first value.
      String pValue = url.queryParameter(pName);
      signParams.put(pName, pValue);
    }
    String sign = buildSign(signParams);
    // Builds from request.url(), which here is the same url the signature was computed from.
    url = request.url().newBuilder().addQueryParameter("code", sign).build();
    return url;
  }

  /**
   * Existing query params with the same name are kept alongside these; builder.addQueryParameter
   * adds a value and does not replace one.
   */
  private static Request applyParams(HashMap<String, String> params, Request request) {
    HttpUrl.Builder builder = request.url().newBuilder();
    for (String k : params.keySet()) {
      builder.addQueryParameter(k, params.get(k));
    }
    return request.newBuilder().url(builder.build()).build();
  }

  public static boolean isNetworkAvailable() {
    ConnectivityManager cm = (ConnectivityManager) ConfigProvider.getContext()
        .getSystemService(
            Context.CONNECTIVITY_SERVICE);
    // No active network gives false; otherwise the result is true while the network is connected
    // or connecting.
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

  @NonNull
  private static HashMap<String, String> buildCommonParams() {
    HashMap<String, String> params = new HashMap<>();
    params.put("appPkg", ConfigProvider.getContext().getPackageName());
    params.put("appVerName", ConfigProvider.getDataConfig().getVersion());
    return params;
  }
}
