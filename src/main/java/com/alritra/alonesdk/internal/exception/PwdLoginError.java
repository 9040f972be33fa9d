/*
 * Checked error for a failed password login. It keeps the server result, the extra request fields,
 * the login type and the user name for handlers.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.network.Result;

import java.util.HashMap;

public class PwdLoginError extends Exception implements AloneSdkError {

    private final Result<TokenInfo> mResult;
    private final HashMap<String, String> mExtra;
    private final String mLoginType;
    private final String mUid;

    /**
     * The username argument is stored as the UID and is what getUid returns.
     */
    public PwdLoginError(Result<TokenInfo> result, HashMap<String, String> extra, String type, String username){
        mResult = result;
        mExtra = extra;
        mLoginType = type;
        mUid = username;
    }

    public HashMap<String, String> getExtra() {
        return mExtra;
    }

    public String getLoginType() {
        return mLoginType;
    }

    /**
     * Returns the result's info text. With no result it falls back to the default message, which
     * is null because the base constructor gets no message.
     */
    @Override
    public String getMessage() {
        if (mResult != null) {
            return mResult.getInfo();
        }
        return super.getMessage();
    }

    public Result<TokenInfo> getResult(){
        return mResult;
    }

    public String getUid() {
        return mUid;
    }
}
