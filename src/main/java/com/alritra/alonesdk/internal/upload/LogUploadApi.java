/*
 * Retrofit declaration that POSTs a log request body to a full URL given per call, emitting the
 * raw response body.
 */
package com.alritra.alonesdk.internal.upload;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface LogUploadApi {
    @POST
    Observable<ResponseBody> uploadLog(@Url String url, @retrofit2.http.Body RequestBody body);
}
