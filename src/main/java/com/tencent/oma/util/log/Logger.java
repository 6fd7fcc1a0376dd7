/*
 * Static logging facade that sends each message to the Android console, to a rolling file, or
 * both, according to global flags. Every public level method goes through log, which resolves a
 * tag and then dispatches to printLog and writeToFile. The file writer and formatter are created
 * lazily on the first file write, so logDir, maxFileSize and maxFileCount must be set before then;
 * later changes are not picked up. Registered filters can block file writes but never console
 * output.
 */
package com.tencent.oma.util.log;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.oma.log.core.LogFormatter;
import com.tencent.oma.log.core.LogLevel;
import com.tencent.oma.util.file.RollingFileWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Logger {

    static public String defaultTag = "";

    protected static boolean logEnabled = true;
    protected static boolean consoleEnabled = true;
    protected static boolean fileEnabled = false;
    private static RollingFileWriter fileWriter = null;
    private static LogFormatter logFormatter = null;
    private static List<LogFilter> loggers = null;

    /**
     * These are passed to RollingFileWriter when the writer is first created. The defaults are a
     * size limit of 4096 (1024*4) and a file count of 2.
     */
    public volatile static long maxFileSize = 1024*4;
    public volatile static int maxFileCount = 2;
    public volatile static String logDir = null;

    public static void setLogDir(String dir) {
        logDir = dir;
    }

    public static void setMaxFileSize(final long size) {
        maxFileSize = size;
    }

    /**
     * Throws when no directory has been set, and writeToFile catches that and turns off all
     * logging. The literal ${n} placeholder is passed unchanged to RollingFileWriter.
     */
    public static String getLogDir() {
        if (logDir == null) {
            throw new RuntimeException("log dir is null");
        }
        return logDir + File.separator + "log${n}";
    }

    private static void log(LogLevel level, String tag, String msg, Throwable t) {
        if (!logEnabled) {
            return;
        }
        // Each public level method passes a null tag, so the tag always comes from the fallback
        // rules in resolveTag.
        tag = resolveTag(tag);

        if (consoleEnabled) {
            printLog(level, tag, msg, t);
        }
        if (fileEnabled) {
            writeToFile(level, tag, msg, t);
        }
    }

    /**
     * 获得tag（默认tag），未设置默认tag时取调用者的包名+类名
     */
    private static String resolveTag(String tag) {
        /* 如果没设置tag，使用默认tag */
        if (TextUtils.isEmpty(tag)) {
            if (!TextUtils.isEmpty(defaultTag)) {
                tag = defaultTag;
            } else {
                // 得到现在调用log函数的代码被执行的函数调用堆栈
                StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                /* The caller's index in the stack */
                int callIndex = 3;
                // Index 3 exists only when the stack has at least four frames. With fewer frames
                // the tag is null.
                if (stack.length >= callIndex + 1) {
                    tag = stack[callIndex].getClassName();
                } else {
                    tag = null;
                }
            }
        }
        return tag;
    }

    protected static void printLog(LogLevel level, String tag, String msg, Throwable t) {
        switch (level) {
        case VERBOSE:
            if (t == null) {
                Log.v(tag, msg);
            } else {
                Log.v(tag, msg, t);
            }
            break;
        case DEBUG:
            if (t == null) {
                Log.d(tag, msg);
            } else {
                Log.d(tag, msg, t);
            }
            break;
        case INFO:
            if (t == null) {
                Log.i(tag, msg);
            } else {
                Log.i(tag, msg, t);
            }
            break;
        case WARN:
            if (t == null) {
                Log.w(tag, msg);
            } else if (TextUtils.isEmpty(msg)) {
                Log.w(tag, t);
            } else {
                Log.w(tag, msg, t);
            }
            break;
        case ERROR:
            if (t == null) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, msg, t);
            }
            break;
        case ASSERT:
            if (t == null) {
                Log.wtf(tag, msg);
            } else if (TextUtils.isEmpty(msg)) {
                Log.wtf(tag, t);
            } else {
                Log.wtf(tag, msg, t);
            }

        }
    }

    private static void writeToFile(LogLevel level, String tag, String msg, Throwable t) {
        // The lock guards only the lazy creation of the writer and formatter, so each is built at
        // most once. The filtering and the write below run outside the lock.
        synchronized (Logger.class) {
            if (fileWriter == null) {
                try {
                    String dir = getLogDir();
                    fileWriter = new RollingFileWriter(dir, "utf-8", maxFileSize, maxFileCount, 0L);
                } catch (Throwable e) {
                    // This turns off logEnabled as a whole, so console output stops too and later
                    // calls return at the top of log. After setLogEnabled(true), the next file
                    // write tries to create the writer again.
                    Log.e("tag_push", "create log file error,disable log ", e);
                    logEnabled = false;
                    return;
                }
            }
            // A formatter set through setFormatter before the first write is kept. The default is
            // created only when none is set.
            if (logFormatter == null) {
                logFormatter = new DefaultLogFormatter();
            }
        }
        // With no filters registered, every message reaches the file. Otherwise the loop stops at
        // the first filter that blocks the write.
        if (loggers != null) {
            boolean isWrite = true;
            for (LogFilter logger : loggers) {
                // a filter returning true suppresses the write
                if (logger.filter(level, tag, msg)) {
                    isWrite = false;
                    break;
                }
            }
            if (isWrite) {
                LogWriter.write(fileWriter, logFormatter.format(level, tag, msg, t));
            }
        } else {
            LogWriter.write(fileWriter, logFormatter.format(level, tag, msg, t));
        }
    }

    public static void setFormatter(LogFormatter formatter) {
        logFormatter = formatter;
    }

    /**
     * Accepts at most one filter per concrete class, compared by class name. A second instance of
     * the same class, or null, returns false and is not added.
     */
    public static boolean addLogger(LogFilter logger) {
        if (logger != null) {
            if (loggers == null) {
                loggers = new ArrayList<>();
            }
            for (LogFilter existLogger : loggers) {
                if (logger.getClass().getName().equals(existLogger.getClass().getName())) {
                    return false;
                }
            }
            loggers.add(logger);
            return true;
        } else {
            return false;
        }
    }

    public static void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    public static void setConsoleEnabled(boolean enable) {
        consoleEnabled = enable;
    }

    public static void setFileEnabled(boolean enable) {
        fileEnabled = enable;
    }

    public static void setDefaultTag(String tag) {
        defaultTag = tag;
    }

    public static void debug(String msg) {
        log(LogLevel.DEBUG, null, msg, null);
    }

    public static void error(String msg) {
        log(LogLevel.ERROR, null, msg, null);
    }

    public static void errorWithException(String msg, Throwable e) {
        log(LogLevel.ERROR, null, msg, e);
    }

    public static void info(String msg) {
        log(LogLevel.INFO, null, msg, null);
    }
}
