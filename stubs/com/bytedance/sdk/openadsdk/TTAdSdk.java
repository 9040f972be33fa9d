// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, Pangle/TTAdSdk): a plain ad service with only
// the members the game calls. Loads answer at once through the listeners on the calling thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager sAdManager;

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        sAdManager = new TTAdManager();
        return sAdManager;
    }

    /** Null until init has run. */
    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
