package com.alritra.gamesdk.util;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line.
 */
public class Base64Utils {

    public static String encode(byte[] bytes) {
        // NO_WRAP leaves out the line breaks that Base64.DEFAULT adds every 76 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
