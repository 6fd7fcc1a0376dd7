/*
 * Routes debug, release and trace calls through a level check, builds a LogRecord and hands it to
 * logcat and file appenders. All state is static: setConfig must run first or log drops the call,
 * and each appender is created on first use with the config current then, so a later setConfig
 * doesn't reach it. A shared stack of recent source file names is attached to each record as its
 * path.
 */
package com.lib.logger;

import com.lib.logger.LogTypes.LogLevel;
import com.lib.logger.appender.FileAppender;
import com.lib.logger.appender.LogcatAppender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

class Logger {
    private static LogConfig config;
    private static FileAppender fileAppender;
    private static LogcatAppender logcatAppender;

    /**
     * Holds at most six source file names, oldest first; it grows only for detailed non-DEBUG
     * records but is read for every record.
     */
    private static Stack<String> callerStack = new Stack<>();

    private static int maxStackSize = 6;

    public static void setConfig(LogConfig config) {
        Logger.config = config;
    }

    /**
     * A null config lets every level pass; log then drops the call until a config is set.
     */
    private static boolean isDebugEnabled() {
        return config == null || config.level == LogLevel.DEBUG || config.level == LogLevel.ALL;
    }

    private static boolean isReleaseEnabled() {
        return config == null || config.level == LogLevel.RELEASE || config.level == LogLevel.ALL;
    }

    private static boolean isTraceEnabled() {
        return config == null || config.level == LogLevel.TRACE || config.level == LogLevel.ALL;
    }

    /**
     * Levels match exactly, not by rank: a config at WARNING or ERROR enables none of these three
     * methods.
     */
    public static void debug(String sourceClassName, String sourceObject) {
        if (!isDebugEnabled()) return;
        log(sourceClassName, sourceObject, LogLevel.DEBUG);
    }

    public static void release(String sourceClassName, String sourceObject) {
        if (!isReleaseEnabled()) return;
        log(sourceClassName, sourceObject, LogLevel.RELEASE);
    }

    public static void trace(String sourceClassName, String sourceObject) {
        if (!isTraceEnabled()) return;
        log(sourceClassName, sourceObject, LogLevel.TRACE);
    }

    private static void log(String sourceClassName, String sourceObject, LogLevel level) {
        if (config == null) return;
        LogRecord record = createRecord(sourceClassName, sourceObject, level);
        // The path includes the entry that this record's createRecord just pushed, printed like
        // [A.java, B.java].
        if (callerStack != null && !callerStack.isEmpty()) {
            record.path = callerStack.toString();
        }


        dispatch(record);
    }

    /**
     * Takes frame 6 when the trace has more than six frames, otherwise the last one; e.g. 10
     * frames give index 6 and 4 frames give index 3. className receives the frame's file name.
     */
    private static LogTypes.StackInfo buildStackInfo() {
        LogTypes.StackInfo sourceInfo = new LogTypes.StackInfo();
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        int currentIndex = stackElements.length;
        if (currentIndex > (maxStackSize))
            currentIndex = maxStackSize;
        else
            currentIndex--;

        sourceInfo.className = stackElements[currentIndex].getFileName();

        if (callerStack.size() > 5)
            callerStack.remove(0);

        callerStack.add(sourceInfo.className);
        sourceInfo.methodName = stackElements[currentIndex].getMethodName();
        sourceInfo.lineNumber = stackElements[currentIndex].getLineNumber();

        return sourceInfo;
    }

    private static void dispatch(LogRecord record) {
        if (config.writeToLogcat) {
            if (logcatAppender == null) {
                logcatAppender = new LogcatAppender(config);
            }
            logcatAppender.append(record);
        }
        if (config.writeToFile) {
            if (fileAppender == null) {
                fileAppender = new FileAppender(config);
            }
            fileAppender.append(record);
        }
    }

    /**
     * The first argument becomes the tag and the second the message.
     */
    private static LogRecord createRecord(String sourceObject, String s, LogLevel level) {
        LogRecord record = new LogRecord();
        record.level = level;
        record.tag = sourceObject;
        record.message = s;
        if (config.detailed) {
            Date now = new Date();
            SimpleDateFormat dateFormat = null;
            try {
                dateFormat = new SimpleDateFormat(config.dateFormat);
            } catch (Exception e) {
                dateFormat = new SimpleDateFormat(LogTypes.defaultDateFormat);
            } finally {
                record.date = dateFormat.format(now);
            }
            record.threadName = Thread.currentThread().getName();
            // DEBUG records get only date and thread, so stack walking and device collection run
            // for other levels only.
            if (level != LogLevel.DEBUG) {
                record.stack = buildStackInfo();
                if (config.infoProvider != null)
                    record.deviceInfo = config.infoProvider.collectDeviceInfo();
            }
        }
        return record;
    }
}
