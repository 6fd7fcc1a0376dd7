/*
 * Fixed settings with no stored state: passive mode, debug logging off, and a log file limit of
 * 1024 × 1024 bytes.
 */
package com.tencent.oma.push.guid;

/** The guid client's settings: running mode, debug log, log file size and the guid server's host. */
class GuidConfig {
    static Mode getRunningMode() {
        return Mode.PASSIVE;
    }

    static boolean isDebugEnable() {
        return false;
    }

    static long getMaxLogFileSize() {
        return 1024 * 1024;
    }

    static String getGuidDomain() {
        return "guid.push.example";
    }
}
