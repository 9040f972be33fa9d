/*
 * Wraps the account endpoints of the login server (token login, SMS code send and login,
 * third-party login and binding, password change, profile and avatar update, user listing and
 * existence checks) as RxJava 1 Observables that each yield one Result parsed into a matching info
 * class. Each method builds a String-to-String parameter map from its arguments, ConfigProvider or
 * ConfigManager settings, device data and, for profile calls, the userId and authorCode held by
 * AccountStore. It sends the map through ApiService and parses the reply with Result.parse.
 * loginByToken and getUserList just map ApiService's Observable and set no schedulers.
 * getTokenBySmsCode does the same but moves work to the io scheduler and delivers on the Android
 * main thread. The rest run a blocking request inside Observable.create on the io scheduler and
 * also deliver on the main thread, so nothing is sent until someone subscribes.
 */
package com.alritra.alonesdk.internal.login;

import android.graphics.Bitmap;

import com.alritra.alonesdk.internal.config.ConfigManager;
import com.alritra.alonesdk.internal.config.ConfigProvider;
import com.alritra.alonesdk.internal.data.info.AvatarInfo;
import com.alritra.alonesdk.internal.data.info.CheckInfo;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.ResetPwdInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.internal.data.network.ApiService;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.internal.exception.AloneIllegalError;
import com.alritra.alonesdk.internal.exception.AloneRuntimeError;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.login.SmsCodeType;
import com.alritra.gamesdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;

/**
 * Stateless apart from the singleton: every call reads configuration and account data fresh, so
 * results reflect whatever ConfigProvider and AccountStore hold at that moment.
 */
public class UserApi {

    /**
     * Holder-class idiom: INSTANCE is built when Holder is first loaded, which happens on the
     * first getInstance call, and JVM class initialisation makes that happen once even if threads
     * race.
     */
    private static final class Holder {
        private static final UserApi INSTANCE = new UserApi();
    }

    private UserApi() {
    }

    public static UserApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Parameters are read when this method is called, not at subscription, so a null tokenInfo
     * throws NullPointerException straight to the caller instead of reaching onError.
     */
    public Observable<Result<LoginInfo>> loginByToken(final TokenInfo tokenInfo) {

        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("token", tokenInfo.token);

        params.put("appId", ConfigProvider.getConfigs().getAppId());
        params.put("clientId", ConfigProvider.getConfigs().getClientId());

        // Device fields come from the data config; the same block appears in getUserList, so
        // changing one request's device fields usually means changing both.
        params.put("phoneType", ConfigProvider.getDataConfig()
                .getPhoneModel());
        params.put("deviceName",
                ConfigProvider.getDataConfig().getPhoneMaker());
        params.put("mac", ConfigProvider.getDataConfig().getMac());
        params.put("imei", ConfigProvider.getDataConfig().getImei());
        params.put("imsi", ConfigProvider.getDataConfig().getImsi());
        params.put("androidId", ConfigProvider.getDataConfig().getAndroidId());
        params.put("iccid", ConfigProvider.getDataConfig().getIccid());
        params.put("packageName",
                ConfigProvider.getDataConfig().getPkg());

        params.put("channelName", ConfigProvider.getChannelConfig().getMainChannel());
        params.put("buildNumber", ConfigProvider.getChannelConfig().getBuildNumber());
        params.put("versionCode",
                ConfigProvider.getDataConfig().getVersionCode());

        params.put("uuid_v4", ConfigProvider.getDataConfig().getUuid());

        // getServer() is joined to the path with no separator added, so the configured server
        // string has to end with a slash.
        String url = ConfigProvider.getConfigs().getServer() + "open/v5/user/loginByToken";

        // Result.parse runs once for each response string ApiService emits; no subscribeOn or
        // observeOn is applied, so threading is whatever ApiService's Observable uses.
        Observable<Result<LoginInfo>> r = ApiService.getInstance()
                .post(url, params, true).map(new Func1<String, Result<LoginInfo>>() {
                    @Override
                    public Result<LoginInfo> call(String s) {
                        return Result.parse(s, LoginInfo.class);
                    }
                });
        return r;
    }

