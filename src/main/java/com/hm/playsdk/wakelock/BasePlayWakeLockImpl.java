/*
 * Holds a screen-bright wake lock during playback, acquired and released by command names such as
 * those sent in WAKE_LOCK_ID messages from BasePlayStatusImpl. The context is captured once in the
 * constructor from the play params; if none exists then, acquire does nothing for the life of this
 * instance. release() frees the lock and drops the context.
 */
package com.hm.playsdk.wakelock;

import android.content.Context;
import android.os.PowerManager;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayUtil;

/**
 * 播放命令 -- 唤醒锁相关处理命令类
 */

public class BasePlayWakeLockImpl implements PlayCommand {
    private Context context;
    private PowerManager.WakeLock wakeLock;

    public BasePlayWakeLockImpl() {
        PlayStateHolder stateHolder = PlayInfoCenter.getPlayParams();
        if (stateHolder != null) {
            context = stateHolder.getContext();
        }
    }

    @Override
    public Object execute(PlayerControl control, String commandName, Object param) {
        if ("acquireWakeLock".equals(commandName)) {
            acquireWakeLock();
        } else if ("releaseWakeLock".equals(commandName)) {
            releaseWakeLock();
        }
        // Unknown command names are ignored and still return true.
        return true;
    }

    @Override
    public void release() {
        releaseWakeLock();
        context = null;
    }

    private void acquireWakeLock() {
        PlayUtil.debugLog("BasePlayWakeLockImpl acquireWakeLock!");
        if (context != null) {
            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // Each acquire releases any held lock, then creates a new lock and overwrites the field.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness; ON_AFTER_RELEASE
            // resets the user-activity timer when the lock is released.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DPA");
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        PlayUtil.debugLog("BasePlayWakeLockImpl releaseWakeLock!");
        // The field is cleared only when the lock was held; an unheld lock stays referenced until
        // the next acquire replaces it.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }
}
