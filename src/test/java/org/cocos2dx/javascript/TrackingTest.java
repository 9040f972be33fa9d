package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.alritra.alonesdk.Host;
import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.javascript.SDK.TTSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Install tracking. A sandbox of its own: AppsFlyer keeps the first application it is started with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.tracking")
public class TrackingTest {

    @Test
    public void trackingStartsWithTheGameConfigAndHearsTheAds() throws Exception {
        Host.start();
        assertEquals("alritra", AppsFlyerLib.getInstance().getOutOfStore(RuntimeEnvironment.getApplication()));
        AppsFlyerLib.getInstance().setDebugLog(true);
        ShadowLog.clear();
        TTSDK.showRewardVideoAd();
        // AppsFlyer takes one event for each tracked ad callback: the video's play and its close
        Host.idleUntil(() -> events() >= 2);
        assertEquals(2, events());
    }

    private static long events() {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("sendWithEvent")).count();
    }
}
