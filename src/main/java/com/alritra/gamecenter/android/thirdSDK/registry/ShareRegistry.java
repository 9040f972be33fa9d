/*
 * One process-wide SDKShare registry; SDKManager2 puts the WeChat object in it under "wechat" when
 * the application is created.
 */
package com.alritra.gamecenter.android.thirdSDK.registry;

import com.alritra.gamecenter.android.thirdSDK.SDKShare;

/**
 * The registered SDKShare implementations by name.
 */
public class ShareRegistry extends SdkRegistry<SDKShare> {

    private static final ShareRegistry instance = new ShareRegistry();

    public static ShareRegistry getInstance() {
        return instance;
    }
}
