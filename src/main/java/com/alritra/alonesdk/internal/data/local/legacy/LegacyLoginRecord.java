/*
 * Realm model for an older kind of login row, with coins, juan and an oldData flag that the newer
 * record lacks. It declares no primary key, so nothing here stops two rows from sharing an id.
 * SharedLoginDataWrapper reads and writes it field by field.
 */
package com.alritra.alonesdk.internal.data.local.legacy;

import io.realm.RealmObject;

public class LegacyLoginRecord extends RealmObject {

    private String id;
    private String name;
    private String coins;
    private String juan;
    private String token;
    private String pwd;
    private String phone;
    private String time;
    private String picUrl;
    private boolean oldData;

    /**
     * oldData starts false. In the shown code, only setOldData changes it, which
     * SharedLoginDataWrapper.write calls with its own flag.
     */
    public LegacyLoginRecord() {
        oldData = false;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOldData(boolean isOldData) {
        this.oldData = isOldData;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoins() {
        return this.coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getJuan() {
        return this.juan;
    }

    public void setJuan(String juan) {
        this.juan = juan;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPwd() {
        return this.pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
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

    public boolean isOldData() {
        return this.oldData;
    }
}
