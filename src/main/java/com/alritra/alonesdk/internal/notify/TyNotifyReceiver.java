/*
 * Handles notification click and delete broadcasts whose msg extra holds a PushMessage, and keeps
 * one pending message in the push shared preferences. Both actions report feedback through
 * PushManager, with a click or delete action id. A click then checks where this app's task sits:
 * in front, the message goes straight to PushManager.onPushReceived; otherwise the app is launched
 * with the message fields as intent extras. PushManager calls the static persist and clear helpers
 * to store a message when no callback is set, or to drop it once delivered.
 */
package com.alritra.alonesdk.internal.notify;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alritra.alonesdk.internal.notify.model.PushMessage;
import com.alritra.gamesdk.util.Logger;

import java.util.List;

public class TyNotifyReceiver extends BroadcastReceiver {

    public static void clearPersistedMsg(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
        Logger.info("removePersisterMsg");
    }

    public static void persistPushMsg(Context context, PushMessage msg) {
        if (context == null) {
            return;
        }
        // Every call writes the same fixed keys, so it replaces the stored message rather than
        // adding one; apply() saves in the background.
        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("alert", msg.alert);
        editor.putString("typushid", msg.typushid);
        editor.putString("payload", msg.payload);
        editor.putInt("state", msg.state);
        editor.apply();
        Logger.info("persistPushMsg" + msg.alert);
    }

    private int getTaskState(Context context) {
        int state = 3; //0 本应用任务在最前，2 本应用任务在后台，3 未找到本应用任务
        if (context == null) {
            return state;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 99 running tasks are checked.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(99);
        int taskSize = tasks.size();
        String topPackage;
        // Index 0 is the front task: a match there gives 0 and stops, and a match further down
        // gives 2. Example: tasks [other app, this app] leaves 2, and no match leaves 3.
        for (int i = 0; i < taskSize; i++) {
            topPackage = tasks.get(i).topActivity.getPackageName();
            if (!TextUtils.isEmpty(topPackage)
                    && topPackage.equals(context.getPackageName())) {
                state = 2;
                if (i == 0) {
                    state = 0;
                    break;
                }
            }
        }
        return state;
    }

    private void launchAppFromPush(Context context, PushMessage msg) {
        if (context == null) {
            return;
        }
        // Only messages addressed to this app's own package lead to a launch.
        if (msg == null || !context.getPackageName().equals(msg.packageName)) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        //如果没有安装则不启动
        try {
            packageInfo = pm.getPackageInfo(msg.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        //获取要启动主的Activity
        Intent intent = pm.getLaunchIntentForPackage(packageInfo.applicationInfo.packageName);
        // A null launch intent means the package has no launcher activity, so nothing starts.
        if (intent == null) {
            return;
        }
        // NEW_TASK is needed because a receiver context is not an Activity; the extras use the
        // same keys as the stored preferences.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("alert", msg.alert);
        intent.putExtra("typushid", msg.typushid);
        intent.putExtra("payload", msg.payload);
        intent.putExtra("state", msg.state);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        // Broadcasts without a msg extra are ignored for both actions.
        if (intent.hasExtra("msg")) {
            PushMessage msg = (PushMessage) intent.getSerializableExtra("msg");
            if (action.equals("android.intent.action.alritra.notify.click")) {
                //用户点击通知
                PushManager.getInstance().logFeedbackAction(msg.typushid, "hall_instant_push_click");

                int taskState = getTaskState(context);
                // The state is written into the message before dispatch, so the callback or the
                // launched activity can tell front (0), background (2) or not found (3).
                msg.state = taskState;
                // Only state 0 is delivered in-process; every other value launches the app.
                switch (taskState) {
                    case 0:
                        PushManager.getInstance().onPushReceived(msg);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    default:
                        launchAppFromPush(context, msg);
                        break;
                }
            } else if (action.equals("android.intent.action.alritra.notify.delete")) {
                //用户清除通知
                PushManager.getInstance().logFeedbackAction(msg.typushid, "hall_instant_push_del");
            }
        }
    }

}
