package com.lib.util;

/**
 * A BaseTimer under the name its callers use; its callbacks run on the main looper.
 */
public class TimeoutHelper extends BaseTimer {
    public interface TimeoutCallback extends TimerCallback {
    }
}
