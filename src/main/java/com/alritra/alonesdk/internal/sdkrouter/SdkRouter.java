/*
 * Routes SDK-level calls and Activity lifecycle events to third-party SDK implementations, which
 * it looks up by name in per-feature registries. registerLifecycleListeners subscribes to
 * lifecycle events on the EventBus and passes each one to every SDK in the matching registry. The
 * login, pay, share, exit and info methods each look up one SDK by name and return that SDK's
 * Observable. A missing SDK becomes an error Observable or a logged warning rather than a thrown
 * exception. Token results from the login paths pass through fetchToken, which stamps the login
 * type and auto-login flag on success.
 */
package com.alritra.alonesdk.internal.sdkrouter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.internal.event.EventBus;
import com.alritra.alonesdk.internal.event.EventPayload;
import com.alritra.alonesdk.internal.event.EventSubscriber;
import com.alritra.alonesdk.internal.exception.LoginTypeError;
import com.alritra.alonesdk.internal.exception.PayTypeError;
import com.alritra.alonesdk.internal.exception.ShareTypeError;
import com.alritra.alonesdk.internal.login.LoginParams;
import com.alritra.alonesdk.internal.pay.PayOrder;
import com.alritra.alonesdk.internal.request.model.RequestParams;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;
import com.alritra.gamecenter.android.thirdSDK.SDKExit;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKPay;
import com.alritra.gamecenter.android.thirdSDK.SDKShare;
import com.alritra.gamecenter.android.thirdSDK.SDKSwitchAccount;
import com.alritra.gamecenter.android.thirdSDK.SDKUserInfo;
import com.alritra.gamecenter.android.thirdSDK.registry.DestroyRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.ExitRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.ExtendRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.LifeRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.LifecycleMoreRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.LoginRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.PayRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.ShareRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.SwitchAccountRegistry;
import com.alritra.gamecenter.android.thirdSDK.registry.UserInfoRegistry;
import com.alritra.gamesdk.util.Logger;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 接入层，注册、调用第三方SDK
 */


public class SdkRouter {


    /**
     * Subscribes one handler per lifecycle event name. The restart, stop and start handlers ignore
     * the Activity they receive because their SDK callbacks take no arguments.
     */
    public void registerLifecycleListeners() {
        EventBus.getInstance().subscribe(new EventSubscriber<Activity>("ON_ACT_DESTROY") {
            @Override
            public void onNext(Activity activity) {
                dispatchDestroy(activity);
            }
        });

        EventBus.getInstance().subscribe(new EventSubscriber<Activity>("ON_ACT_PAUSE") {
            @Override
            public void onNext(Activity activity) {
                dispatchPause(activity);
            }
        });

        EventBus.getInstance().subscribe(new EventSubscriber<Activity>("ON_ACT_RESTART") {
            @Override
            public void onNext(Activity activity) {
                dispatchRestart();
            }
        });

        EventBus.getInstance().subscribe(new EventSubscriber<Activity>("ON_ACT_STOP") {
            @Override
            public void onNext(Activity activity) {
                dispatchStop();
            }
        });

        EventBus.getInstance().subscribe(new EventSubscriber<Activity>("ON_ACT_START") {
            @Override
            public void onNext(Activity activity) {
                dispatchStart();
            }
        });

        // This event's payload is an Intent, not an Activity.
        EventBus.getInstance().subscribe(new EventSubscriber<Intent>("ON_NEW_INTENT") {
            @Override
            public void onNext(Intent intent) {
                dispatchNewIntent(intent);
            }
        });

        EventBus.getInstance().subscribe(new EventSubscriber<Activity>("ON_ACT_RESUME") {
            @Override
            public void onNext(Activity activity) {
                dispatchResume(activity);
            }
        });

        // The activity-result event carries an SDKLife.ActivityResult and goes to the same
        // registry as pause and resume.
        EventBus.getInstance().subscribe(new EventSubscriber<SDKLife.ActivityResult>("ON_ACT_RESULT") {
            @Override
            public void onNext(SDKLife.ActivityResult result) {
                dispatchActivityResult(result);
            }
        });
    }
    /**
     * Destroy goes only to SDKs in DestroyRegistry. A null list returns early and null entries are
     * skipped.
     */
    private void dispatchDestroy(Activity activity) {
        List<SDKDestroy> list = DestroyRegistry.getInstance().getSdkList();
        if (list == null) {
            return;
        }

        for (SDKDestroy s : list) {
            if (s != null) {
                s.onActivityDestroy(activity);
            }
        }

    }

    /**
     * Extended lifecycle lists are checked for null and empty, but their entries are called
     * without a null check, so these lists must not hold null entries.
     */
    private void dispatchNewIntent(Intent intent) {
        List<SDKLifeMore> list = LifecycleMoreRegistry.getInstance().getSdkList();
        if (list == null || list.size() <= 0) {
            return;
        }

        for (SDKLifeMore s : list) {
            s.onNewIntent(intent);
        }
    }

