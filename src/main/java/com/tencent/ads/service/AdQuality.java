/*
 * Measures two spans from construction, using SystemClock.elapsedRealtime, which counts from boot
 * and ignores wall-clock changes: one to the first markLoadEnd and one to the first destroy.
 */
package com.tencent.ads.service;

import android.os.SystemClock;

/**
 * Timing of an ad landing page: from creation to the end of the first load, and to the page's end.
 */
public class AdQuality {
    private final long startTime = SystemClock.elapsedRealtime();
    /**
     * -1 means the span is not recorded yet, and the getters return -1 until it is.
     */
    private long loadDuration = -1;
    private long stayDuration = -1;

    /** Only the first load end counts. */
    public void markLoadEnd() {
        if (loadDuration < 0) {
            loadDuration = SystemClock.elapsedRealtime() - startTime;
        }
    }

    public void destroy() {
        // Only the first call records: built at 1000 ms and destroyed at 4000 ms gives 3000, and
        // later calls keep that value.
        if (stayDuration < 0) {
            stayDuration = SystemClock.elapsedRealtime() - startTime;
        }
    }

    public long getLoadDuration() {
        return loadDuration;
    }

    public long getStayDuration() {
        return stayDuration;
    }
}
