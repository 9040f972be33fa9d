/*
 * Plain, Serializable copy of a LegacyLoginRecord. A new instance starts with a fixed default
 * avatar URL and oldData false. read overwrites all ten fields from a loaded, valid record, and
 * write builds a new unmanaged record from them, so coins, juan and the oldData flag make the
 * round trip too.
 */
package com.alritra.alonesdk.internal.data.local.legacy;

import com.alritra.alonesdk.internal.data.local.RealmObjectWrapper;

public class SharedLoginDataWrapper implements RealmObjectWrapper<LegacyLoginRecord> {
    /**
     * Shared instance holding the default avatar URL and null for its other strings; its setters
     * change it for every holder.
     */
    public static final SharedLoginDataWrapper EMPTY = new SharedLoginDataWrapper();

    private String id;
    private String name;
    private String coins;
    private String juan;
    private String token;
    private String pwd;
    private String phone;
    private String time;
    private String picUrl;
    private boolean isOldData;

    public SharedLoginDataWrapper() {
        // The default avatar stays only until read copies a record or setPicUrl is called; read
        // copies even a null picUrl, which replaces this default.
        this.picUrl = "http://image.example/avatar/head_female_2.png";
        this.isOldData = false;
    }


    public String getCoins() {
        return this.coins;
    }

    public String getId() {
        return this.id;
    }

    public String getJuan() {
        return this.juan;
    }

    public String getName() {
        return this.name;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    public String getPwd() {
        return this.pwd;
    }

    public String getTime() {
        return this.time;
    }

    public String getToken() {
        return this.token;
    }

    public boolean isOldData() {
        return this.isOldData;
    }


    /**
     * With a null, unloaded or invalid record nothing changes, so the constructor's default avatar
     * and oldData false remain.
     */
    @Override
    public void read(LegacyLoginRecord legacyLoginRecord) {
        if (legacyLoginRecord != null && legacyLoginRecord.isLoaded() && legacyLoginRecord.isValid()) {
            this.id = legacyLoginRecord.getId();
            this.name = legacyLoginRecord.getName();
            this.coins = legacyLoginRecord.getCoins();
            this.juan = legacyLoginRecord.getJuan();
            this.token = legacyLoginRecord.getToken();
            this.pwd = legacyLoginRecord.getPwd();
            this.phone = legacyLoginRecord.getPhone();
            this.time = legacyLoginRecord.getTime();
            this.picUrl = legacyLoginRecord.getPicUrl();
            this.isOldData = legacyLoginRecord.isOldData();

        }

    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJuan(String juan) {
        this.juan = juan;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOldData(boolean isOldData) {
        this.isOldData = isOldData;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Prints all ten fields, showing the default avatar when no record has been read.
     */
    @Override
    public String toString() {
        return "SharedLoginDataWrapper{" +
                "id='" + this.id + '\'' +
                ", name='" + this.name + '\'' +
                ", coins='" + this.coins + '\'' +
                ", juan='" + this.juan + '\'' +
                ", token='" + this.token + '\'' +
                ", pwd='" + this.pwd + '\'' +
                ", phone='" + this.phone + '\'' +
                ", time='" + this.time + '\'' +
                ", picUrl='" + this.picUrl + '\'' +
                ", isOldData=" + this.isOldData +
                '}';
    }

    /**
     * A fresh LegacyLoginRecord starts with oldData false, but the record returned here carries
     * this wrapper's flag through setOldData.
     */
    @Override
    public LegacyLoginRecord write() {
        LegacyLoginRecord record = new LegacyLoginRecord();
        record.setId(this.id);
        record.setName(this.name);
        record.setCoins(this.coins);
        record.setJuan(this.juan);
        record.setToken(this.token);
        record.setPwd(this.pwd);
        record.setPhone(this.phone);
        record.setTime(this.time);
        record.setPicUrl(this.picUrl);
        record.setOldData(this.isOldData);
        return record;
    }
}
