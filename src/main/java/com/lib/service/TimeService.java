/*
 * Builds Timer on one required clock, getCurrentTime. getElapsed derives the offset from it, and
 * the other time getters are plain aliases for it. Timer.addListener passes on only TickListener
 * instances and ignores any other listener.
 */
package com.lib.service;

/**
 * The app clock, registered under Logger.TIMER_KEY: the current time corrected by the server time
 * sync, and a tick every minute for the listeners.
 */
public interface TimeService extends Timer {
    interface TickListener extends Timer.Listener {
    }

    void addListener(TickListener listener);

    long getCurrentTime();

    /** How far the corrected clock is ahead of the local one. */
    @Override
    default long getElapsed() {
        // For example, a corrected time of 1000500 against a local 1000000 gives 500.
        // Timer.currentTimeMillis then adds it back.
        return getCurrentTime() - System.currentTimeMillis();
    }

    @Override
    default void addListener(Timer.Listener listener) {
        if (listener instanceof TickListener) {
            addListener((TickListener) listener);
        }
    }

    default long currentTime() {
        return getCurrentTime();
    }

    default long getServerTime() {
        return getCurrentTime();
    }

    default long getTime() {
        return getCurrentTime();
    }

    default long now() {
        return getCurrentTime();
    }

    default long getDate() {
        return getCurrentTime();
    }
}
