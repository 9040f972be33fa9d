/*
 * Connects the game center's login, share, user-info, pay and exit contracts to the WeChat open
 * SDK. Most flows return an Observable whose subscribe body follows the same steps. It registers a
 * PendingCall in pendingCalls under a nanoTime state string and records that key in pendingState.
 * It then sends a request to the WeChat client or an HTTP endpoint and blocks on the call's
 * one-shot latch. Callbacks delivered to onWxResponse or onPayResponse, or the HTTP subscribers,
 * find the call, set its result or error, and count the latch down. init must run before any flow,
 * because every flow dereferences api.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.alritra.alonesdk.internal.config.ConfigProvider;
import com.alritra.alonesdk.internal.event.EventPayload;
import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.network.ApiService;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.internal.exception.LoginError;
import com.alritra.alonesdk.internal.exception.PayCancel;
import com.alritra.alonesdk.internal.exception.PayFailed;
import com.alritra.alonesdk.internal.exception.ShareError;
import com.alritra.alonesdk.internal.login.UserApi;
import com.alritra.alonesdk.internal.pay.PayOrder;
import com.alritra.alonesdk.internal.request.model.RequestParams;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.gamecenter.android.thirdSDK.SDKExit;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKPay;
import com.alritra.gamecenter.android.thirdSDK.SDKShare;
import com.alritra.gamecenter.android.thirdSDK.SDKUserInfo;
import com.alritra.gamesdk.StringKeys;
import com.alritra.gamesdk.util.BitmapUtil;
import com.alritra.gamesdk.util.Logger;
import com.alritra.gamesdk.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A single shared instance is reachable through getInstance. pendingState is one field shared by
 * every flow, so starting a new login, share or pay replaces the key that later callbacks are
 * matched against.
 */
public class WeChat implements SDKLogin, SDKShare, SDKUserInfo, SDKPay, SDKExit {

    /**
     * Set by init. It is used to decode thumbnail resources and as the launching context for the
     * web payment screen.
     */
    private Activity activity;
    /**
     * Assigned in the constructor, so getInstance returns the most recently constructed object, or
     * null before any construction.
     */
    private static WeChat instance;

    /**
     * Created and registered in init. Any flow subscribed before init throws a
     * NullPointerException on its first api call.
     */
    private com.tencent.mm.opensdk.openapi.IWXAPI api;
    /**
     * The last payload passed to a share method. onShareResponse copies its type into the
     * RequestParams it hands back.
     */
    private EventPayload shareRequest;
    /**
     * The last order passed to pay. The pay callbacks build the emitted PayOrder or the PayFailed
     * error from this field rather than from the response.
     */
    private OrderInfo orderInfo;
    /**
     * Maps a state string to its waiting call. Each flow adds its entry before waiting and removes
     * it in a finally block once the latch releases or the wait is interrupted.
     */
    private HashMap<String, PendingCall> pendingCalls;
    /**
     * Key of the most recently started call, written by subscribing threads and read by callback
     * threads, hence volatile. Callbacks whose state differs from it are dropped as repeats, and
     * onAuthResponse sets it to null after accepting a response.
     */
    private volatile String pendingState;
    /**
     * Set only by the wxh5 branch of pay, and read by whoever calls getResumeCallback to report
     * the web payment outcome.
     */
    private WxActResume resumeCallback;

    /**
     * Only records this object as the static instance and creates the call map; api and activity
     * stay null until init.
     */
    public WeChat(Application application) {
        instance = this;
        pendingCalls = new HashMap<>();
    }

    public WxActResume getResumeCallback() {
        return resumeCallback;
    }


    /**
     * Reporting channel for the web (wxh5) payment: in pay, onResume emits the PayOrder for the
     * stored order and onException forwards the exception to the pay subscriber.
     */
    public interface WxActResume extends Serializable {
        public void onResume();

        public void onException(Exception e);
    }

