/*
 * Holds one static flag telling whether CDN segment urls need Moguv signing.
 */
package com.belravex.player.info;

/**
 * Whether segment urls of the CDN must be signed with the Moguv algorithm before they are fetched.
 */
public class SecurityInfo {
    private static boolean moguv;

    public static boolean isMoguv() {
        return moguv;
    }
}
