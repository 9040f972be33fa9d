/*
 * Checked error for an unknown pay type. A non-empty type is shown inside brackets in a fixed
 * message; otherwise the default message is returned.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

public class PayTypeError extends Exception implements AloneSdkError {

    private final String mType;

    public PayTypeError(String type) {
        super();
        mType = type;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(mType)) {
            return "支付方式不存在[" + mType + "]";
        }
        return super.getMessage();
    }

    public String getType() {
        return mType;
    }
}
