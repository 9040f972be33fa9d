/*
 * Drives the SDK's WeChat pay, consume, share and login flows in Robolectric. Before each test,
 * Host.start gives a new server and activity, and the test logs in. Each SDK call's callback is
 * captured by Host.call or Host.await. Where WeChat must reply, WeChatApp installs a signed WeChat
 * package, reads back the request intent the SDK started, and replays a response by launching the
 * app's entry activity. The test then idles the main looper until the captured answer is filled.
 * Effects on the server side are checked through the orders and request paths the server recorded.
 */
package com.alritra.main.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.alritra.alonesdk.AloneApi;
import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.Host;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.pay.PayRequestFactory;
import com.alritra.alonesdk.order.Order;
import com.alritra.alonesdk.internal.event.EventPayload;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.gamecenter.android.third.AlriTraWcActivity;
import com.alritra.gamesdk.resource.ResourceIds;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Pay, consume and share through WeChat, with the WeChat app played through Android's intents.
 */
@RunWith(RobolectricTestRunner.class)
public class PayShareWeChatTest {

    /**
     * Set when JUnit constructs the test instance, which happens before startAndLogIn runs.
     */
    private final AloneApi api = AloneSdk.getAloneApi();
    /**
     * The logged-in user; order() uses its userId so the SDK treats the orders as this user's own.
     */
    private LoginInfo user;

    @Before
    public void startAndLogIn() throws Exception {
        // Host.start stops any previous server and starts a new one, so each test begins with an
        // empty request log and no stored orders.
        Host.start();
        // Awaited so that user is set before any test body builds an order.
        user = Host.<LoginInfo>await(c -> api.login(c)).data();
    }

    /**
     * Fixed values that the assertions later find on the server: product prod-7, name Gold, count
     * 2, and game-order-1 as both order ids. Only the charge type varies between tests.
     */
    private Order order(String chargeType) {
        return PayRequestFactory.buildPayRequest("game-order-1", "prod-7", "Gold", "2", "game-order-1",
                user.userId, chargeType, "android", null);
    }

    @Test
    public void appPayIsPaidInWeChat() throws Exception {
        // Without this install the pay answers 25 at once, as
        // withoutWeChatThePayAnswers25AndCancelsTheOrder shows.
        WeChatApp.install();
        // call rather than await, because the callback only comes after WeChat's reply is played
        // below.
        Host.Answer<String> paid = Host.call(c -> api.pay(order("wxapp"), c));
        // The state the SDK put into the pay request. The response carries it back so the SDK can
        // pair the reply with this pending pay.
        String state = WeChatApp.request().getString("_wxapi_payreq_extdata");

        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.extData = state;
        WeChatApp.answer(WXPayEntryActivity.class, resp);
        Host.idleUntil(() -> paid.response != null);
        assertEquals(23, paid.code());
        JSONObject payOrder = new JSONObject(paid.data());
        assertEquals(user.userId, payOrder.getString("userId"));
        assertEquals("prod-7", payOrder.getString("buttonId"));
        // PO1 is the id the server gave this order; the map holds the fields the SDK posted when
        // creating it.
        java.util.Map<String, String> sent = Host.server.order("PO1");
        assertEquals(user.userId, sent.get("userId"));
        assertEquals("prod-7", sent.get("prodId"));
        assertEquals("Gold", sent.get("prodName"));
        assertEquals("2", sent.get("prodCount"));
        assertEquals("game-order-1", sent.get("prodOrderId"));
        assertEquals("wxapp", sent.get("chargeType"));
    }

    @Test
    public void aFailedPaymentAnswers24AndCancelsTheOrder() throws Exception {
        WeChatApp.install();
        Host.Answer<String> paid = Host.call(c -> api.pay(order("wxapp"), c));
        PayResp resp = new PayResp();
        resp.errCode = -1;
        resp.extData = WeChatApp.request().getString("_wxapi_payreq_extdata");
        // The entry activity finishes itself after handing on a failed payment.
        assertTrue(WeChatApp.answer(WXPayEntryActivity.class, resp).isFinishing());
        Host.idleUntil(() -> paid.response != null);
        assertEquals(24, paid.code());
        // The cancel reaches the server after the callback, so the test polls the stored order's
        // state instead of checking it once.
        Host.idleUntil(() -> "cancelled".equals(Host.server.order("PO1").get("state")));
    }

    @Test
    public void withoutWeChatThePayAnswers25AndCancelsTheOrder() {
        // With no WeChat package installed, the callback comes without any WeChat reply, so await
        // is enough here.
        Host.Answer<String> paid = Host.await(c -> api.pay(order("wxapp"), c));
        assertEquals(1, paid.status);
        assertEquals(25, paid.code());
        Host.idleUntil(() -> "cancelled".equals(Host.server.order("PO1").get("state")));
    }

    @Test
    public void ordersOfNoUserOrAnotherUserAreRefused() {
        // Both an empty user id and a user id other than the logged-in one are refused, and each
        // refusal is told apart by its message. The null order PO1 at the end shows that none of
        // these calls created an order on the server.
        Order noUser = PayRequestFactory.buildPayRequest("o", "p", "n", "1", "r", "", "wxapp", "android", null);
        assertEquals("用户ID不能为空", Host.<String>await(c -> api.pay(noUser, c)).response.msg);
        Order other = PayRequestFactory.buildPayRequest("o", "p", "n", "1", "r", "someone", "wxapp", "android", null);
        assertEquals("用户ID不匹配", Host.<String>await(c -> api.pay(other, c)).response.msg);
        assertEquals("用户ID不匹配", Host.<String>await(c -> api.consume(other, c)).response.msg);
        assertEquals(null, Host.server.order("PO1"));
    }

