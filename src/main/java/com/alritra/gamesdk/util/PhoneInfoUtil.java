/*
 * Reads the device's telephony identifiers and its Android ID. Each method asks the platform
 * afresh on every call, and a refusal by the platform comes back as "".
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Phone identifiers. The platform may refuse them (SecurityException without the phone-state
 * permission, or for any app on newer releases): then "" is returned.
 */
public class PhoneInfoUtil {

    /**
     * The result is null when the device offers no telephony service, so each caller checks it
     * before use and answers "".
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            // A null manager is the only case turned into "" here. Whatever getDeviceId itself
            // returns is passed on as it is.
            return tm == null ? "" : tm.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            return tm == null ? "" : tm.getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIccid(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            return tm == null ? "" : tm.getSimSerialNumber();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            // This call needs no TelephonyManager, so only a SecurityException is guarded against.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (SecurityException e) {
            return "";
        }
    }
}
