package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.alritra.alonesdk.Host;
import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.javascript.SDK.AppsFlayerSDK;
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
        // Shows that Host.start set AppsFlyer up from the game's config.
        assertEquals("alritra", AppsFlyerLib.getInstance().getOutOfStore(RuntimeEnvironment.getApplication()));
        // Debug logging puts each event AppsFlyer takes into the log that events() reads. Clearing
        // after it drops what was logged before the ad.
        AppsFlyerLib.getInstance().setDebugLog(true);
        ShadowLog.clear();
        TTSDK.showRewardVideoAd();
        // AppsFlyer takes one event for each tracked ad callback, by name: the video's play and its close
        Host.idleUntil(() -> events().size() >= 2);
        // Close comes first only because events() sorts by name, not because it was sent first.
        assertEquals(java.util.Arrays.asList(AppsFlayerSDK.Event_AD_RewardVideo_Close,
                AppsFlayerSDK.Event_AD_RewardVideo_Play), events());
    }

    /** The names of the events AppsFlyer took, in name order (it takes them on threads of its own). */
    private static java.util.List<String> events() {
        String taken = "******* sendTrackingWithEvent: ";
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith(taken))
                .map(log -> log.msg.substring(taken.length())).sorted().collect(java.util.stream.Collectors.toList());
    }
}
