package com.alritra.alonesdk.internal.config;

/**
 * Values of the device and the installed app, collected once at start-up.
 */
public interface DeviceInfo {

    String getUuid();

    String getDeviceId();

    String getHallDeviceId();

    String getPhoneModel();

    String getPhoneMaker();

    String getPhoneCarrier();

    String getMac();

    String getImei();

    String getImsi();

    String getAndroidId();

    String getIccid();

    String getPkg();

    String getVersion();

    /**
     * The version code is a string here, while AppInfoUtil.getVersionCode returns an int.
     */
    String getVersionCode();
}
