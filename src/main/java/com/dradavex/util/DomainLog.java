/*
 * Static logger that prefixes each message with the thread name and a sub-tag and writes it to
 * android.util.Log under the tag "Domain". Messages below limitLevel are dropped; with the default
 * 3, only i and e calls are printed.
 */
package com.dradavex.util;

import android.util.Log;

import com.helios.netavailability.NetMonitor;

/**
 * debug 级别日志
 */

public class DomainLog {
    private static final String TAG = "Domain";
    // 级别: 0 verbose, 1 warn, 2 debug, 3 info, 4 error
    private static int limitLevel = 3;

    private static boolean enableThreadName = true;

    /**
     * Level 0 also switches NetMonitor to full logging; any other value sets its RELEASE mode.
     */
    public static void setLogLevel(int level) {
        limitLevel = level;
        if (limitLevel == 0) {
            NetMonitor.getInstance().setLogMode(NetMonitor.LogMode.All);
        } else {
            NetMonitor.getInstance().setLogMode(NetMonitor.LogMode.RELEASE);
        }
    }

    public static void enableThreadName(boolean enable) {
        enableThreadName = enable;
    }

    public static void v(String subTag, String message) {
        log(0, subTag, message, null);
    }

    public static void w(String subTag, String message) {
        log(1, subTag, message, null);
    }

    public static void d(String subTag, String message) {
        log(2, subTag, message, null);
    }

    public static void i(String subTag, String message) {
        log(3, subTag, message, null);
    }

    public static void e(String subTag, String message) {
        log(4, subTag, message, null);
    }

    public static void e(String subTag, String message, Exception ex) {
        log(4, subTag, message, ex);
    }

    private static void log(int lv, String subTag, String msg, Exception ex) {
        // With limit 3, a d call (level 2) is dropped and an i call (level 3) printed.
        if (lv >= limitLevel) {
            if (lv == 4) {
                if (ex == null) {
                    Log.e(TAG, getThreadName() + subTag + "::" + msg);
                } else {
                    Log.e(TAG, getThreadName() + subTag + "::" + msg, ex);
                }
            } else {
                // Every level below 4, including warn and info, goes to Log.d.
                Log.d(TAG, getThreadName() + subTag + "::" + msg);
            }
        }
    }

    private static String getThreadName() {
        if (!enableThreadName) {
            return "";
        }
        // Gives a prefix such as "main : ", producing "main : DomainService::service onCreate".
        return Thread.currentThread().getName() + " : ";
    }

}
