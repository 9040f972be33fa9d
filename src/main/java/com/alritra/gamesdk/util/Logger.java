package com.alritra.gamesdk.util;

import android.util.Log;

import com.alritra.alonesdk.AloneSdk;

/**
 * SDK log output through android.util.Log under one tag. Everything except critical is written only
 * while the SDK log switch (AloneSdk.isLogEnable) is on; a tag argument prefixes the message.
 */
public class Logger {

    public static final String TAG = "AloneSdk";

    private static boolean enabled() {
        // Read on every call, so switching the log at run time takes effect at once.
        return AloneSdk.isLogEnable();
    }

    private static String text(String tag, String msg) {
        // The tag goes into the message while the Android tag stays TAG; for example, ("Pay",
        // "ok") logs "Pay ok".
        return tag + " " + msg;
    }

    public static void log(String msg) {
        // String.valueOf writes a null message as "null" rather than passing null to Log.
        if (enabled()) Log.d(TAG, String.valueOf(msg));
    }

    public static void logTag(String tag, String msg) {
        if (enabled()) Log.d(TAG, text(tag, msg));
    }

    public static void logWarn(String msg) {
        if (enabled()) Log.w(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (enabled()) Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (enabled()) Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (enabled()) Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (enabled()) Log.w(TAG, text(tag, msg));
    }

    public static void error(String msg, Throwable e) {
        if (enabled()) Log.e(TAG, String.valueOf(msg), e);
    }

    public static void error(String tag, String msg) {
        if (enabled()) Log.e(TAG, text(tag, msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        if (enabled()) Log.e(TAG, text(tag, msg), e);
    }

    /**
     * Failures the SDK cannot go on from are always written, whatever the log switch says.
     */
    public static void critical(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
