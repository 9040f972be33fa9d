/*
 * Listener that keeps the most recently loaded full-screen video ad in a public field. TTSDK
 * subclasses it and reads that field once the video is cached; here error and cache callbacks do
 * nothing.
 */
package org.cocos2dx.javascript.SDK;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class FullScreenVideoAdHolder implements TTAdNative.FullScreenVideoAdListener {
    public  TTFullScreenVideoAd fullScreenVideoAd;
    @Override
    public void onError(int code, String message) {  }


    @Override
    public void onFullScreenVideoCached() { }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) { fullScreenVideoAd = ad; }

}
