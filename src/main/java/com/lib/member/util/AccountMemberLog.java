/*
 * Routes account and member log output through the shared Logger, prefixing every tag with
 * "AccountMember-". It also formats numbered step markers and folds raw error codes into a few
 * collapsed codes.
 */
package com.lib.member.util;

import com.lib.service.Logger;

/**
 * AccountMemberLog is responsible for logger print
 */
public class AccountMemberLog {
    public static final String LOG_TAG_PREFIX = "AccountMember-";

    /**
     * Formats "003-001-<step>-<desc>" and logs it at warn level. For example, step 2 with "ok"
     * gives "003-001-2-ok" under the tag "AccountMember-" + tag.
     */
    public static void logStartStep(String tag, int step, String stepResDesc){
        String logDesc = String.format("003-001-%d-%s", step, stepResDesc);
        logWarning(tag, logDesc);
    }

    /**
     * Same as logStartStep, but with the middle group 002 to mark the end of a step.
     */
    public static void logEndStep(String tag, int step, String stepResDesc){
        String logDesc = String.format("003-002-%d-%s", step, stepResDesc);
        logWarning(tag, logDesc);
    }

    public static void logInfo(String tag, String content) {
        Logger.getInstance().info(LOG_TAG_PREFIX + tag, content);
    }

    public static void logWarning(String tag, String content) {
        Logger.getInstance().warn(LOG_TAG_PREFIX + tag, content);
    }

    /**
     * Tries the primary mapping first and falls back to the secondary mapping only if the code
     * came back unchanged. For example, 105 becomes 88888, -303 passes through the primary mapping
     * and becomes 99999, and 42 stays 42.
     */
    public static int mapErrorCode(int errCode) {
        int primaryCode = mapPrimaryErrorCode(errCode);
        if (primaryCode == errCode) {
            return mapSecondaryErrorCode(errCode);
        }
        return primaryCode;
    }

    /**
     * 105, 106 and -400 collapse to 88888, and 102 to 77777. Any other code is returned as is.
     */
    public static int mapPrimaryErrorCode(int errCode) {
        if (105 == errCode || 106 == errCode || -400 == errCode) {
            errCode = 88888;
        } else if (102 == errCode) {
            errCode = 77777;
        }
        return errCode;
    }

    public static int mapSecondaryErrorCode(int errCode) {
        if (-303 == errCode || 303 == errCode || -501 == errCode){
            errCode = 99999;
        }
        return errCode;
    }
}
