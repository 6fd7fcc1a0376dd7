/*
 * Stores a guid as its Base64 text, a colon and its MD5 hex. decode reverses encode and accepts
 * the result only when its MD5 matches the stored one, so a damaged copy reads as null.
 */
package com.tencent.oma.push.guid;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** How a guid is stored: Base64 of it, then the md5 of it, so a damaged copy reads as none. */
class GuidCodec {
    static String encode(String guid) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return Base64.encodeToString(guid.getBytes("UTF-8"), Base64.NO_WRAP) + ":" + md5(guid);
    }

    /** The stored guid, or null when the copy does not check out. */
    static String decode(String stored) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Neither Base64 nor hex contains a colon, so the last colon is the separator that encode
        // wrote.
        int colon = stored.lastIndexOf(':');
        if (colon < 0) {
            return null;
        }
        String guid;
        try {
            guid = new String(Base64.decode(stored.substring(0, colon), Base64.NO_WRAP), "UTF-8");
        } catch (IllegalArgumentException e) {
            // Malformed Base64 makes the decode throw, and that is treated as no stored guid.
            return null;
        }
        return md5(guid).equals(stored.substring(colon + 1)) ? guid : null;
    }

    private static String md5(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            // Masking with 0xff keeps negative bytes to two digits, so -1 prints "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
