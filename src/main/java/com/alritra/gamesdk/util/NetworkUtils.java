package com.alritra.gamesdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active network.
 */
public class NetworkUtils {

    /**
     * The ConnectivityManager type of the connected active network (TYPE_MOBILE 0, TYPE_WIFI 1,
     * ...), or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        // A null context gives -1 rather than throwing an exception.
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but not connected counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
