/*
 * Forwards debug, info and error lines to android.util.Log under the caller's tag; separator is a
 * fixed divider string for messages.
 */
package com.belravex.parserutils;

import android.util.Log;

/**
 * Log lines of the page parser.
 */
public class MLog {
    public static final String separator = "========";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
