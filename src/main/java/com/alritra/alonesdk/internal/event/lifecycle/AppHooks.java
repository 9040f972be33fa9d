/*
 * Turns application callbacks into setup steps and EventBus events. Each hook prepares SDK parts,
 * then publishes under a fixed name with an unbounded ReplaySubject. When that subject is the one
 * kept, a late subscriber receives every past event of that name, not just the last.
 */
package com.alritra.alonesdk.internal.event.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.Injector;
import com.alritra.alonesdk.internal.config.ConfigManager;
import com.alritra.alonesdk.internal.data.local.legacy.LegacyRealmManager;
import com.alritra.alonesdk.internal.event.EventBus;
import com.alritra.alonesdk.internal.exception.CrashHandler;
import com.alritra.gamecenter.android.thirdSDK.registry.SDKManager2;
import com.alritra.gamesdk.util.Logger;

import rx.subjects.ReplaySubject;

public class AppHooks implements Injector.App {

    private AppHooks() {
    }

    private static final class SingletonHolder {
        private static final AppHooks instance = new AppHooks();
    }

    public static AppHooks getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void attachBaseContext(Context base, Application application) {
        Logger.debug("init CrashHandler");
        // Registered before SDKManager2 setup, so it is in place for the rest of startup.
        CrashHandler.getInstance().register();
        Logger.debug("ThirdSDKManager attachBaseContext");
        SDKManager2.getInstance().attachBaseContext(base, application);
        EventBus.getInstance().publish("ON_ATTACH_BASE_CONTEXT", base, ReplaySubject.create());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        SDKManager2.getInstance().dispatchConfigurationChanged(configuration);
        EventBus.getInstance().publish("ON_APP_CONFIGURATION_CHANGED", configuration, ReplaySubject.create());
    }

    @Override
    public void onCreate(Application application) {
        Logger.debug("init Configuration");
        // Device info is read first, before local storage and SDK dispatch. ConfigManager's device
        // getters therefore hold values by the time ON_APP_CREATE subscribers run.
        ConfigManager.getInstance().collectDeviceInfo(application);//采集设备信息

        Logger.debug("init DataManager");
        LegacyRealmManager.getInstance().init(application);
        Logger.debug("init ThirdSDKManager");
        SDKManager2.getInstance().dispatchApplicationCreate(application);
        EventBus.getInstance().publish("ON_APP_CREATE", application, ReplaySubject.create());
        // If clientId or server were never set, these calls fall back to string resources, which
        // go through ConfigProvider and SDKManager2's context.
        Logger.debug("clientId==============>" + AloneSdk.getConfigs().getClientId());
        Logger.debug("server==============>" + AloneSdk.getConfigs().getServer());
    }


}
