package org.cocos2dx.javascript;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alritra.gamesdk.util.AlriTraUtil;
import com.alritra.gamesdk.util.PhoneInfoUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Game config and device values for the game's SDK wrappers.
 */
public class Helper {

    private static final String TAG = "Helper";

    /** The game config: one JSON object of string values in the app's assets. */
    public static final String GAME_CONFIG_FILE = "tuyou_game_config.json";

    /**
     * Reads a value of the game config; "" when the key or the file is missing.
     */
    public static String getTuyouGameConfig(Context context, String key) {
        try {
            // The asset is opened and parsed on every call; nothing is cached.
            InputStream in = context.getAssets().open(GAME_CONFIG_FILE);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // A number or boolean value comes back as its text; a missing key gives "".
                return new JSONObject(out.toString("UTF-8")).optString(key, "");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing file, a read error and bad JSON all end here as "". Callers cannot tell
            // them from a missing key.
            Log.w(TAG, "game config " + GAME_CONFIG_FILE + " not read: " + e);
            return "";
        }
    }

    /**
     * The device IMEI; "" when the app may not read it (no phone permission, or Android 10 and later).
     */
    public static String getIMEI(Context context) {
        return AlriTraUtil.safeString(PhoneInfoUtil.getImei(context));
    }

    public static String getAndroidId(Context context) {
        return AlriTraUtil.safeString(PhoneInfoUtil.getAndroidId(context));
    }

    /**
     * Whether the app's active network is connected; reads the application context.
     */
    public static boolean isNetConnected() {
        // Throws NullPointerException if called before GameApplication.onCreate has set Instance.
        ConnectivityManager cm = (ConnectivityManager) GameApplication.Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network there is no info, which counts as not connected.
        return info != null && info.isConnected();
    }
}
