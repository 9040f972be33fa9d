/*
 * Shared login-type registry. Its names are the list SDKManager2.getRegisteredSdkNames returns, in
 * the order they were registered.
 */
package com.alritra.gamecenter.android.thirdSDK.registry;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;

/**
 * The registered SDKLogin implementations by name.
 */
public class LoginRegistry extends SdkRegistry<SDKLogin> {

    private static final LoginRegistry instance = new LoginRegistry();

    public static LoginRegistry getInstance() {
        return instance;
    }
}
