package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.login.IdentityInfo;

import java.util.HashMap;

import rx.Observable;

/**
 * A login type: finds the user's identity, then exchanges it for the server's token.
 */
public interface SDKLogin {

    /**
     * This is the first step; the IdentityInfo it emits is what getToken later receives.
     */
    Observable<IdentityInfo> getIdentity(String sdkName, HashMap<String, String> params);

    Observable<Result<TokenInfo>> getToken(IdentityInfo identity, HashMap<String, String> params);
}
