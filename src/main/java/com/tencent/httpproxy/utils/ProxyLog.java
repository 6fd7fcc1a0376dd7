/*
 * A thin front end to IntParser.log that formats the message first when arguments are given.
 */
package com.tencent.httpproxy.utils;

import java.util.Locale;

/** Log lines of the download proxy and its module updater; a pattern with arguments is formatted. */
public class ProxyLog {
    public static void log(String file, int line, int level, String tag, String msg, Object... args) {
        String text = msg;
        if (args != null && args.length > 0) {
            try {
                // Locale.US keeps digits and decimal points the same whatever the device's locale
                // is.
                text = String.format(Locale.US, msg, args);
            } catch (Exception ignored) {
                // A pattern that does not fit its arguments, such as "%d %d" with one argument,
                // throws, and the raw pattern is logged instead.
                text = msg;
            }
        }
        IntParser.log(file, line, level, tag, text);
    }

    public static void print(String file, int line, int level, String tag, String msg) {
        // No formatting is done here, so a "%" in msg reaches the log unchanged.
        IntParser.log(file, line, level, tag, msg);
    }
}
