/*
 * Reversibly encrypts strings with DES in CBC mode with PKCS5 padding, using a key and IV fixed in
 * static fields, and carries its own Base64 codec for the ciphertext. encrypt runs the cipher and
 * then encodeBase64; decrypt runs decodeBase64 and then the cipher. Both return an empty string
 * for empty input or any failure instead of throwing.
 */
package com.tencent.ktsdk.report;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GuidDesCoder {
    private static byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
    private static String  secretKey = "REDACTED";


    /**
     * Plaintext and key bytes use the platform default charset, so both ends must share it to
     * round-trip.
     */
    public static String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String strOut = "";
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // DES needs at least 8 key bytes and an 8-byte IV in CBC mode; init throws otherwise,
            // and the catch turns that into an empty result.
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            byte[] encryptedData = cipher.doFinal(value.getBytes());
            strOut = encodeBase64(encryptedData);
        } catch (Exception ex) {
            TVCommonLog.e("GUIDDESCoder", "encryptData, ex: " + ex.toString());
        }
        return strOut;

    }

    /**
     * Bad Base64 makes base64Value throw and a wrong key or padding makes doFinal throw; both end
     * in an empty string.
     */
    public static String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String strOut = "";
        try {
            byte[] b = decodeBase64(value);
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            byte[] encryptedData = cipher.doFinal(b);
            // Decodes with the default charset, mirroring value.getBytes() in encrypt.
            strOut = new String(encryptedData);
        } catch (Exception ex) {
            TVCommonLog.e("GUIDDESCoder", "decryptData, ex: " + ex.toString());
        }
        return strOut;

    }

    private static final char[] base64EncMap = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
            'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', '+', '/' };

    /**
     * The loop stops when fewer than three bytes remain. For example, 5 bytes give one full group,
     * then index 3 equals length-2, so the tail becomes three characters plus '='. With 4 bytes,
     * index 3 equals length-1, so the tail becomes two characters plus '=='. Empty input returns
     * an empty string.
     */
    public static String encodeBase64(byte[] raw) {
        int length = raw.length;
        StringBuffer strOut = new StringBuffer(raw.length * 3 / 2);

        int index, c;
        int n, count;
        for (index = 0, n = length - 3, count = 0; index <= n;) {
            // Masking with 0xff keeps negative bytes from sign-extending into the higher bits of
            // the 24-bit group.
            int d = ((raw[index] & 0xff) << 16) | ((raw[index + 1] & 0xff) << 8) | (raw[index + 2] & 0xff);

            strOut.append(base64EncMap[(d >> 18) & 0x3f]);
            strOut.append(base64EncMap[(d >> 12) & 0x3f]);
            strOut.append(base64EncMap[(d >> 6) & 0x3f]);
            strOut.append(base64EncMap[(d) & 0x3f]);

            index += 3;

            // count is compared before it increments, so the space follows the 15th group; the
            // decoder skips these blanks.
            if (count++ >= 14) {
                count = 0;
                strOut.append("\u0020"); // space after every 15 groups
            }
        }

        if (index == length - 2) {
            c = ((raw[index] & 0xff) << 16) | ((raw[index + 1] & 0xff) << 8);
            strOut.append(base64EncMap[(c >> 18) & 0x3f]);
            strOut.append(base64EncMap[(c >> 12) & 0x3f]);
            strOut.append(base64EncMap[(c >> 6) & 0x3f]);
            strOut.append("=");
        } else if (index == length - 1) {
            c = (raw[index] & 0xff) << 16;

            strOut.append(base64EncMap[(c >> 18) & 0x3f]);
            strOut.append(base64EncMap[(c >> 12) & 0x3f]);
            strOut.append("==");
        }

        return strOut.toString();
    }

    private static int base64Value(char c) {
        // return the value of a character in the range A-Z, a-z, 0-9, +, /
        if (c >= 'A' && c <= 'Z') {
            // A..Z 0..25
            return c - 'A';
        }
        if (c >= 'a' && c <= 'z') {
            // a..z 26..51
            return c - 'a' + 26;
        }
        if (c >= '0' && c <= '9') {
            // 0..9 52..61
            return c - '0' + 26 + 26;
        }
        switch (c) {
            case '+': // 62
                return 62;
            case '/': // 63
                return 63;
            // Padding counts as zero bits so the group can still be shifted together; the decoder
            // stops before writing the bytes they would form.
            case '=': // final pad
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + c);
        }
    }

    /**
     * Wraps any IOException in an unchecked exception; characters outside the alphabet also
     * surface as RuntimeException.
     */
    public static byte[] decodeBase64(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeBase64ToStream(s, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    /**
     * Takes four characters per group with no length check, so a non-blank length that is not a
     * multiple of four throws StringIndexOutOfBoundsException. For example, TWE= gives 19, 22, 4
     * and 0, which pack to 0x4D6100; 0x4D and 0x61 are written, then the fourth '=' stops
     * decoding.
     */
    private static void decodeBase64ToStream(String s, OutputStream out) throws IOException {
        int i0 = 0;
        int len = s.length();
        int c0;
        for (; i0 < len; i0++) {
            // characters up to 0x20 are skipped: tab = 0x09, LF = 0x0A, CR =
            // 0x0D....
            c0 = s.charAt(i0);
            if (c0 > 0x20) {
                break;
            }
        }
        while (i0 < len) {
            // first 6 bit
            c0 = base64Value(s.charAt(i0));
            int c1 = base64Value(s.charAt(i0 + 1));
            c0 = (c0 << 6) + c1;

            // second 6 bit
            c1 = base64Value(s.charAt(i0 + 2));
            c0 = (c0 << 6) + c1;

            // third 6 bit
            c1 = base64Value(s.charAt(i0 + 3));
            c0 = (c0 << 6) + c1;

            // high order 8 bit
            out.write((c0 >> 16) & 0xff);

            // Anything after a padded group is ignored, since decoding stops here.
            if (s.charAt(i0 + 2) == '=') {
                break;
            }

            // middle 8 bit
            out.write((c0 >> 8) & 0xff);

            if (s.charAt(i0 + 3) == '=') {
                break;
            }

            // low order 8 bit
            out.write(c0 & 0xff);

            i0 += 4;

            // skip blanks between groups
            while (i0 < len) {
                c0 = s.charAt(i0);
                if (c0 > 0x20) {
                    break;
                }
                i0++;
            }
        }
    }
}