    /**
     * The payload is stored at call time, not at subscription time. The blocking work runs on the
     * io scheduler and results are observed on the main thread.
     */
    public Observable<RequestParams> shareNews(final EventPayload payload) {
        this.shareRequest = payload;
        return Observable.create(new Observable.OnSubscribe<RequestParams>() {
            @Override
            public void call(Subscriber<? super RequestParams> subscriber) {
                if (!api.isWXAppInstalled()) {
                    subscriber.onError(new ShareError("没有微信客户端"));
                } else {
                    Logger.debug("wechat share" + payload.title);
                    Map<String, Object> extras = payload.extras;
                    String title = payload.title;
                    String content = payload.content;
                    // Unboxing casts: a missing "picRes" or "scene" entry throws a
                    // NullPointerException, and a non-Integer value throws a ClassCastException. A
                    // picRes of 0 makes shareWebPage fall back to picResPath.
                    int picRes = (int) extras.get("picRes");
                    String picResPath = (String) extras.get("picResPath");
                    String url = (String) extras.get("url");
                    // Passed through unchanged; shareWebPage maps 0 to the timeline and any other
                    // value to a chat session.
                    int scene = (int) extras.get("scene");
                    shareWebPage(title, content, picRes, url, scene, picResPath, payload.type, subscriber);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static WeChat getInstance() {
        return instance;
    }

    /**
     * Must be called before any login, share or pay. It stores the activity and builds api from
     * the app id held in the config.
     */
    public void init(Activity activity) {
        this.activity = activity;
        String appId = ConfigProvider.getString(StringKeys.ConfigIds.WXAPPID);

        this.api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(activity, appId, false);
        // Registers the app id with the WeChat client through the SDK before any request is sent.
        this.api.registerApp(appId);
    }

    /**
     * 初始化微信用户登陆
     */
    public Observable<IdentityInfo> login(final String forceLogin) {
        // Runs on a new thread because it blocks until the auth outcome arrives. A stored refresh
        // token is used silently unless forceLogin is "true"; otherwise the WeChat client is asked
        // for authorization. forceLogin must be non-null, since equals is called on it, and
        // getIdentity defaults it to "false". Example: token "abc" with "false" refreshes, while
        // an empty token always calls requestAuth.
        return Observable.create(new Observable.OnSubscribe<IdentityInfo>() {
            @Override
            public void call(Subscriber<? super IdentityInfo> subscriber) {
                if (!api.isWXAppInstalled()) {
                    subscriber.onError(new LoginError("没有安装微信客户端"));
                } else {

                    String refreshToken = getRefreshToken();
                    Logger.debug("refresh token:" + (TextUtils.isEmpty(refreshToken) ? "" : "******"));

                    // Kind 1 is not 2, so both the auth and refresh handlers finish this call with
                    // an IdentityInfo instead of fetching user info.
                    PendingCall<IdentityInfo> pendingCall = new PendingCall<>(1, String.valueOf(System.nanoTime()));
                    // Must be set before requestAuth, which copies pendingState into the request's
                    // state and looks the call up by it if sending fails.
                    pendingState = pendingCall.state;
                    pendingCalls.put(pendingState, pendingCall);
                    if (!TextUtils.isEmpty(refreshToken) && !forceLogin.equals("true")) {
                        //refresh token
                        refreshAccessToken(pendingCall);
                    } else {
                        requestAuth();
                    }

                    //等待授权结果
                    try {
                        // No timeout: this thread stays blocked until a callback, an HTTP handler
                        // or a send failure counts the latch down.
                        pendingCall.latch.await();

                        // An error takes precedence over any result that was also set.
                        if (pendingCall.error.get() != null) {
                            Throwable error = pendingCall.error.get();
                            subscriber.onError(error);
                        } else {
                            if (pendingCall.result.get() != null) {
                                subscriber.onNext(pendingCall.result.get());
                            } else {
                                // Reached when the latch was released with neither an error nor an
                                // IdentityInfo recorded.
                                Throwable error = new NullPointerException("微信授权异常");
                                subscriber.onError(error);
                            }

                        }
                    } catch (InterruptedException e) {
                        Logger.warn("Interrupted while waiting for WeChat auth to complete.");
                        Logger.error(e.getMessage(), e);
                        subscriber.onError(new LoginError("等待微信授权结果时被打断。"));
                    } finally {
                        // Removing the entry in finally keeps the map from holding calls that have
                        // already finished, including interrupted ones.
                        pendingCalls.remove(pendingCall.state);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a web page message whose thumbnail comes from picRes when non-zero, otherwise from
     * the file at picResPath. The share fails before anything is sent if neither yields a bitmap.
     */
    private void shareWebPage(String title, String content, int picRes, String url, final int scene,
                              String picResPath, String rsType, final Subscriber<? super RequestParams> subscriber) {
        Logger.info("Send WX web news, Check OK, begin to share...");
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(webPage);
        msg.title = title;
        msg.description = content;
        Bitmap bmp = null;
        if (picRes != 0) {
            bmp = BitmapFactory.decodeResource(activity.getResources(), picRes);
        } else if (picResPath != null && picResPath.length() > 0) {
            bmp = BitmapFactory.decodeFile(picResPath);
        }
        if (bmp == null) {
            Logger.warn("微信分享用的缩略图为空，分享失败");
            ToastUtil.show("提取缩略图失败，分享失败");
            subscriber.onError(new ShareError("分享失败，提取缩略图失败"));
            return;
        }

        // Only the width is tested, and the result is always a 48x48 square. For example, 200x100
        // becomes 48x48, while 40x300 is left as is.
        if (bmp.getWidth() > 48) {
            Logger.debug("缩略图太大，压缩一下");
            bmp = Bitmap.createScaledBitmap(bmp, 48, 48, true);
        }
        msg.thumbData = BitmapUtil.toByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "webpage" plus the current millis. Responses are matched through
        // pendingState, not through this tag.
        req.transaction = uniqueState("webpage");
        req.message = msg;
        // A scene of 0 selects the timeline; every other value selects a chat session.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);

        // Kind 5 marks a web page share. The call is created and registered after sendReq has
        // returned.
        PendingCall<RequestParams> pendingCall = new PendingCall<RequestParams>(5, String.valueOf(System.nanoTime()));
        pendingState = pendingCall.state;
        pendingCalls.put(pendingState, pendingCall);
        // Only a request the SDK accepted waits for a response. A rejected send reports ShareError
        // at once.
        if (sent) {
            try {
                pendingCall.latch.await();
                if (pendingCall.error.get() != null) {
                    subscriber.onError(pendingCall.error.get());
                } else {
                    // The result is whatever onShareResponse stored; for response codes it does
                    // not handle, this is null.
                    subscriber.onNext(pendingCall.result.get());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.debug("分享出错了" + e.getMessage());
                subscriber.onError(new ShareError("分享出错啦..."));
            } finally {
                pendingCalls.remove(pendingState);
            }
            subscriber.onCompleted();
        } else {
            ToastUtil.show("微信分享失败");
            Logger.info("Share failed>>>>>");
            subscriber.onError(new ShareError("分享失败"));
        }
    }

    /**
     * Reads "path" and "scene" from the payload extras. "scene" must be an Integer, or the
     * unboxing cast throws. The work runs on the io scheduler and is observed on the main thread.
     */
    public Observable<RequestParams> shareImage(final EventPayload payload) {
        this.shareRequest = payload;
        return Observable.create(new Observable.OnSubscribe<RequestParams>() {
            @Override
            public void call(Subscriber<? super RequestParams> subscriber) {
                if (!api.isWXAppInstalled()) {
                    subscriber.onError(new ShareError("没有微信客户端"));
                } else {
                    Map<String, Object> extras = payload.extras;
                    String path = (String) extras.get("path");
                    int scene = (int) extras.get("scene");
                    shareImageFile(path, scene, payload.type, subscriber);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the image file at picPath as an image message with a scaled thumbnail. An undecodable
     * path fails immediately without contacting WeChat.
     */
    private void shareImageFile(String picPath, final int scene, String rsType, final Subscriber<? super RequestParams> subscriber) {
        Bitmap bmp = BitmapFactory.decodeFile(picPath);
        if (bmp == null) {
            subscriber.onError(new ShareError("图片地址错误"));
            return;
        }

        WXImageObject imgObj = new WXImageObject(bmp);

        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage();
        msg.mediaObject = imgObj;

        //缩略图短边缩放为48
        int thumbWidth = 48;
        int thumbHeight = 48;

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // The shorter side becomes 48 and the longer one is scaled in proportion, using integer
        // division. For example, 1080x720 gives 1080*48/720 = 72, so 72x48. 720x1280 gives
        // 1280*48/720 = 85, so 48x85. A square takes the else branch and stays 48x48.
        if (w > h) {
            thumbWidth = w * 48 / h;
        } else {
            thumbHeight = h * 48 / w;
        }

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true);
        bmp.recycle();
        msg.thumbData = BitmapUtil.toByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = uniqueState("img");
        req.message = msg;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        // Kind 4 marks an image share. Like the web page path, it is registered after sendReq
        // returns.
        final PendingCall<RequestParams> pendingCall = new PendingCall<RequestParams>(4, String.valueOf(System.nanoTime()));
        pendingState = pendingCall.state;
        pendingCalls.put(pendingState, pendingCall);
        if (sent) {
            try {
                Logger.debug("Thread : " + Thread.currentThread().getName());
                pendingCall.latch.await();
                if (pendingCall.error.get() != null) {
                    subscriber.onError(pendingCall.error.get());
                } else {
                    subscriber.onNext(pendingCall.result.get());
                }
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(new ShareError("分享出错啦..."));
            } finally {
                pendingCalls.remove(pendingState);
            }
            subscriber.onCompleted();
        } else {
            subscriber.onError(new ShareError("分享失败"));
        }
    }


    /**
     * Unlike login, no schedulers are set, so the wait blocks whichever thread subscribes. It
     * always uses a stored refresh token when present. On success it emits a map whose "info"
     * entry holds the raw user-info JSON text.
     */
    public Observable<HashMap<String, String>> fetchUserInfo() {
        return Observable.create(new Observable.OnSubscribe<HashMap<String, String>>() {
            @Override
            public void call(Subscriber<? super HashMap<String, String>> subscriber) {
                if (!api.isWXAppInstalled()) {
                    subscriber.onError(new LoginError("没有安装微信客户端"));
                } else {
                    String refreshToken = getRefreshToken();
                    Logger.debug("refresh token:" + (TextUtils.isEmpty(refreshToken) ? "" : "******"));

                    // Kind 2 makes the auth and refresh handlers call requestUserInfo, which fills
                    // userInfo instead of result.
                    PendingCall<HashMap<String, String>> pendingCall = new PendingCall<>(2,
                            String.valueOf(System.nanoTime()));
                    pendingState = pendingCall.state;
                    pendingCalls.put(pendingState, pendingCall);
                    if (TextUtils.isEmpty(refreshToken)) {
                        requestAuth();
                    } else {
                        refreshAccessToken(pendingCall);
                    }

                    //等待授权结果
                    try {
                        pendingCall.latch.await();

                        if (pendingCall.error.get() != null) {
                            Throwable error = pendingCall.error.get();
                            subscriber.onError(error);
                        } else {
                            // Success is judged by the userInfo map being non-empty, because
                            // result is never set for kind 2 calls.
                            if (!pendingCall.userInfo.isEmpty()) {
                                subscriber.onNext(pendingCall.userInfo);
                            } else {
                                Throwable error = new LoginError("微信授权异常");
                                subscriber.onError(error);
                            }

                        }
                    } catch (InterruptedException e) {
                        Logger.warn("Interrupted while waiting for WeChat auth to complete.");
                        Logger.error(e.getMessage(), e);
                        subscriber.onError(new LoginError("等待微信授权结果时被打断。"));
                    } finally {
                        pendingCalls.remove(pendingCall.state);
                    }
                }
                subscriber.onCompleted();
            }
        });
    }


    /**
     * A chargeType of "wxh5" takes the web path, which needs no installed WeChat client and emits
     * through resumeCallback. Any other type sends a native pay request and blocks on the latch.
     * No scheduler is set, so that wait runs on the subscribing thread.
     */
    public Observable<PayOrder> pay(String sdkName, final OrderInfo info) {
        this.orderInfo = info;

        Logger.debug("orderInfo" + orderInfo.toString());
        return Observable.create("wxh5".equals(info.chargeType) ?
                new Observable.OnSubscribe<PayOrder>() {
                    @Override
                    public void call(Subscriber<? super PayOrder> subscriber) {
                        // optString yields an empty string when "mweb_url" is absent, and that
                        // empty URL is still passed to the payment screen.
                        final String mwebUrl = info.chargeData.optString("mweb_url");
                        Logger.debug("weixin web url :[" + mwebUrl + "]");

                        Uri.parse(mwebUrl);

                        // Captures this subscriber, so only the screen that later reports through
                        // getResumeCallback can make this subscription emit.
                        resumeCallback = new WxActResume() {
                            @Override
                            public void onResume() {
                                subscriber.onNext(PayOrder.fromOrderInfo(orderInfo));
                            }

                            @Override
                            public void onException(Exception e) {
                                subscriber.onError(e);
                            }

                        };
                        AlriTraWcActivity.start(activity, mwebUrl, info.chargeType);
                    }
                }
                : new Observable.OnSubscribe<PayOrder>() {
            @Override
            public void call(Subscriber<? super PayOrder> subscriber) {
                if (!api.isWXAppInstalled()) {
                    subscriber.onError(new PayCancel(orderInfo.platformOrderId, orderInfo.chargeType,
                            "没有安装微信客户端"));
                } else {
                    // Kind 3 marks a native payment. It is registered before buildPayRequest
                    // because that method copies pendingState into extData, which onPayResponse
                    // reads back to match the response.
                    PendingCall<?> pendingCall = new PendingCall<Void>(3,
                            String.valueOf(System.nanoTime()));
                    pendingState = pendingCall.state;
                    pendingCalls.put(pendingState, pendingCall);

                    com.tencent.mm.opensdk.modelpay.PayReq req = buildPayRequest(orderInfo);
                    // A rejected send completes the call with PayFailed here, so the await below
                    // returns at once.
                    if (!api.sendReq(req)) {
                        pendingCall.error.set(new PayFailed(orderInfo.platformOrderId, orderInfo.chargeType,
                                "微信支付请求发送失败"));
                        pendingCall.latch.countDown();
                    }

                    //等待支付结果
                    try {
                        pendingCall.latch.await();
                        if (pendingCall.error.get() != null) {
                            Throwable error = pendingCall.error.get();
                            subscriber.onError(error);
                        } else {
                            // Success carries no payload from WeChat; the PayOrder is built from
                            // the stored orderInfo.
                            subscriber.onNext(PayOrder.fromOrderInfo(orderInfo));
                        }
                    } catch (InterruptedException e) {
                        Logger.warn("Interrupted while waiting for WeChat auth to complete.");
                        Logger.error(e.getMessage(), e);
                        subscriber.onError(new PayFailed(orderInfo.platformOrderId, orderInfo.chargeType,
                                "等待微信支付结果时被打断。"));
                    } finally {
                        pendingCalls.remove(pendingCall.state);
                    }
                }
            }
        }
        );
    }

    /**
     * Copies the server-issued signed fields from chargeData into a PayReq. Missing keys become
     * empty strings through optString. extData carries the current pendingState so the pay
     * response can be tied to this call.
     */
    @NonNull
    private com.tencent.mm.opensdk.modelpay.PayReq buildPayRequest(OrderInfo orderInfo) {
        JSONObject chargeData = orderInfo.chargeData;
        final String appId = chargeData.optString("appid");
        final String partnerid = chargeData.optString("partnerid");
        final String prepayid = chargeData.optString("prepayid");
        final String packageValue = chargeData.optString("package");
        final String noncestr = chargeData.optString("noncestr");
        final String timestamp = chargeData.optString("timestamp");
        final String sign = chargeData.optString("sign");

        final com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();

        req.appId = appId;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packageValue;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;

        Logger.debug("payTransaction before send req : " + this.pendingState);
        req.extData = this.pendingState;
        return req;
    }

    /**
     * Entry point for auth and share responses. A successful auth goes to onAuthResponse. A failed
     * auth fails the current call with a LoginError, unless it carries a non-empty state that
     * differs from pendingState, in which case it is dropped. Every other response type goes to
     * onShareResponse.
     */
    public void onWxResponse(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            Logger.debug("授权 code = " + authResp.code);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                onAuthResponse(resp);
            } else {
                String state = authResp.state;
                if (TextUtils.isEmpty(state)) {
                    Logger.warn("onEntryResp : resp.errCode = " + resp.errCode + "\t" + errorMessage(resp.errCode));
                } else {
                    if (!TextUtils.equals(state, pendingState)) {
                        Logger.warn("微信登录重复回调!");
                        return;
                    }
                }
                // Looked up by pendingState rather than the response state; the two are equal
                // whenever the state is non-empty, and an empty state fails whichever call is
                // current.
                PendingCall<IdentityInfo> pendingCall = this.pendingCalls.get(pendingState);
                if (pendingCall != null) {
                    pendingCall.error.set(new LoginError(errorMessage(resp.errCode)));
                    pendingCall.latch.countDown();
                } else {
                    Logger.warn("onEntryResp : InvokeAction == null when WeChat auth call back. state[" +
                            authResp.state + "]");
                }
                return;
            }
        } else {
            onShareResponse(resp);
        }
    }

    /**
     * Only COMMAND_PAY_BY_WX responses are handled. Their extData must match pendingState, or be
     * empty, before the pending pay call is released with success or a PayFailed carrying the
     * mapped message.
     */
    public void onPayResponse(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        Logger.debug("onPayFinish resp.errCode=" + resp.errCode + "\tresp.errStr=" + resp.errStr + "\t" +
                "resp.openId=" +
                resp.openId + "\tresp.transaction=" + resp.transaction + "\tresp.getType=" + resp.getType());
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            com.tencent.mm.opensdk.modelpay.PayResp payResp = (com.tencent.mm.opensdk.modelpay.PayResp) resp;
            Logger.debug("payTransaction after resp : " + payResp.extData);

            String state = payResp.extData;
            if (TextUtils.isEmpty(state)) {
                Logger.warn("onPayEntryResp : resp.errCode = " + resp.errCode + "\t maybe" +
                        " test WeChat api in release apk");
            } else {
                if (!TextUtils.equals(state, pendingState)) {
                    Logger.warn("微信支付重复回调!");
                    return;
                }
            }
            PendingCall<Void> pendingCall = this.pendingCalls.get(pendingState);
            if (pendingCall != null) {
                if (payResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    Logger.debug("类型是：" + payResp.getType() + "\tprepayId:" + payResp.prepayId + "" +
                            "\treturnKey:"
                            + payResp.returnKey);
                    // result stays null for a Void call; leaving error unset is what makes pay
                    // emit the PayOrder.
                    pendingCall.result.set(null);
                } else {
                    pendingCall.error.set(new PayFailed(this.orderInfo.platformOrderId,
                            this.orderInfo.chargeType,
                            errorMessage(resp.errCode)));
                }
                pendingCall.latch.countDown();
            } else {
                Logger.warn("onEntryResp : InvokeAction == null when WeChat auth call back. state[" +
                        payResp.extData + "]");
                return;
            }
        } else {
            Logger.debug("weixin command : [5]");
        }
    }

    /**
     * 授权回调响应
     */
    private void onAuthResponse(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        // Round-trips the response through a Bundle to read it as a SendAuth.Resp with its code
        // and state. The state must both be registered in pendingCalls and equal pendingState
        // before the code is exchanged.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        SendAuth.Resp authResp = new SendAuth.Resp(bundle);
        Logger.debug("类型是：" + authResp.getType());

        final PendingCall pendingCall = pendingCalls.get(authResp.state);
        if (pendingCall == null) {
            Logger.warn("onAuthRspOk : InvokeAction == null when WeChat auth call back. state[" +
                    authResp.state + "]");
            return;
        }

        if (!TextUtils.equals(authResp.state, pendingState)) {
            Logger.warn("微信登录重复回调!");
            return;
        }
        // Clearing the key makes any later delivery of the same state fail the equality check
        // above and be ignored.
        pendingState = null;

        // Exchanges the one-time code for tokens using the configured app id and secret with the
        // authorization_code grant.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("appid", ConfigProvider.getString(StringKeys.ConfigIds.WXAPPID));
        paramMap.put("secret", ConfigProvider.getString(StringKeys.ConfigIds.WXAPPKEY));
        paramMap.put("code", authResp.code);
        paramMap.put("grant_type", "authorization_code");

        // Every path through this subscriber must count the latch down exactly once, or hand that
        // duty to requestUserInfo; otherwise the waiting flow blocks forever.
        ApiService.getInstance().getJson("https://api.weixin.qq" +
                ".com/sns/oauth2/access_token", paramMap, false).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                pendingCall.error.set(e);
                pendingCall.latch.countDown();
            }

            @Override
            public void onNext(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(final JSONObject o) {
                int errcode = o.optInt("errcode");
                // optInt returns 0 when "errcode" is absent, so a response without that key is
                // treated as success.
                if (errcode != 0) {
                    String errmsg = o.optString("errmsg");
                    Logger.warn("WeChat access_token api resp : errcode:" + errcode + "    errmsg:" +
                            errmsg);
                    pendingCall.error.set(new LoginError(errmsg));
                } else {
                    final String openId = o.optString("openid");
                    final String accessToken = o.optString("access_token");
                    final String refreshToken = o.optString("refresh_token");
                    // Persisting the new refresh token lets the next login or user-info call skip
                    // the WeChat client through refreshAccessToken.
                    saveRefreshToken(refreshToken);
                    Logger.debug("openId========>" + openId);

                    // For kind 2, requestUserInfo owns the latch release, so this returns before
                    // the countDown below.
                    if (pendingCall.kind == 2) {
                        requestUserInfo(openId, accessToken, pendingCall);
                        return;
                    } else {
                        IdentityInfo identityInfo = new IdentityInfo();
                        identityInfo.identity = openId;
                        HashMap<String, String> extras = new HashMap<>();
                        // The access token rides in extras as "snsToken"; getToken passes this
                        // IdentityInfo to loginBySnsId.
                        extras.put("snsToken", accessToken);
                        identityInfo.extras = extras;
                        identityInfo.name = "wx";
                        identityInfo.type = "wechat";
                        pendingCall.result.set(identityInfo);
                    }
                }
                pendingCall.latch.countDown();
            }
        });
    }

    /**
     * Fetches the profile for openId with the access token. On success it stores the whole JSON
     * response as text under "info" in the call's userInfo map; on failure it records the error.
     * The latch is released on every path.
     */
    private void requestUserInfo(final String openId, final String accessToken,
                                 final PendingCall pendingCall) {
        final HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("openId", openId);
        paramMap.put("access_token", accessToken);
        ApiService.getInstance().getJson("https://api.weixin.qq.com/sns/userinfo", paramMap,
                false).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                pendingCall.error.set(e);
                pendingCall.latch.countDown();
            }

            @Override
            public void onNext(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(final JSONObject o) {
                int errcode = o.optInt("errcode");
                // As in the token exchange, a missing "errcode" reads as 0 and counts as success.
                if (errcode != 0) {
                    String errmsg = o.optString("errmsg");
                    Logger.warn("WeChat userinfo api resp : errcode:" + errcode + "\terrmsg:" + errmsg);
                    pendingCall.error.set(new LoginError(errmsg));
                } else {
                    pendingCall.userInfo.put("info", o.toString());
                }

                pendingCall.latch.countDown();
            }
        });
    }

    /**
     * Stored in the package-named preferences file under the client id plus "_refresh_token".
     * apply writes asynchronously, and an empty string acts as cleared because readers test
     * isEmpty.
     */
    private void saveRefreshToken(final String refreshToken) {
        SharedPreferences sharedPreferences = ConfigProvider.getContext().getSharedPreferences
                (ConfigProvider.getContext().getPackageName(), Activity.MODE_PRIVATE);
        Logger.debug("save refresh token:key:" + ConfigProvider.getConfigs().getClientId() + "_refresh_token");
        sharedPreferences.edit().putString(ConfigProvider.getConfigs().getClientId() + "_refresh_token", refreshToken).apply();
    }

    /**
     * Returns an empty string when nothing is stored, which login and fetchUserInfo treat as
     * having no token.
     */
    private String getRefreshToken() {
        SharedPreferences sharedPreferences = ConfigProvider.getContext().getSharedPreferences
                (ConfigProvider.getContext().getPackageName(), Activity.MODE_PRIVATE);
        return sharedPreferences.getString(ConfigProvider.getConfigs().getClientId() + "_refresh_token",
                "");
    }

    /**
     * 分享回调响应
     */
    private void onShareResponse(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        // Matches against the current pendingState, not the response transaction. Only
        // COMMAND_SENDMESSAGE_TO_WX responses release the latch; other types leave the share
        // waiting.
        Logger.debug("resp.code " + resp.errCode + " ," + this.pendingState +
                " ," + resp.getType());
        final PendingCall<RequestParams> pendingCall = pendingCalls.get(pendingState);
        if (pendingCall == null) {
            Logger.warn("onShareResponse : no share waits for this answer. state[" + pendingState + "]");
            return;
        }
        RequestParams requestParams = new RequestParams();
        // text carries the share payload's type, and flag reports success below.
        requestParams.text = shareRequest.type;

        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtil.show("微信分享成功");
                    requestParams.flag = true;
                    pendingCall.result.set(requestParams);
                    break;
                // Cancel sets both a result and an error. The share methods check error first, so
                // the subscriber receives the ShareError.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtil.show("微信分享取消");
                    requestParams.flag = false;
                    pendingCall.result.set(requestParams);
                    pendingCall.error.set(new ShareError("微信分享取消"));
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtil.show("微信分享发送被拒绝");
                    requestParams.flag = false;
                    pendingCall.error.set(new ShareError("微信分享发送被拒绝"));
                    break;
                // Other codes release the latch with nothing set, so the share methods emit a null
                // result through onNext.
                default:
                    ToastUtil.show("微信分享发送返回");
                    break;
            }
            pendingCall.latch.countDown();
        }
    }

    /**
     * Two calls with the same prefix in the same millisecond return identical strings, e.g. "img"
     * plus the same millis.
     */
    private String uniqueState(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return prefix + System.currentTimeMillis();
    }

    /**
     * Asks the WeChat client for user-info authorization, tagging the request with pendingState so
     * the callback can be matched. If the SDK rejects the send, it fails the call registered under
     * that state immediately.
     */
    private void requestAuth() {
        synchronized (WeChat.class) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = pendingState;
            if (!api.sendReq(req)) {
                PendingCall pendingCall = pendingCalls.get(req.state);
                pendingCall.error.set(new LoginError("微信授权请求发送失败"));
                pendingCall.latch.countDown();
            }
        }
    }

    /**
     * Tries to renew tokens from the stored refresh token. On success it saves the new refresh
     * token and either fetches user info (kind 2) or completes with an IdentityInfo. A non-zero
     * errcode falls back to requestAuth, which uses whatever pendingState holds at that moment. A
     * transport error completes the call with that error.
     */
    private void refreshAccessToken(final PendingCall pendingCall) {

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("appid", ConfigProvider.getString(StringKeys.ConfigIds.WXAPPID));
        paramMap.put("grant_type", "refresh_token");
        paramMap.put("refresh_token", getRefreshToken());

        ApiService.getInstance().getJson("https://api.weixin.qq.com/sns/oauth2/refresh_token", paramMap, false)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        pendingCall.error.set(e);
                        pendingCall.latch.countDown();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(final JSONObject o) {
                        int errcode = o.optInt("errcode");
                        if (errcode == 0) {
                            final String accessToken = o.optString("access_token");
                            final String refreshToken = o.optString("refresh_token");
                            final String openId = o.optString("openid");

                            Logger.debug("refreshToken openId========>" + openId);

                            saveRefreshToken(refreshToken);

                            if (pendingCall.kind == 2) {
                                requestUserInfo(openId, accessToken, pendingCall);
                            } else {
                                IdentityInfo identityInfo = new IdentityInfo();
                                identityInfo.identity = openId;
                                HashMap<String, String> extras = new HashMap<>();
                                extras.put("snsToken", accessToken);
                                identityInfo.extras = extras;
                                identityInfo.name = "wx";
                                identityInfo.type = "wechat";

                                pendingCall.result.set(identityInfo);
                                pendingCall.latch.countDown();
                            }
                        } else {
                            //刷新失败，重新授权
                            requestAuth();
                        }
                    }
                });
    }


    /**
     * Maps SDK error codes to the user-facing message; any code not listed gets a generic
     * unknown-error text.
     */
    private String errorMessage(int code) {
        switch (code) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                return "权限拒绝！";
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return "用户取消！";
            case BaseResp.ErrCode.ERR_BAN:
                return "签名错误";
            case BaseResp.ErrCode.ERR_OK:
                return "操作成功！";
            default:
                return "未知错误！！";
        }
    }

    /**
     * One-shot rendezvous between a blocked flow and its callbacks: the latch counts from 1, so
     * the first countDown releases the waiter. kind is 1 login, 2 user info, 3 pay, 4 image share
     * and 5 web share; only 2 changes handler behaviour.
     */
    private class PendingCall<T> {
        final String state;
        final CountDownLatch latch;
        final AtomicReference<Throwable> error;
        final AtomicReference<T> result;
        final int kind;
        /**
         * Filled only for kind 2 calls, by requestUserInfo, under the "info" key.
         */
        final HashMap<String,String> userInfo;

        private PendingCall(int kind, String state) {
            this.state = state;
            this.kind = kind;
            this.latch = new CountDownLatch(1);
            this.error = new AtomicReference<Throwable>();
            this.result = new AtomicReference<T>();
            this.userInfo = new HashMap<String,String>();
        }
    }

    public Observable<Result<TokenInfo>> loginBySnsId(IdentityInfo identityInfo,
                                                      HashMap<String, String> exParamsMap) {
        // Hands the WeChat identity to the account service to obtain the game token.
        return UserApi.getInstance().loginBySnsId(identityInfo, exParamsMap);
    }

    /**
     * Logout
     */
    public void logout() {
        // Writing an empty refresh token makes the next login or user-info call go through the
        // WeChat client.
        Logger.info("wechat sdk logout");
        //清除微信本地的授权信息cache
        saveRefreshToken("");
    }

    /**
     * Leaving the game or the account forgets WeChat's local authorisation.
     */
    @Override
    public void exitGame() {
        logout();
    }

    @Override
    public void logoutAccount() {
        logout();
    }

    @Override
    public Observable<IdentityInfo> getIdentity(String sdkName, HashMap<String, String> params) {
        // A null map or a missing "forceLogin" entry becomes "false", so login never calls equals
        // on null.
        String forceLogin = params == null ? null : params.get("forceLogin");
        return login(forceLogin == null ? "false" : forceLogin);
    }

    @Override
    public Observable<Result<TokenInfo>> getToken(IdentityInfo identity, HashMap<String, String> params) {
        // Delegates to loginBySnsId with the caller's params as extra request parameters.
        return loginBySnsId(identity, params);
    }

    @Override
    public Observable<RequestParams> shareUrl(EventPayload payload) {
        // The SDKShare URL share maps to the web page share.
        return shareNews(payload);
    }

    @Override
    public Observable<RequestParams> sharePic(EventPayload payload) {
        // The SDKShare picture share maps to the image file share.
        return shareImage(payload);
    }

    @Override
    public Observable<HashMap<String, String>> getUserInfo(String sdkName) {
        // sdkName is not consulted; the WeChat user-info flow always runs.
        return fetchUserInfo();
    }

    @Override
    public Observable<HashMap<String, String>> getPayInfo(String sdkName) {
        // No pay info is gathered; subscribers receive an empty map at once.
        return Observable.just(new HashMap<String, String>());
    }
}
