// Stand-in for the closed native mars xlog library: writes through android.util.Log.
package com.tencent.mars.xlog;

import android.util.Log;

public class Xlog implements XLogger.LogImp {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int LEVEL_NONE = 6;

    public static final int AppednerModeAsync = 0;
    public static final int AppednerModeSync = 1;

    public static void appenderOpenProxy(int level, int mode, boolean consoleLog, String cacheDir, String logDir,
                                         String namePrefix, int maxFileSize, int maxCount) {
        // Only the level is kept; mode, directories, name prefix and file limits are ignored, so
        // no log file opens, unlike mars xlog.
        XLogger.setLevel(level, consoleLog);
    }

    @Override
    public void log(int level, String tag, String msg) {
        switch (level) {
            case LEVEL_VERBOSE:
                Log.v(tag, msg);
                break;
            case LEVEL_DEBUG:
                Log.d(tag, msg);
                break;
            case LEVEL_INFO:
                Log.i(tag, msg);
                break;
            case LEVEL_WARNING:
                Log.w(tag, msg);
                break;
            default:
                Log.e(tag, msg);
                break;
        }
    }
}
