package com.alritra.gamesdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alritra.alonesdk.internal.config.ConfigProvider;

/**
 * Short toasts with the SDK's application context, shown on the main thread from any thread.
 */
public class ToastUtil {

    public static void show(final String msg) {
        // Without an SDK context the message is dropped silently.
        final Context context = ConfigProvider.getContext();
        if (context == null) {
            return;
        }
        // This posts even when already on the main thread, so the toast appears after the current
        // task finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
