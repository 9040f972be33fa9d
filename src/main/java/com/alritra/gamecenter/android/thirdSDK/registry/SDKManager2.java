package com.alritra.gamecenter.android.thirdSDK.registry;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.alonesdk.internal.log2.BiLogReporter;
import com.alritra.alonesdk.internal.login.AccountLoginSdk;
import com.alritra.alonesdk.internal.sdkrouter.SdkRouter;
import com.alritra.gamecenter.android.third.WeChat;
import com.alritra.gamesdk.util.Logger;

import java.util.List;

/**
 * Holds the app's context, creates and registers the SDKs the app holds, hands the lifecycle on
 * to them and gives out the router that calls them.
 */
public class SDKManager2 {

    private static final SDKManager2 instance = new SDKManager2();

    private final SdkRouter bus = new SdkRouter();
    private Context context;
    private Application application;
    /**
     * Guards registration, so a second Application onCreate in the same process registers nothing
     * twice.
     */
    private boolean registered;

    private SDKManager2() {
    }

    public static SDKManager2 getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public SdkRouter getBus() {
        return bus;
    }

    /**
     * The names of the registered login types.
     */
    public List<String> getRegisteredSdkNames() {
        return LoginRegistry.getInstance().getNames();
    }

    public void attachBaseContext(Context base, Application application) {
        // Stored without a null check, and getContext returns this base context rather than the
        // application.
        this.context = base;
        this.application = application;
    }

    /**
     * Registers the SDKs and starts the router's lifecycle listeners and the BI log once per
     * process; a later application only replaces the context.
     */
    public synchronized void dispatchApplicationCreate(Application application) {
        // Replaced before the check, so even a repeated call keeps the newest application.
        this.application = application;
        if (registered) {
            return;
        }
        registered = true;
        BiLogReporter.getInstance().init();
        bus.registerLifecycleListeners();

        // One WeChat instance serves login, share, user info, both pay names and exit.
        WeChat weChat = new WeChat(application);
        LoginRegistry.getInstance().register("wechat", weChat);
        ShareRegistry.getInstance().register("wechat", weChat);
        UserInfoRegistry.getInstance().register("wechat", weChat);
        PayRegistry.getInstance().register("wxapp", weChat);
        PayRegistry.getInstance().register("wxh5", weChat);
        ExitRegistry.getInstance().register("wechat", weChat);

        AccountLoginSdk account = new AccountLoginSdk();
        // The same AccountLoginSdk answers every account type in both the login and the switch
        // registries.
        for (String type : AccountLoginSdk.TYPES) {
            LoginRegistry.getInstance().register(type, account);
            SwitchAccountRegistry.getInstance().register(type, account);
        }
        Logger.debug("registered sdks : " + getRegisteredSdkNames());
    }

    public void dispatchActivityCreate(Activity activity) {
        // Runs on every activity creation, not only the first one.
        WeChat.getInstance().init(activity);
    }

    public void dispatchConfigurationChanged(Configuration configuration) {
        Logger.debug("configuration changed : " + configuration);
    }

    public void clearApplication() {
        // Drops only the application reference; registrations and the registered flag stay as they
        // are.
        this.application = null;
    }
}
