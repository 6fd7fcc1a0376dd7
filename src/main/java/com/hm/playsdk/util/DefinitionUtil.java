/*
 * Converts video definitions between three forms: short names (4K, XD, HD, SD, ST, MSD), integer
 * codes -1 to 4 in that same order, and the Chinese labels shown to users. nameToCode and
 * normalizeDefinition accept either a name or its code as a string, ignoring case. -100 stands for
 * "auto" and -200 for empty or unknown input.
 */
package com.hm.playsdk.util;

import android.text.TextUtils;

public class DefinitionUtil {

    /**
     * Null or empty input gives an empty string. A recognized name in any case gives its label, so
     * "hd" gives "超清". Any other value, such as "auto", is returned unchanged.
     */
    public static String toDisplayName(String baseName) {
        if (TextUtils.isEmpty(baseName)) {
            return "";
        }
        // 4K keeps its own text, and it comes back in upper case even when given as "4k".
        if ("4K".equalsIgnoreCase(baseName)) {
            return "4K";
        } else if ("XD".equalsIgnoreCase(baseName)) {
            return "蓝光";
        } else if ("HD".equalsIgnoreCase(baseName)) {
            return "超清";
        } else if ("SD".equalsIgnoreCase(baseName)) {
            return "高清";
        } else if ("ST".equalsIgnoreCase(baseName)) {
            return "标清";
        } else if ("MSD".equalsIgnoreCase(baseName)) {
            return "流畅";
        }
        return baseName;
    }

    /**
     * Reverses the code part of nameToCode for -1 to 4. The codes -200 and -100 and every other
     * value give an empty string, so "auto" does not survive a round trip.
     */
    public static String codeToName(int code) {
        String name = "";
        switch (code) {
            case -200:
                name = "";
                break;

            case -1:
                name = "4K";
                break;

            case 0:
                name = "XD";
                break;

            case 1:
                name = "HD";
                break;

            case 2:
                name = "SD";
                break;

            case 3:
                name = "ST";
                break;

            case 4:
                name = "MSD";
                break;

            default:
                name = "";
                break;
        }
        return name;
    }

    /**
     * The starting -100 is always overwritten, since the final else assigns -200. Null also
     * reaches that else, because equalsIgnoreCase(null) is false.
     */
    public static int nameToCode(String definition) {
        int code = -100;
        if ("4K".equalsIgnoreCase(definition)) {
            code = -1;
        } else if ("-1".equalsIgnoreCase(definition)) {
            code = -1;
        } else if ("XD".equalsIgnoreCase(definition)) {
            code = 0;
        } else if ("0".equalsIgnoreCase(definition)) {
            code = 0;
        } else if ("HD".equalsIgnoreCase(definition)) {
            code = 1;
        } else if ("1".equalsIgnoreCase(definition)) {
            code = 1;
        } else if ("SD".equalsIgnoreCase(definition)) {
            code = 2;
        } else if ("2".equalsIgnoreCase(definition)) {
            code = 2;
        } else if ("ST".equalsIgnoreCase(definition)) {
            code = 3;
        } else if ("3".equalsIgnoreCase(definition)) {
            code = 3;
        } else if ("MSD".equalsIgnoreCase(definition)) {
            code = 4;
        } else if ("4".equalsIgnoreCase(definition)) {
            code = 4;
        } else if ("auto".equalsIgnoreCase(definition)) {
            code = -100;
        } else if ("-100".equalsIgnoreCase(definition)) {
            code = -100;
        } else if ("".equalsIgnoreCase(definition)) {
            code = -200;
        } else {
            code = -200;
        }
        return code;
    }

    /**
     * Unlike nameToCode, unknown, empty and null input fall back to "HD". Only the word "auto"
     * gives "auto", so "-100" yields "HD". For example, "2" gives "SD".
     */
    public static String normalizeDefinition(String definition) {
        String ret = "HD";
        if ("4K".equalsIgnoreCase(definition)) {
            ret = "4K";
        } else if ("-1".equalsIgnoreCase(definition)) {
            ret = "4K";
        } else if ("XD".equalsIgnoreCase(definition)) {
            ret = "XD";
        } else if ("0".equalsIgnoreCase(definition)) {
            ret = "XD";
        } else if ("HD".equalsIgnoreCase(definition)) {
            ret = "HD";
        } else if ("1".equalsIgnoreCase(definition)) {
            ret = "HD";
        } else if ("SD".equalsIgnoreCase(definition)) {
            ret = "SD";
        } else if ("2".equalsIgnoreCase(definition)) {
            ret = "SD";
        } else if ("ST".equalsIgnoreCase(definition)) {
            ret = "ST";
        } else if ("3".equalsIgnoreCase(definition)) {
            ret = "ST";
        } else if ("MSD".equalsIgnoreCase(definition)) {
            ret = "MSD";
        } else if ("4".equalsIgnoreCase(definition)) {
            ret = "MSD";
        } else if ("auto".equalsIgnoreCase(definition)) {
            ret = "auto";
        } else if ("".equalsIgnoreCase(definition)) {
            ret = "HD";
        } else {
            ret = "HD";
        }
        return ret;
    }
}
