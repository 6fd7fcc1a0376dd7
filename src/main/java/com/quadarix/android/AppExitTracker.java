/*
 * Measures how long the app UI stayed open and reports it as BI events. When the UI shows,
 * reportAppSwitch first logs an exit event from durations persisted by the previous
 * recordExitDuration. It then has reportEnter store start timestamps in memory, clear the
 * persisted values and log an enter event. On exit, recordExitDuration turns those in-memory
 * timestamps into elapsed seconds and persists them for the next show. Wall-clock and uptime
 * durations are kept side by side.
 */
package com.quadarix.android;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lib.bilog.BiLogHelper;
import com.lib.util.StorageUtil;

import java.util.Map;

/**
 * 应用界面显示埋点:
 */
public class AppExitTracker {
    private static final String MODULE_APP = "app";

    private static final String EVENT_ENTER = "enter";
    private static final String EVENT_EXIT = "exit";
    private static final String KEY_EVENT = "event";
    private static final String KEY_ENTER_WAY = "app_enter_way";

    private static final String KEY_DURATION = "duration";
    private static final String KEY_DURATION_SYS_UP = "duration_sys_up";
    public static final String KEY_EXIT_DURATION = "exit_app_duration";
    public static final String KEY_EXIT_DURATION_SYS_UP = "exit_app_duration_sys_up";

    /**
     * 用户打开应用（app界面显示）
     */
    public static void reportAppSwitch(boolean nativeEntry) {
        BiLogHelper.getInstance().collectBaseInfoAsync();
        BiLogHelper.getInstance().setNativeEntry(nativeEntry);

        // Must come before reportEnter, which resets the persisted durations that
        // reportExitDuration reads.
        reportExitDuration();
        reportEnter(nativeEntry);
    }

    /**
     * 用户退出应用（app界面销毁）
     */
    public static void recordExitDuration() {
        try {
            // Whole seconds since reportEnter, truncated: entering at 1,000,000 ms and exiting at
            // 1,125,500 ms gives 125. With no stored start time the unboxing throws, and the catch
            // skips both writes.
            int duration = (int) ((System.currentTimeMillis() - (Long) StorageUtil.getMemory(KEY_EXIT_DURATION)) / 1000);
            int durationSysUp = (int) ((SystemClock.uptimeMillis() - (Long) StorageUtil.getMemory(KEY_EXIT_DURATION_SYS_UP)) / 1000);
            StorageUtil.putPersistent(KEY_EXIT_DURATION, "" + duration);
            StorageUtil.putPersistent(KEY_EXIT_DURATION_SYS_UP, "" + durationSysUp);
        } catch (Exception e) {
        }

        StorageUtil.getMemory(KEY_EXIT_DURATION_SYS_UP);
    }

    /**
     * app界面显示时使用
     */
    private static void reportExitDuration() {
        String duration = StorageUtil.getPersistent(KEY_EXIT_DURATION, "");
        String durationSysUp = StorageUtil.getPersistent(KEY_EXIT_DURATION_SYS_UP, "");

        // reportEnter resets both values to empty, so each recorded exit is logged at most once.
        if (!TextUtils.isEmpty(duration) && !TextUtils.isEmpty(durationSysUp)) {
            Map<String, String> extras = BiLogHelper.getInstance().createParams();
            extras.put(KEY_EVENT, EVENT_EXIT);
            extras.put(KEY_DURATION, duration);

            extras.put(KEY_DURATION_SYS_UP, durationSysUp);

            BiLogHelper.getInstance().logEvent(MODULE_APP, false, extras);
        }
    }

    private static void reportEnter(boolean nativeEntry) {
        // Emptying the persisted values means an exit that never reaches recordExitDuration leaves
        // nothing to report next time.
        StorageUtil.putMemory(KEY_EXIT_DURATION, System.currentTimeMillis());
        StorageUtil.putMemory(KEY_EXIT_DURATION_SYS_UP, SystemClock.uptimeMillis());
        StorageUtil.putPersistent(KEY_EXIT_DURATION, "");
        StorageUtil.putPersistent(KEY_EXIT_DURATION_SYS_UP, "");

        Map<String, String> extras = BiLogHelper.getInstance().createParams();
        extras.put(KEY_EVENT, EVENT_ENTER);
        BiLogHelper.getInstance().logEvent(MODULE_APP, false, extras);
    }
}
