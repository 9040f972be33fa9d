/*
 * Logs the user in and keeps the SDK's saved account state current, as a single shared instance.
 * Each path that yields a LoginInfo gets it from loginByToken, whose LoginInfoChecker rejects
 * failed results and saves good ones in AccountStore. Tokens come from saved data, from the
 * SDKManager2 bus (guest, password, third-party switch) or from UserApi calls such as password
 * reset or SMS code. autoLogin reads LoginDataStore's latest record, then the legacy shared
 * record, and falls back to a guest login. Bind, avatar and user-info changes call UserApi, then
 * rerun loginByToken with the current token to refresh the saved LoginInfo.
 */
package com.alritra.alonesdk.internal.login;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alritra.alonesdk.internal.data.info.AvatarInfo;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.ResetPwdInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.internal.data.local.AloneLoginDataWrapper;
import com.alritra.alonesdk.internal.data.local.legacy.SharedLoginDataWrapper;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.internal.exception.AloneIllegalError;
import com.alritra.alonesdk.internal.exception.AloneRuntimeError;
import com.alritra.alonesdk.internal.exception.BindSnsError;
import com.alritra.alonesdk.internal.exception.GetTokenError;
import com.alritra.alonesdk.internal.exception.GuestLoginError;
import com.alritra.alonesdk.internal.exception.NeedLoginError;
import com.alritra.alonesdk.internal.exception.PwdLoginError;
import com.alritra.alonesdk.internal.exception.ResetPwdError;
import com.alritra.alonesdk.internal.exception.SwitchIllegalError;
import com.alritra.alonesdk.internal.exception.SyncLoginInfoError;
import com.alritra.alonesdk.internal.exception.SyncUserListError;
import com.alritra.alonesdk.internal.exception.TokenError;
import com.alritra.alonesdk.internal.exception.TokenUserListError;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.gamecenter.android.thirdSDK.registry.SDKManager2;
import com.alritra.gamesdk.util.Logger;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Description: 管理登录相关的事件(登录、切换账号、绑定、用户信息).
 * 负责维护LoginInfo状态, 并执行本地落地和线上恢复动作.
 */
public class LoginManager {
    /**
     * Used twice by autoLogin: as the retry count, and as the bound on attempts that may use saved
     * credentials before going straight to a guest login.
     */
    private int maxAttempts = 3;
    /**
     * Lives on the singleton, so it is shared by every autoLogin Observable; autoLogin resets it
     * when called, not when subscribed.
     */
    private int attemptCount = 0;

