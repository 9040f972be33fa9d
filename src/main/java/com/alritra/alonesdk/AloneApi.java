/*
 * Declares the SDK's public operations, grouped into init, login, user, third-party, plugin and
 * app sections, and is reached through AloneSdk.getAloneApi(). Most methods return void and
 * deliver their result through a Callback parameter typed by that result. checkPermissions,
 * getRegistLoginTypes and getLoginDataSync return values directly, and logoutAccount and exitGame
 * take only an SDK name. Login-style calls converge on LoginInfo. IdentityInfo is the hand-off
 * type: the identity getters produce it, and the registration, binding, login and check calls
 * consume it.
 */
package com.alritra.alonesdk;

import android.content.Context;

import com.alritra.alonesdk.internal.event.EventPayload;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.login.SmsCodeType;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.order.Order;

import java.util.HashMap;
import java.util.List;

public interface AloneApi {

    /* ======================================= init ======================================= */
    public void setGlobalCallback(final Callback<String> callback);

    /**
     * Answers with a boolean instead of a Callback, so it is the only init call whose outcome the
     * caller reads at once.
     */
    public boolean checkPermissions(Context context, String[] needPermissions, String extra);

    /* ======================================= login ======================================= */
    public void login(Callback<LoginInfo> callback);

    public void loginByToken(TokenInfo tokenInfo, Callback<LoginInfo> callback);

    public void switchAccount(String userId, Callback<LoginInfo> callback);

    public List<String> getRegistLoginTypes();

    /**
     * One of three producers of IdentityInfo, alongside getMobileSmsIdentity and
     * getMobilePwdIdentity; ext is a free-form string map passed together with type.
     */
    public void getIdentity(String type, HashMap<String, String> ext, Callback<IdentityInfo> callback);

    /**
     * Synchronous counterpart of getLoginData; currentPkgOnly keeps only the logins of this
     * package.
     */
    public String getLoginDataSync(boolean currentPkgOnly);

    public void getLoginData(boolean currentPkgOnly, Callback<String> callback);

    /**
     * Typed Callback<Void>, so no payload comes back, only the completion report.
     */
    public void removeLoginData(String phone, Callback<Void> callback);

    public void logoutAccount(String sdkName);

    public void getSmsCode(String mobile, SmsCodeType type, Callback<Void> callback);

    /**
     * Consumes an IdentityInfo, such as one from getMobileSmsIdentity, and yields a LoginInfo, as
     * bindSns and loginByIdentity also do.
     */
    public void registByMobile(IdentityInfo identityInfo, Callback<LoginInfo> callback);

    public void bindSns(String userId, IdentityInfo identityInfo, Callback<LoginInfo> callback);

    public void loginByIdentity(IdentityInfo identityInfo, Callback<LoginInfo> callback);

    public void resetPassword(String mobile, String password, String smsCode, Callback<LoginInfo> callback);

    /**
     * Returns an IdentityInfo rather than a LoginInfo; turning it into a login goes through a
     * method that accepts IdentityInfo, such as loginByIdentity.
     */
    public void getMobileSmsIdentity(String mobile, String smsCode, boolean openLogin, Callback<IdentityInfo> callback);

    public void getMobilePwdIdentity(String mobile, String password, boolean openLogin, Callback<IdentityInfo> callback);

    /**
     * Reports a Boolean for the given IdentityInfo instead of logging in with it.
     */
    public void checkIdentity(IdentityInfo identityInfo, Callback<Boolean> callback);

    public void switchThirdAccount(String actionType, HashMap<String, String> options, Callback<LoginInfo> callback);

    public void getSnsUserInfo(String snsName, Callback<HashMap<String, String>> callback);

    /* ======================================= user ======================================= */
    public void refreshUserInfo(Callback<UserListInfo> callback);

    /**
     * extendInfo holds the user fields to change; the updated LoginInfo is returned.
     */
    public void setUserInfo(String lang, HashMap<String, String> extendInfo, Callback<LoginInfo> callback);

    public void setAvatar(String userId, Callback<LoginInfo> callback);

    public void uploadAvatar(String avatarPath, Callback<LoginInfo> callback);

    /* ======================================= third ======================================= */
    public void thirdExtend(String extends_name, String extends_param, Callback<String> callback);

    /* ======================================= plugin ======================================= */
    public void pay(Order order, Callback<String> callback);

    public void shareUrl(EventPayload shareInfo, Callback<String> callback);

    public void sharePic(EventPayload shareInfo, Callback<String> callback);

    public void consume(Order order, Callback<String> callback);

    /* ======================================= app ======================================= */
    public void exitGame(String sdkName);
}
