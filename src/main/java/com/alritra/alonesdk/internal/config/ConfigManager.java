/*
 * Keeps the SDK's runtime settings and a snapshot of device and app details in one lazily created
 * singleton that serves three interfaces. appId, clientId and server come from setters when set,
 * and otherwise from string resources read through ConfigProvider, which needs SDKManager2's
 * context. Channel and game names always come from resources, and biLogServer and the two log
 * flags come only from their setters. Device details are read once by collectDeviceInfo into a
 * map, and the device getters only read that map, so they return null until it has run.
 * updateServer stores a new base URL and then calls RetrofitFactory.resetAll.
 */
package com.alritra.alonesdk.internal.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alritra.alonesdk.AloneConfig;
import com.alritra.alonesdk.internal.data.network.RetrofitFactory;
import com.alritra.gamesdk.StringKeys;
import com.alritra.gamesdk.util.AppInfoUtil;
import com.alritra.gamesdk.util.DeviceIdManager;
import com.alritra.gamesdk.util.PhoneInfoUtil;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.HashMap;

/**
 * AloneConfig, ChannelConfig and DeviceInfo all resolve to this one object, and ConfigProvider
 * returns it typed as each of them.
 */
public class ConfigManager implements AloneConfig, ChannelConfig, DeviceInfo {
    /**
     * Both log flags stay false until their setters are called, because there is no resource
     * fallback for them.
     */
    private boolean logEnable;
    private boolean biLogEnable;
    private String appId;
    private String clientId;
    private String server;
    private String biLogServer;
    private String defaultText = "";

    /**
     * Filled only by collectDeviceInfo, and read by key in each device getter. The keys must match
     * on both sides, for example "phone_carrier" for getPhoneCarrier.
     */
    private final HashMap<String,String> deviceInfo = new HashMap<>();

    /**
     * The JVM initializes the holder class once, on the first getInstance call, so concurrent
     * first calls still get a single instance.
     */
    private static final class SingletonHolder {
        private static final ConfigManager instance = new ConfigManager();
    }

    private ConfigManager() {

    }

    public static ConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    // Falls back to the string resource when no value has been set
    private String valueOrResource(String value, int resId) {
        // TextUtils.isEmpty treats null and "" the same. An appId that was never set therefore
        // returns the ty_appId resource.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return ConfigProvider.getString(resId);
    }

    /**
     * AppHooks.onCreate calls this before the device getters are needed. Calling it again
     * overwrites every key. The MAC is read once and used for both deviceId and mac, so the two
     * come from the same value.
     */
    public void collectDeviceInfo(Context context){
        String macAddress = DeviceIdManager.getInstance().getMacAddress(context);
        deviceInfo.put("uuid", DeviceIdManager.getInstance().getUuid(context));
        deviceInfo.put("phoneMaker", Build.MANUFACTURER);
        deviceInfo.put("phoneModel", Build.MODEL);
        deviceInfo.put("phone_carrier", AppInfoUtil.getCarrier(context));
        deviceInfo.put("deviceId", DeviceIdManager.getInstance().getDeviceId(macAddress));
        deviceInfo.put("mac", AlriTraUtil.safeString(macAddress));
        deviceInfo.put("imei", AlriTraUtil.safeString(PhoneInfoUtil.getImei(context)));
        deviceInfo.put("imsi", AlriTraUtil.safeString(PhoneInfoUtil.getImsi(context)));
        deviceInfo.put("androidId", AlriTraUtil.safeString(PhoneInfoUtil.getAndroidId(context)));
        deviceInfo.put("iccid", AlriTraUtil.safeString(PhoneInfoUtil.getIccid(context)));
        deviceInfo.put("pkg",AppInfoUtil.getPackageName(context));
        deviceInfo.put("version", AppInfoUtil.getVersionName(context));
        deviceInfo.put("versionCode",String.valueOf(AppInfoUtil.getVersionCode(context)));
        // This stores the hall id in the map, but getHallDeviceId does not read the map back. It
        // asks DeviceIdManager again on every call.
        deviceInfo.put("hallDeviceId",getHallDeviceId());

    }

    @Override
    public String getCloudId() {
        // No setter overrides this or the other channel and game getters below, so each call reads
        // the resource again.
        return ConfigProvider.getString(StringKeys.ConfigIds.ty_cloudId);
    }

