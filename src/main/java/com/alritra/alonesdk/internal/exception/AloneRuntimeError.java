/*
 * Unchecked version of the illegal-argument error. getMessage returns the stored message and falls
 * back to the base message only when it is null or empty.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

public class AloneRuntimeError extends RuntimeException implements AloneSdkError {

    private final String mMsg;

    public AloneRuntimeError(String mMsg) {
        this.mMsg = mMsg;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(mMsg)) {
            return mMsg;
        }
        return super.getMessage();
    }
}
