/*
 * Turns activity lifecycle callbacks into EventBus events. A few hooks first drive SDKManager2,
 * the push service or local storage. Every hook then publishes the activity, intent or result
 * object under a fixed event name. Replay depends on who touches a name first. If a subscriber
 * arrives before any publish, EventBus has already made a PublishSubject, so the size-one
 * ReplaySubject passed here is ignored and later subscribers get nothing from the past.
 */
package com.alritra.alonesdk.internal.event.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alritra.alonesdk.Injector;
import com.alritra.alonesdk.internal.data.local.legacy.LegacyRealmManager;
import com.alritra.alonesdk.internal.event.EventBus;
import com.alritra.alonesdk.internal.notify.PushManager;
import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.registry.SDKManager2;
import com.alritra.gamesdk.util.Logger;

import rx.subjects.ReplaySubject;

public class ActivityHooks implements Injector.Act {

    private ActivityHooks() {
    }

    private static final class SingletonHolder {
        private static final ActivityHooks instance = new ActivityHooks();
    }

    public static ActivityHooks getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void onBackPressed(Activity activity) {
        // Each publish passes a ReplaySubject of the last event, so if it is the first use of the
        // name, later subscribers still get the latest one. Once a subject exists, the new one is
        // discarded.
        EventBus.getInstance().publish("ON_BACK_PRESSED", activity, ReplaySubject.createWithSize(1));
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Logger.debug("init ThirdSDKManager");
        // SDK dispatch and the push service start before publishing. Subscribers to ON_ACT_CREATE
        // therefore run after both are set up.
        SDKManager2.getInstance().dispatchActivityCreate(activity);
        Logger.debug("TYPushManager startPush");
        PushManager.getInstance().startPushService(activity);

        EventBus.getInstance().publish("ON_ACT_CREATE", activity, ReplaySubject.createWithSize(1));
    }

    @Override
    public void onDestroy(Activity activity) {
        // The local store is closed and the application is cleared before ON_ACT_DESTROY goes out.
        // Subscribers to that event run after this teardown.
        LegacyRealmManager.getInstance().close();
        SDKManager2.getInstance().clearApplication();
        EventBus.getInstance().publish("ON_ACT_DESTROY", activity, ReplaySubject.createWithSize(1));
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // The payload here is the Intent, not the activity. Subscribers to ON_NEW_INTENT must be
        // typed for Intent.
        EventBus.getInstance().publish("ON_NEW_INTENT", intent, ReplaySubject.createWithSize(1));
    }

    @Override
    public void onPause(Activity activity) {
        EventBus.getInstance().publish("ON_ACT_PAUSE", activity, ReplaySubject.createWithSize(1));
    }

    @Override
    public void onRestart(Activity activity) {
        EventBus.getInstance().publish("ON_ACT_RESTART", activity, ReplaySubject.createWithSize(1));
    }

    @Override
    public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // All four callback arguments go into one object, because onNext carries a single value.
        SDKLife.ActivityResult event = new SDKLife.ActivityResult(activity, requestCode, resultCode, data);
        EventBus.getInstance().publish("ON_ACT_RESULT", event, ReplaySubject.createWithSize(1));
    }

    @Override
    public void onResume(Activity activity) {
        EventBus.getInstance().publish("ON_ACT_RESUME", activity, ReplaySubject.createWithSize(1));
    }

    @Override
    public void onStart(Activity activity) {
        EventBus.getInstance().publish("ON_ACT_START", activity, ReplaySubject.createWithSize(1));
    }

    @Override
    public void onStop(Activity activity) {
        EventBus.getInstance().publish("ON_ACT_STOP", activity, ReplaySubject.createWithSize(1));
    }
}
