/*
 * Static pass-throughs to android.util.Log at debug, info and error level; tag, message and
 * throwable go through unchanged.
 */
package com.hm.push.util;

import android.util.Log;

/**
 * Log lines of the push channel.
 */
public class MLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
