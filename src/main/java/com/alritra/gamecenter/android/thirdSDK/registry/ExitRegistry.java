/*
 * Single shared SDKExit registry; SDKManager2 puts the WeChat object in it under "wechat" when the
 * application is created.
 */
package com.alritra.gamecenter.android.thirdSDK.registry;

import com.alritra.gamecenter.android.thirdSDK.SDKExit;

/**
 * The registered SDKExit implementations by name.
 */
public class ExitRegistry extends SdkRegistry<SDKExit> {

    private static final ExitRegistry instance = new ExitRegistry();

    public static ExitRegistry getInstance() {
        return instance;
    }
}
