/*
 * Keeps begin times in one insertion-ordered map guarded by locking on the map itself. A key gets
 * a nonzero duration only if saveBeginEvent ran for it before getEventDuration.
 */
package com.tencent.odk.client.repository;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Start times of custom events begun and not yet ended, keyed by event key; oldest dropped first. */
public class EventRecordRepository {
    private static volatile int maxEventCount = 1024;
    private static final Map<String, Long> BEGIN_TIMES = new LinkedHashMap<String, Long>();

    public static void setMaxEventCount(int count) {
        maxEventCount = count;
    }

    public static void saveBeginEvent(Context context, String key) {
        synchronized (BEGIN_TIMES) {
            // Removing before put moves a re-begun key to the newest place; a plain put would keep
            // its old place and get it evicted early.
            BEGIN_TIMES.remove(key);
            BEGIN_TIMES.put(key, System.currentTimeMillis());
            // With the limit at 2 and keys a, b, c begun in turn, a is dropped. A limit of 0 or
            // less empties the map on every save.
            while (BEGIN_TIMES.size() > maxEventCount && !BEGIN_TIMES.isEmpty()) {
                BEGIN_TIMES.remove(BEGIN_TIMES.keySet().iterator().next());
            }
        }
    }

    /** Seconds since the event began, 0 when it was not begun; the begin record is used up. */
    public static long getEventDuration(Context context, String key) {
        Long begin;
        synchronized (BEGIN_TIMES) {
            begin = BEGIN_TIMES.remove(key);
        }
        // Integer division truncates, so 2999 ms gives 2.
        return begin == null ? 0 : (System.currentTimeMillis() - begin) / 1000;
    }
}
