// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): a loaded banner. Its view is a plain
// solid-colour placeholder View; the listener hears onAdShow when the view is on screen (attached to a
// window) and onAdClicked when it is clicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TTBannerAd {

    /** Interaction type reported with the callbacks: the ad's page opens in a browser. */
    public static final int INTERACTION_TYPE_BROWSER = 2;

    private final View bannerView;
    private AdInteractionListener listener;
    private int slideIntervalTime;

    TTBannerAd(Context context) {
        bannerView = new View(context);
        bannerView.setBackgroundColor(Color.DKGRAY);
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(v, INTERACTION_TYPE_BROWSER);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, INTERACTION_TYPE_BROWSER);
                }
            }
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    /** Rotation interval in ms; the stand-in has one creative, so nothing rotates. */
    public void setSlideIntervalTime(int intervalTime) {
        slideIntervalTime = intervalTime;
    }

    /** A listener set while the view is already on screen hears onAdShow at once. */
    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (listener != null && bannerView.isAttachedToWindow()) {
            listener.onAdShow(bannerView, INTERACTION_TYPE_BROWSER);
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
