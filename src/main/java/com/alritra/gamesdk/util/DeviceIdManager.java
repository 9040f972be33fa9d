package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.UUID;

/**
 * Device identifiers: the Wi-Fi MAC, an install UUID kept in SharedPreferences, and the device id
 * derived from a hardware value. The last derived device id is also the hall device id.
 */
public class DeviceIdManager {

    private static final String PREFS = "alone_device";
    private static final String KEY_UUID = "uuid";

    /**
     * Volatile so an id set on one thread is seen by getHallDeviceId on others; it is "" until the
     * first derivation.
     */
    private volatile String hallDeviceId = "";

    private DeviceIdManager() {
    }

    public static DeviceIdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The Wi-Fi MAC address as the platform reports it, "" when it cannot be read.
     */
    public String getMacAddress(Context context) {
        try {
            // Uses the application context so the service lookup does not keep hold of an
            // activity.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * A random UUID made on first call and kept in SharedPreferences afterwards.
     */
    public synchronized String getUuid(Context context) {
        // Synchronized so two first calls cannot each make and store a different UUID.
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * MD5 hex of the given hardware value; the result becomes the hall device id.
     */
    public String getDeviceId(String source) {
        // A null source is treated as "" before hashing, so every input yields an id.
        String deviceId = StringEncoder.encode(AlriTraUtil.hash(AlriTraUtil.safeString(source)));
        hallDeviceId = deviceId;
        return deviceId;
    }

    public String getHallDeviceId() {
        return hallDeviceId;
    }

    private static final class InstanceHolder {
        private static final DeviceIdManager INSTANCE = new DeviceIdManager();
    }
}
