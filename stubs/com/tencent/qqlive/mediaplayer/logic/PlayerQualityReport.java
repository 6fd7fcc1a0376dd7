// Stand-in for the closed TVK player engine: the start of its quality reporting.
package com.tencent.qqlive.mediaplayer.logic;

public class PlayerQualityReport {
    /** The stand-in has no reporters of its own to start. */
    public static void init() {
    }
}
