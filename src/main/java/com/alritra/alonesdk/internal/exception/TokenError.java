/*
 * Runtime error tied to a token, keeping the login-info result and the token info so callers can
 * inspect both.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.network.Result;

public class TokenError extends RuntimeException implements AloneSdkError {

    private final Result<LoginInfo> mInfoResult;
    private final TokenInfo mTokenInfo;

    public TokenError(Result<LoginInfo> infoResult, TokenInfo tokenInfo) {
        mInfoResult = infoResult;
        mTokenInfo = tokenInfo;
    }

    public Result<LoginInfo> getInfoResult() {
        return mInfoResult;
    }

    @Override
    public String getMessage() {
        // No message goes to the superclass constructor, so without a result this returns null and
        // ExceptionLogger prints toString() instead.
        return mInfoResult != null ? mInfoResult.getInfo() : super.getMessage();
    }

    public TokenInfo getTokenInfo() {
        return mTokenInfo;
    }
}
