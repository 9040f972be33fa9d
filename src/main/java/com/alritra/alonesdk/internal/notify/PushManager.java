/*
 * Routes push messages and push feedback as a lazily created singleton. startPushService publishes
 * PUSH_START on the EventBus with the application context. onPushReceived hands a message to the
 * registered callback and clears the copy stored by TyNotifyReceiver, or stores it there when no
 * callback is set. logFeedbackAction reports click or delete actions for a push id to the client
 * log endpoint.
 */
package com.alritra.alonesdk.internal.notify;

import android.content.Context;
import android.text.TextUtils;

import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.Response;
import com.alritra.alonesdk.internal.config.ConfigProvider;
import com.alritra.alonesdk.internal.event.EventBus;
import com.alritra.alonesdk.internal.data.network.ApiService;
import com.alritra.alonesdk.internal.login.AccountStore;
import com.alritra.alonesdk.internal.notify.model.PushMessage;
import com.alritra.alonesdk.util.AloneMarker;
import com.alritra.gamesdk.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;

public class PushManager implements AloneMarker {

    /**
     * While null, incoming messages are stored in shared preferences instead of being delivered.
     */
    private Callback<PushMessage> callback = null;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return PushManagerHolder.instance;
    }

    private void reportFeedbackLog(String eventId, String typushId) {
        // Query fields: eventid is the action id and param1 the push id, plus the client, game and
        // user ids, all read at call time.
        HashMap<String, String> params = new HashMap<>();
        params.put("eventid", eventId);
        params.put("param1", typushId);
        params.put("clientid",
                ConfigProvider.getConfigs().getClientId());
        params.put("gameid",
                ConfigProvider.getChannelConfig().getGameId());
        params.put("userid", AccountStore.getInstance().getUserId());
        ApiService.getInstance()
                .getJsonDefault("http://client-log.example/clog/report", params)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(e.getLocalizedMessage(), e);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        String str = jsonObject != null ? jsonObject.toString() : "feed back log json is empty";
                        Logger.info(str);
                        // Success needs a result object whose ok field is the string 1; any other
                        // reply was already logged raw above and is otherwise ignored.
                        if (jsonObject == null ||
                                jsonObject.optJSONObject("result") == null ||
                                !jsonObject.optJSONObject("result").optString("ok").equals("1")) {
                            return;
                        }
                        Logger.info("feed back log success!");
                    }
                });
    }

    public void startPushService(Context context) {
        // Publishing the application context keeps subscribers from holding the caller's Activity.
        Context applicationContext = context.getApplicationContext();
        EventBus.getInstance().publish("PUSH_START", applicationContext);
    }

    public void onPushReceived(PushMessage pushMessage) {
        // With a callback the message is delivered at once and any stored copy is cleared; without
        // one it overwrites the single stored message.
        if (callback != null) {
            callback.call(0, Response.fromData(28, pushMessage));
            Logger.debug("SDK PUSH CALLBACK at onReceivePushMsg \n" +
                    "alert=" + pushMessage.alert + "\n" +
                    "typushid=" +
                    pushMessage.typushid + "\n" +
                    "payload=" + pushMessage.payload + "\n" +
                    "state=" + pushMessage.state);
            TyNotifyReceiver.clearPersistedMsg(ConfigProvider.getContext());
        } else {
            TyNotifyReceiver.persistPushMsg(ConfigProvider.getContext(), pushMessage);
        }
    }

    public void logFeedbackAction(String typushid, String actionId) {
        // A null or empty push id is only logged, and no report is sent.
        if (!TextUtils.isEmpty(typushid)) {
            Logger.info("log feed back action:[" + actionId + "]\ttypushid:[" + typushid + "]");
            reportFeedbackLog(actionId, typushid);
        } else {
            Logger.info("typushid is empty");
        }
    }

    private static final class PushManagerHolder {
        private static PushManager instance = new PushManager();
    }
}
