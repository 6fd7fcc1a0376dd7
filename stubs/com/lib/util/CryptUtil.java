// Stand-in for the video SDK vendor's channel cipher, which can't be had here: it hands the text on unchanged.
package com.lib.util;

public class CryptUtil {
    public static String convert(String text) {
        return text;
    }
}
