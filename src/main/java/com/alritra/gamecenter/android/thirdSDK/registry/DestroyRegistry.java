/*
 * One process-wide SDKDestroy registry, created at class load and shared through getInstance; it
 * adds nothing to SdkRegistry.
 */
package com.alritra.gamecenter.android.thirdSDK.registry;

import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;

/**
 * The registered SDKDestroy implementations by name.
 */
public class DestroyRegistry extends SdkRegistry<SDKDestroy> {

    private static final DestroyRegistry instance = new DestroyRegistry();

    public static DestroyRegistry getInstance() {
        return instance;
    }
}
