// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): a loaded interstitial. Showing it plays the
// callbacks of an interstitial seen and dismissed, on the calling thread: onAdShow, onAdDismiss.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTInteractionAd {

    private AdInteractionListener listener;

    TTInteractionAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInteractionAd(Activity activity) {
        if (listener == null) {
            return;
        }
        listener.onAdShow();
        listener.onAdDismiss();
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }
}
