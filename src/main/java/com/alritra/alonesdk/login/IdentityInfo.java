package com.alritra.alonesdk.login;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Who logs in: the login type that made it, the account name space and the identity in it, with
 * the values that login type needs (extras) and extra ids sent to the server as they are.
 */
public class IdentityInfo implements Serializable {

    /** The login type (the registered SDK name), e.g. "wechat" or "mobile_pwd". */
    public String type;

    /** The account name space on the server, e.g. "wx" or "mobile". */
    public String name;

    /** The identity inside that name space, e.g. an open id or a mobile number. */
    public String identity;

    /**
     * AccountLoginSdk stores the params it was given here unchanged, so this may be null.
     */
    public HashMap<String, String> extras;

    public HashMap<String, String> ids;
}
