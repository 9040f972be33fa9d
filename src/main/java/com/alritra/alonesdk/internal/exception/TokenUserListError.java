/*
 * Runtime error tied to a token during a user-list request, keeping the user-list result and the
 * token info.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.internal.data.network.Result;

public class TokenUserListError extends RuntimeException implements AloneSdkError {

    private final Result<UserListInfo> mInfoResult;
    private final TokenInfo mTokenInfo;

    public TokenUserListError(Result<UserListInfo> infoResult, TokenInfo tokenInfo) {
        mInfoResult = infoResult;
        mTokenInfo = tokenInfo;
    }

    public Result<UserListInfo> getInfoResult() {
        return mInfoResult;
    }

    @Override
    public String getMessage() {
        // Without a result this returns null, since the constructor passes no message, and
        // ExceptionLogger then logs toString().
        return mInfoResult != null ? mInfoResult.getInfo() : super.getMessage();
    }

    public TokenInfo getTokenInfo() {
        return mTokenInfo;
    }
}
