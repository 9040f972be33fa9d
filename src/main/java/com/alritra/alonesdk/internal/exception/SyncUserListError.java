/*
 * Runtime error for a failed user-list sync, carrying the user-list result and the token info
 * used.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.internal.data.network.Result;

public class SyncUserListError extends RuntimeException implements AloneSdkError {

    private final Result<UserListInfo> mResult;
    private final TokenInfo mTokenInfo;

    public SyncUserListError(Result<UserListInfo> result, TokenInfo tokenInfo) {
        super("sync login info failed");
        mResult = result;
        mTokenInfo = tokenInfo;
    }

    @Override
    public String getMessage() {
        // Returns the result's info text, or, when the result is null, the constructor text, which
        // reads sync login info failed here too.
        if (mResult != null) {
            return mResult.getInfo();
        } else {
            return super.getMessage();
        }
    }

    public Result<UserListInfo> getResult() {
        return mResult;
    }

    public TokenInfo getTokenInfo() {
        return mTokenInfo;
    }
}
