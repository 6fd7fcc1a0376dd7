/*
 * Builds one log line per call, using a process label that is fixed when the object is built.
 */
package com.tencent.oma.log.core;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a log line for the log file: time, process and thread, level, tag, message and stack.
 */
public class LogFormatter {
    private final String process;

    public LogFormatter() {
        this(null);
    }

    public LogFormatter(Context context) {
        // With a context the label is the package name, a colon and the pid; without one it is
        // only the pid.
        this.process = context == null ? String.valueOf(Process.myPid()) : context.getPackageName() + ":" + Process.myPid();
    }

    public String format(LogLevel level, String tag, String msg, Throwable t) {
        StringBuilder line = new StringBuilder();
        // A new date formatter is built on every call and uses the default time zone; the level
        // shows as its first letter, for example W for WARN.
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(' ').append(process).append('/').append(Thread.currentThread().getName())
                .append(' ').append(level.name().charAt(0)).append('/').append(tag).append(": ").append(msg);
        if (t != null) {
            // A throwable adds its stack trace on the following lines; every result ends with a
            // newline.
            line.append('\n').append(Log.getStackTraceString(t));
        }
        return line.append('\n').toString();
    }
}
