/*
 * Serves all three account login types with one object. getIdentity builds an IdentityInfo from
 * the type and params. getToken hands that identity to UserApi: mobile_sms asks for a token by sms
 * code, and every other type logs in by sns id. switchAccount only repeats getIdentity, so
 * switching is a fresh identity lookup.
 */
package com.alritra.alonesdk.internal.login;

import com.alritra.alonesdk.internal.config.ConfigProvider;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.gamecenter.android.thirdSDK.SDKSwitchAccount;

import java.util.HashMap;

import rx.Observable;

/**
 * The account system's own login types: a guest account of this device, a mobile number with a
 * password, a mobile number with an sms code. Their tokens come from the account server.
 */
public class AccountLoginSdk implements SDKSwitchAccount {

    /**
     * SDKManager2 registers this one object under each of these names, both as a login type and
     * for account switching.
     */
    public static final String[] TYPES = {"tyGuest", "mobile_pwd", "mobile_sms"};

    @Override
    public Observable<IdentityInfo> getIdentity(String sdkName, HashMap<String, String> params) {
        IdentityInfo identity = new IdentityInfo();
        identity.type = sdkName;
        identity.extras = params;
        if ("tyGuest".equals(sdkName)) {
            identity.name = "tyGuest";
            // A guest is identified by the device id of the data config, so it stays the same
            // across logins on that device.
            identity.identity = ConfigProvider.getDataConfig().getDeviceId();
        } else {
            identity.name = "mobile";
            // Null params, or params without a "mobile" key, give a null identity rather than an
            // exception.
            identity.identity = params == null ? null : params.get("mobile");
        }
        return Observable.just(identity);
    }

    @Override
    public Observable<Result<TokenInfo>> getToken(IdentityInfo identity, HashMap<String, String> params) {
        // Checks type, the registered name; name cannot tell the two mobile types apart, since
        // both set it to "mobile".
        if ("mobile_sms".equals(identity.type)) {
            return UserApi.getInstance().getTokenBySmsCode(identity);
        }
        return UserApi.getInstance().loginBySnsId(identity, params);
    }

    @Override
    public Observable<IdentityInfo> switchAccount(String sdkName, HashMap<String, String> params) {
        return getIdentity(sdkName, params);
    }
}
