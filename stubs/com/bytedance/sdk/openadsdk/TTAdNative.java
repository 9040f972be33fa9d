// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): ad loading. Every load answers at once on
// the calling thread: a slot without a code id gets onError(ERROR_CODE_ID, ...); otherwise the ad is
// handed over (videos: ...AdLoad, then ...Cached, as the real SDK does once the video is stored).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdNative {

    /** Error code given for a slot without a code id. */
    public static final int ERROR_CODE_ID = 40006;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean invalid(AdSlot adSlot, ErrorListener listener) {
        if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
            listener.onError(ERROR_CODE_ID, "code id is empty");
            return true;
        }
        return false;
    }

    public void loadBannerAd(AdSlot adSlot, BannerAdListener listener) {
        if (invalid(adSlot, listener)) {
            return;
        }
        listener.onBannerAdLoad(new TTBannerAd(context));
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        if (invalid(adSlot, listener)) {
            return;
        }
        listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
        listener.onFullScreenVideoCached();
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (invalid(adSlot, listener)) {
            return;
        }
        listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
        listener.onRewardVideoCached();
    }

    public void loadInteractionAd(AdSlot adSlot, InteractionAdListener listener) {
        if (invalid(adSlot, listener)) {
            return;
        }
        listener.onInteractionAdLoad(new TTInteractionAd());
    }

    interface ErrorListener {
        void onError(int code, String message);
    }

    public interface BannerAdListener extends ErrorListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface InteractionAdListener extends ErrorListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }
}
