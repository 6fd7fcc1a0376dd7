// Stand-in for the closed TVK player engine: the sender of its quality signals to the player's server.
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.utils.Logger;

public class SgtSender {
    /** The stand-in has no signal server; it logs the signal. */
    public void send(String id, String type) {
        Logger.log("SgtSender.java", 0, 40, "MediaPlayerMgr", "signal " + id + " " + type);
    }
}