    @Test
    public void h5PayIsReportedWhenTheUserComesBack() {
        // H5 pay opens the app's own web activity instead of WeChat, so no install is needed.
        Host.Answer<String> paid = Host.call(c -> api.pay(order("wxh5"), c));
        Intent[] page = new Intent[1];
        // Polls the started activities until one appears. A one-element array is used because a
        // lambda cannot assign a local variable.
        Host.idleUntil(() -> (page[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(AlriTraWcActivity.class.getName(), page[0].getComponent().getClassName());
        ActivityController<AlriTraWcActivity> controller = Robolectric.buildActivity(AlriTraWcActivity.class, page[0]).setup();
        WebView web = controller.get().findViewById(ResourceIds.ViewIds.webview);
        // The web page loads the server's h5pay address for the new order.
        assertEquals(Host.server.url() + "h5pay?order=PO1", shadowOf(web).getLastLoadedUrl());

        // Plays the user leaving the page and coming back through stop, restart, start and resume.
        // After this the pay answers 23 and the page is finishing.
        controller.pause().stop().restart().start().resume();
        Host.idleUntil(() -> paid.response != null);
        assertEquals(23, paid.code());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void consumeAnswersTheServersConsumeData() throws Exception {
        // Consume needs no WeChat reply. Its data is the server's consume record for the same
        // product and count that were sent.
        Host.Answer<String> consumed = Host.await(c -> api.consume(order("wxapp"), c));
        assertEquals(26, consumed.code());
        JSONObject data = new JSONObject(consumed.data());
        assertEquals("prod-7", data.getString("prodId"));
        assertEquals("2", data.getString("prodCount"));
    }

    /**
     * Writes a real 100x60 PNG so the share code finds a readable picture file. The extras carry
     * that file's path under three keys, along with a page URL and a scene value.
     */
    private EventPayload payload(File picture) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EventPayload payload = new EventPayload();
        payload.type = "wechat";
        payload.title = "Come and play";
        payload.content = "A game";
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("picRes", 0);
        extras.put("picResPath", picture.getPath());
        extras.put("path", picture.getPath());
        extras.put("url", "http://127.0.0.1/game");
        extras.put("scene", 0);
        payload.extras = extras;
        return payload;
    }

    @Test
    public void shareUrlAndPictureAreAnsweredByWeChat() throws Exception {
        WeChatApp.install();
        EventPayload payload = payload(new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png"));
        Host.Answer<String> shared = Host.call(c -> api.shareUrl(payload, c));
        // The request is read back from the intent extras that WeChat would receive.
        Bundle sent = WeChatApp.request();
        assertEquals("Come and play", sent.getString("_wxobject_title"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = 0;
        WeChatApp.answer(WXEntryActivity.class, ok);
        Host.idleUntil(() -> shared.response != null);
        assertEquals(31, shared.code());

        // The same payload is then shared as a picture, and WeChat replies with errCode -2, the
        // user-cancel code. The expected answer is 32, compared with 31 for the accepted share
        // above.
        Host.Answer<String> cancelled = Host.call(c -> api.sharePic(payload, c));
        // Waits until the picture share request has been sent before replying; its contents are
        // not checked this time.
        WeChatApp.request();
        SendMessageToWX.Resp cancel = new SendMessageToWX.Resp();
        cancel.errCode = -2;
        WeChatApp.answer(WXEntryActivity.class, cancel);
        Host.idleUntil(() -> cancelled.response != null);
        assertEquals(32, cancelled.code());
    }

    @Test
    public void weChatLoginSendsTheAuthRequestAndAnswersACancel() throws Exception {
        WeChatApp.install();
        assertTrue(api.getRegistLoginTypes().contains("wechat"));
        Host.Answer<IdentityInfo> identity = Host.call(c -> api.getIdentity("wechat", new HashMap<>(), c));
        Bundle sent = WeChatApp.request();
        assertEquals("snsapi_userinfo", sent.getString("_wxapi_sendauth_req_scope"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = -2;
        // The response echoes the request's state so the SDK pairs it with the pending identity
        // call.
        resp.state = sent.getString("_wxapi_sendauth_req_state");
        // As with a failed pay, the entry activity finishes itself after handing on the reply.
        assertTrue(WeChatApp.answer(WXEntryActivity.class, resp).isFinishing());
        Host.idleUntil(() -> identity.response != null);
        assertEquals(4, identity.code());
        assertTrue(identity.response.msg.contains("用户取消！"));

        // an auth request that cannot be sent is answered at once instead of waiting on WeChat
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when an activity is started that nothing
        // resolves, so the auth intent cannot be started.
        Host.Answer<IdentityInfo> unsent = Host.await(c -> api.getIdentity("wechat", new HashMap<>(), c));
        assertEquals(4, unsent.code());
        assertTrue(unsent.response.msg.contains("微信授权请求发送失败"));
    }

    @Test
    public void appRegisterRegistersTheAppIdWhenWeChatAsks() throws Exception {
        WeChatApp.install();
        // Clears the broadcasts sent during startAndLogIn, so any register broadcast sent then is
        // not counted below.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Idling runs the app's receiver, and the broadcasts it sends back, before the list is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean registered = false;
        // Any register broadcast among those sent makes the check pass, whatever else was
        // broadcast.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction());
        }
        assertTrue(registered);
    }
}
