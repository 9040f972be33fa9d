/*
 * Stand-in for the Xiaomi store's install-referrer library (not served here), which the
 * AppsFlyer SDK links to: only the members AppsFlyer calls.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
