/*
 * Exercises the game app's own jobs through its Android entry points: lifecycle events routed to
 * registered SDKs, server config, ads shown through the script bridge, push broadcasts, crash
 * files, BI uploads and permission checks. Tests that use the network call Host.start to get a new
 * server and AppActivity; the lifecycle test builds the activity itself. Receivers and posted work
 * run when the main looper is idled. So tests idle it, or poll with Host.idleUntil, before reading
 * results.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.Host;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.exception.CrashHandler;
import com.alritra.alonesdk.internal.log2.BiLogReporter;
import com.alritra.alonesdk.internal.notify.model.PushMessage;
import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;
import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;
import com.alritra.gamecenter.android.thirdSDK.registry.DestroyRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.LifeRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.LifecycleMoreRegistry;
import com.alritra.gamesdk.StringKeys;
import com.alritra.stub.GameServerStub;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.SDK.TTSDK;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game app's own jobs, from its Android entry points, broadcasts and public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /** A lifecycle SDK that records what the router hands it. */
    static class Recorder implements SDKLife, SDKLifeMore, SDKDestroy {
        /**
         * Events in the order they arrive. The lifecycle test compares the whole list, so each
         * callback adds exactly one entry.
         */
        final List<String> events = new ArrayList<>();

        public void onResume(Activity a) { events.add("resume"); }
        public void onPause(Activity a) { events.add("pause"); }
        /**
         * Records the request and result codes so the test can see they were passed through;
         * Activity.RESULT_OK is -1, giving "result 7 -1".
         */
        public void onActivityResult(ActivityResult r) { events.add("result " + r.requestCode + " " + r.resultCode); }
        public void onStart() { events.add("start"); }
        public void onStop() { events.add("stop"); }
        public void onRestart() { events.add("restart"); }
        public void onNewIntent(Intent intent) { events.add("intent " + intent.getAction()); }
        public void onActivityDestroy(Activity a) { events.add("destroy"); }
    }

    @Test
    public void startUpAndEachActivityEventReachesItsSdks() {
        // Start-up has already made CrashHandler the default uncaught-exception handler, before
        // any activity is built here.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Recorder recorder = new Recorder();
        // The same recorder is registered under one key in all three registries before the
        // activity exists, so it sees every event from the first start on.
        LifeRegistry.getInstance().register("recorder", recorder);
        LifecycleMoreRegistry.getInstance().register("recorder", recorder);
        DestroyRegistry.getInstance().register("recorder", recorder);

        // setup creates, starts and resumes the activity, which records the first "start" and
        // "resume". Recorder has no create callback, so create adds nothing.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // restart records "restart" and is followed by "start", because Android runs onStart after
        // onRestart. The new intent's action "again" is recorded as "intent again".
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        Intent request = new Intent("pick");
        controller.get().startActivityForResult(request, 7);
        // Delivers the result for request code 7 with RESULT_OK, which is routed to
        // onActivityResult.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        // The final pause, stop and destroy close the expected list.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "restart", "start", "resume",
                "intent again", "result 7 -1", "pause", "stop", "destroy"), recorder.events);
    }

    @Test
    public void configFallsBackToResourcesAndUpdateServerMovesTheNextRequest() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // With nothing else set, the app id and client id equal the app's string resources.
        assertEquals(app.getString(StringKeys.ConfigIds.ty_appId), AloneSdk.getConfigs().getAppId());
        assertEquals(app.getString(StringKeys.ConfigIds.ty_clientId), AloneSdk.getConfigs().getClientId());

        // A second server; after updateServer, the next login must reach it and not Host.server.
        GameServerStub second = new GameServerStub();
        AloneSdk.getConfigs().updateServer(second.url());
        Host.<LoginInfo>await(c -> AloneSdk.getAloneApi().login(c));
        // The second server is stopped before its log is read. The login path is found there, and
        // Host's server received nothing at all.
        second.stop();
        assertTrue(second.requests().contains("open/v5/user/loginBySnsId"));
        assertTrue(Host.server.requests().isEmpty());
    }

    @Test
    public void adsLoadShowAndAnswerTheScript() throws Exception {
        AppActivity activity = Host.start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner container is the content view's last child and holds one ad view after
        // start-up.
        ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, banner.getChildCount());
        TTSDK.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        TTSDK.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());

        // Remembers the count so that only scripts evaluated by the calls below are compared.
        int before = Cocos2dxJavascriptJavaBridge.evaluated().size();
        TTSDK.showFullScreenVideoAd();
        TTSDK.showRewardVideoAd();
        // With the loaded full-screen ad cleared, the next show answers 0, yet the ad field is
        // filled again afterwards, as the assertion after it shows.
        TTSDK.mttFullVideoAd = null;
        TTSDK.showFullScreenVideoAd();
        assertEquals(Arrays.asList("BrigeJS.onShowFullScreenVideo(1);", "BrigeJS.onShowRewardVideo(1);",
                "BrigeJS.onShowFullScreenVideo(0);"), Cocos2dxJavascriptJavaBridge.evaluated().subList(before,
                Cocos2dxJavascriptJavaBridge.evaluated().size()));
        assertTrue(TTSDK.mttFullVideoAd != null);

        // a shown video is spent, so showing again before it closes answers 0 rather than replaying
        // it; a reward video closed before its reward is verified answers 0
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullPlayed = listenerOf(TTSDK.mttFullVideoAd);
        TTRewardVideoAd.RewardAdInteractionListener rewardPlayed = listenerOf(TTSDK.mttRewardVideoAd);
        before = Cocos2dxJavascriptJavaBridge.evaluated().size();
        // Trace: onAdShow on the full-screen ad, then a show call, gives 0. The same on the reward
        // ad gives 0. Closing the reward ad with no reward verified adds a third 0.
        fullPlayed.onAdShow();
        TTSDK.showFullScreenVideoAd();
        rewardPlayed.onAdShow();
        TTSDK.showRewardVideoAd();
        rewardPlayed.onAdClose();
        assertEquals(Arrays.asList("BrigeJS.onShowFullScreenVideo(0);", "BrigeJS.onShowRewardVideo(0);",
                "BrigeJS.onShowRewardVideo(0);"), Cocos2dxJavascriptJavaBridge.evaluated().subList(before,
                Cocos2dxJavascriptJavaBridge.evaluated().size()));

        // Loading and showing an interaction ad puts its view in the banner container. preloadAD
        // then replaces both that view and the reward ad object.
        TTSDK.loadInteractionAd("920253004");
        TTSDK.showInteractionAd();
        View shown = banner.getChildAt(0);
        Object reward = TTSDK.mttRewardVideoAd;
        TTSDK.preloadAD();
        assertNotSame(shown, banner.getChildAt(0));
        assertNotSame(reward, TTSDK.mttRewardVideoAd);
    }

    /** The listener the app set on a loaded ad of the ad SDK stand-in, to play its callbacks. */
    @SuppressWarnings("unchecked")
    private static <L> L listenerOf(Object ad) throws ReflectiveOperationException {
        // Reads the private field named listener by reflection. The cast to L is unchecked, so a
        // wrong type only fails where the caller assigns the result.
        java.lang.reflect.Field listener = ad.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        return (L) listener.get(ad);
    }

    private static Intent push(String action, String id) {
        // The message travels as the extra "msg". setPackage limits delivery to receivers in the
        // app's package.
        PushMessage msg = new PushMessage();
        msg.alert = "hello";
        msg.typushid = id;
        msg.packageName = "com.alritra.main";
        return new Intent(action).setPackage("com.alritra.main").putExtra("msg", msg);
    }

    /** Sends the broadcast, with the app's task at the given place of the running tasks (-1: none). */
    private static void broadcast(Intent intent, int appTask) {
        // Builds appTask + 1 tasks, and appTask -1 builds none. Only the last task has the app's
        // package on top. Example: appTask 1 gives other.app first and the app second.
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (int i = 0; i <= appTask; i++) {
            tasks.add(new ActivityManager.RunningTaskInfo());
            tasks.get(i).topActivity = new ComponentName(i == appTask ? app.getPackageName() : "other.app", "A");
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        app.sendBroadcast(intent);
        // Idling runs the receiver before the caller reads what it started or stored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent pushClick(String id) {
        return push("android.intent.action.alritra.notify.click", id);
    }

    @Test
    public void pushClickAndDeleteBroadcasts() throws Exception {
        Host.start();
        // Logging is on only for the two broadcasts whose log lines are checked below.
        AloneSdk.logEnable(true);
        // With no running tasks, a click launches AppActivity carrying the alert and state 3, and
        // a delete only writes its log line.
        broadcast(push("android.intent.action.alritra.notify.delete", "d1"), -1);
        broadcast(pushClick("c1"), -1);
        AloneSdk.logEnable(false);
        Application app = RuntimeEnvironment.getApplication();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("hello", launched.getStringExtra("alert"));
        assertEquals(3, launched.getIntExtra("state", -1));
        String log = ShadowLog.getLogsForTag("AloneSdk").toString();
        assertTrue(log.contains("[hall_instant_push_del]\ttypushid:[d1]"));
        assertTrue(log.contains("[hall_instant_push_click]\ttypushid:[c1]"));

        // With the app's task first, the click starts nothing. Instead it stores the push id and
        // state 0 in the "push" preferences.
        broadcast(pushClick("c2"), 0);
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
        SharedPreferences stored = app.getSharedPreferences("push", 0);
        assertEquals("c2", stored.getString("typushid", null));
        assertEquals(0, stored.getInt("state", -1));
    }

    @Test
    public void pushTaskStateIsForegroundOnlyForTheFirstTask() throws Exception {
        Host.start();
        // The app's task second among running tasks gives state 2, compared with 0 when it is
        // first and 3 when it is absent.
        broadcast(pushClick("c3"), 1);
        Intent launched = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, launched.getIntExtra("state", -1));
    }

    @Test
    public void anUncaughtExceptionWritesTheCrashFile() throws Exception {
        Host.start();
        // The crash file is expected alone in the crash folder under the BI log directory.
        File crashDir = new File(BiLogReporter.getInstance().getLogDir(), "crash");
        // Allows every permission but exiting. Any System.exit during crash handling throws
        // SecurityException instead of ending the test JVM.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(noExit);
        try {
            // The exception is thrown on a new thread, so it reaches the default
            // uncaught-exception handler; join waits until the handler has finished.
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom", new RuntimeException("cause"));
            });
            thread.start();
            thread.join();
        } finally {
            // Removed in finally so that later tests run without this manager.
            System.setSecurityManager(null);
        }
        File[] files = crashDir.listFiles();
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        // The file starts with the cloud id line, holds device lines such as the phone model, then
        // the stack trace with its cause.
        assertTrue(text.startsWith("cloud_id=1\n"));
        assertTrue(text.contains("\nphone_model=" + Build.MODEL + "\n"));
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text.contains("Caused by: java.lang.RuntimeException: cause"));

        // a crash file that cannot be written leaves the crash to the previous handler
        files[0].delete();
        // With the emptied folder replaced by a plain file of the same name, no crash file can be
        // written there.
        crashDir.delete();
        assertTrue(crashDir.createNewFile());
        List<Throwable> passedOn = new ArrayList<>();
        // The recorder becomes the default handler first, and register runs after it, so the
        // recorder is the handler in place before CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        CrashHandler.getInstance().register();
        IllegalStateException crash = new IllegalStateException("unwritten");
        System.setSecurityManager(noExit);
        try {
            // Called directly on this thread, so the passed-on exception can be checked right
            // afterwards.
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(Arrays.asList(crash), passedOn);
    }

    @Test
    public void biEventsReachTheBiServer() throws Exception {
        Host.start();
        // Events reach the BI server asynchronously, so the test polls until exactly one report
        // has arrived.
        AloneSdk.getBiLogger().logEvent("20", "a");
        Host.idleUntil(() -> Host.server.biReports().size() == 1);
        JSONObject json = new JSONObject(Host.server.biReports().get(0));
        assertEquals(1, json.getInt("cloud_id"));
        assertEquals(20, json.getInt("event_id"));

        // an upload that fails is sent again, and reaches the server once it is back
        GameServerStub down = new GameServerStub();
        // Stopped at once, so its URL has no server behind it and the next upload fails.
        down.stop();
        AloneSdk.getConfigs().setBiLogServer(down.url());
        // Logging is switched on so the retry message is written, and is restored to its earlier
        // setting afterwards.
        boolean logs = AloneSdk.isLogEnable();
        AloneSdk.logEnable(true);
        AloneSdk.getBiLogger().logEvent("21");
        // Waits for the log line written when a failed upload is scheduled to be sent again.
        Host.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("it will try after")));
        AloneSdk.logEnable(logs);
        // Pointing back at the running server lets the retry succeed; the second report holds
        // event 21.
        AloneSdk.getConfigs().setBiLogServer(Host.server.url());
        Host.idleUntil(() -> Host.server.biReports().size() == 2);
        assertEquals(21, new JSONObject(Host.server.biReports().get(1)).getInt("event_id"));
    }

    @Test
    public void permissionsAnswerFromWhatTheAppHolds() throws Exception {
        Activity activity = Host.start();
        // Only INTERNET is granted. The first check holds only that permission and passes. The
        // second also asks for CAMERA, so it returns false, and its text shows as a toast once the
        // looper is idled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(AloneSdk.getAloneApi().checkPermissions(activity,
                new String[]{Manifest.permission.INTERNET}, "need"));
        assertFalse(AloneSdk.getAloneApi().checkPermissions(activity,
                new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA}, "need camera"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("need camera", ShadowToast.getTextOfLatestToast());
    }
}
