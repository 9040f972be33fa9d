/*
 * Every override calls the base class and then the SDK's activity injector, so the SDK sees an
 * activity that Cocos2dxActivity has already updated. onDestroy and onBackPressed are the two
 * exceptions: there the SDK is told first.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.alritra.alonesdk.AloneSdk;

import org.cocos2dx.javascript.SDK.TTSDK;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands every lifecycle call to the SDK and sets up the ads once created.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base class's onCreate has finished, so the SDK gets a fully created
        // activity.
        AloneSdk.getActInjector().onCreate(this, savedInstanceState);
        // Needs TTSDK.init, done by GameApplication; builds the banner and preloads the videos.
        TTSDK.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AloneSdk.getActInjector().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AloneSdk.getActInjector().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AloneSdk.getActInjector().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AloneSdk.getActInjector().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AloneSdk.getActInjector().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, while the base class has not yet torn the
        // activity down.
        AloneSdk.getActInjector().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AloneSdk.getActInjector().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK gets the result after the base class has seen it, under the injector's onResult
        // name.
        AloneSdk.getActInjector().onResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The SDK hears the press before the base class handles it.
        AloneSdk.getActInjector().onBackPressed(this);
        super.onBackPressed();
    }
}
