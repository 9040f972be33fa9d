package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.alonesdk.AloneSdk;

import org.cocos2dx.javascript.SDK.AppsFlayerSDK;
import org.cocos2dx.javascript.SDK.TTSDK;

/**
 * The game's Application: hands its lifecycle to the SDK, then starts the ad SDK and tracking.
 */
public class GameApplication extends Application {

    /** This application; set at the start of onCreate, read by the tracker and Helper. */
    public static GameApplication Instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The SDK gets the base context here, before any onCreate work.
        AloneSdk.getAppInjector().attachBaseContext(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK and trackers start so anything they reach can read it. Until this
        // line it is null.
        Instance = this;
        AloneSdk.getAppInjector().onCreate(this);
        // The ad SDK is set up here so TTSDK.onCreate in the activity finds it ready.
        TTSDK.init(this);
        // Tracking starts after the ad SDK, and both start after the SDK's own onCreate.
        AppsFlayerSDK.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AloneSdk.getAppInjector().onConfigurationChanged(newConfig);
    }
}
