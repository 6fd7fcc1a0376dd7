/*
 * Hashes a string to a 32-character lower-case hex MD5 digest of its UTF-8 bytes.
 */
package com.tencent.odk.client.utils;

import java.security.MessageDigest;

public class Md5Utils {
    /** Lower-case hex md5 of the UTF-8 bytes, or "" for null. */
    public static String md5(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                // Each byte gives two hex digits, high nibble first; the masks drop sign
                // extension, so byte 0xff gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // A missing algorithm or charset also returns "", the same result as null input.
            return "";
        }
    }
}
