/*
 * Single shared SDKPay registry; SDKManager2 puts the same WeChat object in it under both "wxapp"
 * and "wxh5".
 */
package com.alritra.gamecenter.android.thirdSDK.registry;

import com.alritra.gamecenter.android.thirdSDK.SDKPay;

/**
 * The registered SDKPay implementations by name.
 */
public class PayRegistry extends SdkRegistry<SDKPay> {

    private static final PayRegistry instance = new PayRegistry();

    public static PayRegistry getInstance() {
        return instance;
    }
}
