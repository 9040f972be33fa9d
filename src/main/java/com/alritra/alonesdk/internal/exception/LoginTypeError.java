/*
 * Checked error for an unknown login type. Any non-null type, even an empty one, is placed inside
 * a fixed message that names it.
 */
package com.alritra.alonesdk.internal.exception;

public class LoginTypeError extends Exception implements AloneSdkError {

    private final String mType;

    public LoginTypeError(String type) {
        super();
        mType = type;
    }

    @Override
    public String getMessage() {
        if (mType != null) {
            return "登录方式[" + mType + "]不存在。";
        }
        return super.getMessage();
    }

    public String getType() {
        return mType;
    }
}
