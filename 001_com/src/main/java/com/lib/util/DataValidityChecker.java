package com.lib.util;

/**
 * Whether data stamped through CacheTimeManager is still fresh.
 */
public class DataValidityChecker {
    private static final DataValidityChecker INSTANCE = new DataValidityChecker();

    public static DataValidityChecker getInstance() {
        return INSTANCE;
    }

    /** True when the key was marked updated no more than the minutes ago. */
    public boolean isValid(String key, int minutes) {
        return CacheTimeManager.getInstance().isFresh(key, minutes);
    }
}
