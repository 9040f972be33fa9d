/*
 * Shared switching registry; SDKManager2 fills it with the AccountLoginSdk object under each of
 * its three TYPES, as it does the login registry.
 */
package com.alritra.gamecenter.android.thirdSDK.registry;

import com.alritra.gamecenter.android.thirdSDK.SDKSwitchAccount;

/**
 * The registered SDKSwitchAccount implementations by name.
 */
public class SwitchAccountRegistry extends SdkRegistry<SDKSwitchAccount> {

    private static final SwitchAccountRegistry instance = new SwitchAccountRegistry();

    public static SwitchAccountRegistry getInstance() {
        return instance;
    }
}
