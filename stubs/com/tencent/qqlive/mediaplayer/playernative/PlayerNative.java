// Stand-in for the closed native player core (libPlayerCore): only its version query.
package com.tencent.qqlive.mediaplayer.playernative;

public class PlayerNative {
    public static String getPlayerVersion() {
        return "V0.0.0.0";
    }
}
