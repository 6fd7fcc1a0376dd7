// Stand-in for the closed native mars xlog library: the level filter in front of the writer.
package com.tencent.mars.xlog;

public class XLogger {
    public interface LogImp {
        void log(int level, String tag, String msg);
    }

    private static LogImp logImp;
    private static int level = Xlog.LEVEL_INFO;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void setLevel(int newLevel, boolean consoleLog) {
        level = newLevel;
    }

    public static void appenderFlush(boolean isSync) {
    }

    public static void appenderClose() {
        logImp = null;
    }

    private static void log(int lv, String tag, String msg) {
        if (logImp != null && lv >= level) {
            logImp.log(lv, tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        log(Xlog.LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Xlog.LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Xlog.LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Xlog.LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Xlog.LEVEL_ERROR, tag, msg);
    }
}
