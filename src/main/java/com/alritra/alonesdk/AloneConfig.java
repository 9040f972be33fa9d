package com.alritra.alonesdk;

/**
 * Settings the game may read and change at run time: app and client ids, servers and log switches.
 */
public interface AloneConfig {

    String getAppId();

    void setAppId(String appId);

    String getClientId();

    void setClientId(String clientId);

    /**
     * The base address requests go to; updateServer is the setter also documented to move the next
     * request there.
     */
    String getServer();

    void setServer(String server);

    /**
     * Stores the new server and makes the next request go to it.
     */
    void updateServer(String server);

    String getBiLogServer();

    void setBiLogServer(String server);

    boolean isBiLogEnable();

    void setBiLogEnable(boolean biLogEnable);

    boolean isLogEnable();

    void setLogEnable(boolean logEnable);
}
