/*
 * Holds the host's log listener and app helpers in static volatile fields, and sends every proxy
 * log line through log. parseInt turns text into an int and returns a fallback value where parsing
 * would throw.
 */
package com.tencent.httpproxy.utils;

import android.util.Log;

import com.tencent.httpproxy.api.AppUtils;
import com.tencent.httpproxy.api.LogListener;

/** The download proxy's number parsing and log: lines go to the host's LogListener or logcat. */
public class IntParser {
    private static volatile LogListener logListener;
    private static volatile AppUtils appUtils;

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static LogListener getLogListener() {
        return logListener;
    }

    public static void setAppUtils(AppUtils utils) {
        appUtils = utils;
    }

    public static int parseInt(String s, int def) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; null or text such as "4x" throws
            // inside the try and yields def.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static void log(String file, int line, int level, String tag, String msg) {
        LogListener l = logListener;
        if (l != null && l.isEnabled()) {
            // The file name goes into the recordType slot and the line number into
            // taskTimeDuration, with 0 as netType.
            l.printLog(file, line, 0, tag, msg);
        } else {
            // The level is clamped into logcat's range, Log.VERBOSE to Log.ASSERT: a level of 0
            // becomes VERBOSE and a level of 9 becomes ASSERT.
            Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), tag, "[" + file + "] " + msg);
        }
    }
}
