/*
 * A process-wide holder for one optional StatsListener. getInstance() always returns the same
 * object. setStatsListener replaces or clears the listener that getStatsListener hands back.
 */
package com.lib.net;

/**
 * Holds the listener that transports tell about each finished request.
 */
public class StatsManager {
    private static final StatsManager INSTANCE = new StatsManager();
    /**
     * Volatile, so a listener set on one thread is seen by other threads without locking. It
     * starts as null.
     */
    private volatile StatsListener statsListener;

    public interface StatsListener {
        void onRequestComplete(String url, int size, long timeCost);
    }

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    public StatsListener getStatsListener() {
        return statsListener;
    }

    public void setStatsListener(StatsListener statsListener) {
        this.statsListener = statsListener;
    }
}