    @Override
    public String getGameId() {
        return ConfigProvider.getString(StringKeys.ConfigIds.ty_gameId);
    }

    @Override
    public String getMainChannel() {
        return ConfigProvider.getString(StringKeys.ConfigIds.main_channel_default);
    }

    @Override
    public String getSubChannel() {
        return ConfigProvider.getString(StringKeys.ConfigIds.sub_channel_default);
    }

    @Override
    public String getBuildNumber() {
        return ConfigProvider.getString(StringKeys.ConfigIds.buildNumber);
    }

    @Override
    public String getGameName() {
        return ConfigProvider.getString(StringKeys.ConfigIds.app_name);
    }

    @Override
    public String getSubGameName() {
        return ConfigProvider.getString(StringKeys.ConfigIds.subGameName);
    }

    @Override
    public String getAppId() {
        return valueOrResource(appId, StringKeys.ConfigIds.ty_appId);
    }

    @Override
    public String getBiLogServer() {
        // There is no resource fallback here. This returns null until setBiLogServer is called.
        return biLogServer;
    }

    @Override
    public String getClientId() {
        return valueOrResource(clientId, StringKeys.ConfigIds.ty_clientId);
    }

    @Override
    public String getServer() {
        return valueOrResource(server, StringKeys.ConfigIds.ty_server_url);
    }


    @Override
    public String getUuid() {
        return deviceInfo.get("uuid");
    }

    @Override
    public String getPhoneModel() {
        return deviceInfo.get("phoneModel");
    }

    @Override
    public boolean isBiLogEnable() {
        return biLogEnable;
    }

    @Override
    public boolean isLogEnable() {
        return logEnable;
    }

    @Override
    public String getPhoneMaker() {
        return deviceInfo.get("phoneMaker");
    }

    @Override
    public String getPhoneCarrier() {
        return deviceInfo.get("phone_carrier");
    }

    @Override
    public String getDeviceId() {
        return deviceInfo.get("deviceId");
    }

    @Override
    public String getHallDeviceId() {
        return DeviceIdManager.getInstance().getHallDeviceId();
    }

    @Override
    public String getMac() {
        return deviceInfo.get("mac");
    }

    @Override
    public String getImei() {
        return deviceInfo.get("imei");
    }

    @Override
    public String getImsi() {
        return deviceInfo.get("imsi");
    }

    @Override
    public String getAndroidId() {
        return deviceInfo.get("androidId");
    }

    @Override
    public String getIccid() {
        return deviceInfo.get("iccid");
    }

    @Override
    public String getPkg() {
        return deviceInfo.get("pkg");
    }

    @Override
    public void setAppId(String appId) {
        // Rejects null, "" and the literal text "null". It throws instead of keeping the old value
        // without notice.
        if (!TextUtils.isEmpty(appId) && !TextUtils.equals("null", appId)) {
            this.appId = appId;
        } else {
            throw new IllegalArgumentException("invalidate appId : " + appId);
        }
    }

    @Override
    public void setBiLogEnable(boolean biLogEnable) {
        this.biLogEnable = biLogEnable;
    }

    @Override
    public void setBiLogServer(String server) {
        this.biLogServer = server;
    }

    @Override
    public void setClientId(String clientId) {
        if (!TextUtils.isEmpty(clientId) && !TextUtils.equals("null", clientId)) {
            this.clientId = clientId;
        } else {
            throw new IllegalArgumentException("invalidate clientId : " + clientId);
        }
    }

    @Override
    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    @Override
    public void setServer(String server) {
        if (!TextUtils.isEmpty(server) && !TextUtils.equals("null", server)) {
            // Makes sure the stored URL ends with a slash: "host/api" becomes "host/api/", and
            // "host/api/" is stored unchanged.
            this.server = server.endsWith("/") ? server : server + "/";
        } else {
            throw new IllegalArgumentException("invalidate server : " + server);
        }
    }

    @Override
    public String getVersion() {
        return deviceInfo.get("version");
    }

    @Override
    public String getVersionCode() {
        return deviceInfo.get("versionCode");
    }

    @Override
    public void updateServer(String server) {
        // setServer runs first, so an invalid value throws before RetrofitFactory.resetAll is
        // reached.
        setServer(server);
        RetrofitFactory.resetAll();
    }
}
