/*
 * Serializable holder for one avatar entry; Gson fills phone from the JSON key "phonenumber" and
 * url from "purl".
 */
package com.alritra.alonesdk.internal.data.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AvatarInfo implements Serializable {
    @SerializedName("phonenumber")
    public String phone;
    @SerializedName("purl")
    public String url;
    public String name;
    public String sex;
}
