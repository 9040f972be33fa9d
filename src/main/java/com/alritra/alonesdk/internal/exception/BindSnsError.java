/*
 * Unchecked error raised when binding an identity to a user fails. It keeps the user ID, the
 * identity and the server result for handlers.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.login.IdentityInfo;

public class BindSnsError extends RuntimeException implements AloneSdkError {

    private final Result<Void> mResult;
    private final IdentityInfo mIdentityInfo;
    private final String mUid;

    public BindSnsError(String uid, IdentityInfo info, Result<Void> result) {
        // With a null result the base message is an empty string, and getMessage falls back to it.
        super(result != null ? result.getInfo() : "");
        mUid = uid;
        mIdentityInfo = info;
        mResult = result;
    }

    public IdentityInfo getIdentityInfo() {
        return mIdentityInfo;
    }

    @Override
    public String getMessage() {
        if (mResult != null) {
            return mResult.getInfo();
        }
        return super.getMessage();
    }

    public Result<Void> getResult() {
        return mResult;
    }

    public String getUid() {
        return mUid;
    }
}
