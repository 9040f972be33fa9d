/*
 * Unchecked error for an action attempted without logging in. The action name is kept for handlers
 * and, when non-empty, is put in front of a fixed message.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

public class NeedLoginError extends RuntimeException implements AloneSdkError {

    private final String mAction;

    public NeedLoginError(String action) {
        mAction = action;
    }

    public String getAction(){
        return mAction;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(mAction)){
            return mAction + "需要登录后进行";
        }
        return super.getMessage();
    }
}
