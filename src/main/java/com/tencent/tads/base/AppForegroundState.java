/*
 * Tracks whether the app is in front in two ways: callers flip a volatile flag through
 * enterForeground and enterBackground, and isForeground prefers the system's process list. It
 * falls back to the flag when there is no context, no ActivityManager, no process list or no entry
 * for this process.
 */
package com.tencent.tads.base;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Whether the host app is in front, as its activities report it and the system confirms. */
public class AppForegroundState {
    private static volatile boolean foreground = true;

    /**
     * The context argument is unused here and in enterBackground; only the flag changes.
     */
    public static void enterForeground(Context context) {
        foreground = true;
    }

    public static void enterBackground(Context context) {
        foreground = false;
    }

    /** The system's view when it has one for this process, else the last reported state. */
    public static boolean isForeground(Context context) {
        if (context == null) {
            return foreground;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == pid) {
                    // Lower importance values mean further in front, so only foreground importance
                    // passes; a process ranked merely visible reads as background.
                    return p.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return foreground;
    }
}
