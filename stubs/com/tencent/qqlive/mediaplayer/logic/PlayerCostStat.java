// Stand-in for the closed TVK player engine: the time its steps of opening a video took, in ms.
package com.tencent.qqlive.mediaplayer.logic;

public class PlayerCostStat {
    private long vidToUrlMs;
    private long mp4HeaderMs;
    private long cacheFrameMs;
    private long httpRedirectCostMs;
    private long httpDnsCostMs;
    private long httpFirstRecvCostMs;
    private long httpConnectCostMs;
    private int errorCode;
    private int speedKbs;

    public long getVidToUrlMs() {
        return vidToUrlMs;
    }

    public long getMp4HeaderMs() {
        return mp4HeaderMs;
    }

    public long getCacheFrameMs() {
        return cacheFrameMs;
    }

    public long getHttpRedirectCostMs() {
        return httpRedirectCostMs;
    }

    public void setHttpRedirectCostMs(long ms) {
        httpRedirectCostMs = ms;
    }

    public long getHttpDnsCostMs() {
        return httpDnsCostMs;
    }

    public void setHttpDnsCostMs(long ms) {
        httpDnsCostMs = ms;
    }

    public long getHttpFirstRecvCostMs() {
        return httpFirstRecvCostMs;
    }

    public void setHttpFirstRecvCostMs(long ms) {
        httpFirstRecvCostMs = ms;
    }

    public long getHttpConnectCostMs() {
        return httpConnectCostMs;
    }

    public void setHttpConnectCostMs(long ms) {
        httpConnectCostMs = ms;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getSpeedKbs() {
        return speedKbs;
    }

    public void setSpeedKbs(int speedKbs) {
        this.speedKbs = speedKbs;
    }
}
