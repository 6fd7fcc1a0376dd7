/*
 * One eagerly created instance holds the switches. Both fields are volatile, so a value set on one
 * thread is seen by readers on any other.
 */
package com.tencent.tads.service;

/** Switches of the ad SDK set by its server config: strategy, log and debug level. */
public class TadStoreManager {
    private static final TadStoreManager INSTANCE = new TadStoreManager();
    /**
     * Strategy stays on until it is set otherwise.
     */
    private volatile boolean strategyEnabled = true;
    /**
     * Starts at 0, so both log switches are off until a level is set; any negative level keeps
     * them off too.
     */
    private volatile int debugLevel;

    public static TadStoreManager getInstance() {
        return INSTANCE;
    }

    public boolean isStrategyEnabled() {
        return strategyEnabled;
    }

    public void setStrategyEnabled(boolean enabled) {
        strategyEnabled = enabled;
    }

    /** Level 1 and up writes the ad log, 2 and up also to a file. */
    public void setDebugLevel(int level) {
        debugLevel = level;
    }

    public boolean isLogSwitchOn() {
        return debugLevel >= 1;
    }

    public boolean isFileLogSwitchOn() {
        return debugLevel >= 2;
    }
}
