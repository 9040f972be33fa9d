package org.cocos2dx.javascript;

import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.Host;
import com.alritra.alonesdk.internal.data.info.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the app in Robolectric against the server stand-in, then the auto
 * login as the game's script calls it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        System.out.println("server stand-in at " + Host.server.url());
        // Host.await is handed the login that takes a callback and gives back its answer, which is
        // read field by field below.
        Host.Answer<LoginInfo> login = Host.await(callback -> AloneSdk.getAloneApi().login(callback));
        // userId prints as null when the answer carries no data, instead of throwing.
        System.out.println("login: status=" + login.status + " code=" + login.code() + " msg=" + login.response.msg
                + " userId=" + (login.data() == null ? null : login.data().userId));
    }
}
