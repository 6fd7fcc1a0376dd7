/*
 * Joins the arguments of each call into one message and sends it to the LogCallback when one is
 * set, or to logcat under the tag "odk". Debug and info each map to their own level. Notice maps
 * to info; warnException and warnWithCause map to warn; exception, alert and critical map to
 * error.
 */
package com.tencent.odk.client.utils;

import android.util.Log;

import com.tencent.odk.LogCallback;

/**
 * The analytics log: each call joins its arguments into one line (a Throwable adds its stack
 * trace) and writes it to the LogCallback set through StatConfig, or to logcat.
 */
public class Logger {
    private static final String TAG = "odk";
    /**
     * Each method reads this once into a local, so a setLogCallback call from another thread
     * cannot change the target between the null check and the call.
     */
    private static volatile LogCallback logCallback;

    public static void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    private static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // The separator goes in only after non-empty text. For example, ("send", 3) gives
            // "send 3", but ("", "x") gives "x".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }

    /**
     * Only the first Throwable is returned, even when several are passed.
     */
    private static Throwable cause(Object[] args) {
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                return (Throwable) arg;
            }
        }
        return null;
    }

    public static void debug(Object... args) {
        LogCallback cb = logCallback;
        if (cb != null) {
            cb.onDebug(TAG, join(args));
        } else {
            Log.d(TAG, join(args));
        }
    }

    public static void info(Object... args) {
        LogCallback cb = logCallback;
        if (cb != null) {
            cb.onInfo(TAG, join(args));
        } else {
            Log.i(TAG, join(args));
        }
    }

    public static void notice(Object... args) {
        info(args);
    }

    public static void warn(Object... args) {
        LogCallback cb = logCallback;
        Throwable t = cause(args);
        // Without a callback, the Throwable reaches logcat only as the stack trace text inside the
        // message.
        if (cb == null) {
            Log.w(TAG, join(args));
        } else if (t != null) {
            cb.onWarn(TAG, join(args), t);
        } else {
            cb.onWarn(TAG, join(args));
        }
    }

    public static void warnException(Object... args) {
        warn(args);
    }

    public static void warnWithCause(Object... args) {
        warn(args);
    }

    public static void error(Object... args) {
        LogCallback cb = logCallback;
        Throwable t = cause(args);
        // As in warn, logcat gets only the joined text. A callback also gets the Throwable object
        // when one is present.
        if (cb == null) {
            Log.e(TAG, join(args));
        } else if (t != null) {
            cb.onError(TAG, join(args), t);
        } else {
            cb.onError(TAG, join(args));
        }
    }

    public static void exception(Object... args) {
        error(args);
    }

    public static void alert(Object... args) {
        error(args);
    }

    public static void critical(Object... args) {
        error(args);
    }
}
