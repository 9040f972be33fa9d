package com.alritra.alonesdk.internal.data.info;

/**
 * Answer of the account check: exist is 1 when the account exists.
 */
public class CheckInfo {
    /**
     * Any value other than 1, including the default 0, means no such account.
     */
    public int exist;
}
