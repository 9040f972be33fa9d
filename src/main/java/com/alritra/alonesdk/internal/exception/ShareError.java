/*
 * Checked share error whose message is the stored type text itself when non-empty, otherwise the
 * default message.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

public class ShareError extends Exception implements AloneSdkError {

    private final String mType;

    public ShareError(String type) {
        super();

        mType = type;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(mType)) {
            return mType;
        }
        return super.getMessage();
    }

    public String getType() {
        return mType;
    }
}
