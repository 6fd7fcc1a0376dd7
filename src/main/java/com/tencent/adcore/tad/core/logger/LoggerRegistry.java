/*
 * Fans each call out to every registered Logger in registration order; a logger that throws stops
 * the ones after it, and the exception reaches the caller.
 */
package com.tencent.adcore.tad.core.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each ad log line to every registered log writer. Levels as android.util.Log. */
public class LoggerRegistry {
    public interface Logger {
        void log(int level, String tag, String message, Throwable throwable, Object extra);
    }

    /**
     * Copy-on-write lets log iterate a snapshot while other threads register or unregister.
     */
    private static final List<Logger> LOGGERS = new CopyOnWriteArrayList<Logger>();

    public static void register(Logger logger) {
        // Null and an already registered (equal) logger are ignored.
        if (logger != null && !LOGGERS.contains(logger)) {
            LOGGERS.add(logger);
        }
    }

    public static void unregister(Logger logger) {
        LOGGERS.remove(logger);
    }

    public static void log(int level, String tag, String message, Throwable throwable, Object extra) {
        for (Logger logger : LOGGERS) {
            logger.log(level, tag, message, throwable, extra);
        }
    }
}
