package com.lib.util;

/**
 * Whether data stamped through CacheTimeManager is still fresh.
 */
public class CacheTimeUtil {
    private static final CacheTimeUtil INSTANCE = new CacheTimeUtil();

    public static CacheTimeUtil getInstance() {
        return INSTANCE;
    }

    /** True when the key was marked updated no more than the minutes ago. */
    public boolean isValid(String key, int minutes) {
        return CacheTimeManager.getInstance().isFresh(key, minutes);
    }
}
