/*
 * Runtime error for a failed login-info sync, carrying the network result and the token info used.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.network.Result;

public class SyncLoginInfoError extends RuntimeException implements AloneSdkError {

    private final Result<LoginInfo> mResult;
    private final TokenInfo mTokenInfo;

    public SyncLoginInfoError(Result<LoginInfo> result, TokenInfo tokenInfo) {
        super("sync login info failed");
        mResult = result;
        mTokenInfo = tokenInfo;
    }

    @Override
    public String getMessage() {
        // Prefers the result's info text; only when the result is null does the constructor text
        // sync login info failed come back.
        if (mResult != null) {
            return mResult.getInfo();
        } else {
            return super.getMessage();
        }
    }

    public Result<LoginInfo> getResult() {
        return mResult;
    }

    public TokenInfo getTokenInfo() {
        return mTokenInfo;
    }
}
