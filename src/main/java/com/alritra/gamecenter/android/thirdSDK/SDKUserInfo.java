package com.alritra.gamecenter.android.thirdSDK;

import java.util.HashMap;

import rx.Observable;

/**
 * Reads the user's profile from a third-party account.
 */
public interface SDKUserInfo {

    /**
     * The profile arrives as a string-to-string map keyed by field name.
     */
    Observable<HashMap<String, String>> getUserInfo(String sdkName);
}
