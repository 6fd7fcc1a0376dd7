/*
 * A single in-memory cache for the process, got through getInstance. Each entry is an array
 * holding the value and its expiry time on the elapsedRealtime clock. get removes an expired entry
 * when it reads it. The access-ordered map drops the least recently used entry when a put takes it
 * past 100. Every access is synchronized on the instance.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers of the player's CGI requests kept in memory, each for a number of seconds (forever when
 * none is given); at most 100 entries, the least recently used dropped first.
 */
public class CgiCacheManager {
    private static final int MAX_ENTRIES = 100;
    private static volatile CgiCacheManager instance;

    /**
     * The true argument makes the map keep access order, so a get also counts as use.
     * removeEldestEntry then drops the entry that has gone longest untouched.
     */
    private final Map<String, Object[]> entries = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static CgiCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CgiCacheManager.class) {
                if (instance == null) {
                    instance = new CgiCacheManager();
                }
            }
        }
        return instance;
    }

    public synchronized void put(String key, Object value) {
        // Long.MAX_VALUE is never below the clock, so this entry leaves only by eviction or
        // remove.
        entries.put(key, new Object[]{value, Long.MAX_VALUE});
    }

    public synchronized void put(String key, Object value, int seconds) {
        // With seconds 30 and a clock reading of 1000000, the expiry is 1030000. The 1000L keeps
        // the multiplication in long.
        entries.put(key, new Object[]{value, SystemClock.elapsedRealtime() + seconds * 1000L});
    }

    /** The value kept under key, or null when none is kept or it has expired. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        Object[] e = entries.get(key);
        if (e == null) {
            return null;
        }
        // The comparison is strict, so the entry is still returned at exactly its expiry
        // millisecond.
        if ((Long) e[1] < SystemClock.elapsedRealtime()) {
            entries.remove(key);
            return null;
        }
        return (T) e[0];
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }
}
