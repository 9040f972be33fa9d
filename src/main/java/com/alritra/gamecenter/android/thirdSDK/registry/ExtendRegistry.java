/*
 * One process-wide SDKExtend registry, created at class load and handed out by getInstance; all
 * behavior comes from SdkRegistry.
 */
package com.alritra.gamecenter.android.thirdSDK.registry;

import com.alritra.gamecenter.android.thirdSDK.SDKExtend;

/**
 * The registered SDKExtend implementations by name.
 */
public class ExtendRegistry extends SdkRegistry<SDKExtend> {

    private static final ExtendRegistry instance = new ExtendRegistry();

    public static ExtendRegistry getInstance() {
        return instance;
    }
}
