package com.alritra.gamecenter.android.thirdSDK;

import android.content.Intent;

/**
 * Told of the activity's start, stop, restart and new intents.
 */
public interface SDKLifeMore {

    /**
     * Unlike the SDKLife calls, these get no Activity argument.
     */
    void onStart();

    void onStop();

    void onRestart();

    void onNewIntent(Intent intent);
}
