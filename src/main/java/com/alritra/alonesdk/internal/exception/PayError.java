/*
 * Checked payment error whose stored type text becomes the message with a "[PayError]:" prefix
 * when non-empty. Otherwise the default message is returned.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

public class PayError extends Exception implements AloneSdkError {

    private final String mType;

    public PayError(String type) {
        super();
        mType = type;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(mType)) {
            return "[PayError]:"+mType;
        }
        return super.getMessage();
    }

    public String getType() {
        return mType;
    }
}
