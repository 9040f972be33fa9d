package com.alritra.alonesdk.internal.data.info;

import java.io.Serializable;

/**
 * A login token issued by the server, the login type it was issued for and whether it may log in
 * automatically.
 */
public class TokenInfo implements Serializable {
    /**
     * All three fields are Serializable; any field added here must be Serializable as well.
     */
    public String token;
    public String type;
    public boolean auto;

    public TokenInfo(String token, String type, boolean auto) {
        this.token = token;
        this.type = type;
        this.auto = auto;
    }
}
