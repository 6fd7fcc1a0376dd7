/*
 * Builds and sends open-screen ad BI events for view start and end, clicks, and failures.
 * adStartPlay and adStartRequest store the cast id, online status and start times in static
 * fields, which the view and click events then read, so adStartPlay must run before them.
 * Durations are whole seconds of uptime since the stored start.
 */
package com.lib.ad.open;

import android.os.SystemClock;

import com.lib.bilog.BiLogHelper;

import java.util.Map;

public class OpenScreenBILogHelper {

    private static final String LOG_TYPE_OPENSCREEN_ADVERTISE_VIEW = "openscreen_advertise_view";
    private static final String LOG_TYPE_OPENSCREEN_ADVERTISE_FAIL = "openscreen_advertise_fail";
    private static final String LOG_TYPE_OPENSCREEN_ADVERTISE_CLICK = "openscreen_advertise_click";

    private static final String EVENT = "event";
    private static final String AD_CAST_ID = "ad_cast_id";
    private static final String PLAY_STATUS = "play_status";
    private static final String DURATION = "duration";
    private static final String IS_PLAY_ALL = "is_play_all";
    private static final String EXIT_CODE = "exit_code";

    private static final String ERROR_CODE = "error_code";
    private static final String PASS_DURATION = "pass_duration";

    /**
     * Static, so only the most recent ad is held; a new adStartPlay overwrites the earlier ad's
     * values.
     */
    private static int mPuttingId;
    private static String mOnLineStatus;
    private static long mStartPlayTime;
    private static long mStartRequestTime;

    public static void fixOpenScreenPathInfo() {
    }

    public static void uploadViewBI(boolean isStartEvent, String isAllPlay, String skipSource) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        String event = "start";

        // Only the end event adds play-all, exit code and duration; the start event sends just
        // event, cast id and status.
        if (!isStartEvent) {
            event = "end";
            params.put(IS_PLAY_ALL, isAllPlay);
            params.put(EXIT_CODE, skipSource);
            // Integer division truncates: 4500 ms after adStartPlay gives "4". With no earlier
            // adStartPlay, mStartPlayTime is 0 and the whole uptime is reported.
            params.put(DURATION, ((SystemClock.uptimeMillis() - mStartPlayTime) / 1000) + "");
        }

        params.put(EVENT, event);
        params.put(AD_CAST_ID, mPuttingId + "");
        params.put(PLAY_STATUS, mOnLineStatus);
        BiLogHelper.getInstance().logEvent(LOG_TYPE_OPENSCREEN_ADVERTISE_VIEW, false, params);
    }

    public static void uploadClickBI(String event) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();

        params.put(EVENT, event);
        params.put(AD_CAST_ID, mPuttingId + "");
        params.put(PLAY_STATUS, mOnLineStatus);
        params.put(DURATION, ((SystemClock.uptimeMillis() - mStartPlayTime) / 1000) + "");
        BiLogHelper.getInstance().logEvent(LOG_TYPE_OPENSCREEN_ADVERTISE_CLICK, false, params);
    }

    public static void uploadErrorSkipBI(String puttingId, String errorCode, String onlineStatus) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put(AD_CAST_ID, puttingId);
        params.put(PLAY_STATUS, onlineStatus);
        params.put(ERROR_CODE, errorCode);
        // Unlike the other events, cast id and status come from the arguments, and the duration is
        // measured from adStartRequest rather than from play start.
        params.put(PASS_DURATION, ((SystemClock.uptimeMillis() - mStartRequestTime) / 1000) + "");

        BiLogHelper.getInstance().logEvent(LOG_TYPE_OPENSCREEN_ADVERTISE_FAIL, false, params);
    }

    public static void adStartPlay(int puttingId, String onlineStatus) {
        OpenScreenBILogHelper.mPuttingId = puttingId;
        OpenScreenBILogHelper.mOnLineStatus = onlineStatus;
        // uptimeMillis stops during deep sleep and is not moved by wall-clock changes.
        OpenScreenBILogHelper.mStartPlayTime = SystemClock.uptimeMillis();
    }

    public static void adStartRequest() {
        mStartRequestTime = SystemClock.uptimeMillis();
    }
}
