/*
 * Drives the ad SDK for the game: init starts the SDK once, then onCreate reads the slot IDs,
 * creates the shared TTAdNative, attaches a bottom banner container to the activity and preloads
 * both video types. Full-screen and reward videos are stored in static fields only once cached,
 * cleared when shown, and reloaded on close; interstitials are stored on load. Show methods run on
 * the UI thread and report to JS through BrigeJS with 1 or 0. Because get() throws before init,
 * and every load method uses mTTAdNative and activity, the call order must be init, then onCreate,
 * then any load, show or preload.
 */
package org.cocos2dx.javascript.SDK;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.BrigeJS;
import org.cocos2dx.javascript.Helper;

public class TTSDK {

    /**
     * Created in onCreate; every load method calls it, so none may run before onCreate.
     */
    private static TTAdNative mTTAdNative;
    /**
     * Guards init so the SDK starts only once; get() throws while this is false.
     */
    private static boolean sInit;
    private static String TTAppID = "";


    /**
     * Copies TTAppID into the config, so it gives the real ID only after init has read it.
     */
    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(TTAppID)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("demo")
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(true) //测试阶段打开，可以通过日志排查问题
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();
    }


    public static void init(Context context) {
        if (!sInit){
            // The ID is read before buildConfig runs, because buildConfig copies TTAppID into the
            // config.
            TTAppID = Helper.getTuyouGameConfig(context, "TTSDK_APP_ID" );
            TTAdSdk.init(context, buildConfig(context));
            sInit = true;
        }
    }


    /**
     * Throws a RuntimeException until init has run; onCreate calls this, which is why init must
     * come first.
     */
    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    // Banner
    private static RelativeLayout mBannerContainer;
    /**
     * Desired banner visibility. A banner that loads later applies it: if hideBanner ran before
     * the load, the new banner arrives hidden.
     */
    public static Boolean isShowBanner = false ;
    private static String BannerID = "";

    /**
     * Set by casting the context in createBannerContainer, so that context must be an AppActivity;
     * every show method posts its work to it.
     */
    private static AppActivity activity ;

    /**
     * Adds a full-width, wrap-content container pinned to the bottom as an extra content view over
     * the game view, then requests a banner, so BannerID must already be read.
     */
    public static void createBannerContainer(Context context){

        mBannerContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL); // 居中
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        activity =  (AppActivity)context;
        activity.addContentView(mBannerContainer, lp);

        loadBannerAd(BannerID);
    }

    private static void loadBannerAd(String bannerID) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerID) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 150) //该参数单位是px,代表能接受的最大的宽高
                .setAdCount(1) //请求广告数量
                .build();
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {

            @Override
            public void onError(int code, String msg) {
                // Clearing on error leaves no old banner visible after a failed reload.
                mBannerContainer.removeAllViews();
            }

            //返回广告的数据
            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                // A null ad or view returns without touching the container, so any banner already
                // shown stays.
                if (ad == null) {
                    return;
                }
                View bannerView = ad.getBannerView();
                if (bannerView == null) {
                    return;
                }
                //轮播间隔
                ad.setSlideIntervalTime(25 * 1000);
                // Removing first keeps at most one banner in the container.
                mBannerContainer.removeAllViews();
                int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                double heightRatio = 0.25 ;
                // The banner is full screen width with a height of a quarter of that width; a 1080
                // px wide screen gives 1080 by 270.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth , (int)(screenWidth * heightRatio ))  ;

                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);


                mBannerContainer.addView(bannerView , params);
                // Reapplies the stored visibility to the freshly added banner.
                if(isShowBanner){
                    showBanner();
                }else {
                    hideBanner();
                }


                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }
                });
            }
        });
    }

    /**
     * Visibility changes are posted to the UI thread, and the flag is updated there too; both need
     * createBannerContainer to have run.
     */
    public static void showBanner(){

        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                mBannerContainer.setVisibility(View.VISIBLE);
                isShowBanner = true ;
            }

        };

        activity.runOnUiThread(runnable);

    }
    public static void hideBanner(){

        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                // GONE also frees the layout space, not just the pixels.
                mBannerContainer.setVisibility(View.GONE);
                isShowBanner = false ;
            }

        };
        activity.runOnUiThread(runnable);

    }

    // FullScreenVideo( 全屏视频 )
    private static String FullScreenVideoID = "";
    /**
     * Holds a full-screen ad only after it is cached; null while none is ready or after one has
     * been shown.
     */
    public static TTFullScreenVideoAd mttFullVideoAd;

    /**
     * Each call uses a new holder; the holder keeps the loaded ad and the cache callback publishes
     * it here.
     */
    public  static void loadFullScreenVideo(String fullScreenVideoID) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(fullScreenVideoID)//广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)//根据广告平台选择的尺寸，传相应尺寸
                .setOrientation(2) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        //请求广告
        mTTAdNative.loadFullScreenVideoAd(adSlot, new FullScreenVideoAdHolder(){

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The superclass stores the ad in fullScreenVideoAd, which onFullScreenVideoCached
                // reads afterwards.
                super.onFullScreenVideoAdLoad(ad);

                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        // Between this and the reload in onAdClose, showFullScreenVideoAd finds
                        // null, reports 0 and starts its own load.
                        mttFullVideoAd = null;
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // The next load is requested before JS is told 1, so a replacement is
                        // already on its way when the game resumes.
                        AppsFlayerSDK.trackEvent( AppsFlayerSDK.Event_AD_FullScreenVideo_Close , null );
                        loadFullScreenVideo( FullScreenVideoID );
                        BrigeJS.runJsCallBack(BrigeJS.ShowFullScreenVideoMethod, 1);
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                super.onFullScreenVideoCached();
                // Publishing only on cache means an ad whose video is still downloading is not
                // offered for play.
                mttFullVideoAd =  fullScreenVideoAd;
            }

        });
    }

    /**
     * If no ad is ready, JS gets 0 at once and a load is started for the next try. The played ad
     * is cleared when it shows, so it is never shown twice.
     */
    public static void showFullScreenVideoAd(){
        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                // If an ad is ready, the result reaches JS later from its onAdClose; no immediate
                // callback is sent here.
                if (mttFullVideoAd != null ) {
                    AppsFlayerSDK.trackEvent( AppsFlayerSDK.Event_AD_FullScreenVideo_Play , null );
                    mttFullVideoAd.showFullScreenVideoAd(activity);
                }else{
                    BrigeJS.runJsCallBack(BrigeJS.ShowFullScreenVideoMethod, 0);
                    loadFullScreenVideo( FullScreenVideoID );
                }
            }

        };

        activity.runOnUiThread(runnable);


    }


    // RewardVideo ( 激励视频 )

    private static String RewardVideoID = "";
    /**
     * Same rule as mttFullVideoAd: set on cache, cleared on show.
     */
    public static TTRewardVideoAd mttRewardVideoAd;

    /**
     * Same load, cache and clear pattern as loadFullScreenVideo, plus a per-ad reward flag that
     * decides what JS is told on close.
     */
    public  static void loadRewardVideoAd(String rewardID) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rewardID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(2) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();


        mTTAdNative.loadRewardVideoAd(adSlot, new RewardVideoAdHolder(){
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }
            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，会有效减少视频播放卡顿。
            @Override
            public void onRewardVideoCached() {
                super.onRewardVideoCached();
                // Published only when the video is cached, like the full-screen case.
                mttRewardVideoAd= rewardVideoAd;
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                super.onRewardVideoAdLoad(ad);

                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // A new listener is attached to each loaded ad, so this flag starts false for
                    // every ad and never carries over from a previous one.
                    private boolean rewardVerified;

                    @Override
                    public void onAdShow() {
                        // From here until the reload on close, showRewardVideoAd sees null and
                        // reports 0.
                        mttRewardVideoAd = null;
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    // JS gets 1 on close only when onRewardVerify reported the reward, else 0; then
                    // the next ad is requested.
                    @Override
                    public void onAdClose() {
                        AppsFlayerSDK.trackEvent( AppsFlayerSDK.Event_AD_RewardVideo_Close , null );
                        BrigeJS.runJsCallBack(BrigeJS.ShowRewardVideoMethod, rewardVerified ? 1 : 0);
                        loadRewardVideoAd( RewardVideoID );
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    // A playback error reports 0 to JS; onAdClose may still follow and report 0.
                    @Override
                    public void onVideoError() {

                        BrigeJS.runJsCallBack(BrigeJS.ShowRewardVideoMethod, 0);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Keeps the SDK's verdict; if this never fires before close, the flag
                        // stays false and JS gets 0.
                        rewardVerified = rewardVerify;
                    }
                });
            }
        });
    }
    public static void showRewardVideoAd(){
        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                // A ready ad is shown and its result comes later from onAdClose; otherwise JS gets
                // 0 at once and a load starts.
                if (mttRewardVideoAd != null) {


                    AppsFlayerSDK.trackEvent( AppsFlayerSDK.Event_AD_RewardVideo_Play , null );
                    mttRewardVideoAd.showRewardVideoAd(activity);
                } else {
                    BrigeJS.runJsCallBack(BrigeJS.ShowRewardVideoMethod, 0);
                    loadRewardVideoAd(RewardVideoID);
                }
            }

        };

        activity.runOnUiThread(runnable);


    }

    //插屏广告
    private static String InteractionID = "";

    /**
     * Set as soon as an interstitial loads and cleared in its onAdShow.
     */
    private static TTInteractionAd mttInteractionAd;

    /**
     * Load errors are ignored, so mttInteractionAd keeps whatever it held before the request.
     */
    public static void loadInteractionAd(String interactionID) {

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder().setCodeId(interactionID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 900) //竖版大图
                .build();
        mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ad) {
                // Interstitials are stored on load, not on a cache callback, and cleared when
                // shown.
                mttInteractionAd = ad;
                mttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        mttInteractionAd = null;
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdDismiss() {

                        // Once one interstitial is dismissed, the next is requested.
                        loadInteractionAd(InteractionID);
                    }
                });
            }
        });
    }

    /**
     * Unlike the video methods, neither branch calls back to JS; when nothing is ready only a load
     * is started.
     */
    public static void showInteractionAd(){

        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                if (mttInteractionAd != null) {

                    mttInteractionAd.showInteractionAd(activity);

                } else {
                    loadInteractionAd(InteractionID);
                }
            }

        };

        activity.runOnUiThread(runnable);

    }


    /**
     * The four slot IDs are read first because createBannerContainer and both video loads use
     * them; get() here requires init to have run.
     */
    public static void onCreate(Context context)
    {
        FullScreenVideoID = Helper.getTuyouGameConfig(context, "TTSDK_FULLSCREENVIDEO_ID" );
        RewardVideoID = Helper.getTuyouGameConfig(context, "TTSDK_REWARDVIDEO_ID" );
        InteractionID = Helper.getTuyouGameConfig(context, "TTSDK_INTERACTION_ID" );
        BannerID = Helper.getTuyouGameConfig(context, "TTSDK_BANNER_ID" );

        mTTAdNative = get().createAdNative(context);
        createBannerContainer(context);
        loadFullScreenVideo(FullScreenVideoID);
        loadRewardVideoAd(RewardVideoID);

    }

    /**
     * Only when Helper reports a network connection, it re-requests the banner and both videos but
     * not the interstitial; a video that becomes cached replaces the stored one.
     */
    public  static  void preloadAD(){

        if( Helper.isNetConnected() ){
            loadBannerAd( BannerID );

            loadFullScreenVideo(FullScreenVideoID );

            loadRewardVideoAd(RewardVideoID);
        }
    }
}
