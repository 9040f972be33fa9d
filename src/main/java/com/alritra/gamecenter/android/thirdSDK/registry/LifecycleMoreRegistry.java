/*
 * One process-wide registry of SDKLifeMore listeners, created eagerly at class load and reached
 * through getInstance; SdkRegistry does the rest.
 */
package com.alritra.gamecenter.android.thirdSDK.registry;

import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;

/**
 * The registered SDKLifeMore implementations by name.
 */
public class LifecycleMoreRegistry extends SdkRegistry<SDKLifeMore> {

    private static final LifecycleMoreRegistry instance = new LifecycleMoreRegistry();

    public static LifecycleMoreRegistry getInstance() {
        return instance;
    }
}
