/*
 * Static access points that return the ConfigManager singleton typed as each of its interfaces,
 * and read string resources through SDKManager2's context.
 */
package com.alritra.alonesdk.internal.config;

import android.content.Context;

import com.alritra.alonesdk.AloneConfig;
import com.alritra.gamecenter.android.thirdSDK.registry.SDKManager2;

public class ConfigProvider {
    public static AloneConfig getConfigs() {
        return ConfigManager.getInstance();
    }

    public static String getString(int resId) {
        // Every resource-backed config getter ends up here, so it needs SDKManager2 to hold a
        // context first.
        return getContext().getString(resId);
    }

    public static DeviceInfo getDataConfig() {
        return ConfigManager.getInstance();
    }

    public static ChannelConfig getChannelConfig(){
        return ConfigManager.getInstance();
    }

    public static Context getContext() {
        return SDKManager2.getInstance().getContext();
    }
}
