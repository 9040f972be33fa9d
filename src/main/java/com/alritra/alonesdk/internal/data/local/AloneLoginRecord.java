/*
 * Realm model for one remembered login, keyed by userId. The two factory methods build unmanaged
 * records, one from a login response (LoginInfo) and one from a server user entry
 * (ServerUserInfo). Both stamp the current time and switch auto-login on. AloneLoginDataWrapper
 * copies these records to and from plain objects. Neither factory sets type or pkName, so those
 * stay null until their setters are called.
 */
package com.alritra.alonesdk.internal.data.local;

import android.text.TextUtils;

import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.ServerUserInfo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AloneLoginRecord extends RealmObject {

    /**
     * Primary key, so a Realm holds at most one record for each user id.
     */
    @PrimaryKey
    private String userId;
    private String userName;
    private String token;
    private String userPwd;
    private String phone;
    /**
     * Epoch milliseconds kept as a decimal string; both factories write System.currentTimeMillis()
     * here.
     */
    private String time;
    private String snsInfo;
    private String picUrl;
    private boolean auto;
    private String type;

    private String pkName;


    /**
     * loginInfo must be non-null; a null argument throws NullPointerException on the first field
     * read.
     */
    public static AloneLoginRecord fromLoginInfo(LoginInfo loginInfo) {
        AloneLoginRecord record = new AloneLoginRecord();
        record.setId(loginInfo.userId);
        record.setToken(loginInfo.token);
        record.setName(loginInfo.userName);
        record.setPhone(loginInfo.mobile);
        record.setPicUrl(loginInfo.avatar);
        record.setPwd(loginInfo.userPwd);
        // TextUtils.isEmpty treats null and "" alike, so a null or empty snsId is stored as "" and
        // snsInfo is never null here.
        record.setSnsInfo(!TextUtils.isEmpty(loginInfo.snsId) ? loginInfo.snsId : "");
        record.setTime(String.valueOf(System.currentTimeMillis()));
        // A record made from a login response always starts with auto-login on.
        record.setAuto(true);
        return record;

    }

    public static AloneLoginRecord fromServerUserInfo(ServerUserInfo serverUserInfo) {
        AloneLoginRecord record = new AloneLoginRecord();
        record.setId(serverUserInfo.id);
        record.setName(serverUserInfo.userName);
        record.setPhone(serverUserInfo.mobile);
        record.setTime(String.valueOf(System.currentTimeMillis()));
        // A server entry supplies no password, so an empty string is stored instead of null.
        record.setPwd("");
        record.setPicUrl(serverUserInfo.purl);
        record.setToken(serverUserInfo.token);
        // As in fromLoginInfo, a null snsInfo becomes "", never null.
        record.setSnsInfo(!TextUtils.isEmpty(serverUserInfo.snsInfo) ? serverUserInfo.snsInfo : "");
        record.setAuto(true);
        return record;
    }


    public String getId() {
        return this.userId;
    }

    public void setId(String userId) {
        this.userId = userId;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public String getName() {
        return this.userName;
    }

    public void setName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPwd() {
        return this.userPwd;
    }

    public void setPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSnsInfo() {
        return snsInfo;
    }

    public void setSnsInfo(String snsInfo) {
        this.snsInfo = snsInfo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAuto() {
        return auto;
    }

    public String getType() {
        return this.type;
    }

    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    public String getPkName() {
        return this.pkName;
    }
}
