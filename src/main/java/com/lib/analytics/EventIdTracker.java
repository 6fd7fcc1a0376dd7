/*
 * Keeps a process-wide set of distinct values passed under the key log_type and logs the running
 * count, but only while debugEnabled is true. dumpEventIds writes the whole set to the Android
 * log.
 */
package com.lib.analytics;

import android.util.Log;

import com.lib.service.Logger;

import java.util.HashSet;
import java.util.Set;

public class EventIdTracker {

    static final String TAG = "EventIdHandle";
    /**
     * Static, so ids gathered from every caller accumulate here for the life of the process.
     */
    static Set<String> seenIds = new HashSet();
    static final String logTypeKey = "log_type";
    // Event ids are only tracked in debug builds
    static boolean debugEnabled = "release".equals("debug");

    /**
     * Only the pair whose key is log_type counts. The calls log_type=a, log_type=b, log_type=a log
     * counts 1 and 2, and the repeated a logs nothing.
     */
    public static void recordEventId(String key, String value) {
        if (debugEnabled) {
            // if debug and key is log_type
            if (logTypeKey.equals(key) && !seenIds.contains(value)) {
                seenIds.add(value);
                Logger.getInstance().debug(TAG, logTypeKey + ": " + value + " count: " + seenIds.size());
            }
        }
    }

    public static void dumpEventIds() {
        Log.d(TAG, seenIds.toString());
    }
}
