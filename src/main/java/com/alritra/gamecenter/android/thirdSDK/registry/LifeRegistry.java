/*
 * Single shared registry of SDKLife listeners, created at class load and reached through
 * getInstance, with SdkRegistry's behavior.
 */
package com.alritra.gamecenter.android.thirdSDK.registry;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;

/**
 * The registered SDKLife implementations by name.
 */
public class LifeRegistry extends SdkRegistry<SDKLife> {

    private static final LifeRegistry instance = new LifeRegistry();

    public static LifeRegistry getInstance() {
        return instance;
    }
}