    private void dispatchActivityResult(SDKLife.ActivityResult result) {
        List<SDKLife> list = LifeRegistry.getInstance().getSdkList();
        if (list == null) {
            return;
        }

        // SDKs are called one after another in registry list order. If one of them throws, the
        // ones after it are not called.
        for (SDKLife s : list) {
            if (s != null) {
                s.onActivityResult(result);
            }
        }
    }

    private void dispatchStart() {
        List<SDKLifeMore> list = LifecycleMoreRegistry.getInstance().getSdkList();
        if (list == null || list.size() <= 0) {
            return;
        }

        for (SDKLifeMore s : list) {
            s.onStart();
        }
    }

    /**
     * Resume and pause both go to LifeRegistry SDKs, skipping null entries as the activity-result
     * dispatch does.
     */
    private void dispatchResume(Activity activity) {
        List<SDKLife> list = LifeRegistry.getInstance().getSdkList();
        if (list == null) {
            return;
        }

        for (SDKLife s : list) {
            if (s != null) {
                s.onResume(activity);
            }
        }
    }

    private void dispatchStop() {
        List<SDKLifeMore> list = LifecycleMoreRegistry.getInstance().getSdkList();
        if (list == null || list.size() <= 0) {
            return;
        }

        for (SDKLifeMore s : list) {
            s.onStop();
        }
    }

    private void dispatchPause(Activity activity) {
        List<SDKLife> list = LifeRegistry.getInstance().getSdkList();
        if (list == null) {
            return;
        }

        for (SDKLife s : list) {
            if (s != null) {
                s.onPause(activity);
            }
        }
    }

    private void dispatchRestart() {
        List<SDKLifeMore> list = LifecycleMoreRegistry.getInstance().getSdkList();
        if (list == null || list.size() <= 0) {
            return;
        }

        for (SDKLifeMore s : list) {
            s.onRestart();
        }
    }



    /**
     * 通过第三方SDK登录的接口
     */
    @NonNull
    public Observable<Result<TokenInfo>> login(@NonNull final IdentityInfo identity) {

        // The SDK is chosen by identity.type, and the identity's own extras serve as the params
        // for fetchToken, so they decide the auto-login flag. A missing SDK is logged and returned
        // as a LoginTypeError Observable, which the caller sees on subscription rather than as a
        // throw.
        Logger.info("invoke login sdk getToken " + identity.type + "\t" + identity.identity + "\t" + (identity.extras == null ? "" : identity.extras.toString()));

        SDKLogin login = LoginRegistry.getInstance().getSdk(identity.type);
        if (login == null) {
            Logger.info("query login sdk failed");
            return Observable.error(new LoginTypeError(identity.type));
        }

        return fetchToken(identity, login, identity.extras);

    }

    /**
     * 通过第三方SDK登录的接口
     */
    @NonNull
    public Observable<Result<TokenInfo>> loginByType(final String sdkName, final HashMap<String, String> params) {

        Logger.info("invoke login sdk loginByType " + sdkName + "\t" + (params == null ? "" : params.toString()));

        final SDKLogin login = LoginRegistry.getInstance().getSdk(sdkName);
        if (login == null) {
            Logger.info("query login sdk failed");
            return Observable.error(new LoginTypeError(sdkName));
        }

        // Runs in two steps: the SDK first resolves an IdentityInfo from params, then fetchToken
        // exchanges it for a token with the same SDK. Unlike login, the caller's params, not
        // identity.extras, decide the auto-login flag.
        return login.getIdentity(sdkName, params)
                .flatMap(new Func1<IdentityInfo, Observable<Result<TokenInfo>>>() {
                    @Override
                    public Observable<Result<TokenInfo>> call(IdentityInfo identity) {
                        return fetchToken(identity, login, params);
                    }
                });

    }

    /**
     * 查询是否包含此类型的SDK登录接口
     */
    @NonNull
    public Observable<Result<TokenInfo>> switchAccount(final String sdkName, final HashMap<String, String> params) {

        // The switch-account SDK is passed to fetchToken as an SDKLogin, so the same object both
        // switches and issues the token. The auto flag comes from the switched identity's extras.
        // A missing SDK is reported as a LoginTypeError.
        final SDKSwitchAccount account = SwitchAccountRegistry.getInstance().getSdk(sdkName);
        if (account == null) {
            Logger.info("query switchAccount sdk failed");
            return Observable.error(new LoginTypeError(sdkName));
        }

        return account.switchAccount(sdkName, params)
                .flatMap(new Func1<IdentityInfo, Observable<Result<TokenInfo>>>() {
                    @Override
                    public Observable<Result<TokenInfo>> call(IdentityInfo identity) {
                        return fetchToken(identity, account, identity.extras);
                    }
                });
    }

    /**
     * 查询是否包含此类型的SDK登录接口
     */
    @NonNull
    public Observable<IdentityInfo> getIdentity(final String sdkName, final HashMap<String, String> params) {
        Logger.info("invoke login sdk getIdentity " + sdkName + "\t" + (params == null ? "" : params.toString()));

        SDKLogin login = LoginRegistry.getInstance().getSdk(sdkName);
        if (login == null) {
            Logger.info("query login sdk failed");
            return Observable.error(new LoginTypeError(sdkName));
        }

        // Performs only the identity step of loginByType and fetches no token.
        return login.getIdentity(sdkName, params);
    }

