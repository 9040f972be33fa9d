/*
 * Unchecked error for a failed password reset that keeps the server result. Its message is the
 * result's info text or, when there is no result, the default message.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.info.ResetPwdInfo;
import com.alritra.alonesdk.internal.data.network.Result;

public class ResetPwdError extends RuntimeException implements AloneSdkError {

    private final Result<ResetPwdInfo> mResult;

    public ResetPwdError(Result<ResetPwdInfo> result) {
        mResult = result;
    }

    @Override
    public String getMessage() {
        if (mResult != null) {
            return mResult.getInfo();
        }
        return super.getMessage();
    }

    public Result<ResetPwdInfo> getResult() {
        return mResult;
    }
}
