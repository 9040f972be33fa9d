package com.alritra.alonesdk.internal.config;

/**
 * Channel and game values of this build, read from its string resources.
 */
public interface ChannelConfig {

    /**
     * Every value is a string, as read from resources, including the build number.
     */
    String getCloudId();

    String getGameId();

    String getGameName();

    String getSubGameName();

    String getMainChannel();

    String getSubChannel();

    String getBuildNumber();
}