    /**
     * 根据手机号和短信验证码获取登录token
     * @param identityInfo 用户各项信息的封装体
     */
    public Observable<Result<TokenInfo>> getTokenBySmsCode(IdentityInfo identityInfo) {

        // Invalid input is returned as an error Observable rather than thrown, so callers see
        // AloneIllegalError through onError.
        if (identityInfo == null) {
            return Observable.error(new AloneIllegalError("identityInfo == null"));
        }

        HashMap<String, String> extras = identityInfo.extras;

        // The phone number and code must be under the "mobile" and "sms" keys of extras; a missing
        // key is concatenated as text, so a missing mobile gives snsId "mobile:null".
        if (extras == null) {
            return Observable.error(new AloneIllegalError("参数错误：" + identityInfo.toString()));
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // snsId uses the same "name:identity" form as the third-party calls, with the fixed name
        // "mobile"; for example mobile "12345" gives "mobile:12345".
        params.put("snsId", "mobile:" + extras.get("mobile"));
        params.put("vcode", extras.get("sms"));

        params.put("appId", ConfigProvider.getConfigs().getAppId());
        params.put("clientId", ConfigProvider.getConfigs().getClientId());
        params.put("deviceId", ConfigProvider.getDataConfig().getDeviceId());

        params.put("mac", ConfigProvider.getDataConfig().getMac());
        params.put("imei", ConfigProvider.getDataConfig().getImei());
        params.put("androidId", ConfigProvider.getDataConfig().getAndroidId());
        params.put("phoneType", ConfigProvider.getDataConfig().getPhoneModel());
        params.put("iccid", ConfigProvider.getDataConfig().getIccid());
        params.put("imsi", ConfigProvider.getDataConfig().getImsi());
        params.put("deviceName",
                ConfigProvider.getDataConfig().getPhoneMaker());

        params.put("uuid_v4", ConfigProvider.getDataConfig().getUuid());

        String url = ConfigProvider.getConfigs().getServer() + "open/v5/user/getTokenBySmsVerifyCode";

        // Unlike loginByToken this uses postForm and switches threads: subscription work runs on
        // the io scheduler and the parsed Result is delivered on the Android main thread.
        return ApiService.getInstance().postForm(url, params)
                .map(new Func1<String, Result<TokenInfo>>() {
                    @Override
                    public Result<TokenInfo> call(String s) {
                        return Result.parse(s, TokenInfo.class);
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 体制内登录接口(向服务器请求获取登录token)
     * 主要是通过第三方信息进行登录
     *
     * @param identityInfo 用户各项信息的封装体
     * @param extras       额外的登录参数
     */
    public Observable<Result<TokenInfo>> loginBySnsId(final IdentityInfo identityInfo, final HashMap<String, String> extras) {
        // The body runs only when subscribed, on an io thread, because toBlocking().first() below
        // waits for the response; removing subscribeOn would make that wait happen on the
        // subscribing thread.
        return Observable.create(new Observable.OnSubscribe<Result<TokenInfo>>() {
            @Override
            public void call(Subscriber<? super Result<TokenInfo>> subscriber) {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();

                    // For example name "sns" and identity "abc" give snsId "sns:abc"; the prefix
                    // before the colon tells the server which third party the identity belongs to.
                    params.put("snsId", identityInfo.name + ":" + identityInfo.identity);
                    params.put("appId", ConfigProvider.getConfigs().getAppId());
                    params.put("clientId", ConfigProvider.getConfigs().getClientId());

                    params.put("deviceId", ConfigProvider.getDataConfig().getDeviceId());
                    params.put("mac", ConfigProvider.getDataConfig().getMac());
                    params.put("imei", ConfigProvider.getDataConfig().getImei());
                    params.put("androidId", ConfigProvider.getDataConfig().getAndroidId());
                    params.put("phoneType", ConfigProvider.getDataConfig().getPhoneModel());
                    params.put("iccid", ConfigProvider.getDataConfig().getIccid());
                    params.put("imsi", ConfigProvider.getDataConfig().getImsi());
                    params.put("deviceName",
                            ConfigProvider.getDataConfig().getPhoneMaker());

                    params.put("uuid_v4", ConfigProvider.getDataConfig().getUuid());
                    // The package name here comes from the Android Context, while loginByToken and
                    // getUserList take it from the data config.
                    params.put("packageName",
                            ConfigProvider.getContext().getPackageName());

                    // Entries are copied after the fixed keys, so an ids key equal to one already
                    // set, such as "appId", replaces it.
                    if (identityInfo.ids != null) {
                        for (String key : identityInfo.ids.keySet()) {
                            params.put(key, identityInfo.ids.get(key));
                        }
                    }

                    // extras is merged last and wins over both the fixed keys and ids; for example
                    // extras {"clientId": "x"} sends clientId "x".
                    if (extras != null) {
                        for (String key : extras.keySet()) {
                            params.put(key, extras.get(key));
                        }
                    }

                    String url = ConfigProvider.getConfigs().getServer() + "open/v5/user/loginBySnsId";

                    // first() blocks for the first emitted string; in RxJava 1 it throws if the
                    // stream completes empty, and that exception lands in the catch below.
                    String str = ApiService.getInstance()
                            .post(url, params, true).toBlocking().first();

                    Result<TokenInfo> tr = Result.parse(str, TokenInfo.class);

                    subscriber.onNext(tr);
                } catch (Exception e) {
                    // Network errors, parse failures and a NullPointerException from a null
                    // identityInfo all reach the subscriber as onError instead of escaping the
                    // call.
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 请求服务器对一个特定的手机号发送验证码，用于登录，注册用户和改密码等。
     *
     * @param mobile      手机号
     * @param smsCodeType 验证码类型，用于登录，注册用户和改密码等。
     */
    public Observable<Result<Void>> sendSmsCode(final String mobile, final SmsCodeType smsCodeType) {
        return Observable.create(new Observable.OnSubscribe<Result<Void>>() {
            @Override
            public void call(Subscriber<? super Result<Void>> subscriber) {
                // This map is built before the try block, so a null smsCodeType fails here,
                // outside the catch below.
                HashMap<String, String> params = new HashMap<String, String>();
                // The type goes out as the enum's ordinal, so the first SmsCodeType constant sends
                // "0"; reordering or inserting constants changes the numbers the server receives.
                params.put("type", String.valueOf(smsCodeType.ordinal()));
                params.put("mobile", mobile);

                params.put("appId", ConfigProvider.getConfigs().getAppId());
                params.put("clientId", ConfigProvider.getConfigs().getClientId());

                try {
                    String url = ConfigProvider.getConfigs().getServer() + "open/v5/user/sendSmsCode";

                    String str = ApiService.getInstance()
                            .post(url, params, true).toBlocking().first();

                    Result<Void> tr = Result.parse(str, Void.class);

                    subscriber.onNext(tr);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 绑定操作(客户端->服务器)
     * 第三方账户绑定到账户体系
     * 第三方的账户信息都是通过 snsId 进行区分的
     * 第三方与第三方之间的区分通过 snsId 中 colon 之前的字符进行区分
     *
     * @param userId     用户id
     * @param identityInfo   用户各项信息的封装体
     */
    public Observable<Result<Void>> bindBySnsId(final String userId, final IdentityInfo identityInfo) {
        return Observable.create(new Observable.OnSubscribe<Result<Void>>() {
            @Override
            public void call(Subscriber<? super Result<Void>> subscriber) {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();

                    // Same "name:identity" snsId as loginBySnsId, sent together with the account
                    // userId the identity is attached to.
                    params.put("snsId", identityInfo.name + ":" + identityInfo.identity);
                    params.put("userId", userId);

                    params.put("appId", ConfigProvider.getConfigs().getAppId());
                    params.put("clientId", ConfigProvider.getConfigs().getClientId());

                    params.put("deviceId", ConfigProvider.getDataConfig().getDeviceId());
                    params.put("mac", ConfigProvider.getDataConfig().getMac());
                    params.put("imei", ConfigProvider.getDataConfig().getImei());
                    params.put("androidId", ConfigProvider.getDataConfig().getAndroidId());
                    params.put("phoneType", ConfigProvider.getDataConfig().getPhoneModel());
                    params.put("iccid", ConfigProvider.getDataConfig().getIccid());
                    params.put("imsi", ConfigProvider.getDataConfig().getImsi());
                    params.put("deviceName",
                            ConfigProvider.getDataConfig().getPhoneMaker());

                    params.put("uuid_v4", ConfigProvider.getDataConfig().getUuid());

                    // Only a "mobile" identity carries the SMS code, taken from extras under
                    // "sms"; if extras is null this throws and is reported through onError.
                    if (identityInfo.name.equals("mobile")) {
                        params.put("vcode", identityInfo.extras.get("sms"));
                    }

                    // ids overrides the fixed keys, including userId and snsId if it uses those
                    // names.
                    if (identityInfo.ids != null) {
                        for (String key : identityInfo.ids.keySet()) {
                            params.put(key, identityInfo.ids.get(key));
                        }
                    }

                    String url = ConfigProvider.getConfigs().getServer() + "open/v5/user/bindBySnsId";

                    String str = ApiService.getInstance()
                            .post(url, params, true).toBlocking().first();

                    Result<Void> tr = Result.parse(str, Void.class);

                    subscriber.onNext(tr);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 改密码接口
     *
     * @param mobile 手机号
     * @param vcode  短信验证码
     * @param passwd 新密码
     */
    public Observable<Result<ResetPwdInfo>> changePassword(final String mobile, final String vcode, final String passwd) {
        // The parameters are captured at call time, but the request itself is only sent when the
        // returned Observable is subscribed.
        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("mobile", mobile);
        params.put("vcode", vcode);
        params.put("passwd", passwd);

        params.put("appId", ConfigProvider.getConfigs().getAppId());
        params.put("clientId", ConfigProvider.getConfigs().getClientId());

        return Observable.create(new Observable.OnSubscribe<Result<ResetPwdInfo>>() {
            @Override
            public void call(Subscriber<? super Result<ResetPwdInfo>> subscriber) {
                try {
                    String url = ConfigProvider.getConfigs().getServer() + "open/v5/user/changePassword";

                    String str = ApiService.getInstance()
                            .post(url, params, true).toBlocking().first();

                    Result<ResetPwdInfo> tr = Result.parse(str, ResetPwdInfo.class);

                    subscriber.onNext(tr);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 更新用户信息
     *
     * @param lang       语言
     * @param extendInfo 扩展信息
     */
    public Observable<Result<AvatarInfo>> setUserInfo(final String lang, final HashMap<String, String> extendInfo) {
        return Observable.create(new Observable.OnSubscribe<Result<AvatarInfo>>() {
            @Override
            public void call(Subscriber<? super Result<AvatarInfo>> subscriber) {

                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // userId and authorCode are read from AccountStore at subscription, so this
                    // needs account data already stored there.
                    params.put("userId", AccountStore.getInstance().getUserId());
                    params.put("authorCode", AccountStore.getInstance().getAuthorCode());

                    // App and client ids here come from ConfigManager, while the request URL and
                    // the other methods use ConfigProvider.getConfigs().
                    params.put("clientId", ConfigManager.getInstance().getClientId());
                    params.put("appId", ConfigManager.getInstance().getAppId());


                    params.put("lang", lang);

                    // extendInfo entries are copied last, so a key such as "lang" or "userId" in
                    // it overrides the value set above.
                    if (extendInfo != null) {
                        for (String key : extendInfo.keySet()) {
                            params.put(key, extendInfo.get(key));
                        }
                    }
                    // This and setUserAvatar use the v3 path, unlike the v5 paths of the other
                    // calls.
                    String url = ConfigProvider.getConfigs().getServer() + "open/v3/user/setUserInfo";

                    String str = ApiService.getInstance()
                            .postForm(url, params).toBlocking().first();

                    Result<AvatarInfo> tr =Result.parse(str, AvatarInfo.class);
                    subscriber.onNext(tr);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

    }


    /**
     * 更新用户头像
     *
     * @param avatar 头像文件路径或 URL
     * @param zip    是否压缩
     */
    public Observable<Result<AvatarInfo>> setUserAvatar(final String avatar, final boolean zip) {
        return Observable.create(new Observable.OnSubscribe<Result<AvatarInfo>>() {
            @Override
            public void call(Subscriber<? super Result<AvatarInfo>> subscriber) {

                // The map is filled inside the try, so decoding or compression failures are
                // reported through onError.
                HashMap<String, String> params = new HashMap<String, String>();

                try {
                    // With zip set, avatar is treated as a local image path that is decoded,
                    // shrunk and sent inline as Base64; without it the string is passed to the
                    // server unchanged as "url".
                    if (zip) {
                        Logger.debug("zip bitmap : " + avatar);
                        // 128 and 128 are passed as the size arguments; a null bitmap is turned
                        // into AloneRuntimeError so it reaches onError.
                        Bitmap bitmap = com.alritra.gamesdk.util.BitmapUtil.decodeScaled(avatar, 128, 128);
                        if (bitmap == null) {
                            throw new AloneRuntimeError("decode bitmap file failed.");
                        }

                        Logger.debug("encode bitmap to string. size[" + "width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight() + "]");

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Compression starts at full JPEG quality and is lowered only if the
                        // result is too large.
                        int quality = 100;

                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                        byte[] bytes = baos.toByteArray();

                        String s = bytes.length / 1024 + "k";

                        Logger.debug(s);

                        // 逐步降低 JPEG 质量，直到数据不超过 4k
                        while (bytes.length / 1024 > 4) {
                            // Clearing the stream keeps only the newest encoding; without it each
                            // pass would append to the previous bytes.
                            baos.reset();

                            // Quality steps 100, 85, 70, 55, 40, 25, 10; the next step reaches -5,
                            // so at most six re-encodings are tried before giving up.
                            quality -= 15;

                            if (quality <= 0) {
                                throw new AloneRuntimeError("见鬼了，图片压缩有问题。");
                            }

                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                            bytes = baos.toByteArray();

                            s = bytes.length / 1024 + "k";

                            Logger.debug(s);
                        }
                        // The encoded text is larger than the bytes; with standard Base64, 5119
                        // bytes become 6828 characters.
                        String str = com.alritra.gamesdk.util.Base64Utils.encode(bytes);
                        params.put("data", str);

                    } else {
                        params.put("url", avatar);
                    }

                    params.put("appId", ConfigProvider.getConfigs().getAppId());
                    params.put("clientId", ConfigProvider.getConfigs().getClientId());

                    params.put("authorCode", AccountStore.getInstance().getAuthorCode());
                    params.put("userId", AccountStore.getInstance().getUserId());

                    String url = ConfigProvider.getConfigs().getServer() + "open/v3/user/setUserAvatar";

                    // This is the only request here that uses get, so the large "data" value
                    // travels with a GET.
                    String str = ApiService.getInstance()
                            .get(url, params).toBlocking().first();

                    Result<AvatarInfo> tr = Result.parse(str, AvatarInfo.class);
                    subscriber.onNext(tr);
                } catch (Exception e) {
                    // Only an exact HttpException class match is checked; a message containing
                    // "414" (URI too long) logs a warning, and the error is still passed on.
                    if(e.getClass().equals(HttpException.class)){
                        if(e.getMessage().contains("414"))
                            Logger.warn("image compress not enough");
                    }
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取用户列表
     * @param tokenInfo 登录token信息
     */
    public Observable<Result<UserListInfo>> getUserList(TokenInfo tokenInfo) {
        // Builds the same parameters as loginByToken at call time, so a null tokenInfo throws to
        // the caller, and no schedulers are applied to the result.
        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("token", tokenInfo.token);

        params.put("appId", ConfigProvider.getConfigs().getAppId());
        params.put("clientId", ConfigProvider.getConfigs().getClientId());

        params.put("phoneType", ConfigProvider.getDataConfig()
                .getPhoneModel());
        params.put("deviceName",
                ConfigProvider.getDataConfig().getPhoneMaker());
        params.put("mac", ConfigProvider.getDataConfig().getMac());
        params.put("imei", ConfigProvider.getDataConfig().getImei());
        params.put("imsi", ConfigProvider.getDataConfig().getImsi());
        params.put("androidId", ConfigProvider.getDataConfig().getAndroidId());
        params.put("iccid", ConfigProvider.getDataConfig().getIccid());
        params.put("packageName",
                ConfigProvider.getDataConfig().getPkg());

        params.put("channelName", ConfigProvider.getChannelConfig().getMainChannel());
        params.put("buildNumber", ConfigProvider.getChannelConfig().getBuildNumber());
        params.put("versionCode",
                ConfigProvider.getDataConfig().getVersionCode());

        params.put("uuid_v4", ConfigProvider.getDataConfig().getUuid());

        // The path names getUserInfo while the reply is parsed as UserListInfo.
        String url = ConfigProvider.getConfigs().getServer() + "open/v5/user/getUserInfo";

        Observable<Result<UserListInfo>> r = ApiService.getInstance()
                .post(url, params, true).map(new Func1<String, Result<UserListInfo>>() {
                    @Override
                    public Result<UserListInfo> call(String s) {
                        return Result.parse(s, UserListInfo.class);
                    }
                });

        return r;
    }

    /**
     * 检测一个账号是否已经存在(联网检测)
     * @param identityInfo 用户各项信息的封装体
     */
    public Observable<Result<CheckInfo>> checkAccountExists(final IdentityInfo identityInfo) {
        // Sends only the snsId, app and client ids and any ids entries, with no device fields.
        return Observable.create(new Observable.OnSubscribe<Result<CheckInfo>>() {
            @Override
            public void call(Subscriber<? super Result<CheckInfo>> subscriber) {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // A null identityInfo throws here inside the try and is reported through
                    // onError.
                    params.put("snsId", identityInfo.name + ":" + identityInfo.identity);

                    params.put("appId", ConfigProvider.getConfigs().getAppId());
                    params.put("clientId", ConfigProvider.getConfigs().getClientId());

                    if (identityInfo.ids != null) {
                        for (String key : identityInfo.ids.keySet()) {
                            params.put(key, identityInfo.ids.get(key));
                        }
                    }

                    String url = ConfigProvider.getConfigs().getServer() + "open/v5/user/accountExistCheck";

                    String str = ApiService.getInstance()
                            .post(url, params, true).toBlocking().first();

                    // The parsed CheckInfo reaches the caller on the main thread through
                    // observeOn.
                    Result<CheckInfo> tr = Result.parse(str, CheckInfo.class);

                    subscriber.onNext(tr);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
