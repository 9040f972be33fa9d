/*
 * Turns one call on ApiService.Api into an RxJava Observable that subscribes on the IO scheduler,
 * delivers on the Android main thread, reads the response body as a String or JSONObject, drops
 * empty bodies and resubscribes on errors under a retry predicate. Instances come only from
 * Builder, whose build() pushes each setting through the setters, so the null-value cleanup in
 * setParams always runs. After building, call one of post(), get() or getJson(). The retry
 * predicate changes the url, backupUrls and retryCount fields in place, so one ApiRequest has one
 * retry budget shared by every Observable it returns.
 */
package com.alritra.alonesdk.internal.data.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alritra.gamesdk.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class ApiRequest {

  /**
   * Query map handed to the Api call; once setParams has run it holds no null values.
   */
  private HashMap<String, String> params = null;
  private String url = null;
  private List<String> backupUrls = null;//备份链接
  /**
   * Retries left after the backup urls run out; the predicate decrements it in place.
   */
  private int retryCount;
  private ApiService.Api api = null;

  /**
   * Private so that Builder.build() is the only way to get an instance.
   */
  private ApiRequest() {
  }

  /**
   * Used with Observable.retry, which resubscribes while this returns true. The attempt number and
   * the throwable are ignored, so every error type counts the same. Example with no backups and
   * retryCount 3: errors one to three return true (3→2→1→0), the fourth returns false, and that
   * error reaches the subscriber, which makes four attempts in all.
   */
  @NonNull
  private Func2<Integer, Throwable, Boolean> retryPolicy() {
    return new Func2<Integer, Throwable, Boolean>() {
      @Override
      public Boolean call(Integer attempt, Throwable throwable) {
        if (backupUrls != null && backupUrls.size() > 0) {//备份链接
          // Takes backups from the end of the list, so the last one listed is used first. The
          // removal changes the list given to setBackupUrls.
          url = backupUrls.remove(backupUrls.size() - 1);
          Logger.logWarn("retry backup urls:[" + url + "]");
          return true;
        }
        // Reached only when no backup url is left, so the counted retries begin after every backup
        // has been used.
        if (retryCount > 0) {
          retryCount--;
          return true;
        }
        return false;
      }
    };
  }

  /**
   * ResponseBody.string() reads the whole body into memory. The body is logged before it is
   * returned.
   */
  @NonNull
  private Func1<ResponseBody, String> stringResponseParser() {
    return new Func1<ResponseBody, String>() {
      @Override
      public String call(ResponseBody responseBody) {
        try {
          String body = responseBody.string();
          Logger.logTag("[RESPONSE]", body);
          return body;
        } catch (IOException e) {
          // Rethrown unchecked because Func1 cannot throw IOException; RxJava's map turns it into
          // onError, where the retry predicate sees it.
          throw new RuntimeException(e);
        }
      }
    };
  }

  /**
   * Like stringResponseParser, but it also parses the body, so malformed JSON fails here as well.
   */
  @NonNull
  private Func1<ResponseBody, JSONObject> jsonResponseParser() {
    return new Func1<ResponseBody, JSONObject>() {
      @Override
      public JSONObject call(ResponseBody responseBody) {
        try {
          String body = responseBody.string();
          Logger.logTag("[RESPONSE]", body);
          return new JSONObject(body);
        } catch (Exception e) {
          // Catches Exception so that a JSONException from a malformed body becomes onError, and
          // the retry predicate retries it like a network error.
          throw new RuntimeException(e);
        }
      }
    };
  }

  /**
   * A null or empty body is dropped without an error, so the subscriber gets onCompleted with no
   * value and no retry takes place.
   */
  @NonNull
  private Func1<String, Boolean> nonEmptyFilter() {
    return new Func1<String, Boolean>() {
      @Override
      public Boolean call(String body) {
        return !TextUtils.isEmpty(body);
      }
    };
  }

  @NonNull
  private Func1<JSONObject, Boolean> nonNullFilter() {
    return new Func1<JSONObject, Boolean>() {
      @Override
      public Boolean call(JSONObject body) {
        return body != null;
      }
    };
  }

  /**
   * A missing Api throws at once to the caller instead of arriving as onError.
   */
  public Observable<String> post() {
    if (api == null) {
      throw new NullPointerException("create GameUtilService failed");
    }
    // retry sits last, so every resubscription runs the whole chain again from the Api source.
    return api.post(url, params)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(stringResponseParser())
        .filter(nonEmptyFilter())
        .retry(retryPolicy());
  }

  public void setParams(HashMap<String, String> params) {
    if (params != null) {
      for (String key : params.keySet()) {
        if (params.get(key) == null) {
          params.put(key, "");
        }
      }
    }
    this.params = params;
  }

  /**
   * Keeps the caller's list itself, and retryPolicy removes entries from it.
   */
  public void setBackupUrls(List<String> backupUrls) {
    this.backupUrls = backupUrls;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setApi(ApiService.Api api) {
    this.api = api;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  /**
   * Same pipeline as post(), but sent as a GET.
   */
  public Observable<String> get() {
    if (api == null) {
      throw new NullPointerException("create GameUtilService failed");
    }
    return api.get(url, params)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(stringResponseParser())
        .filter(nonEmptyFilter())
        .retry(retryPolicy());
  }

  /**
   * Same as get(), but the body is parsed into a JSONObject before the filter.
   */
  public Observable<JSONObject> getJson() {
    if (api == null) {
      throw new NullPointerException("create GameUtilService failed");
    }
    return api.get(url, params)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(jsonResponseParser())
        .filter(nonNullFilter())
        .retry(retryPolicy());
  }

  /**
   * Collects the settings and copies them into a new ApiRequest through its setters in build().
   */
  public static final class Builder {

    private HashMap<String, String> params = null;
    private String url = null;
    private List<String> backupUrls = null;//备份链接
    private ApiService.Api api = null;
    /**
     * Three retries by default when setRetryCount is never called. ApiService always passes its
     * own value.
     */
    private int retryCount = 3;

    private Builder() {
    }

    public static Builder create() {
      return new Builder();
    }

    public Builder setParams(HashMap<String, String> params) {
      this.params = params;
      return this;
    }

    public Builder setUrl(String url) {
      this.url = url;
      return this;
    }

    public Builder setApi(ApiService.Api api) {
      this.api = api;
      return this;
    }

    public Builder setRetryCount(int retryCount) {
      this.retryCount = retryCount;
      return this;
    }

    /**
     * Each call makes a new ApiRequest, so requests built from one Builder do not share a retry
     * budget.
     */
    public ApiRequest build() {
      ApiRequest request = new ApiRequest();
      // Goes through setParams so that null map values are turned into "" before the request is
      // sent.
      request.setParams(params);
      request.setUrl(url);
      request.setBackupUrls(backupUrls);
      request.setRetryCount(retryCount);
      request.setApi(api);
      return request;
    }
  }
}
