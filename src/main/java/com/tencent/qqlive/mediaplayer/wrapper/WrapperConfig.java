/*
 * One static, non-final flag, false by default and changeable at run time.
 */
package com.tencent.qqlive.mediaplayer.wrapper;

/** Switches of the wrapper build of the player; this build is not one. */
public class WrapperConfig {
    public static boolean enabled = false;
}
