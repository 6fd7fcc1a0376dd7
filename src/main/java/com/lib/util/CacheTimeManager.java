/*
 * One process-wide instance keeps the last-update time of each cache key, read from the Logger
 * timer, and answers whether a key was updated within a given number of minutes. markUpdated
 * records a key, isFresh checks it and invalidate forgets it; isCacheValid and updateCacheTime are
 * aliases.
 */
package com.lib.util;

import com.lib.service.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存时间管理器，记录各缓存的更新时间并判断是否仍在有效期内
 */
public class CacheTimeManager {
    private static final String TAG = "CacheTimeManager";

    private static CacheTimeManager instance;

    private Map<String, Long> timestamps;

    private CacheTimeManager() {
        timestamps = new HashMap<>();
    }

    public static synchronized CacheTimeManager getInstance() {
        if (instance == null) {
            instance = new CacheTimeManager();
        }

        return instance;
    }

    public boolean isFresh(String key, int minutes) {
        boolean fresh = false;

        if (timestamps != null && timestamps.containsKey(key)) {
            long mark = timestamps.get(key);
            long current = Logger.getTimer().currentTimeMillis();

            // Elapsed time is floored to whole minutes. With minutes 5, a gap of 5 min 59 s gives
            // 5 and is fresh, and a gap of 6 min gives 6 and is not. A key that was never marked
            // is never fresh.
            fresh = (current -mark) / 1000 / 60 <= minutes;
        }

        return fresh;
    }

    public void invalidate(String key) {
        if (timestamps == null) {
            return;
        }

        timestamps.remove(key);
    }

    public void markUpdated(String key) {
        if (timestamps == null) {
            timestamps = new HashMap<>();
        }

        long current = Logger.getTimer().currentTimeMillis();
        timestamps.put(key, current);
    }

    public boolean isCacheValid(String key, int minutes) {
        return isFresh(key, minutes);
    }

    public void updateCacheTime(String key) {
        markUpdated(key);
    }
}
