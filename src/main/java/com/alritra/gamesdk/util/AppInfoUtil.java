/*
 * Reads package and telephony values from a Context. A missing telephony service, a null operator
 * name or version name, or a package entry that cannot be found gives "" or 0 instead of null or
 * an exception.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * The app's package values and the phone's carrier.
 */
public class AppInfoUtil {

    /**
     * The name of the current registered operator, "" when unknown.
     */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService may return null; the carrier is then "".
        if (tm == null) {
            return "";
        }
        String name = tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A package entry that cannot be found gives 0; the value comes from the int versionCode
        // field.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Shared by both version helpers; flags 0 ask for no extra data, and a missing package gives
     * null, which they turn into "" or 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
