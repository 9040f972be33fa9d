package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Java-to-script bridge: results go to the script's global BrigeJS object, as
 * BrigeJS.<method>(<result>); on the engine's GL thread.
 */
public class BrigeJS {

    /** Script method told how a full-screen video ended: 1 shown and closed, 0 none ready. */
    public static final String ShowFullScreenVideoMethod = "onShowFullScreenVideo";
    /** Script method told how a reward video ended: 1 shown and closed, 0 none ready or failed. */
    public static final String ShowRewardVideoMethod = "onShowRewardVideo";

    /**
     * Needs the game activity to exist, since script calls go through its GL thread.
     */
    public static void runJsCallBack(String method, int result) {
        // method is inserted verbatim, so it must name a method of BrigeJS. ("onShowRewardVideo",
        // 1) runs BrigeJS.onShowRewardVideo(1);.
        final String script = "BrigeJS." + method + "(" + result + ");";
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // This runs later on the GL thread, and the caller does not wait for it.
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
