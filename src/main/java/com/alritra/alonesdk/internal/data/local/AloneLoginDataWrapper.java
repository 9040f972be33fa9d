/*
 * Plain, Serializable copy of an AloneLoginRecord that holds its values in ordinary fields. read
 * copies the eleven fields out of a loaded, valid record, and write builds a fresh unmanaged
 * AloneLoginRecord from the same eleven fields, so the two mirror each other field for field. The
 * Gson names let the same object go to or from JSON under keys such as userId, Token and headUrl.
 */
package com.alritra.alonesdk.internal.data.local;

import com.google.gson.annotations.SerializedName;

/**
 * 从{@link com.alritra.alonesdk.internal.data.local.AloneLoginRecord}中取得的数据的包装类
 */
public class AloneLoginDataWrapper implements RealmObjectWrapper<AloneLoginRecord> {
    /**
     * Shared instance whose fields start null and whose auto starts false; the class has setters,
     * so any change made to it is seen by every holder of EMPTY.
     */
    public static final AloneLoginDataWrapper EMPTY = new AloneLoginDataWrapper();

    /**
     * Gson keys differ from the field names here and are case-sensitive, so "Token" needs its
     * capital T; phone, time and pkName carry no annotation and use their own names as keys.
     */
    @SerializedName("userId")
    private String id;
    @SerializedName("userName")
    private String name;
    @SerializedName("Token")
    private String token;
    @SerializedName("passWord")
    private String pwd;
    private String phone;
    private String time;
    @SerializedName("snsInfo")
    private String snsInfo;
    @SerializedName("headUrl")
    private String picUrl;
    @SerializedName("autoLogin")
    private boolean auto;
    @SerializedName("loginType")
    private String type;
    private String pkName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPkName() {
        return pkName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSnsInfo() {
        return snsInfo;
    }

    public String getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public boolean isAuto() {
        return auto;
    }


    /**
     * Leaves this object unchanged when the record is null, not loaded, or no longer valid (for
     * example, when its Realm was closed). A failed lookup read into EMPTY therefore still yields
     * nulls and auto false.
     */
    @Override
    public void read(AloneLoginRecord record) {
        if (record != null && record.isLoaded() && record.isValid()) {
            this.id = record.getId();
            this.name = record.getName();
            this.token = record.getToken();
            this.pwd = record.getPwd();
            this.phone = record.getPhone();
            this.time = record.getTime();
            this.snsInfo = record.getSnsInfo();
            this.picUrl = record.getPicUrl();
            this.auto = record.isAuto();
            this.type = record.getType();
            this.pkName = record.getPkName();
        }
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSnsInfo(String snsInfo) {
        this.snsInfo = snsInfo;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints all eleven fields under their Java names, not their Gson keys.
     */
    @Override
    public String toString() {
        return "AloneLoginDataWrapper{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", token='" + token + '\'' +
                ", pwd='" + pwd + '\'' +
                ", phone='" + phone + '\'' +
                ", time='" + time + '\'' +
                ", snsInfo='" + snsInfo + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", auto=" + auto +
                ", type='" + type + '\'' +
                ", pkName='" + pkName + '\'' +
                '}';
    }

    /**
     * Returns a new unmanaged record built from the current fields; nothing is persisted here, and
     * id becomes the record's primary key userId.
     */
    @Override
    public AloneLoginRecord write() {
        AloneLoginRecord loginRecord = new AloneLoginRecord();
        loginRecord.setId(id);
        loginRecord.setName(name);
        loginRecord.setToken(token);
        loginRecord.setPwd(pwd);
        loginRecord.setPhone(phone);
        loginRecord.setTime(time);
        loginRecord.setSnsInfo(snsInfo);
        loginRecord.setPicUrl(picUrl);
        loginRecord.setAuto(auto);
        loginRecord.setType(type);
        loginRecord.setPkName(pkName);

        return loginRecord;
    }
}
