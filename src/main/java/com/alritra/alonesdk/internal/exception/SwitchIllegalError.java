/*
 * Runtime error for a failed account switch, carrying the requested uid and its stored login data.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

import com.alritra.alonesdk.internal.data.local.AloneLoginDataWrapper;

public class SwitchIllegalError extends RuntimeException implements AloneSdkError {

    private final String mUid;
    private final AloneLoginDataWrapper mWrapper;

    public SwitchIllegalError(String uid, AloneLoginDataWrapper wrapper) {
        mUid = uid;
        mWrapper = wrapper;
    }

    @Override
    public String getMessage() {
        String message;
        // A uid with login data gives the fixed text that the target is neither another account
        // bound to the current phone number nor a guest; a uid without data gives the
        // user-does-not-exist text; an empty uid falls back to the superclass message, which is
        // null because the constructor passes none.
        if (!TextUtils.isEmpty(mUid)
                && mWrapper != null) {
            message = "用户切换失败，不是当前手机号下绑定的其他帐号，也不是游客。";
        } else if (!TextUtils.isEmpty(mUid)
                && mWrapper == null) {
            message = "用户id:[" + mUid + "]不存在。";
        } else {
            message = super.getMessage();
        }
        return message;
    }

    public String getUid() {
        return mUid;
    }

    public AloneLoginDataWrapper getUserInfo() {
        return mWrapper;
    }
}
