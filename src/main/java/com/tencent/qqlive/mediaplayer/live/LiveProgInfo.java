/*
 * Holds the live-specific part of a video-info answer on top of TVK_NetVideoInfo: play and stream
 * urls, play time, encoding format, P2P parameter and logos. The text fields start as "" rather
 * than null, so readers need no null checks unless a setter is given null.
 */
package com.tencent.qqlive.mediaplayer.live;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.plugin.Logo;

import java.util.ArrayList;

/** What the live-info request answered for a live programme: its play and stream urls. */
public class LiveProgInfo extends TVK_NetVideoInfo {
    private String playUrl = "";
    private String streamUrl = "";
    private long playTime;
    /**
     * Starts at 2, so a parser that never calls setEncodeFormat leaves it at 2.
     */
    private int encodeFormat = 2;
    private String p2pParam = "";
    /**
     * Has no setter. Logos are added through the list that getLogoList returns, which is this
     * field itself.
     */
    private final ArrayList<Logo> logoList = new ArrayList<Logo>();

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /** The programme's play time given by the server, in seconds. */
    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    /** The stream's encoding format as the live report codes it; 2 unless the server gave another. */
    public int getEncodeFormat() {
        return encodeFormat;
    }

    public void setEncodeFormat(int encodeFormat) {
        this.encodeFormat = encodeFormat;
    }

    /** The server's P2P switch for this stream, a number as text. */
    public String getP2pParam() {
        return p2pParam;
    }

    public void setP2pParam(String p2pParam) {
        this.p2pParam = p2pParam;
    }

    /** The logos to lay over the programme. */
    public ArrayList<Logo> getLogoList() {
        return logoList;
    }
}
