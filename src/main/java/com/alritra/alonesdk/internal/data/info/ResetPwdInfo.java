package com.alritra.alonesdk.internal.data.info;

/**
 * Answer of a password reset: the token to log in with afterwards.
 */
public class ResetPwdInfo {
    /**
     * Can be null if the answer carries no token; check it before logging in.
     */
    public String token;
}
