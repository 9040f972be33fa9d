/*
 * Unchecked error for a failed guest login that keeps the server token result. Its message is the
 * result's info text, or the default message when no result is held.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.network.Result;

public class GuestLoginError extends RuntimeException implements AloneSdkError {

    private final Result<TokenInfo> mResult;

    public GuestLoginError(Result<TokenInfo> result) {
        mResult = result;
    }

    @Override
    public String getMessage() {
        if (mResult != null) {
            return mResult.getInfo();
        }
        return super.getMessage();
    }

    public Result<TokenInfo> getResult() {
        return mResult;
    }
}
