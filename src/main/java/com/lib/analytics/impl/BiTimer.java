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
        // A key that was never started is ignored; the duration is
        // computed and then dropped.
        Long start = timers.get(timerKey);
        if (start == null) {
            return;
        }
        long duration = System.currentTimeMillis() - start;
        timers.remove(timerKey);
    }
}
