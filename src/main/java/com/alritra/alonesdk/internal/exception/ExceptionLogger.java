/*
 * Logs a throwable under the [AloneSdk] tag: AloneSdkError types go out at warn level without a
 * stack trace, others at error level, with the throwable attached only when its message is
 * non-empty.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

import com.alritra.gamesdk.util.Logger;

public class ExceptionLogger {

    public static void logError(Throwable e) {
        if (e instanceof AloneSdkError) {
            Logger.warn("[AloneSdk]", TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
        } else if (!TextUtils.isEmpty(e.getMessage())) {
            Logger.error("[AloneSdk]", e.getMessage(), e);
        } else {
            Logger.error("[AloneSdk]", e.toString());
        }
    }
}
