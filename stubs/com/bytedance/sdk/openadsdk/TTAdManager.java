// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): the manager TTAdSdk.init returns.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    /** The context is the one placeholder views (the banner) are made with. */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
