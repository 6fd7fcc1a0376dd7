/*
 * Serializable resume state for a carousel channel; every String starts empty and every int at 0,
 * so a fresh instance never holds null text.
 */
package com.app.kids.program;

import java.io.Serializable;

/**
 * The last channel played in carousel (cycle) play, kept to resume it.
 */
public class PlayEvent implements Serializable {
    public String sid = "";
    public String name = "";
    public String channelSid = "";
    public String channelName = "";
    public String date = "";
    public String watchTime = "";
    public int sourceIndex;
    public int sourcePosition;
    public int playType;
    public int playerType;
    public int videoScale;
    public int duration;
    public int watchDuration;
    public int errorCount;
}
