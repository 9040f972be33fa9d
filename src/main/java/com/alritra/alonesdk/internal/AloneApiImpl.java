/*
 * Implements AloneApi as one shared instance that forwards every request to a helper:
 * LoginDataStore, LoginManager, UserApi, PayManager, RequestClient or the SDKManager2 registry.
 * Most helpers return an rx Observable; each method subscribes to it and turns each emission or
 * error into a Response with a numeric code, then passes it to the caller's Callback along with a
 * status int. On the error path the status is 1, the Response comes from Response.fromThrowable,
 * and the throwable goes to ExceptionLogger only after the callback returns. The class keeps no
 * fields of its own and adds no scheduler, so callbacks run on whatever thread the helper's
 * Observable emits on.
 */
package com.alritra.alonesdk.internal;

import android.content.Context;

import com.google.gson.Gson;
import com.alritra.alonesdk.AloneApi;
import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.Response;
import com.alritra.alonesdk.TYResultSubscriber;
import com.alritra.alonesdk.TYSubscriber;
import com.alritra.alonesdk.internal.data.info.CheckInfo;
import com.alritra.alonesdk.internal.data.info.ConsumeInfo;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.internal.exception.ExceptionLogger;
import com.alritra.alonesdk.internal.exception.PayCancel;
import com.alritra.alonesdk.internal.exception.PayFailed;
import com.alritra.alonesdk.internal.login.LoginDataStore;
import com.alritra.alonesdk.internal.login.LoginManager;
import com.alritra.alonesdk.internal.login.UserApi;
import com.alritra.alonesdk.internal.pay.PayManager;
import com.alritra.alonesdk.internal.pay.PayOrder;
import com.alritra.alonesdk.internal.request.RequestClient;
import com.alritra.alonesdk.internal.request.model.RequestParams;
import com.alritra.alonesdk.internal.event.EventPayload;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.login.SmsCodeType;
import com.alritra.alonesdk.order.Order;
import com.alritra.gamecenter.android.thirdSDK.registry.SDKManager2;
import com.alritra.gamesdk.util.Logger;
import com.alritra.gamesdk.util.PermissionUtils;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 *
 * AloneApi 的实现<br/>
 *
 * 登陆<br/>
 *
 * 支付<br/>
 *
 * 分享<br/>
 *
 * 获取第三方玩家相关信息<br/>
 *
 */
public class AloneApiImpl implements AloneApi {

    /**
     * The constructor is private, so the only instance is the one the holder class builds.
     */
    private AloneApiImpl() {}

    /**
     * The JVM initializes this nested class only when getInstance first reads INSTANCE, and it
     * does so once under its class-init lock. That gives lazy creation with no explicit locking.
     */
    private static final class SingletonHolder {
        private static final AloneApiImpl INSTANCE = new AloneApiImpl();
    }

    /**
     * Every call returns the same object. The class has no fields, so sharing it across callers
     * shares no state.
     */
    public static AloneApiImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The callback is dropped without being stored. Results only reach the callbacks passed to the
     * individual methods.
     */
    @Override
    public void setGlobalCallback(Callback<String> callback) {
        // 空实现
    }

    /**
     * 同步获得登录数据
     *
     * @param currentPkgOnly
     * @return
     */
    @Override
    public String getLoginDataSync(boolean currentPkgOnly) {
        // Returns on the caller's thread with whatever the store exports, unlike getLoginData,
        // which reports the same export through a callback.
        return LoginDataStore.getInstance().exportLoginDataSync(currentPkgOnly);
    }

