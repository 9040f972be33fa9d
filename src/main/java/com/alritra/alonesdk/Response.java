/*
 * Uniform result envelope of code, message and data, built by static factories from raw data, a
 * network Result or a Throwable.
 */
package com.alritra.alonesdk;

import com.alritra.alonesdk.internal.data.network.RetrofitFactory;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.internal.exception.AloneRuntimeError;
import com.alritra.alonesdk.internal.exception.AloneSdkError;

public class Response<T> {

    public int code;

    public String msg;

    public T data;

    public static <T> Response<T> fromData(int code, T data) {
        // getMsgForCode always yields an empty string, so this overload leaves msg empty.
        return fromData(code, getMsgForCode(code), data);
    }

    public static <T> Response<T> fromData(int code, String msg, T data) {
        Response<T> response = new Response<>();
        response.data = data;
        response.code = code;
        response.msg = msg;
        return response;
    }

    public static <T> Response<T> fromResult(int code, Result<T> result) {
        Response<T> response = new Response<>();
        if (result == null) {
            throw new AloneRuntimeError("result == null");
        }

        response.data = result.getData();
        response.msg = result.getInfo();
        // On failure the server code is folded into the caller's code: code 5 with result code 42
        // gives 5042. On success the caller's code stands unchanged.
        response.code = result.isSuccess() ? code : code * 1000 + result.getCode();
        return response;
    }

    public static <T> Response<T> fromThrowable(int code, Throwable e) {
        Response<T> response = new Response<>();
        response.data = null;
        response.code = code;
        response.msg = getThrowableMessage(e);
        return response;
    }

    private static String getMsgForCode(int code) {
        return "";
    }

    /**
     * An AloneSdkError keeps its own message. A network error gets a check-your-settings text when
     * no network is available and a server-busy text otherwise. Anything else gets a generic
     * retry-later text.
     */
    private static String getThrowableMessage(Throwable e) {
        if (e instanceof AloneSdkError) {
            return e.getMessage();
        } else if (RetrofitFactory.isNetworkError(e)) {
            if (!RetrofitFactory.isNetworkAvailable()) {
                return "网络异常，请检查您的网络设置。";
            } else {
                return "服务器开小差了，请稍后再试。";
            }
        } else {
            return "网络异常，请稍后再试。";
        }
    }
}
