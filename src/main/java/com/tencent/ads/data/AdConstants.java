/*
 * Each key is a one-letter compile-time string constant, inlined by the compiler into the code
 * that uses it.
 */
package com.tencent.ads.data;

/**
 * Keys of the rotation entries in an indexList slot of the ad response.
 */
public class AdConstants {
    public static final String ROT_KEY_B = "b";
    public static final String ROT_KEY_C = "c";
    public static final String ROT_KEY_D = "d";
    public static final String ROT_KEY_E = "e";
}
