/*
 * Compares version texts part by part as whole numbers and pads the shorter one with zeros.
 */
package com.lib.util;

/**
 * Compares dotted version texts such as "1.2.10".
 */
public class VersionUtil {
    /** Whether the candidate is a later version than the current one; an empty current is older. */
    public static boolean isNewer(String current, String candidate) {
        if (candidate == null || candidate.isEmpty()) {
            return false;
        }
        if (current == null || current.isEmpty()) {
            return true;
        }
        String[] a = current.split("\\.");
        String[] b = candidate.split("\\.");
        // For example, "1.2.9" against "1.2.10" ties on 1 and 2, then 10 > 9 returns true. "1.2"
        // against "1.2.0" ties throughout and returns false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        // Non-digits are dropped, so "3beta" counts as 3 and a part with no digits counts as 0.
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
