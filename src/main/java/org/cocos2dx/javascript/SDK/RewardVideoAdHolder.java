/*
 * Listener that keeps the most recently loaded reward video ad in a public field. TTSDK subclasses
 * it and publishes that field when the video is cached; error and cache callbacks are empty here.
 */
package org.cocos2dx.javascript.SDK;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

class RewardVideoAdHolder implements TTAdNative.RewardVideoAdListener {
    public TTRewardVideoAd rewardVideoAd;
    @Override
    public void onError(int code, String message) {
    }
    @Override
    public void onRewardVideoCached() {

    }
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        this.rewardVideoAd = ad;
    }
}
