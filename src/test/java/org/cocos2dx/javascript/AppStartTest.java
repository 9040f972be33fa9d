/*
 * Checks that the manifest's application class is GameApplication, and that once AppActivity is
 * created the SDK lists exactly these four login types in this order.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alritra.alonesdk.AloneSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndRegistersTheLoginTypes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        Robolectric.buildActivity(AppActivity.class).setup();

        assertEquals(Arrays.asList("wechat", "tyGuest", "mobile_pwd", "mobile_sms"),
                AloneSdk.getAloneApi().getRegistLoginTypes());
    }
}
