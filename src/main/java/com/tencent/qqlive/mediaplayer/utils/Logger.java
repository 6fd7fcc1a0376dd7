/*
 * Sends the player's messages to logcat only, mapping numeric levels to Log priorities. The print
 * and log variants all funnel into the two log methods. A message that has arguments is formatted
 * with String.format under Locale.US and prefixed with the file name in brackets.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.util.Log;

import java.util.Locale;

/**
 * The player's log. Levels: 10 error, 20 warn, 30 info, 40 debug, 50 verbose. A message with
 * arguments is a String.format pattern.
 */
public class Logger {
    /**
     * With no arguments msg is left untouched, so a '%' in plain text is never read as a pattern.
     * A bad pattern falls back to the raw msg instead of throwing. For example, ("Player", "pos
     * %d", 5) gives "[Player] pos 5".
     */
    private static String format(String file, String msg, Object... args) {
        String text = msg;
        if (args != null && args.length > 0) {
            try {
                text = String.format(Locale.US, msg, args);
            } catch (Exception e) {
                text = msg;
            }
        }
        return file == null ? text : "[" + file + "] " + text;
    }

    public static void log(String file, int line, int level, String tag, String msg, Object... args) {
        String text = format(file, msg, args);
        // The levels are upper bounds: 15 logs as warn, 0 or a negative level as error, and
        // anything above 40, such as 99, as verbose.
        if (level <= 10) {
            Log.e(tag, text);
        } else if (level <= 20) {
            Log.w(tag, text);
        } else if (level <= 30) {
            Log.i(tag, text);
        } else if (level <= 40) {
            Log.d(tag, text);
        } else {
            Log.v(tag, text);
        }
    }

    public static void log(String tag, Throwable t) {
        // The full stack trace goes out as error-level text; the four exception wrappers below all
        // route here.
        Log.e(tag, Log.getStackTraceString(t));
    }

    public static void printLog(String file, int line, int level, String tag, String msg, Object... args) {
        log(file, line, level, tag, msg, args);
    }

    public static void printTag(String file, int line, int level, String tag, String msg, Object... args) {
        log(file, line, level, tag, msg, args);
    }

    public static void logError(String tag, Throwable t) {
        log(tag, t);
    }

    public static void logException(String tag, Throwable t) {
        log(tag, t);
    }

    public static void printException(String tag, Throwable t) {
        log(tag, t);
    }

    public static void printStackTrace(String tag, Throwable t) {
        log(tag, t);
    }
}
