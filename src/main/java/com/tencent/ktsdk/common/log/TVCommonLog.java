/*
 * Wraps the native xlog appender as a static logger. initLog opens it once with a debug or release
 * level and registers a broadcast receiver that flushes on request. Each d, i, w, e and v call
 * checks isLogEnable, so nothing is written before initLog succeeds. Messages then go to xlog, or
 * to Android Logcat while logClose is set. The level, release flag and close flag are static state
 * shared by all callers.
 */
package com.tencent.ktsdk.common.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.xlog.XLogger;
import com.tencent.mars.xlog.Xlog;

public class TVCommonLog {
    //日志大小设置
    public static final int fileCount = 6;
    /**
     * 50 MiB divided by 40 is 1,310,720 bytes, about 1.25 MiB; the other-process limit below is
     * 102,400 bytes.
     */
    public static final int fileDebugMaxSize = 1024 * 1024 * 50 / 40;
    public static final int fileReleaseMaxSizeForMain = 1024 * 1024 * 50 / 40;
    public static final int fileReleaseMaxSizeForOther = 1024 * 100;
    public static final int releasefileCount = 6;


    public static final String GLOABLE_TAG = "TVCommonLog";
    public static final int NOT_SUPPORT = -1;
    /**
     * Read only through isLogEnable, which also requires initialization, so this starting value
     * never lets a message through on its own.
     */
    private static int sLogLevel = 2;
    private static boolean isLogInitialize = false;
    private static boolean m_release = false;
    private static boolean logClose = false;

    static {
        try {
            // A missing library is logged and swallowed, so class loading still succeeds.
            System.loadLibrary("marsxlog");
        } catch (UnsatisfiedLinkError e) {
            Log.w(GLOABLE_TAG, "marsxlog not loaded: " + e.getMessage());
        }
    }



    public static void initLog(Context context, String log_path, String cache_dir, String process, boolean bDebug, int maxFileSize, int maxCount) {
        // Later calls are ignored even with different paths or levels; the first successful call
        // fixes the configuration.
        if (isLogInitialize) {
            Log.d(GLOABLE_TAG, "initLog isLogInitialize=true");
            return;
        }

        // An empty path returns before isLogInitialize is set, so every log call keeps returning
        // NOT_SUPPORT.
        if (TextUtils.isEmpty(log_path)) {
            Log.d(GLOABLE_TAG, "path is empty");
            return;
        }
        // m_release is set before isDebug is read just below, so the chosen level follows bDebug.
        m_release = !bDebug;
        Log.d(GLOABLE_TAG, "initLog. path = " + log_path + ",isDebug=" + bDebug);
        if (isDebug()) {
            sLogLevel = Xlog.LEVEL_DEBUG;
            Xlog.appenderOpenProxy(sLogLevel, Xlog.AppednerModeAsync, true, cache_dir, log_path, "log", maxFileSize, maxCount);
        } else {
            sLogLevel = Xlog.LEVEL_INFO;
            Xlog.appenderOpenProxy(sLogLevel, Xlog.AppednerModeAsync, false, cache_dir, log_path, "log", maxFileSize, maxCount);
        }

        XLogger.setLogImp(new Xlog());
        isLogInitialize = true;
        IntentFilter intentFilter = new IntentFilter("com.ktcp.video.TVCommonLog.flushlog");
        // Sending the flushlog action as a broadcast triggers a synchronous flush of buffered
        // async entries.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                i(GLOABLE_TAG, "flushlog Receiver.");
                appenderFlush(true);
            }
        }, intentFilter);
    }

    public static boolean isInit() {
        return isLogInitialize;
    }

    private TVCommonLog() {
    }

    public static String getTag() {
        return GLOABLE_TAG;
    }

    public static void setRelease(boolean bRealse) {
        m_release = bRealse;
    }

    public static boolean isDebug() {
        return !m_release;
    }

    public static int stopLog() {
        return -1;
    }

    public static int setLevel(int nLevel) {
        // Before initialization the level is left unchanged, yet 0 is still returned.
        if (isLogInitialize) {
            sLogLevel = nLevel;
            XLogger.setLevel(nLevel, true);
        }
        return 0;
    }

    public static void appenderClose() {
        XLogger.appenderClose();
    }

    public static void appenderFlush(boolean isSync) {
        if (isLogInitialize) {
            XLogger.appenderFlush(isSync);
        }
    }

    private static boolean isLogEnable(int level) {
        // A message passes only once initialized and when the configured threshold is at or below
        // the message's own level constant.
        return isLogInitialize && sLogLevel <= level;
    }

    public static int d(String sTag, String sContent) {
        if (isLogEnable(Xlog.LEVEL_DEBUG)) {
            // With logClose set the message still reaches Logcat, but NOT_SUPPORT is returned, so
            // callers cannot tell it from a dropped message by the return value.
            if (logClose) {
                Log.d(sTag, sContent);
                return NOT_SUPPORT;
            } else {
                XLogger.d(sTag, sContent);
                return 0;
            }
        } else {
            return NOT_SUPPORT;
        }
    }

    public static int e(String sTag, String sContent) {
        if (isLogEnable(Xlog.LEVEL_ERROR)) {
            if (logClose) {
                Log.e(sTag, sContent);
                return NOT_SUPPORT;
            } else {
                XLogger.e(sTag, sContent);
                return 0;
            }
        } else {
            return NOT_SUPPORT;
        }
    }

    public static int e(String sTag, Throwable throwable) {
        // Both overloads turn the throwable into its stack trace text and go through the same
        // level check as the plain e.
        return TVCommonLog.e(sTag, Log.getStackTraceString(throwable));
    }

    public static int e(String sTag, String sContent, Throwable throwable) {
        return TVCommonLog.e(sTag, sContent + "\n" + Log.getStackTraceString(throwable));
    }

    public static int v(String sTag, String sContent) {
        if (isLogEnable(Xlog.LEVEL_VERBOSE)) {
            if (logClose) {
                Log.v(sTag, sContent);
                return NOT_SUPPORT;
            } else {
                XLogger.v(sTag, sContent);
                return 0;
            }
        } else {
            return NOT_SUPPORT;
        }
    }

    public static int i(String sTag, String sContent) {
        if (isLogEnable(Xlog.LEVEL_INFO)) {
            if (logClose) {
                Log.i(sTag, sContent);
                return NOT_SUPPORT;
            } else {
                XLogger.i(sTag, sContent);
                return 0;
            }
        } else {
            return NOT_SUPPORT;
        }
    }

    public static int w(String sTag, String sContent) {
        if (isLogEnable(Xlog.LEVEL_WARNING)) {
            if (logClose) {
                Log.w(sTag, sContent);
                return NOT_SUPPORT;
            } else {
                XLogger.w(sTag, sContent);
                return 0;
            }
        } else {
            return NOT_SUPPORT;
        }
    }

    public static void setLogClose(boolean isClose) {
        logClose = isClose;
        // Logged after the switch, so this line already takes the newly chosen route.
        TVCommonLog.i(GLOABLE_TAG, "setLogClose, isClose: " + isClose);
    }
}
