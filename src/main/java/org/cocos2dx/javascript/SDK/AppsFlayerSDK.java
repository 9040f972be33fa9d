/*
 * Starts AppsFlyer attribution with a dev key and an out-of-store channel read from the game
 * config through Helper, attaches the device's IMEI and Android ID, then starts tracking.
 * trackEvent later sends named events through the same shared AppsFlyerLib instance, so init must
 * run first. The conversion listener only logs what it receives. The four event-name strings are
 * the ones TTSDK passes when a full-screen or reward video is played or closed.
 */
package org.cocos2dx.javascript.SDK;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.GameApplication;
import org.cocos2dx.javascript.Helper;

public class AppsFlayerSDK
{

    /**
     * TTSDK sends each Play name just before a ready ad is shown, and each Close name from that
     * ad's close callback.
     */
    public static String Event_AD_FullScreenVideo_Play= "Event_AD_FullScreenVideo_Play";
    public static String Event_AD_FullScreenVideo_Close= "Event_AD_FullScreenVideo_Close";

    public static String Event_AD_RewardVideo_Play= "Event_AD_RewardVideo_Play";
    public static String Event_AD_RewardVideo_Close= "Event_AD_RewardVideo_Close";


    public   static void init(Application app){

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyer_4.8.19", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("AppsFlyer_4.8.19", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d( "AppsFlyer_4.8.19",  "error onAttributionFailure : "  +  errorMessage);
            }
        };


        String outOfStoreChannel = Helper.getTuyouGameConfig(app, "ChannelID") ;
        String devKey = Helper.getTuyouGameConfig(app, "AF_DEV_KEY") ;
        // init registers the key and listener first; startTracking runs last, so the channel and
        // device IDs are already set when tracking begins.
        AppsFlyerLib.getInstance().init(devKey , conversionListener, app);
        AppsFlyerLib.getInstance().setOutOfStore(outOfStoreChannel);  // 渠道号
        AppsFlyerLib.getInstance().setImeiData(Helper.getIMEI(app));
        AppsFlyerLib.getInstance().setAndroidIdData(Helper.getAndroidId(app));
        AppsFlyerLib.getInstance().startTracking(app);

    }

    public static void  trackEvent( String eventName ,  Map map  ){

        // Each call builds a new map holding a single gameid entry, and that map is what gets sent
        // with the event.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("gameid" , 20253 );

        // The context comes from GameApplication.Instance rather than from a parameter.
        AppsFlyerLib.getInstance().trackEvent(GameApplication.Instance, eventName, eventValues);

    }

}
