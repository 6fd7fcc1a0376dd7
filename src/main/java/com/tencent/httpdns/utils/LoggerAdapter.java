/*
 * Holds the process-wide logger for httpdns, defaulting to logcat.
 */
package com.tencent.httpdns.utils;

import android.util.Log;

import com.tencent.httpdns.HttpDNS;

/** The logger all httpdns classes write to; logcat until HttpDNS.setLogger sets another. */
public class LoggerAdapter {
    /**
     * Volatile, so a logger set on one thread is seen by readers on others.
     */
    public static volatile HttpDNS.Logger defaultLogger = new HttpDNS.Logger() {
        @Override
        public void log(int level, String tag, String msg) {
            Log.println(level, tag, msg);
        }
    };

    public static void setDefaultLogger(HttpDNS.Logger logger) {
        // Null is ignored, so the previous logger stays in place.
        if (logger != null) {
            defaultLogger = logger;
        }
    }
}
