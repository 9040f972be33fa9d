/*
 * Static entry point that hands out the SDK's service objects: config, BI logger, push service,
 * API, and the app and activity lifecycle injectors, each taken from its implementation's
 * getInstance(). The log flag and app id helpers are shortcuts through getConfigs(), so they act
 * on the object that getConfigs() returns.
 */
package com.alritra.alonesdk;

import com.alritra.alonesdk.bilog.BiLogger;
import com.alritra.alonesdk.internal.AloneApiImpl;
import com.alritra.alonesdk.internal.event.lifecycle.ActivityHooks;
import com.alritra.alonesdk.internal.event.lifecycle.AppHooks;
import com.alritra.alonesdk.internal.log2.BiLogReporter;
import com.alritra.alonesdk.internal.config.ConfigManager;
import com.alritra.alonesdk.internal.notify.PushManager;
import com.alritra.alonesdk.util.AloneMarker;

/**
 * Description: This is class which our App layer outer call.
 * <p/>
 */
public class AloneSdk {

    public static AloneConfig getConfigs() {
        return ConfigManager.getInstance();
    }

    public static BiLogger getBiLogger() {
        return BiLogReporter.getInstance();
    }

    public static AloneMarker getPushService() {
        return PushManager.getInstance();
    }

    public static AloneApi getAloneApi() {
        return AloneApiImpl.getInstance();
    }

    public static boolean isLogEnable() {
        return getConfigs().isLogEnable();
    }

    public static void logEnable(boolean logEnable) {
        getConfigs().setLogEnable(logEnable);
    }

    public static void setAppId(String appId) {
        getConfigs().setAppId(appId);
    }

    /**
     * The lifecycle hooks are exposed only through the Injector.App and Injector.Act interfaces.
     */
    public static Injector.App getAppInjector() {
        return AppHooks.getInstance();
    }

    public static Injector.Act getActInjector() {
        return ActivityHooks.getInstance();
    }
}
