/*
 * One process-wide SDKUserInfo registry, made at class load; SDKManager2 registers the WeChat
 * object in it under "wechat".
 */
package com.alritra.gamecenter.android.thirdSDK.registry;

import com.alritra.gamecenter.android.thirdSDK.SDKUserInfo;

/**
 * The registered SDKUserInfo implementations by name.
 */
public class UserInfoRegistry extends SdkRegistry<SDKUserInfo> {

    private static final UserInfoRegistry instance = new UserInfoRegistry();

    public static UserInfoRegistry getInstance() {
        return instance;
    }
}
