/*
 * Unchecked error for a failed token request, built either from a server result or from an
 * underlying exception. getMessage prefers the result's info text.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.login.IdentityInfo;

public class GetTokenError extends RuntimeException implements AloneSdkError {

    private final Result<TokenInfo> mTokenInfo;
    private final IdentityInfo mIdentityInfo;

    public GetTokenError(Result<TokenInfo> info, IdentityInfo identityInfo) {
        super(info != null ? info.getInfo() : "");
        mTokenInfo = info;
        mIdentityInfo = identityInfo;
    }

    /**
     * Wrapping a cause leaves the result null, so getMessage returns the prefixed text built here.
     * For example, a cause message of "timeout" gives "Get token failed : timeout".
     */
    public GetTokenError(IdentityInfo identityInfo, Throwable e) {
        super("Get token failed : " + e.getMessage(), e);
        mIdentityInfo = identityInfo;
        mTokenInfo = null;
    }

    public IdentityInfo getIdentityInfo() {
        return mIdentityInfo;
    }

    @Override
    public String getMessage() {
        if (mTokenInfo != null) {
            return mTokenInfo.getInfo();
        }
        return super.getMessage();
    }

    public Result<TokenInfo> getTokenInfo() {
        return mTokenInfo;
    }
}
