/*
 * Checks the rules the app side of the SDK rests on. It covers how the config refuses bad values
 * and how BI event parameters and event ids are sent to the test server, waiting for the reports
 * to arrive. It also checks that the event bus's first subject for a name decides whether later
 * subscribers get replays, and how HttpClient's AuthScope scores a match.
 */
package com.alritra.alonesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.event.EventBus;
import com.alritra.alonesdk.internal.event.EventSubscriber;
import com.alritra.alonesdk.internal.event.lifecycle.ActivityHooks;
import com.alritra.alonesdk.login.IdentityInfo;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.auth.AuthScope;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;

/**
 * The rules the app's jobs rest on: config refusals, the BI event JSON and ids, the event bus
 * subjects, and AuthScope matching.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    /**
     * Passes only if the setter throws IllegalArgumentException.
     */
    private static void refused(Runnable set) {
        try {
            set.run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void configRefusesEmptyAndNullValues() {
        AloneConfig config = AloneSdk.getConfigs();
        String appId = config.getAppId();
        String server = config.getServer();
        refused(() -> config.setAppId(""));
        // The text "null" is refused just like null and "". The old app id and server stay in
        // place after each refusal.
        refused(() -> config.setAppId("null"));
        refused(() -> config.setClientId(null));
        refused(() -> config.updateServer("null"));
        assertEquals(appId, config.getAppId());
        assertEquals(server, config.getServer());
    }

    private static List<JSONObject> reports(int count) throws Exception {
        // Waits until the server holds at least count BI reports, then parses every report it
        // holds.
        Host.idleUntil(() -> Host.server.biReports().size() >= count);
        List<JSONObject> reports = new ArrayList<>();
        for (String report : Host.server.biReports()) {
            reports.add(new JSONObject(report));
        }
        return reports;
    }

    @Test
    public void biParamsAreNumberedAndEmptyOnesSentAsZero() throws Exception {
        Host.start();
        // An empty parameter and a null parameter are both sent as "0", and every parameter is
        // numbered param0, param1 and so on.
        AloneSdk.getBiLogger().logEvent("20", "a", "", null);
        JSONObject params = reports(1).get(0).getJSONObject("event_params");
        assertEquals("{\"param0\":\"a\",\"param1\":\"0\",\"param2\":\"0\"}", params.toString());
    }

    @Test
    public void subscribersSendTheEventIdsOfTheirType() throws Exception {
        Host.start();
        Observable.just("x").subscribe(new TYSubscriber<String>() {
            public void onNext1(String s) { }
            public void onError1(Throwable e) { }
            public void onStart1() { }
        });
        Observable.just(new IdentityInfo()).subscribe(new TYSubscriber<IdentityInfo>() {
            public void onNext1(IdentityInfo s) { }
            public void onError1(Throwable e) { }
            public void onStart1() { }
        });
        Observable.<com.alritra.alonesdk.internal.data.network.Result<LoginInfo>>error(new Exception("no"))
                .subscribe(new TYResultSubscriber<LoginInfo>() {
                    public void onNext1(com.alritra.alonesdk.internal.data.network.Result<LoginInfo> s) { }
                    public void onError1(Throwable e) { }
                    public void onStart1() { }
                });
        // a parameterized type argument is taken as its raw class, so these can be made at all
        new TYSubscriber<HashMap<String, String>>() {
            public void onNext1(HashMap<String, String> map) { }
            public void onError1(Throwable e) { }
            public void onStart1() { }
        };
        new TYResultSubscriber<List<String>>() {
            public void onNext1(com.alritra.alonesdk.internal.data.network.Result<List<String>> s) { }
            public void onError1(Throwable e) { }
            public void onStart1() { }
        };
        List<Integer> ids = new ArrayList<>();
        // Waits for four BI reports and sorts their event ids, so the check does not depend on the
        // order in which the reports arrive.
        for (JSONObject report : reports(4)) {
            ids.add(report.getInt("event_id"));
        }
        ids.sort(null);
        assertEquals(Arrays.asList(10, 11, 13, 15), ids);
    }

    @Test
    public void theFirstCreatorOfAnEventsSubjectDecidesWhetherItReplays() {
        List<String> heard = new ArrayList<>();
        EventBus bus = EventBus.getInstance();
        bus.publish("RULE_REPLAY", "a", ReplaySubject.<String>create());
        // The first publish creates a replaying subject for the name, so "b" is replayed too, even
        // though it came with a PublishSubject.
        bus.publish("RULE_REPLAY", "b", PublishSubject.<String>create());
        bus.subscribe(new EventSubscriber<String>("RULE_REPLAY") {
            public void onNext(String s) { heard.add("replay " + s); }
        });
        // Subscribing first creates a plain subject for RULE_PLAIN. The ReplaySubject that comes
        // with "c" is then not used, so the late subscriber hears nothing.
        bus.subscribe(new EventSubscriber<String>("RULE_PLAIN") {
            public void onNext(String s) { heard.add("plain " + s); }
        });
        bus.publish("RULE_PLAIN", "c", ReplaySubject.<String>create());
        bus.subscribe(new EventSubscriber<String>("RULE_PLAIN") {
            public void onNext(String s) { heard.add("late " + s); }
        });
        assertEquals(Arrays.asList("replay a", "replay b", "plain c"), heard);

        // the activity events replay only the latest one, so no older activity stays held
        Activity older = Robolectric.buildActivity(Activity.class).get();
        Activity latest = Robolectric.buildActivity(Activity.class).get();
        ActivityHooks.getInstance().onBackPressed(older);
        ActivityHooks.getInstance().onBackPressed(latest);
        List<Activity> replayed = new ArrayList<>();
        bus.subscribe(new EventSubscriber<Activity>("ON_BACK_PRESSED") {
            public void onNext(Activity a) { replayed.add(a); }
        });
        // Only the latest activity is replayed to a new subscriber.
        assertEquals(Arrays.asList(latest), replayed);
    }

    @Test
    public void authScopeMatchScores() {
        AuthScope scope = new AuthScope(new HttpHost("Web.Example", 8080), "r", "basic");
        // The scores add up: scheme 1, realm 2, port 4 and host 8, so a full match is 15. Host
        // names compare ignoring case, and so do scheme names, so "basic" matches "Basic".
        assertEquals(15, scope.match(new AuthScope("web.example", 8080, "r", "Basic")));
        // A scope without a realm or a scheme scores on port and host only (4 + 8 = 12). Port -1
        // leaves only the host (8), and ANY scores 0.
        assertEquals(12, scope.match(new AuthScope("web.example", 8080)));
        assertEquals(8, scope.match(new AuthScope("web.example", -1)));
        assertEquals(0, scope.match(AuthScope.ANY));
        // A differing host, port, realm or scheme that is actually given makes the match -1.
        assertEquals(-1, scope.match(new AuthScope("other", 8080)));
        assertEquals(-1, scope.match(new AuthScope("web.example", 80)));
        assertEquals(-1, scope.match(new AuthScope("web.example", 8080, "s", null)));
        assertEquals(-1, scope.match(new AuthScope("web.example", 8080, null, "digest")));
    }
}
