package com.lib.analytics.impl;

import java.util.HashMap;
import java.util.Map;

public class BiTimer extends BiEventBase {
    protected static Map<String, Long> timers = new HashMap<>();

    public BiTimer() {
    }

    /**
     * Starting an existing key again overwrites its start time.
     */
    public static void startTimer(String timerKey) {
        timers.put(timerKey, System.currentTimeMillis());
    }

    public static void endTimer(String timerKey) {
        // Unboxing throws NullPointerException for a key that was never started; the duration is
        // computed and then dropped.
        long start = timers.get(timerKey);
        long duration = System.currentTimeMillis() - start;
        timers.remove(timerKey);
    }
}