    /**
     * Failed results and results with null data pass through unchanged. On success, the identity's
     * type and the auto-login flag are written into the TokenInfo object the SDK emitted, before
     * the caller receives it.
     */
    private Observable<Result<TokenInfo>> fetchToken(@NonNull final IdentityInfo identity, @NonNull SDKLogin login, final HashMap<String, String> params) {
        return login.getToken(identity, params)
                .map(new Func1<Result<TokenInfo>, Result<TokenInfo>>() {
                    @Override
                    public Result<TokenInfo> call(Result<TokenInfo> result) {
                        if (result.getData() != null && result.isSuccess()) {
                            result.getData().type = identity.type;
                            result.getData().auto = LoginParams.isAutoLogin(params);
                        }
                        return result;
                    }
                });
    }


    /**
     * 查询是否包含此类型的SDK支付接口
     */
    @NonNull
    public Observable<PayOrder> pay(final String sdkName, OrderInfo orderInfo) {

        // The pay SDK's Observable is returned as is, so threading and completion depend on that
        // SDK. The same holds for command, getPayInfo, share and sharePic.
        SDKPay pay = PayRegistry.getInstance().getSdk(sdkName);
        if (pay == null) {
            Logger.info("query pay sdk failed [" + sdkName + "]");
            return Observable.error(new PayTypeError(sdkName));
        }
        return pay.pay(sdkName, orderInfo);
    }

    /**
     * 查询是否包含此类型的SDK工具
     */
    public Observable<Result<Void>> command(final String sdkName, String command) {

        SDKExtend extend = ExtendRegistry.getInstance().getSdk(sdkName);
        if (extend == null) {
            Logger.warn("未找到对应的SDK，请确认sdkName");
            // A missing SDK yields a plain Exception with no message, not a typed error as in the
            // pay, share and login lookups.
            return Observable.error(new Exception());
        }
        return extend.command(sdkName, command);
    }

    /**
     * 查询是否包含此类型的SDK工具
     */
    public void exitGame(final String sdkName) {

        // When no SDK is found, the method only logs a warning and returns; no callback runs, so
        // the caller gets no signal.
        SDKExit exit = ExitRegistry.getInstance().getSdk(sdkName);
        if (exit == null) {
            Logger.warn("未找到对应的SDK，请确认sdkName");
            return;
        }
        exit.exitGame();
    }

    /**
     * 查询是否包含此类型的SDK工具
     */
    public void logoutAccount(final String sdkName) {

        // Uses the same exit registry as exitGame, so one SDKExit handles both exit and logout,
        // and a missing SDK is handled the same way.
        SDKExit exit = ExitRegistry.getInstance().getSdk(sdkName);
        if (exit == null) {
            Logger.warn("未找到对应的SDK，请确认sdkName");
            return;
        }
        exit.logoutAccount();
    }


    /**
     * 查询是否包含此类型的SDK支付信息查询接口
     */
    public Observable<HashMap<String, String>> getPayInfo(final String sdkName) {

        // Same lookup as pay; a missing SDK is reported as a PayTypeError.
        SDKPay pay = PayRegistry.getInstance().getSdk(sdkName);
        if (pay == null) {
            Logger.info("query pay sdk failed [" + sdkName + "]");
            return Observable.error(new PayTypeError(sdkName));
        }

        return pay.getPayInfo(sdkName);
    }

    /**
     * 查询是否包含此类型的SDK分享接口
     */
    public Observable<RequestParams> share(final String sdkName, EventPayload payload) {

        // A missing SDK gives a ShareTypeError without logging anything.
        SDKShare share = ShareRegistry.getInstance().getSdk(sdkName);
        if (share == null) {
            return Observable.error(new ShareTypeError(sdkName));
        }

        return share.shareUrl(payload);
    }

    /**
     * 查询是否包含此类型的SDK分享图片接口
     */
    public Observable<RequestParams> sharePic(final String sdkName, EventPayload payload) {

        // Same registry and error as share; only the SDK method called differs.
        SDKShare share = ShareRegistry.getInstance().getSdk(sdkName);
        if (share == null) {
            return Observable.error(new ShareTypeError(sdkName));
        }

        return share.sharePic(payload);
    }

    /**
     * 查询是否包含此类型的SDK获取用户资料接口
     */
    public Observable<HashMap<String, String>> getUserInfo(final String sdkName) {

        // A missing user-info SDK is reported as a LoginTypeError, the same error type as the
        // login paths.
        SDKUserInfo info = UserInfoRegistry.getInstance().getSdk(sdkName);
        if (info == null) {
            Logger.info("query userInfo sdk failed");
            return Observable.error(new LoginTypeError(sdkName));
        }

        // Requests user info on a new thread and delivers it on the Android main thread. This is
        // the only method in this class that sets schedulers itself.
        return info.getUserInfo(sdkName)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
