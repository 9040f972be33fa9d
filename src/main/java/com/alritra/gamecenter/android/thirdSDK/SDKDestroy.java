package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

/**
 * Told when the game's activity is destroyed.
 */
public interface SDKDestroy {

    /**
     * Receives the activity being destroyed, which must not be shown or used after this call.
     */
    void onActivityDestroy(Activity activity);
}
