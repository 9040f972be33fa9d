/*
 * Checked login error whose message gets a "[LoginError]:" prefix when it is non-empty. The two
 * public constants are ready-made messages for failure and cancellation.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

public class LoginError extends Exception implements AloneSdkError {

    public static final String LOGING_FAILED = "登录失败";
    public static final String LOGING_CANCEL = "登录取消";

    private final String mMsg;

    public LoginError(String msg) {
        mMsg = msg;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(mMsg)) {
            return "[LoginError]:"+mMsg;
        }
        return super.getMessage();
    }
}
