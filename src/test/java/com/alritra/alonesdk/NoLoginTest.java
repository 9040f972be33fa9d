package com.alritra.alonesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.login.IdentityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs that need a logged-in user, before any login. A sandbox of its own, so no other test's
 * login is held by the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alritra.nologin")
public class NoLoginTest {

    @Test
    public void jobsOfTheUserRefuseBeforeALogin() throws Exception {
        Host.start();
        // Both refusals come from the SDK itself: 18 for bind, then 16 for switch.
        Host.Answer<LoginInfo> bind = Host.await(c -> AloneSdk.getAloneApi().bindSns("1", new IdentityInfo(), c));
        assertEquals(18, bind.code());
        assertTrue(bind.response.msg.contains("绑定帐号"));
        assertEquals(16, Host.<LoginInfo>await(c -> AloneSdk.getAloneApi().switchAccount("1", c)).code());
        // No request reached the server, so both jobs refused before any network call.
        assertEquals(0, Host.server.requests().size());
    }
}
