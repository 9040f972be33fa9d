/*
 * Drives AloneApi's account calls end to end against the test server that Host starts. Each test
 * passes a callback to the API through Host.await and checks the answer's code, status and data.
 * It also reads the sms codes the server issued and counts the requests the server received. The
 * helpers chain these calls into flows: a guest login, and a mobile registration that requests an
 * sms code, turns it into an identity and then registers with it.
 */
package com.alritra.alonesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.login.SmsCodeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The account jobs of AloneApi, as the game calls them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One API instance from the SDK, shared by every test method of this class.
     */
    private final AloneApi api = AloneSdk.getAloneApi();
    /**
     * A counter that stays static across tests, so each call to newMobile adds at least one more
     * to the number it builds.
     */
    private static int mobiles = 0;

    @Before
    public void startApp() throws Exception {
        // Runs before each test, so every test talks to a freshly started Host.
        Host.start();
    }

    private static String newMobile() {
        // For example, with mobiles at 2 and nanoTime % 5000 at 42, the value becomes 3 + 42 = 45,
        // and %04d pads it to "13900000045".
        return String.format("1390000%04d", ++mobiles + (int) (System.nanoTime() % 5000));
    }

    private LoginInfo guestLogin() {
        // A plain login with no stored credentials is expected to answer code 0 with the user's
        // data.
        Host.Answer<LoginInfo> login = Host.await(c -> api.login(c));
        assertEquals(0, login.code());
        return login.data();
    }

    /** Registers a new mobile account with an sms code and logs it in. */
    private LoginInfo register(String mobile) {
        // Sending the register sms answers code 9. The code the server issued is then read back by
        // the sms type's ordinal.
        assertEquals(9, Host.<Void>await(c -> api.getSmsCode(mobile, SmsCodeType.REGISTER, c)).code());
        String code = Host.server.smsCode(mobile, SmsCodeType.REGISTER.ordinal());
        Host.Answer<IdentityInfo> identity = Host.await(c -> api.getMobileSmsIdentity(mobile, code, true, c));
        // The identity built from the mobile number and the sms code answers code 3, and
        // registering with it answers code 7.
        assertEquals(3, identity.code());
        Host.Answer<LoginInfo> registered = Host.await(c -> api.registByMobile(identity.data(), c));
        assertEquals(7, registered.code());
        assertEquals(mobile, registered.data().mobile);
        return registered.data();
    }

    @Test
    public void autoLoginIsAGuestFirstThenTheStoredToken() {
        LoginInfo first = guestLogin();
        assertNotNull(first.userId);
        // The number of guest-login requests is noted after the first login, so the second login
        // can be checked against it.
        int guestLogins = Host.count("open/v5/user/loginBySnsId");

        LoginInfo second = guestLogin();
        assertEquals(first.userId, second.userId);
        // No new loginBySnsId request is made, so the second login is served from what the first
        // one stored.
        assertEquals(guestLogins, Host.count("open/v5/user/loginBySnsId"));
    }

    @Test
    public void loginByTokenAnswersTheTokensUserAndRefusesAnUnknownOne() {
        LoginInfo user = guestLogin();
        // The TokenInfo is built from the user's token, the login type "tyGuest" and true.
        Host.Answer<LoginInfo> byToken = Host.await(c -> api.loginByToken(new TokenInfo(user.token, "tyGuest", true), c));
        assertEquals(0, byToken.code());
        assertEquals(user.userId, byToken.data().userId);

        Host.Answer<LoginInfo> refused = Host.await(c -> api.loginByToken(new TokenInfo("nope", "tyGuest", true), c));
        // An unknown token fails on both counts, status 1 and code 1.
        assertEquals(1, refused.status);
        assertEquals(1, refused.code());
    }

    @Test
    public void registerResetPasswordThenLogInWithThePassword() {
        String mobile = newMobile();
        LoginInfo registered = register(mobile);

        assertEquals(9, Host.<Void>await(c -> api.getSmsCode(mobile, SmsCodeType.RESET_PASSWORD, c)).code());
        String code = Host.server.smsCode(mobile, SmsCodeType.RESET_PASSWORD.ordinal());
        Host.Answer<LoginInfo> reset = Host.await(c -> api.resetPassword(mobile, "secret1", code, c));
        // Resetting the password with the reset sms code answers code 19. The new password then
        // logs in the same user.
        assertEquals(19, reset.code());

        Host.Answer<IdentityInfo> identity = Host.await(c -> api.getMobilePwdIdentity(mobile, "secret1", true, c));
        assertEquals(3, identity.code());
        Host.Answer<LoginInfo> login = Host.await(c -> api.loginByIdentity(identity.data(), c));
        assertEquals(0, login.code());
        assertEquals(registered.userId, login.data().userId);

        Host.Answer<IdentityInfo> wrong = Host.await(c -> api.getMobilePwdIdentity(mobile, "wrong", true, c));
        // An identity built with a wrong password is refused when logging in, with code 1.
        Host.Answer<LoginInfo> refused = Host.await(c -> api.loginByIdentity(wrong.data(), c));
        assertEquals(1, refused.code());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        String mobile = newMobile();
        assertEquals(9, Host.<Void>await(c -> api.getSmsCode(mobile, SmsCodeType.REGISTER, c)).code());
        String code = Host.server.smsCode(mobile, SmsCodeType.REGISTER.ordinal());
        // Picks whichever of "000000" and "000001" differs from the code actually issued, so the
        // code sent is surely wrong.
        String wrong = code.equals("000000") ? "000001" : "000000";
        Host.Answer<IdentityInfo> identity = Host.await(c -> api.getMobileSmsIdentity(mobile, wrong, true, c));
        Host.Answer<LoginInfo> registered = Host.await(c -> api.registByMobile(identity.data(), c));
        assertEquals(1, registered.status);
        // A registration with a wrongly coded identity fails with status 1 and code 8.
        assertEquals(8, registered.code());
    }

    @Test
    public void getIdentityOfAGuestLogsInByIdentity() {
        // A guest identity can be had with no options at all. Its type is "tyGuest", and it logs
        // in with code 0.
        Host.Answer<IdentityInfo> identity = Host.await(c -> api.getIdentity("tyGuest", new HashMap<>(), c));
        assertEquals(3, identity.code());
        assertEquals("tyGuest", identity.data().type);
        Host.Answer<LoginInfo> login = Host.await(c -> api.loginByIdentity(identity.data(), c));
        assertEquals(0, login.code());

        Host.Answer<IdentityInfo> unknown = Host.await(c -> api.getIdentity("nosuch", new HashMap<>(), c));
        // An unknown login type answers code 4.
        assertEquals(4, unknown.code());
    }

    @Test
    public void checkIdentityAndBindAMobileToTheGuest() {
        LoginInfo guest = guestLogin();
        String mobile = newMobile();
        IdentityInfo identity = new IdentityInfo();
        identity.name = "mobile";
        identity.identity = mobile;
        // A mobile number that is not yet registered is reported as absent.
        assertEquals(Boolean.FALSE, Host.<Boolean>await(c -> api.checkIdentity(identity, c)).data());

        assertEquals(9, Host.<Void>await(c -> api.getSmsCode(mobile, SmsCodeType.BIND, c)).code());
        identity.extras = new HashMap<>();
        // The bind sms code travels in the identity's extras under "sms".
        identity.extras.put("sms", Host.server.smsCode(mobile, SmsCodeType.BIND.ordinal()));
        Host.Answer<LoginInfo> bound = Host.await(c -> api.bindSns(guest.userId, identity, c));
        // Binding answers code 17 and puts the mobile number on the guest's login data. Checking
        // the identity afterwards answers code 5 with true.
        assertEquals(17, bound.code());
        assertEquals(mobile, bound.data().mobile);

        Host.Answer<Boolean> exists = Host.await(c -> api.checkIdentity(identity, c));
        assertEquals(5, exists.code());
        assertEquals(Boolean.TRUE, exists.data());
    }

    @Test
    public void switchToALocalAccountAndToAnotherLoginType() {
        LoginInfo guest = guestLogin();
        String mobile = newMobile();
        LoginInfo registered = register(mobile);

        // Switching back to the guest works because the guest's login was stored on the device
        // earlier in this test.
        Host.Answer<LoginInfo> back = Host.await(c -> api.switchAccount(guest.userId, c));
        // If the code is wrong, the answer's message is shown as the assertion text.
        assertEquals(back.response.msg, 15, back.code());
        assertEquals(guest.userId, back.data().userId);

        assertEquals(9, Host.<Void>await(c -> api.getSmsCode(mobile, SmsCodeType.RESET_PASSWORD, c)).code());
        String code = Host.server.smsCode(mobile, SmsCodeType.RESET_PASSWORD.ordinal());
        assertEquals(19, Host.<LoginInfo>await(c -> api.resetPassword(mobile, "pw", code, c)).code());
        HashMap<String, String> options = new HashMap<>();
        options.put("mobile", mobile);
        options.put("pwd", "pw");
        // Switching by login type "mobile_pwd" reads the mobile number and the password from the
        // options map. It answers code 15 for the registered user.
        Host.Answer<LoginInfo> third = Host.await(c -> api.switchThirdAccount("mobile_pwd", options, c));
        assertEquals(15, third.code());
        assertEquals(registered.userId, third.data().userId);

        // Switching to a user that was never stored answers code 16.
        assertEquals(16, Host.<LoginInfo>await(c -> api.switchAccount("no-such-user", c)).code());
    }

    @Test
    public void userInfoAndAvatar() throws Exception {
        LoginInfo user = guestLogin();
        Host.Answer<UserListInfo> list = Host.await(c -> api.refreshUserInfo(c));
        assertEquals(0, list.code());
        // The first entry of the refreshed list is the user who is logged in.
        assertEquals(user.userId, list.data().userList.get(0).id);

        HashMap<String, String> info = new HashMap<>();
        info.put("name", "Nick");
        Host.Answer<LoginInfo> renamed = Host.await(c -> api.setUserInfo(user.userId, info, c));
        // Setting the name answers code 34 and returns the renamed login data.
        assertEquals(34, renamed.code());
        assertEquals("Nick", renamed.data().userName);

        Host.Answer<LoginInfo> byUrl = Host.await(c -> api.setAvatar("http://127.0.0.1/a.png", c));
        // Setting the avatar by URL answers code 30 and keeps the URL as it is.
        assertEquals(30, byUrl.code());
        assertEquals("http://127.0.0.1/a.png", byUrl.data().avatar);

        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.png");
        // Writes a real 200x200 PNG into the app's files folder, so the upload has a readable
        // image file.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host.Answer<LoginInfo> uploaded = Host.await(c -> api.uploadAvatar(image.getPath(), c));
        assertEquals(30, uploaded.code());
        // The avatar URL the server gives back for the uploaded file contains "avatar/" followed
        // by the user id.
        assertTrue(uploaded.data().avatar.contains("avatar/" + user.userId));

        Host.Answer<LoginInfo> empty = Host.await(c -> api.uploadAvatar("", c));
        // An empty path answers code 29 with the message "empty path".
        assertEquals(29, empty.code());
        assertEquals("empty path", empty.response.msg);
    }

    @Test
    public void storedLoginDataIsExportedAndRemoved() {
        guestLogin();
        String mobile = newMobile();
        LoginInfo registered = register(mobile);

        Host.Answer<String> data = Host.await(c -> api.getLoginData(false, c));
        // The exported data answers code 11, includes the registered user's id, and matches what
        // the synchronous call returns.
        assertEquals(11, data.code());
        assertTrue(data.data().contains(registered.userId));
        assertEquals(data.data(), api.getLoginDataSync(false));

        // Removing the record for the mobile number answers code 13. Removing it a second time
        // finds nothing and answers code 14.
        assertEquals(13, Host.<Void>await(c -> api.removeLoginData(mobile, c)).code());
        assertFalse(api.getLoginDataSync(false).contains(registered.userId));
        assertEquals(14, Host.<Void>await(c -> api.removeLoginData(mobile, c)).code());
    }

    @Test
    public void thirdExtendWithoutARegisteredExtensionAnswersItsError() {
        Host.Answer<String> answer = Host.await(c -> api.thirdExtend("nosuch", "param", c));
        // With no extension registered under the name, the answer has status 1 and code 1.
        assertEquals(1, answer.status);
        assertEquals(1, answer.code());
    }

    @Test
    public void logoutAndExitForgetWeChatsAuthorisation() {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // The stored refresh token's key is the client id followed by "_refresh_token".
        String key = AloneSdk.getConfigs().getClientId() + "_refresh_token";
        prefs.edit().putString(key, "refresh").commit();
        api.logoutAccount("wechat");
        // Logging out of "wechat" leaves "" under the key rather than removing it.
        assertEquals("", prefs.getString(key, null));

        prefs.edit().putString(key, "refresh").commit();
        api.exitGame("nosuch");
        // Exiting with a type other than "wechat" leaves the token alone. Exiting with "wechat"
        // empties it.
        assertEquals("refresh", prefs.getString(key, null));
        api.exitGame("wechat");
        assertEquals("", prefs.getString(key, null));
    }
}
