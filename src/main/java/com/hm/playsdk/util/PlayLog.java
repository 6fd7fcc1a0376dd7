/*
 * Static logger shared by the whole SDK. Every public method maps to a numeric level and calls
 * log, which drops messages below the current threshold. Level 4 goes to Log.e, with the throwable
 * when one is given, and levels 0 to 3 all go to Log.i. Each message can be prefixed with the
 * calling thread's name.
 */
package com.hm.playsdk.util;

import android.util.Log;

/**
 * Play_SDK 日志输出
 * 日志级别：0 verbose, 1 debug, 2 info, 3 warn, 4 error
 */
public class PlayLog {
    private static final String TAG = "play--";
    /**
     * Minimum level printed: 0 prints everything, 3 keeps only warn and error, and 5 or more
     * prints nothing.
     */
    private static int logLevel = 0;

    /**
     * When true, each message starts with the thread name, for example "main :: ".
     */
    private static boolean threadNameEnabled = true;

    public static void setLogLevel(int logLevel) {
        PlayLog.logLevel = logLevel;
    }

    public static void setThreadNameEnabled(boolean enabled) {
        threadNameEnabled = enabled;
    }

    public static void verbose(String message) {
        verbose(TAG, message);
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void info(String message) {
        info(TAG, message);
    }

    public static void warn(String message) {
        warn(TAG, message);
    }

    public static void error(String message) {
        error(TAG, message);
    }

    /**
     * Passes the exception on to the Throwable overload under the default tag.
     */
    public static void error(String message, Exception ex) {
        error(TAG, message, ex);
    }

    public static void verbose(String tag, String message) {
        log(0, tag, message, null);
    }

    public static void debug(String tag, String message) {
        log(1, tag, message, null);
    }

    public static void info(String tag, String message) {
        log(2, tag, message, null);
    }

    public static void warn(String tag, String message) {
        log(3, tag, message, null);
    }

    public static void error(String tag, String message) {
        log(4, tag, message, null);
    }

    public static void error(String tag, String message, Throwable ex) {
        log(4, tag, message, ex);
    }

    private static void log(int logType, String tag, String message, Throwable ex) {
        // For example, with logLevel 2, debug (1) returns here while info (2) is printed.
        if (logType < logLevel) {
            return;
        }

        if (logType == 4) {
            if (ex == null) {
                Log.e(tag, threadPrefix() + message);
            } else {
                Log.e(tag, threadPrefix() + message, ex);
            }
        } else {
            Log.i(tag, threadPrefix() + message);
        }
    }

    private static String threadPrefix() {
        if (threadNameEnabled) {
            return Thread.currentThread().getName() + " :: ";
        }
        return "";
    }
}
