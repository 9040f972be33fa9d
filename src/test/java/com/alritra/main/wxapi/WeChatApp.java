package com.alritra.main.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.alritra.alonesdk.Host;
import com.alritra.gamecenter.android.third.WeChat;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the WeChat app's part through what Android carries between the two apps: the installed
 * package, the request intents the SDK starts, and the response intents WeChat sends back.
 */
final class WeChatApp {

    private WeChatApp() {
    }

    /** Installs a package named as WeChat, signed with the certificate the SDK knows WeChat by. */
    static void install() throws ReflectiveOperationException {
        // The certificate is read from the WeChat SDK's own class, so the installed package
        // matches the signature the SDK checks.
        java.lang.reflect.Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The next request the SDK sent to WeChat, waiting for it. */
    static Bundle request() {
        final Intent[] sent = new Intent[1];
        Host.idleUntil(() -> {
            // Started intents for other packages are taken off the queue and dropped while
            // waiting. Only the first one to the WeChat package is kept.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && "com.tencent.mm".equals(next.getComponent().getPackageName())) {
                sent[0] = next;
            }
            return sent[0] != null;
        });
        // WeChat request fields come back as the intent's extras.
        return sent[0].getExtras();
    }

    /** WeChat answers, once the SDK holds the call it waits on, by starting the app's entry activity. */
    static <A extends Activity> A answer(Class<A> entry, BaseResp resp) {
        // Answering before the SDK has stored its pending call would leave the answer nothing to
        // match, so wait on the SDK's pendingCalls and pendingState.
        Host.idleUntil(WeChatApp::callPending);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + RuntimeEnvironment.getApplication().getString(
                com.alritra.gamesdk.resource.ResourceIds.StringIds.WXAPPID);
        // The same value must be both sent and checksummed.
        int sdkVersion = 638058496;
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum",
                com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    private static boolean callPending() {
        try {
            java.lang.reflect.Field calls = WeChat.class.getDeclaredField("pendingCalls");
            java.lang.reflect.Field state = WeChat.class.getDeclaredField("pendingState");
            calls.setAccessible(true);
            state.setAccessible(true);
            // True once a call is stored under the current pending state. A renamed field fails
            // the test instead of timing out.
            return ((java.util.Map<?, ?>) calls.get(WeChat.getInstance())).get(state.get(WeChat.getInstance())) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
