package com.alritra.alonesdk.login;

/**
 * The flow an sms code is asked for; its ordinal is sent to the server.
 */
public enum SmsCodeType {
    /**
     * The ordinal is the value sent to the server, so add new flows only at the end and never
     * reorder.
     */
    LOGIN,
    REGISTER,
    RESET_PASSWORD,
    BIND
}
