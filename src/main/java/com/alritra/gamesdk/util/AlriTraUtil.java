package com.alritra.gamesdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small string helpers shared by the SDK.
 */
public class AlriTraUtil {

    /**
     * Null becomes "", so values read from the device can be stored and sent as they are.
     */
    public static String safeString(String value) {
        return value == null ? "" : value;
    }

    /**
     * MD5 digest of the UTF-8 bytes of the text (16 bytes); StringEncoder.encode turns it into hex.
     */
    public static byte[] hash(String text) {
        try {
            // A null text hashes the same as "", so a missing value still gives a 16-byte digest.
            return MessageDigest.getInstance("MD5").digest(safeString(text).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
