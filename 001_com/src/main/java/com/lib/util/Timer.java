package com.lib.util;

/**
 * A BaseTimer under the name its callers use; its callbacks run on the main looper.
 */
public class Timer extends BaseTimer {
    public interface Callback extends TimerCallback {
    }
}
