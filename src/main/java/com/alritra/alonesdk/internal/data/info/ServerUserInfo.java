package com.alritra.alonesdk.internal.data.info;

import java.io.Serializable;

/**
 * One account of the server's user list.
 */
public class ServerUserInfo implements Serializable {
    /**
     * Serializable, so an account can travel as an Intent or Bundle extra.
     */
    public String id;
    public String userName;
    public String mobile;
    public String purl;
    public String token;
    public String snsInfo;
}
