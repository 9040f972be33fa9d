/*
 * Checked error for invalid arguments or state. Its getMessage returns the message given by the
 * caller, unless that message is null or empty.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

public class AloneIllegalError extends Exception implements AloneSdkError {

    private final String mMsg;

    public AloneIllegalError(String msg) {
        super();

        mMsg = msg;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(mMsg)) {
            return mMsg;
        }
        return super.getMessage();
    }
}
