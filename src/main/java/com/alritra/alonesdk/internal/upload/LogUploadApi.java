package com.alritra.alonesdk.internal.upload;

import okhttp3.ab;
import okhttp3.z;

import retrofit2.b.o;
import retrofit2.b.x;

import rx.b_2;

public interface LogUploadApi {
    /**
     * The full upload URL is passed per call, so no base path is applied to it.
     */
    @o
    b_2<ab> uploadLog(@x String lurl, @retrofit2.b.a z body);
}
