package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.alritra.alonesdk.Host;
import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.javascript.SDK.AppsFlayerSDK;
import org.cocos2dx.javascript.SDK.TTSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        TTSDK.showRewardVideoAd();
        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer-data", 0);
        Host.idleUntil(() -> AppsFlayerSDK.Event_AD_RewardVideo_Close.equals(data.getString("prev_event_name", null)));
    }
}
