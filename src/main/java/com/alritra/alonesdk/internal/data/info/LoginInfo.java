/*
 * Gson-mapped, Serializable bundle of the fields a login response carries. Every field but snsSex
 * is a String, so a reader parses any number or flag itself. AloneLoginRecord.fromLoginInfo copies
 * userId, token, userName, mobile, avatar, userPwd and snsId from it into a stored record.
 */
package com.alritra.alonesdk.internal.data.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoginInfo implements Serializable {
    public String changePwdCount;
    public String userName;
    public String userType;
    public String heartBeat;
    public String isCreate;
    public String userPwd;
    public String userEmail;
    public String userId;
    public String authorCode;
    public String log_report;
    public String connectTimeOut;
    public String mobile;
    public String exception_report;
    public String token;
    /**
     * Nested user entries; AloneLoginRecord.fromServerUserInfo turns one ServerUserInfo into a
     * stored record.
     */
    public List<ServerUserInfo> userList;

    public String snsId;//三方登录
    public String snsName;

    /**
     * Filled from the JSON key "purl", the same key AvatarInfo maps to url.
     */
    @SerializedName("purl")
    public String avatar;
    public String snsPic;
    /**
     * A primitive int, so it reads 0 when the JSON omits it, while the String fields stay null.
     */
    public int snsSex;

    public String appId;

    /**
     * Lists every field except avatar; null values print as null, and userList prints through the
     * List's own toString, wrapped in quotes.
     */
    @Override
    public String toString() {
        return "LoginInfo{" +
                "userName='" + userName + '\'' +
                ", changePwdCount='" + changePwdCount + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", connectTimeOut='" + connectTimeOut + '\'' +
                ", mobile='" + mobile + '\'' +
                ", log_report='" + log_report + '\'' +
                ", userId='" + userId + '\'' +
                ", exception_report='" + exception_report + '\'' +
                ", userType='" + userType + '\'' +
                ", token='" + token + '\'' +
                ", authorCode='" + authorCode + '\'' +
                ", heartBeat='" + heartBeat + '\'' +
                ", appId='" + appId + '\'' +
                ", userPwd='" + userPwd + '\'' +
                ", isCreate='" + isCreate + '\'' +
                ", snsId='" + snsId + '\'' +
                ", snsName='" + snsName + '\'' +
                ", snsPic='" + snsPic + '\'' +
                ", snsSex=" + snsSex +
                ", userList='" + userList + '\'' +
                '}';
    }
}
