/*
 * Checked error for an unknown share type. A non-empty type is shown in brackets within a fixed
 * message; otherwise the default message is returned.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

public class ShareTypeError extends Exception implements AloneSdkError {

    private final String mType;

    public ShareTypeError(String type) {
        super();
        mType = type;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(mType)) {
            return "没有这种分享方式[" + mType + "]";
        }
        return super.getMessage();
    }

    public String getType() {
        return mType;
    }
}