    private LoginManager() {

    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE when getInstance first touches this class, so
     * it is lazy and needs no locking.
     */
    private static final class SingletonHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Blocks on the bus for a guest token with auto-login on, then passes it to tryLoginByToken; a
     * null, failed or empty result is sent as a GuestLoginError holding that result.
     */
    private void tryGuestLogin(Subscriber<? super LoginInfo> subscriber) {
        Logger.debug("try guest login");
        Result<TokenInfo> guestTokenResult = SDKManager2.getInstance().getBus().loginByType("tyGuest", LoginParams.autoParams(true))
                .toBlocking().first();
        if (guestTokenResult != null && guestTokenResult.isSuccess() && guestTokenResult.getData() != null) {
            tryLoginByToken(subscriber, guestTokenResult.getData());
        } else {
            subscriber.onError(new GuestLoginError(guestTokenResult));
        }
    }

    /**
     * Blocks on loginByToken, so on success the LoginInfo is already saved by LoginInfoChecker
     * before onNext. A failed check inside loginByToken throws out of the blocking call and is
     * caught by autoLogin's catch block. The explicit check here covers a null result.
     */
    private void tryLoginByToken(Subscriber<? super LoginInfo> subscriber, TokenInfo tokenInfo) {
        Logger.debug("tryLoginByToken");
        Result<LoginInfo> loginInfoResult = loginByToken(tokenInfo).toBlocking().first();
        if (loginInfoResult == null || loginInfoResult.getData() == null || !loginInfoResult.isSuccess()) {
            Logger.debug("login by token error. Maybe token invalidate or params error!");
            // should process this error in doOnError operator
            subscriber.onError(new TokenError(loginInfoResult, tokenInfo));
        } else {
            subscriber.onNext(loginInfoResult.getData());
        }
    }

    /**
     * 根据token获取用户列表, 并同步到本地
     */
    private Observable<Result<UserListInfo>> fetchUserListByToken(TokenInfo tokenInfo) {
        // UserListChecker turns a failed response or a failed local save into a thrown error, so
        // subscribers see it as onError, not as a Result.
        return requestUserList(tokenInfo).map(new UserListChecker(tokenInfo));
    }

    /**
     * 1. 尝试本地最近登录数据(token或手机号密码)
     * 2. 本地没有时, 尝试旧版共享数据
     * 3. 自动登录不存在，或无用，则进行游客登录
     */
    public Observable<LoginInfo> autoLogin() {
        // Each call starts a fresh count. An Observable built by an earlier call and subscribed
        // later shares this same field.
        attemptCount = 0;
        return Observable.create(new Observable.OnSubscribe<LoginInfo>() {
            @Override
            public void call(Subscriber<? super LoginInfo> subscriber) {
                try {
                    // Trace with maxAttempts 3: the first subscribe makes the count 1, so saved
                    // data is tried. If it fails, doOnError may clear the bad token or password
                    // and retry resubscribes. The count becomes 2 and the next saved method is
                    // tried. At count 3 the test fails and the third retry goes straight to a
                    // guest login.
                    if (++attemptCount < maxAttempts) {
                        // The store returns the EMPTY sentinel rather than null when nothing is
                        // saved, so equality with EMPTY is the "no data" test.
                        AloneLoginDataWrapper lastLoginData = LoginDataStore.getInstance().getLatestLogin().toBlocking().first();

                        if (lastLoginData.equals(AloneLoginDataWrapper.EMPTY)) {
                            SharedLoginDataWrapper lastShareData = LoginDataStore.getInstance().getLegacyLogin().toBlocking().first();

                            Logger.debug("find last share data : " + lastShareData.toString());

                            // Order matters for legacy data: a record without a phone goes to a
                            // guest login even if it holds a token; a token is preferred over a
                            // password. A record with a phone but neither token nor password also
                            // ends in a guest login.
                            if (lastShareData.equals(SharedLoginDataWrapper.EMPTY)) {
                                // 本地和共享数据都为空, 游客登录
                                tryGuestLogin(subscriber);
                            } else if (TextUtils.isEmpty(lastShareData.getPhone())) {
                                // 共享数据没有手机号, 游客登录
                                tryGuestLogin(subscriber);
                            } else if (!TextUtils.isEmpty(lastShareData.getToken())) {
                                // 共享本地有缓存token, token登录
                                TokenInfo info = new TokenInfo(lastShareData.getToken(), "tyAccount", true);
                                // Legacy tokens carry no type, so they are labelled "tyAccount"
                                // and always marked auto.
                                tryLoginByToken(subscriber, info);
                            } else if (!TextUtils.isEmpty(lastShareData.getPwd())) {
                                // 本地有缓存pwd,尝试用pwd登录, pwd登录
                                HashMap<String, String> extras = LoginParams.mobilePwdParams(lastShareData.getPhone(), lastShareData.getPwd(), true);
                                Result<TokenInfo> tokenResult = SDKManager2.getInstance().getBus()
                                        .loginByType("mobile_pwd", extras).toBlocking().first();
                                // The PwdLoginError keeps the record's id so doOnError can clear
                                // that account's saved password before the next retry.
                                if (tokenResult != null && tokenResult.isSuccess()
                                        && tokenResult.getData() != null) {
                                    tryLoginByToken(subscriber, tokenResult.getData());
                                } else {
                                    // should process this error in doOnError operator
                                    subscriber.onError(new PwdLoginError(tokenResult, extras, "mobile_pwd", lastShareData.getId()));
                                }
                            } else {
                                tryGuestLogin(subscriber);
                            }
                        } else if (!TextUtils.isEmpty(lastLoginData.getToken())) {
                            // For the current-format record a saved token beats a saved password,
                            // and its type and auto flag are reused as stored.
                            TokenInfo tokenInfo = new TokenInfo(lastLoginData.getToken(), lastLoginData.getType(), lastLoginData.isAuto());
                            tryLoginByToken(subscriber, tokenInfo);
                        } else if (!TextUtils.isEmpty(lastLoginData.getPhone()) && !TextUtils.isEmpty(lastLoginData.getPwd())) {
                            // Password login needs both phone and password. With only one of them,
                            // the record falls through to a guest login.
                            HashMap<String, String> extras = LoginParams.mobilePwdParams(lastLoginData.getPhone(), lastLoginData.getPwd(), lastLoginData.isAuto());
                            Result<TokenInfo> tokenResult = SDKManager2.getInstance().getBus()
                                    .loginByType("mobile_pwd", extras).toBlocking().first();
                            if (tokenResult != null && tokenResult.isSuccess()
                                    && tokenResult.getData() != null) {
                                tryLoginByToken(subscriber, tokenResult.getData());
                            } else {
                                // should process this error in doOnError operator
                                subscriber.onError(new PwdLoginError(tokenResult, extras, "mobile_pwd", lastLoginData.getId()));
                            }
                        } else {
                            tryGuestLogin(subscriber);
                        }
                    } else {
                        // Once saved credentials have had their attempts, the guest login is tried
                        // on every later retry.
                        tryGuestLogin(subscriber);
                    }
                } catch (Exception e) {
                    // Also receives errors thrown inside the blocking calls, such as TokenError
                    // from LoginInfoChecker, so they reach doOnError and retry.
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    // Runs before retry resubscribes, so any token or password cleared here is
                    // already gone when the next attempt reads LoginDataStore.
                    @Override
                    public void call(Throwable throwable) {
                        try {
                            // Only a TokenError whose result code is 17 clears the stored token.
                            // Other token failures leave it in place, so a retry tries the same
                            // token again.
                            if (throwable instanceof TokenError && ((TokenError) throwable).getInfoResult().getCode() == 17) {
                                // token登录无效时, 清除本地无用token字段. 后续还可以用其他早存在的方式登录
                                LoginDataStore.getInstance().cleanToken(((TokenError) throwable).getTokenInfo().token);
                            }
                            // Clears the password of the account named by the error's uid, so the
                            // next attempt moves on to another method or to a guest login.
                            if (throwable instanceof PwdLoginError) {
                                LoginDataStore.getInstance().cleanPwd(((PwdLoginError) throwable).getUid());
                            }
                            if (throwable instanceof GuestLoginError) {
                                Logger.warn("That's impossible! Guest login failed!");
                            }
                        } catch (Exception e) {
                            // Cleanup problems are only logged; the original error still flows on
                            // to retry.
                            Logger.error("Exception while doOnError occurred [" + e.getClass() + "] : " + e.getMessage(), e);
                        }
                    }
                }).retry(maxAttempts);
    }

    /**
     * 根据token更新玩家信息. <checker: {@link LoginInfoChecker} />
     *
     * @param token {@link TokenInfo}
     */
    public Observable<Result<LoginInfo>> loginByToken(TokenInfo token) {
        // Every LoginInfo path funnels through here: the raw request result is checked, and on
        // success saved to AccountStore together with this token before being emitted.
        return requestTokenLogin(token).map(new LoginInfoChecker(token));
    }

    @NonNull
    public Observable<Result<LoginInfo>> requestTokenLogin(TokenInfo token) {
        // Raw request: no checking and no saving. Callers that want the account state updated
        // should use loginByToken.
        return UserApi.getInstance().loginByToken(token);
    }

    /**
     * 根据登录方式和参数获取身份信息.
     *
     * @param agentMethod 登录方式
     * @param extras      登录参数
     */
    public Observable<IdentityInfo> getLoginIdentity(String agentMethod, HashMap<String, String> extras) {
        // Only resolves an identity through the bus; nothing is logged in or saved until
        // loginByIdentity is called with the result.
        return SDKManager2.getInstance().getBus().getIdentity(agentMethod, extras);
    }

    /**
     * 1. 获取token
     * 2. 校验登录信息
     *
     * @param identity 唯一身份
     */
    public Observable<Result<LoginInfo>> loginByIdentity(final IdentityInfo identity) {
        Logger.debug("login by identity : " + identity.type + "\t" + identity.identity);
        // A failed or empty token result is thrown as GetTokenError, which RxJava turns into
        // onError. A good token goes through loginByToken and so is checked and saved.
        return SDKManager2.getInstance().getBus().login(identity).flatMap(new Func1<Result<TokenInfo>, Observable<Result<LoginInfo>>>() {
            @Override
            public Observable<Result<LoginInfo>> call(Result<TokenInfo> tokenResult) {
                if (!tokenResult.isSuccess() || tokenResult.getData() == null) {
                    throw new GetTokenError(tokenResult, identity);
                } else {
                    return loginByToken(tokenResult.getData());
                }
            }
        });
    }

    /**
     * Reads the saved record for uid, then decides on the main thread against the current
     * AccountStore login. A missing current login gives NeedLoginError and an unknown uid gives
     * SwitchIllegalError with no record. A record with a phone or SNS info but no usable token
     * also gives SwitchIllegalError, this time carrying the record.
     */
    public Observable<Result<LoginInfo>> switchAccount(final String uid) {
        // 1. 先合法性校验
        // 2. 然后判断该账号是否有token
        // 3. 有token则使用token登录，无token使用guest账号登录
        return LoginDataStore.getInstance().getLoginById(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<AloneLoginDataWrapper, Observable<Result<LoginInfo>>>() {
                    @Override
                    public Observable<Result<LoginInfo>> call(AloneLoginDataWrapper wrapper) {
                        // Read at emission time, so the check reflects the login state when the
                        // saved record arrives.
                        LoginInfo currentLoginInfo = AccountStore.getInstance().getLoginInfo();

                        if (currentLoginInfo == null) {
                            // 当前未登录状态, 不能切换账号
                            throw new NeedLoginError("切换帐号");
                        }

                        if (wrapper.equals(AloneLoginDataWrapper.EMPTY)) {
                            // 本地没有该账号
                            throw new SwitchIllegalError(uid, null);
                        } else if (wrapper.getPhone().equals(currentLoginInfo.mobile) && !TextUtils.isEmpty(wrapper.getToken())) {
                            // 手机号与当前登录一致, 并且有token
                            TokenInfo info = new TokenInfo(wrapper.getToken(), wrapper.getType(), wrapper.isAuto());
                            // Example: the current login has mobile M and the saved record for uid
                            // has phone M and a token. The token is reused with its stored type
                            // and auto flag, with no new credential exchange.
                            return loginByToken(info);
                        } else if (TextUtils.isEmpty(wrapper.getPhone()) && TextUtils.isEmpty(wrapper.getSnsInfo())) {
                            // 游客切换游客
                            if (!TextUtils.isEmpty(wrapper.getToken())) {
                                TokenInfo info = new TokenInfo(wrapper.getToken(), wrapper.getType(), wrapper.isAuto());
                                return loginByToken(info);
                            }
                            // Guest record without a token: a fresh guest token is requested with
                            // the record's auto flag and then logged in with. A failed request
                            // becomes GuestLoginError.
                            return SDKManager2.getInstance().getBus().loginByType("tyGuest", LoginParams.autoParams(wrapper.isAuto()))
                                    .flatMap(new Func1<Result<TokenInfo>, Observable<Result<LoginInfo>>>() {
                                        @Override
                                        public Observable<Result<LoginInfo>> call(Result<TokenInfo> change2GuestTokenResult) {
                                            if (!change2GuestTokenResult.isSuccess() || change2GuestTokenResult.getData() == null) {
                                                throw new GuestLoginError(change2GuestTokenResult);
                                            } else {
                                                // 获取游客token成功, 使用token登录.
                                                return loginByToken(change2GuestTokenResult.getData());
                                            }
                                        }
                                    });
                        } else {
                            // 有手机号或sns但没有可用token, 不能切换
                            throw new SwitchIllegalError(uid, wrapper);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 1. 校验当前认证信息
     * 2. 关联sns
     * 3. 重新刷新认证信息
     *
     * @param identityInfo identityInfo
     */
    public Observable<Result<LoginInfo>> bindSns(final String uid, final IdentityInfo identityInfo) {
        // Preconditions fail fast as error Observables: a token must be saved, and uid must equal
        // the current user id, before any network call.
        if (AccountStore.getInstance().getTokenInfo() == null) {
            return Observable.error(new NeedLoginError("绑定帐号"));
        } else if (!TextUtils.equals(uid, AccountStore.getInstance().getUserId())) {
            return Observable.error(new RuntimeException("登录状态不匹配"));
        }
        // After a successful bind the current token is used again through loginByToken, so the
        // saved LoginInfo reflects the new binding. A failed bind throws BindSnsError with the
        // uid, identity and result.
        return UserApi.getInstance().bindBySnsId(uid, identityInfo)
                .flatMap(new Func1<Result<Void>, Observable<Result<LoginInfo>>>() {
                    @Override
                    public Observable<Result<LoginInfo>> call(Result<Void> result) {
                        if (!result.isSuccess()) {
                            throw new BindSnsError(uid, identityInfo, result);
                        } else {
                            // bind成功, 更新登录.
                            return loginByToken(AccountStore.getInstance().getTokenInfo());
                        }
                    }
                });
    }

    /**
     * Description: 请求验证码
     *
     * @param phoneNumber 手机号
     * @param action      请求类型
     * @return 请求结果
     */
    public Observable<Result<Void>> requestVerification(String sdkName, String command) {
        // Passes sdkName and command straight to the bus; the result is not checked here.
        return SDKManager2.getInstance().getBus().command(sdkName, command);
    }

    /**
     * Description: 输入验证码后, 请求重置密码.
     *
     * @param phoneNumber   手机号
     * @param verifyCode    验证码
     * @param newPwd        最新密码
     * @return 重置密码后使用新token登录的结果
     */
    public Observable<Result<LoginInfo>> resetPassword(String phoneNumber, String verifyCode, String newPwd) {
        // The reset response must carry a non-empty token. That token is then logged in with as
        // type "mobile_pwd", auto on, so a successful reset also saves the account.
        return UserApi.getInstance().changePassword(phoneNumber, verifyCode, newPwd)
                .flatMap(new Func1<Result<ResetPwdInfo>, Observable<Result<LoginInfo>>>() {
                    @Override
                    public Observable<Result<LoginInfo>> call(Result<ResetPwdInfo> resetPwdInfoResult) {
                        if (!resetPwdInfoResult.isSuccess() || resetPwdInfoResult.getData() == null
                                || TextUtils.isEmpty(resetPwdInfoResult.getData().token)) {
                            throw new ResetPwdError(resetPwdInfoResult);
                        } else {
                            // 修改密码成功, 使用token登录(自动登录)
                            TokenInfo tokenInfo = new TokenInfo(resetPwdInfoResult.getData().token, "mobile_pwd", true);
                            return loginByToken(tokenInfo);
                        }
                    }
                });
    }

    /**
     * Description: 手机号验证码登录, 获取身份信息
     *
     * @param phoneNumber 手机号
     * @param smsCode     验证码
     * @param auto        是否自动登录
     * @return {@link IdentityInfo} 身份信息
     */
    public Observable<IdentityInfo> loginBySms(String phoneNumber, String smsCode, boolean auto) {
        // Only obtains an IdentityInfo for "mobile_sms". Pass it to loginByIdentity or
        // loginBySmsIdentity to actually log in.
        return getLoginIdentity("mobile_sms", LoginParams.smsParams(phoneNumber, smsCode, auto));
    }

    /**
     * Description: 执行第三方账号切换登录
     *
     * @param sns  登录类型
     * @param info 登录所需参数
     */
    public Observable<Result<LoginInfo>> switchAccountByType(final String sns, HashMap<String, String> info) {
        // Requires a successful result with a non-empty token, else GetTokenError without
        // identity.
        return SDKManager2.getInstance().getBus().switchAccount(sns, info).flatMap(new Func1<Result<TokenInfo>, Observable<Result<LoginInfo>>>() {
            @Override
            public Observable<Result<LoginInfo>> call(Result<TokenInfo> tokenInfoResult) {
                Logger.debug("SwitchAccount:tokenInfo");
                TokenInfo tokenInfo = tokenInfoResult.getData();
                if (!tokenInfoResult.isSuccess() || tokenInfo == null
                        || TextUtils.isEmpty(tokenInfo.token)) {
                    throw new GetTokenError(tokenInfoResult, null);
                }
                // Overwrites the type on the returned token object itself, so it is saved under
                // the sns name rather than whatever the bus set.
                tokenInfo.type = sns;
                return loginByToken(tokenInfo);
            }
        });
    }

    /**
     * Description: 用手机号密码登录, 获取身份信息.
     *
     * @param phoneNumber 手机号
     * @param password    密码
     * @param auto        是否自动登录
     */
    public Observable<IdentityInfo> loginByPassword(String phoneNumber, String password, boolean auto) {
        // Like loginBySms, this only resolves an identity for "mobile_pwd"; nothing is saved yet.
        return getLoginIdentity("mobile_pwd", LoginParams.mobilePwdParams(phoneNumber, password, auto));
    }

    public void removeLocalAccount(String sdkName) {
        // Delegates to the bus's exitGame for the given SDK; no local state in this class changes.
        SDKManager2.getInstance().getBus().exitGame(sdkName);
    }

    /**
     * Needs a logged-in user id and a non-empty path, else an error Observable with no upload.
     * After a good upload the current token is logged in with again, so the saved LoginInfo picks
     * up the new avatar.
     */
    public Observable<Result<LoginInfo>> uploadAvatar(String filePath, boolean zip) {
        if (TextUtils.isEmpty(AccountStore.getInstance().getUserId())) {
            return Observable.error(new NeedLoginError("设置头像"));
        } else if (TextUtils.isEmpty(filePath)) {
            return Observable.error(new AloneIllegalError("empty path"));
        } else {
            return UserApi.getInstance().setUserAvatar(filePath, zip)
                    .flatMap(new Func1<Result<AvatarInfo>, Observable<Result<LoginInfo>>>() {
                        @Override
                        public Observable<Result<LoginInfo>> call(Result<AvatarInfo> avatarInfoResult) {
                            if (!avatarInfoResult.isSuccess() || avatarInfoResult.getData() == null) {
                                throw new AloneRuntimeError(avatarInfoResult.getInfo());
                            } else {
                                // 修改头像成功, 更新用户信息.
                                return loginByToken(AccountStore.getInstance().getTokenInfo());
                            }
                        }
                    });
        }
    }

    public Observable<Result<LoginInfo>> updateUserInfo(String lang, HashMap<String, String> userInfoMap) {
        // Checks only that some user is logged in; the lang argument is passed through unchecked.
        if (TextUtils.isEmpty(AccountStore.getInstance().getUserId())) {
            return Observable.error(new NeedLoginError("设置用户信息"));
        } else {
            // The response is read as AvatarInfo. Only success and non-null data are checked
            // before refreshing the saved login with the current token. On failure the result's
            // info goes into AloneRuntimeError.
            return UserApi.getInstance().setUserInfo(lang, userInfoMap)
                    .flatMap(new Func1<Result<AvatarInfo>, Observable<Result<LoginInfo>>>() {
                        @Override
                        public Observable<Result<LoginInfo>> call(Result<AvatarInfo> avatarInfoResult) {
                            if (!avatarInfoResult.isSuccess() || avatarInfoResult.getData() == null) {
                                throw new AloneRuntimeError(avatarInfoResult.getInfo());
                            } else {
                                // 修改用户信息成功, 更新用户信息.
                                return loginByToken(AccountStore.getInstance().getTokenInfo());
                            }
                        }
                    });
        }
    }

    /**
     * Uses only the latest saved record, with no legacy fallback and no retry. An empty record or
     * one without a token fails at once with AloneRuntimeError.
     */
    public Observable<Result<UserListInfo>> refreshUserList() {
        return Observable.create(new Observable.OnSubscribe<Result<UserListInfo>>() {
            @Override
            public void call(Subscriber<? super Result<UserListInfo>> subscriber) {
                AloneLoginDataWrapper lastLoginData = LoginDataStore.getInstance().getLatestLogin().toBlocking().first();
                if (lastLoginData.equals(AloneLoginDataWrapper.EMPTY)) {
                    subscriber.onError(new AloneRuntimeError("本地没有可用账号！"));
                } else if (!TextUtils.isEmpty(lastLoginData.getToken())) {
                    TokenInfo tokenInfo = new TokenInfo(lastLoginData.getToken(), lastLoginData.getType(), lastLoginData.isAuto());
                    Logger.debug("refreshUserInfo by TokenInfo : " + tokenInfo.type + "\t" + tokenInfo);
                    // Blocks on the io thread. A good list is saved by UserListChecker before it
                    // is emitted, and a checker failure is thrown out of this blocking call.
                    Result<UserListInfo> result = LoginManager.this.fetchUserListByToken(tokenInfo).toBlocking().first();
                    if (result != null) {
                        subscriber.onNext(result);
                    } else {
                        subscriber.onError(new AloneRuntimeError("Result is null"));
                    }
                } else {
                    subscriber.onError(new AloneRuntimeError("本地账号无可用token,请先登录!"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        try {
                            if (throwable instanceof GuestLoginError) {
                                Logger.warn("That's impossible! Guest login failed!");
                            }
                        } catch (Exception e) {
                            Logger.error("Exception while doOnError occurred [" + e.getClass() + "] : " + e.getMessage(), e);
                        }
                    }
                });
    }

    @NonNull
    public Observable<Result<UserListInfo>> requestUserList(TokenInfo token) {
        // Raw request: unlike fetchUserListByToken it neither checks nor saves the list.
        return UserApi.getInstance().getUserList(token);
    }

    /**
     * The token comes from UserApi for the SMS identity. Its auto flag is read from the identity's
     * extras and its type forced to "mobile_sms" before loginByToken saves it.
     */
    public Observable<Result<LoginInfo>> loginBySmsIdentity(final IdentityInfo params) {
        return UserApi.getInstance().getTokenBySmsCode(params).flatMap(new Func1<Result<TokenInfo>, Observable<Result<LoginInfo>>>() {
            @Override
            public Observable<Result<LoginInfo>> call(Result<TokenInfo> tokenInfoResult) {
                TokenInfo tokenInfo = tokenInfoResult.getData();
                if (!tokenInfoResult.isSuccess() || tokenInfo == null || TextUtils.isEmpty(tokenInfo.token)) {
                    throw new GetTokenError(tokenInfoResult, null);
                } else {
                    tokenInfo.auto = LoginParams.isAutoLogin(params.extras);
                    tokenInfo.type = "mobile_sms";
                    return loginByToken(tokenInfo);
                }
            }
        });
    }

    public void removeAccount(String sdkName) {
        // Delegates to the bus's logoutAccount; compare removeLocalAccount, which calls exitGame
        // instead.
        SDKManager2.getInstance().getBus().logoutAccount(sdkName);
    }

    /**
     * Map step for user-list responses, holding the token the list was fetched with so both errors
     * and the saved list refer to it.
     */
    private class UserListChecker implements Func1<Result<UserListInfo>, Result<UserListInfo>> {
        private final TokenInfo tokenInfo;

        private UserListChecker(TokenInfo tokenInfo) {
            this.tokenInfo = tokenInfo;
        }

        @Override
        public Result<UserListInfo> call(Result<UserListInfo> userListInfoResult) {
            if (!userListInfoResult.isSuccess() || userListInfoResult.getData() == null) {
                throw new TokenUserListError(userListInfoResult, tokenInfo);
            }
            // A save that returns false becomes SyncUserListError, so a list that was fetched but
            // not stored is reported as a failure, not emitted.
            if (!AccountStore.getInstance().saveUserList(userListInfoResult.getData(), tokenInfo)) {
                throw new SyncUserListError(userListInfoResult, tokenInfo);
            }
            return userListInfoResult;
        }
    }

    /**
     * Map step used by loginByToken. It passes a result through only when it is a success with
     * data and AccountStore has saved it with this token.
     */
    private class LoginInfoChecker implements Func1<Result<LoginInfo>, Result<LoginInfo>> {
        private final TokenInfo tokenInfo;

        private LoginInfoChecker(TokenInfo tokenInfo) {
            this.tokenInfo = tokenInfo;
        }

        @Override
        public Result<LoginInfo> call(Result<LoginInfo> loginInfoResult) {
            if (!loginInfoResult.isSuccess() || loginInfoResult.getData() == null) {
                // 报错
                throw new TokenError(loginInfoResult, tokenInfo);
            } else {
                // A false return means the login was accepted remotely but not saved. It becomes
                // SyncLoginInfoError, so callers never see a success the local store lacks.
                if (!AccountStore.getInstance().saveLogin(loginInfoResult.getData(), tokenInfo)) {
                    // 缓存token失败(sync)
                    throw new SyncLoginInfoError(loginInfoResult, tokenInfo);
                }
            }
            return loginInfoResult;
        }
    }


}