    /**
     * 获得登录数据<br/>
     *
     * @param currentPkgOnly
     * @param callback 登录数据
     */
    @Override
    public void getLoginData(boolean currentPkgOnly, Callback<String> callback) {
        // Success is reported with code 11 and failure with code 12. If the store's Observable
        // emits more than once, onNext runs once per value and the callback fires each time.
        LoginDataStore.getInstance().exportLoginData(currentPkgOnly)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // The callback runs before logError, so if the callback throws, the error
                        // is not logged.
                        Response error = Response.fromThrowable(
                                12, e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(String loginData) {
                        // The exported login string is passed unchanged as the Response data, with
                        // status 0.
                        Response success = Response.fromData(
                                11,
                                loginData);
                        callback.call(0, success);
                    }
                });
    }

	/**
     * 删除登录数据.<br/>
     *
	 * @param phone
	 */
    @Override
    public void removeLoginData(String phone, Callback<Void> callback) {
        // Removes the stored logins that match the phone. Status 0 means the store answered at
        // all; code 13 or 14 says whether the removal worked.
        LoginDataStore.getInstance().removeLoginsByPhone(phone)
                .subscribe(new Subscriber<Result<Void>>() {
                       @Override
                       public void onCompleted() {}

                       @Override
                       public void onError(Throwable e) {
                           // Code 14 is shared by the thrown-error path and the
                           // unsuccessful-result path; only the status (1 here, 0 below) tells
                           // them apart.
                           Response error = Response.fromThrowable(
                                   14,
                                   e);
						   callback.call(1, error);

						   ExceptionLogger.logError(e);
					   }

					   @Override
					   public void onNext(Result<Void> result) {
						   // For example, a result with isSuccess() false and info "no record"
						   // produces call(0, Response(14, "no record", null)). A successful one
						   // produces call(0, Response(13, null data)).
						   Response response;
                           int code;
						   if (result.isSuccess()) {
                               code = 13;
                               response = Response.fromData(code, (Void) null);
                           } else {
                               code = 14;
                               // The server's info string is carried as the message, so the caller
                               // sees why removal failed.
                               response = Response.fromData(code, result.getInfo(), (Void) null);
                           }

                           callback.call(0, response);
					   }
				   }
                );
    }

    /**
     * Each call asks the SDKManager2 registry again: twice for the log lines and once for the
     * return value.
     */
    @Override
    public List<String> getRegistLoginTypes(){
        Logger.log("get Regist Login Types:");
        // toString() is called on the returned list, so this line throws if the registry returns
        // null.
        Logger.log("getRegistLoginTypes:" + SDKManager2.getInstance().getRegisteredSdkNames().toString());

        return SDKManager2.getInstance().getRegisteredSdkNames();
    }

    @Override
    public void getSnsUserInfo(final String snsName, Callback<HashMap<String, String>> callback) {
        // Asks the third-party SDK registered under snsName for its user fields. Codes are 21 for
        // success and 22 for error.
        SDKManager2.getInstance().getBus().getUserInfo(snsName).subscribe(new Subscriber<HashMap<String, String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Response error = Response.fromThrowable(
                        22,
                        e);
                callback.call(1, error);

                ExceptionLogger.logError(e);
            }

            @Override
            public void onNext(HashMap<String, String> userInfo) {
                // When the emitted map is null, no callback is made. onCompleted is empty too, so
                // the caller hears nothing for that emission.
                if (userInfo != null) {
                    Response success = Response.fromData(
                            21,
                            userInfo);
                    callback.call(0, success);
                }
            }
        });
    }

    /**
     * Links a third-party identity to userId. The result is success (17) only when the data is
     * non-null and isSuccess() holds; any other result gives 18 with the server info.
     */
    @Override
    public void bindSns(String userId, IdentityInfo identityInfo,
                        final Callback<LoginInfo> callback) {
        LoginManager.getInstance().bindSns(userId, identityInfo)
                .subscribe(new Subscriber<Result<LoginInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                18,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<LoginInfo> result) {
                        Response response;
                        if (result.getData() != null && result.isSuccess()) {
                            response = Response.fromData(
                                    17,
                                    result.getData());
                        } else {
                            response = Response.fromData(
                                    18,
                                    result.getInfo(),
                                    (LoginInfo) null);
                        }

                        callback.call(0, response);
                    }
                });
    }

    /**
     * 检测用户是否已经存在
     * @param identityInfo
     * @param callback
     */
    @Override
    public void checkIdentity(IdentityInfo identityInfo,
                              final Callback<Boolean> callback) {
        // Code 5 means the check ran and its Boolean is valid; code 6 means it did not. The status
        // stays 0 on both onNext branches.
        UserApi.getInstance().checkAccountExists(identityInfo)
                .subscribe(new Subscriber<Result<CheckInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                6,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<CheckInfo> result) {
                        Response response;
                        // A result counts as usable only if it carries data and reports success.
                        // Otherwise the Boolean is null, not false, so callers must check the code
                        // first.
                        if (result.getData() != null && result.isSuccess()) {
                            // 判断account是否存在
                            boolean accountExist = result.getData().exist == 1;
                            // Only exist == 1 maps to true; 0, 2 or any other integer gives false.
                            // The server info is passed along even on success.
                            response = Response.fromData(
                                    5,
                                    result.getInfo(),
                                    accountExist);
                        } else {
                            response = Response.fromData(
                                    6,
                                    result.getInfo(),
                                    (Boolean) null);
                        }

                        callback.call(0, response);
                    }
                });
    }

    /**
     * 支付接口
     */
    @Override
    public void pay(Order order, final Callback<String> callback) {
        // Success is code 23 with the PayOrder as JSON. A failure is 24 and a cancellation 25,
        // both picked out from the throwable's message text.
        com.alritra.alonesdk.internal.pay.PayManager.getInstance().pay(order).subscribe(new Subscriber<PayOrder>() {
            @Override
            public void onCompleted() {
            }

            // The error kind is found by searching e.getMessage() for the fully qualified class
            // names of PayFailed and PayCancel, not by instanceof. A message with neither name, or
            // a null message, falls through to fromThrowable with code 24.
            @Override
            public void onError(Throwable e) {
                Response response = null;
                Logger.log("------e:------" + e.getClass().getName() + "==" + e.getMessage() + "11" + e.toString());
                if (e.getMessage() != null && e.getMessage().contains(PayFailed.class.getName())) {
                    response = Response.fromData(
                            24,
                            e.getMessage(),
                            null);
                }

                // This check runs after the PayFailed one and overwrites its response. A message
                // that names both classes therefore ends as code 25.
                if (e.getMessage() != null && e.getMessage().contains(PayCancel.class.getName()))
                    response = Response.fromData(
                            25,
                            e.getMessage(),
                            null);
                // This runs only when neither class name matched, so fromThrowable builds the
                // message from the throwable itself.
                if(response==null) response = Response.fromThrowable(
                        24,
                        e);
                // Failure, cancellation and the generic error all use status 1; only the code
                // separates them.
                callback.call(1, response);

                ExceptionLogger.logError(e);
            }

            // A non-null PayOrder is serialized with a new Gson instance each time, and the JSON
            // string becomes the data of code 23.
            @Override
            public void onNext(PayOrder order) {
                Response success = null;
                if (order != null) {
                    success = Response.fromData(
                            23,
                            "支付成功",
                            (new Gson()).toJson(order)
                    );
                    callback.call(0, success);
                } else {
                    // A null PayOrder is reported as failure code 24 but with status 0, unlike the
                    // onError failures above, which use status 1.
                    Response response = null;
                    response = Response.fromData(24, "支付失败", (String) null);
                    callback.call(0, response);
                }
            }
        });
    }

    /**
     * 兑换接口
     */
    @Override
    public void consume(Order order, final Callback<String> callback) {
        // The same error code, 24, is used here as for payment, so a caller reading only the code
        // cannot tell a failed redeem from a failed payment.
        PayManager.getInstance().consume(order).subscribe(new Subscriber<Result<ConsumeInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Response error = Response.fromThrowable(
                        24,
                        e);
                callback.call(1, error);

                ExceptionLogger.logError(e);
            }

            @Override
            public void onNext(Result<ConsumeInfo> result) {
                Response response;
                // Unlike most handlers here, a null result is guarded and becomes failure code 27
                // instead of throwing.
                if (result != null && result.isSuccess()) {
                    // On success, the ConsumeInfo payload is turned into a JSON string with Gson
                    // and carried as data with code 26.
                    response = Response.fromData(
                            26,
                            "兑换成功",
                            (new Gson()).toJson(result.getData())
                            );
                } else {
                    // The server info is not forwarded on failure; the message is always the fixed
                    // text 兑换失败.
                    response = Response.fromData(
                            27,
                            "兑换失败",
                            (String) null
                    );
                }
                callback.call(0, response);
            }
        });

    }

    /**
     * Shares LoginManager.uploadAvatar and the codes 30/29 with uploadAvatar below; the two differ
     * only in passing false here and true there.
     */
    @Override
    public void setAvatar(String url, final Callback<LoginInfo> callback) {
        LoginManager.getInstance().uploadAvatar(url, false)
                .subscribe(new Subscriber<Result<LoginInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                29,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<LoginInfo> result) {
                        Response response;
                        // A result must be successful and carry data to count as code 30. A
                        // successful result with null data still becomes failure 29.
                        if (result.isSuccess() && result.getData() != null) {
                            response = Response.fromData(
                                    30,
                                    result.getData()
                            );
                        } else {
                            response = Response.fromData(
                                    29,
                                    result.getInfo(),
                                    (LoginInfo) null
                            );
                        }

                        callback.call(0, response);
                    }
                });
    }

    /**
     * 刷新用户信息
     * @param callback
     */
    @Override
    public void refreshUserInfo(final Callback<UserListInfo> callback) {
        // Uses code 0 for success and 1 for failure, the same pair as login, loginByIdentity and
        // loginByToken.
        LoginManager.getInstance().refreshUserList()
                .subscribe(new Subscriber<Result<UserListInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                1,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<UserListInfo> result) {
                        Response response;

                        if (result.getData() != null && result.isSuccess()) {
                            response = Response.fromData(
                                    0,
                                    result.getData()
                            );
                        } else {
                            response = Response.fromData(
                                    1,
                                    result.getInfo(),
                                    (UserListInfo) null
                            );
                        }

                        callback.call(0, response);
                    }
                });
    }

    /**
     * 退出游戏
     */
    @Override
    public void exitGame(String sdkName) {
        // This only hands the exit to the named SDK. No callback is given, so there is no report
        // of success or failure.
        LoginManager.getInstance().removeLocalAccount(sdkName);
    }

    /**
     * 登陆
     */
    @Override
    public void login(final Callback<LoginInfo> callback) {
        // autoLogin emits a bare LoginInfo, not a Result, so there is no success check. Whatever
        // is emitted, including null, is wrapped with code 0.
        LoginManager.getInstance().autoLogin().subscribe(
                new Subscriber<LoginInfo>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // Code 1 here covers any thrown error from the auto-login chain.
                        Response error = Response.fromThrowable(
                                1,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(LoginInfo loginInfo) {
                        Response response = Response.fromData(
                                0,
                                loginInfo
                        );
                        callback.call(0, response);
                    }
                });
    }

    /**
     * 按登录类型切换账号
     * @param loginType
     * @param params
     * @param callback
     */
    @Override
    public void switchThirdAccount(String loginType,HashMap<String, String> params, final Callback<LoginInfo> callback){
        // Switches to an account of the given login type, with params passed through unchanged.
        // Codes are 15 for a delivered result and 16 for a thrown error.
        LoginManager.getInstance().switchAccountByType(loginType,params)
                .subscribe(new Subscriber<Result<LoginInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                16,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<LoginInfo> result) {
                        // isSuccess() is not checked, so an unsuccessful result still yields code
                        // 15 with whatever getData returns, possibly null.
                        Response response = Response.fromData(
                                15,
                                result.getData()
                        );

                        callback.call(0, response);
                    }
                });

    }

    /**
     * 切换账号
     * @param userId
     * @param callback
     */
    @Override
    public void switchAccount(String userId, final Callback<LoginInfo> callback) {
        // Uses the same codes, 15 and 16, as switchThirdAccount, so the callback cannot tell which
        // switch produced a response.
        LoginManager.getInstance().switchAccount(userId)
                .subscribe(new Subscriber<Result<LoginInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                16,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<LoginInfo> result) {
                        // As in switchThirdAccount, every delivered result becomes code 15 whether
                        // or not it reports success.
                        Response response = Response.fromData(
                                15,
                                result.getData()
                        );

                        callback.call(0, response);
                    }
                });

    }

    /**
     * 获取有效身份信息<br/>
     */
    @Override
    public void getIdentity(String type, HashMap<String, String> ext, final Callback<IdentityInfo> callback) {
        // Resolves an identity for the login type, using ext as extra inputs. The result goes
        // through TYSubscriber's onNext1/onError1 hooks instead of a plain rx Subscriber.
        LoginManager.getInstance().getLoginIdentity(type, ext)
                .subscribe(new TYSubscriber<IdentityInfo>() {
                    @Override
                    public void onStart1() {
                    }

                    @Override
                    public void onNext1(IdentityInfo identityInfo) {
                        // A null identity is turned into failure code 4 with a fixed message and
                        // status 0. A thrown error is also code 4 but with status 1.
                        if (identityInfo != null) {
                            Response success = Response.fromData(
                                    3,
                                    identityInfo);
                            callback.call(0, success);
                        } else {
                            Response error =
                                    Response.fromData(
                                            4,
                                            "获取登录身份标识失败",
                                            (IdentityInfo) null);
                            callback.call(0, error);
                        }
                    }

                    @Override
                    public void onError1(Throwable e) {
                        Response error =
                                Response.fromThrowable(
                                        4,
                                        e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }
        });
    }


    /**
     * 手机密码登录<br/>
     */
    @Override
    public void getMobilePwdIdentity(String mobile, String password, boolean autoLogin,
                                     final Callback<IdentityInfo> callback) {
        // Codes 3 and 4 and the failure text are the same as in getIdentity and
        // getMobileSmsIdentity, so a response does not show which login path produced it.
        LoginManager.getInstance().loginByPassword(mobile, password, autoLogin)
                .subscribe(new TYSubscriber<IdentityInfo>() {
                    @Override
                    public void onStart1() {}

                    @Override
                    public void onNext1(IdentityInfo identityInfo) {
                        if (identityInfo != null) {
                            Response success = Response.fromData(
                                    3,
                                    identityInfo);
                            callback.call(0, success);
                        } else {
                            Response error =
                                    Response.fromData(
                                            4,
                                            "获取登录身份标识失败",
                                            (IdentityInfo) null);
                            callback.call(0, error);
                        }
                    }

                    @Override
                    public void onError1(Throwable e) {
                        Response error =
                                Response.fromThrowable(
                                        4,
                                        e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }
                });
    }

    /**
     * 手机验证码登录/验证<br/>
     */
    @Override
    public void getMobileSmsIdentity(String phone, String code, boolean autoLogin,
                                     final Callback<IdentityInfo> callback) {
        // autoLogin is forwarded unchanged to LoginManager.loginBySms; this class does not act on
        // it.
        LoginManager.getInstance().loginBySms(phone, code, autoLogin)
                .subscribe(new TYSubscriber<IdentityInfo>() {
                    @Override
                    public void onStart1() {}

                    @Override
                    public void onNext1(IdentityInfo identityInfo) {
                        if (identityInfo != null) {
                            Response success = Response.fromData(3,
                                    identityInfo);
                            callback.call(0, success);
                        } else {
                            Response error =
                                    Response.fromData(
                                            4,
                                            "获取登录身份标识失败",
                                            (IdentityInfo) null);
                            callback.call(0, error);
                        }
                    }

                    @Override
                    public void onError1(Throwable e) {
                        Response error =
                                Response.fromThrowable(
                                        4,
                                        e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }
                });

    }

    /**
     * 获取短信验证码
     *
     * @param mobile 手机号码
     * @param smsCodeType 短信验证码的类型
     * @param callback
     */
    @Override
    public void getSmsCode(String mobile, SmsCodeType smsCodeType,
                           final Callback<Void> callback) {
        // Asks UserApi to send a code of the given kind to the mobile number. Code 9 means it was
        // accepted, 10 that it was refused or that an error was thrown.
        UserApi.getInstance().sendSmsCode(mobile, smsCodeType)
                .subscribe(new Subscriber<Result<Void>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                10,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<Void> result) {
                        Response success = null;
                        // status is never reassigned, so both onNext branches report status 0 and
                        // only the code (9 or 10) separates them.
                        int status = 0;
                        if (result.isSuccess()) {
                            success = Response.fromData(
                                    9,
                                    (Void) null
                            );
                        } else {
                            // On refusal, the server's info text is passed as the message so the
                            // caller can show the reason.
                            success = Response.fromData(
                                    10,
                                    result.getInfo(),
                                    (Void) null
                            );
                        }

                        callback.call(status, success);
                    }
                });
    }

    /**
     * 用手机号码和验证码注册账号
     *
     * @param identity
     * @param callback
     */
    @Override
    public void registByMobile(IdentityInfo identity, final Callback<LoginInfo> callback){
        // Registration goes through LoginManager.loginBySmsIdentity, so a successful response
        // already holds the LoginInfo of the new session.
        LoginManager.getInstance().loginBySmsIdentity(identity)
                .subscribe(new Subscriber<Result<LoginInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                8,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<LoginInfo> result) {
                        Response response;
                        if (result.getData() != null && result.isSuccess()) {
                            // 注册成功
                            response = Response.fromData(
                                    7,
                                    result.getData()
                            );
                        } else {
                            // 注册失败
                            response = Response.fromData(
                                    8,
                                    result.getInfo(),
                                    (LoginInfo) null
                            );
                        }

                        callback.call(0, response);
                    }
                });
    }

    /**
     * 重置密码
     * @param mobile
     * @param password
     * @param smsCode
     * @param callback
     */
    @Override
    public void resetPassword(String mobile, String password, String smsCode, final Callback<LoginInfo> callback) {
        // The arguments are passed as mobile, smsCode, password, which is not this method's own
        // parameter order.
        LoginManager.getInstance().resetPassword(mobile, smsCode, password)
                .subscribe(new Subscriber<Result<LoginInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                20,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<LoginInfo> result) {
                        Response response;
                        // Code 19 requires both data and success. Any other result yields 20 with
                        // the server info.
                        if (result.getData() != null && result.isSuccess()) {
                            // 重置密码成功
                            response = Response.fromData(
                                    19,
                                    result.getData()
                            );

                        } else {
                            // 重置密码失败
                            response = Response.fromData(
                                    20,
                                    result.getInfo(),
                                    (LoginInfo) null
                            );
                        }

                        callback.call(0, response);
                    }
                });
    }

    /**
     * 上传用户修改信息
     * @param lang
     * @param extendInfo
     * @param callback
     */
    @Override
    public void setUserInfo(String lang, HashMap<String, String> extendInfo, final Callback<LoginInfo> callback) {
        // Sends the language and the extra fields. Code 34 is success and 33 is failure, whether
        // the failure is thrown or reported.
        LoginManager.getInstance().updateUserInfo(lang, extendInfo)
                .subscribe(new Subscriber<Result<LoginInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                33,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<LoginInfo> result) {
                        // result.toString() is called before any null check, so a null result
                        // throws here and the callback is never reached.
                        Logger.log(result.toString());
                        Response response;

                        if (result.isSuccess() && result.getData() != null) {
                            response = Response.fromData(
                                    34,
                                    result.getData()
                            );
                        } else {
                            response = Response.fromData(
                                    33,
                                    result.getInfo(),
                                    (LoginInfo) null
                            );
                        }

                        callback.call(0, response);
                    }
                });
    }

    /**
     * 使用用户的身份标识登录游戏<br/>
     *
     * @param identity 身份标识
     */
    @Override
    public void loginByIdentity(IdentityInfo identity, final Callback<LoginInfo> callback) {
        // Receives a full Result through TYResultSubscriber's onNext1 hook and maps it to code 0
        // or 1.
        LoginManager.getInstance().loginByIdentity(identity)
                .subscribe(new TYResultSubscriber<LoginInfo>() {
                    @Override
                    public void onStart1() {}

                    @Override
                    public void onNext1(Result<LoginInfo> result) {
                        Response response;
                        // Both branches report status 0, so only the code (0 or 1) tells success
                        // from failure for a delivered result.
                        if (result.getData() != null && result.isSuccess()) {
                            response = Response.fromData(
                                    0,
                                    result.getData());
                            callback.call(0, response);
                        } else {
                            response = Response.fromData(
                                    1,
                                    result.getInfo(),
                                    (LoginInfo) null
                            );
                            callback.call(0, response);
                        }
                    }

                    @Override
                    public void onError1(Throwable e) {
                        Response error =
                                Response.fromThrowable(
                                        1,
                                        e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }
                });
    }

    @Override
    public void loginByToken(TokenInfo token,
                             final Callback<LoginInfo> callback) {
        // Unlike loginByIdentity, a delivered failure is reported with status 1, the same as a
        // thrown error.
        LoginManager.getInstance().loginByToken(token)
                .subscribe(new TYResultSubscriber<LoginInfo>() {
                    @Override
                    public void onStart1() {
                    }

                    @Override
                    public void onNext1(Result<LoginInfo> result) {
                        Response response;
                        // Data is not null-checked here: a successful result with null data still
                        // gives code 0 and null data.
                        if (result != null && result.isSuccess()) {
                            response = Response.fromData(
                                    0,
                                    result.getData());
                            callback.call(0, response);
                        } else {
                            // On failure the data is an empty new LoginInfo rather than null, with
                            // the fixed message 登录失败.
                            response = Response.fromData(
                                    1,
                                    "登录失败",
                                    new LoginInfo()
                            );
                            callback.call(1, response);
                        }
                    }

                    @Override
                    public void onError1(Throwable e) {
                        Response error =
                                Response.fromThrowable(
                                        1,
                                        e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }
                });
    }

    /**
     * 请求外部扩展验证
     */
    @Override
    public void thirdExtend(String sdkName, String command, final Callback<String> callback) {
        // command is forwarded unchanged with sdkName. This class never reads or stores it.
        LoginManager.getInstance().requestVerification(sdkName, command).subscribe(new Subscriber<Result<Void>>() {
            @Override
            public void onCompleted() {
                // do nothing
            }

            @Override
            public void onError(Throwable e) {
                // Any thrown error is code 1; a delivered result uses the server's own code below.
                Response response = Response.fromThrowable(1, e);
                callback.call(1, response);

                ExceptionLogger.logError(e);
            }

            @Override
            public void onNext(Result<Void> result) {
                // The server's code and info pass straight into the Response without an isSuccess
                // check. For example, a result with code 200 and info "ok" becomes Response(200,
                // "ok") with status 0.
                Response response = Response.fromData(result.getCode(), result.getInfo());

                callback.call(0, response);
            }
        });
    }

    @Override
    public void uploadAvatar(final String avatarPath, final Callback<LoginInfo> callback) {
        // Same flow and codes, 30 and 29, as setAvatar; the only difference is the true flag
        // passed with avatarPath.
        LoginManager.getInstance()
                .uploadAvatar(avatarPath, true)
                .subscribe(new Subscriber<Result<LoginInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error = Response.fromThrowable(
                                29,
                                e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(Result<LoginInfo> result) {
                        Response response;
                        if (result.isSuccess() && result.getData() != null) {
                            response = Response.fromData(
                                    30,
                                    result.getData()
                            );
                        } else {
                            response = Response.fromData(
                                    29,
                                    result.getInfo(),
                                    (LoginInfo) null
                            );
                        }

                        callback.call(0, response);
                    }
                });
    }

    @Override
    public void sharePic(EventPayload payload, final Callback<String> callback) {
        // Posts the share payload. params.flag alone picks the outcome: status 0 with code 31, or
        // status 1 with code 32.
        RequestClient.getInstance()
                .postData(payload)
                .subscribe(new Subscriber<RequestParams>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error =
                                Response.fromThrowable(
                                        32,
                                        e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(RequestParams params) {
                        // params.text is passed as data on both branches, so a failed share still
                        // hands back whatever text the request produced.
                        if(params.flag){
                            callback.call(0,
                                    Response.fromData(31, "分享成功", params.text));
                        }else{
                            callback.call(1,
                                    Response.fromData(32, "分享失败", params.text));
                        }
                    }
                });
    }

    @Override
    public void shareUrl(EventPayload payload, final Callback<String> callback) {
        // Same as sharePic except that it calls fetchData instead of postData. The codes 31/32 and
        // the flag-based status are the same.
        RequestClient.getInstance()
                .fetchData(payload)
                .subscribe(new Subscriber<RequestParams>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Response error =
                                Response.fromThrowable(
                                        32,
                                        e);
                        callback.call(1, error);

                        ExceptionLogger.logError(e);
                    }

                    @Override
                    public void onNext(RequestParams params) {
                        // A false flag gives status 1 even though the request emitted normally; a
                        // thrown error gives status 1 with code 32 too.
                        if(params.flag){
                            callback.call(0,
                                    Response.fromData(31, "分享成功", params.text));
                        }else{
                            callback.call(1,
                                    Response.fromData(32, "分享失败", params.text));
                        }
                    }
                });
    }

    /**
     * 注销账号
     *
     * @param sdkName
     */
    @Override
    public void logoutAccount(String sdkName) {
        // This hands the logout to the named SDK with no callback. Any failure stays inside
        // LoginManager.
        LoginManager.getInstance().removeAccount(sdkName);
    }

    /**
     * 权限检测
     *
     * @param context
     * @param permissions
     * @param deniedTip
     */
    @Override
    public boolean checkPermissions(Context context, String[] permissions, String deniedTip) {
        // Answers synchronously with no callback. The context, permission list and denial tip are
        // passed on unchanged to PermissionUtils.
        return PermissionUtils.hasPermissions(context, permissions, deniedTip);
    }

}
