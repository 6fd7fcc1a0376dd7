/*
 * Pulls the first number out of free text, hands out cycling integer ids, and converts between
 * maps and URL query strings. The three number parsers share one scan. They skip non-digits until
 * the first digit, then collect characters until one ends the run. They return -1 when nothing
 * usable was found. newUniqueId keeps its counter in static state shared by all callers.
 */
package com.belravex.player.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StringUtils {
    private static int BORN_UNIQ_VALUE = 131415926;
    private static int MAX_UNIQ_VALUE = 262831852;
    /**
     * Starts at BORN_UNIQ_VALUE, so the first id handed out is 131415927.
     */
    private static int cur_uniq = BORN_UNIQ_VALUE;

    public static int StringToInt(String s) {
        boolean started = false;
        int length = s.length();
        StringBuffer intValue = new StringBuffer();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            // For example, "abc123def45" collects "123", stops at 'd' and returns 123; later
            // digits are ignored.
            if (c < '0' || c > '9') {
                if (started) {
                    break;
                }
            } else {
                started = true;
                intValue.append(c);
            }
        }
        if (intValue.length() > 0) {
            try {
                // A digit run too long for an int fails here and falls through to -1, the same
                // result as text without digits.
                return Integer.parseInt(intValue.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static long StringToLong(String s) {
        boolean started = false;
        int length = s.length();
        StringBuffer longValue = new StringBuffer();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                if (started) {
                    break;
                }
            } else {
                started = true;
                longValue.append(c);
            }
        }
        if (longValue.length() > 0) {
            try {
                return Long.parseLong(longValue.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static double StringToDouble(String s) {
        boolean started = false;
        int length = s.length();
        StringBuffer doubleValue = new StringBuffer();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                // A dot counts only after a digit, so "v.12.5kg" collects "12.5" and gives 12.5.
                // Text with two dots, such as "1.2.3", cannot be parsed and gives -1.
                if (c == '.') {
                    if (started) {
                        doubleValue.append(c);
                    }
                } else if (started) {
                    break;
                }
            } else {
                started = true;
                doubleValue.append(c);
            }
        }
        if (doubleValue.length() > 0) {
            String str = doubleValue.toString();
            try {
                // A trailing dot, as in "5.", is cut before parsing, giving 5.0.
                if (str.endsWith(".")) {
                    return Double.parseDouble(str.substring(0, str.length() - 1));
                }
                return Double.parseDouble(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static int newUniqueId() {
        cur_uniq++;
        // Ids run from BORN_UNIQ_VALUE+1 up to MAX_UNIQ_VALUE. The next id after that is
        // BORN_UNIQ_VALUE itself, and the cycle repeats.
        if (cur_uniq > MAX_UNIQ_VALUE) {
            cur_uniq = BORN_UNIQ_VALUE;
        }
        return cur_uniq;
    }

    public static String mapToString(Map<String, String> params) {
        // Output starts with "?" and every pair ends with "&". Only values are URL-encoded; keys
        // are appended as given, and a null value gives "key=".
        StringBuffer added = new StringBuffer("?");
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                String value = params.get(key);
                added.append(key).append("=");
                if (value != null) {
                    try {
                        added.append(URLEncoder.encode(value, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                added.append("&");
            }
        }
        // Drops the final "&", so {a=1} becomes "?a=1&" and then "?a=1". With null or empty params
        // it drops the "?" itself and returns "".
        added.deleteCharAt(added.toString().length() - 1);
        return added.toString();
    }

    public static Map<String, String> stringToMap(String params) {
        Map<String, String> map = new HashMap<>();
        for (String param : params.split("&")) {
            // Both parts are URL-decoded, and a pair without "=" maps to "", e.g. "a=1&b" gives
            // {a=1, b=""}.
            String[] paramArr = param.split("=");
            try {
                map.put(URLDecoder.decode(paramArr[0], "UTF-8"), paramArr.length > 1 ? URLDecoder.decode(paramArr[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
