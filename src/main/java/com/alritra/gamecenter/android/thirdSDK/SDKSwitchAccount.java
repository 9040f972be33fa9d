package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.alonesdk.login.IdentityInfo;

import java.util.HashMap;

import rx.Observable;

/**
 * A login type that can switch to another of its accounts; it gets the token as an SDKLogin.
 */
public interface SDKSwitchAccount extends SDKLogin {

    /**
     * AccountLoginSdk answers this exactly as it answers getIdentity, with no separate switch
     * step.
     */
    Observable<IdentityInfo> switchAccount(String sdkName, HashMap<String, String> params);
}
