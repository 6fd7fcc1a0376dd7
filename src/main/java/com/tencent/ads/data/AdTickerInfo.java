/*
 * Immutable value of four ints, fixed at construction.
 */
package com.tencent.ads.data;

import java.io.Serializable;

/**
 * 广告时间点: when (ms into the video) an ad of a kind is due, and its place in its list.
 * Kinds: 4 break time, 5 ivb, 6 image tag, 8 watch-and-buy.
 */
public class AdTickerInfo implements Serializable {
    private final int adType;
    private final int type;
    /**
     * An int of milliseconds reaches at most 2147483647 ms, so the largest time it can hold is
     * about 24.8 days.
     */
    private final int time;
    private final int index;

    /**
     * Arguments are stored unchecked, so a kind outside the listed ones or a negative time is kept
     * as given.
     */
    public AdTickerInfo(int adType, int type, int time, int index) {
        this.adType = adType;
        this.type = type;
        this.time = time;
        this.index = index;
    }

    public int getAdType() {
        return adType;
    }

    public int getType() {
        return type;
    }

    public int getTime() {
        return time;
    }

    public int getIndex() {
        return index;
    }
}
