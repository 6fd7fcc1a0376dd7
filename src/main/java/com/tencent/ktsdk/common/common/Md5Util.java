/*
 * Computes the MD5 digest of a string and returns it as lowercase hex. Returns an empty string
 * only when the MD5 algorithm cannot be obtained.
 */
package com.tencent.ktsdk.common.common;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String str) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        // Each char is cast to byte, which keeps only its low 8 bits. A null str throws here,
        // after the digest lookup.
        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = digest.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // The mask turns a signed byte into 0..255. For example, byte -1 becomes 255, which is
            // "ff".
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads single-digit values so every byte gives two chars and the result is always 32
            // characters. For example, 0x0a becomes "0a", not "a".
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

}
