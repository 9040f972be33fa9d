/*
 * Groups hooks for the Android Application and the game's Activity. Most methods mirror an Android
 * callback of the same or a close name, taking that callback's arguments plus the object that
 * received them; App.onConfigurationChanged gets only the new configuration.
 */
package com.alritra.alonesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Lifecycle hooks the host application and its activity forward their calls into.
 */
public interface Injector {

    /**
     * Calls from the host Application: the base context together with its application, creation,
     * and configuration changes.
     */
    interface App {

        void attachBaseContext(Context base, Application application);

        void onCreate(Application application);

        void onConfigurationChanged(Configuration configuration);
    }

    /**
     * Calls from the game's Activity, each given the activity that received them.
     */
    interface Act {

        void onCreate(Activity activity, Bundle savedInstanceState);

        void onStart(Activity activity);

        void onRestart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);

        void onNewIntent(Activity activity, Intent intent);

        /**
         * The values of Activity.onActivityResult, with the activity that received them.
         */
        void onResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onBackPressed(Activity activity);
    }
}
