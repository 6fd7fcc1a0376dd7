/*
 * Retries playback after a failure with a budget picked once per cycle from the play-info
 * requester type: vod gets 3 immediate retries, webcast 10 retries 10 s apart, any other 5
 * immediate retries. Each call spends one retry on a timer that shows the loading tip and resets
 * the play flags. When the budget is used up, or a stored error code contains one of the listed
 * codes, a change-source message with "autoSource" is sent. "resetPlayEventData" clears the budget
 * so the next call picks it again.
 */
package com.hm.playsdk.h.b.retry;

import android.text.TextUtils;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.helper.BaseTimer;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.info.impl.DispatchPlayInfoRequester;
import com.hm.playsdk.info.impl.vod.VodPlayInfoRequester;
import com.hm.playsdk.info.impl.webcast.WebCastPlayInfoRequester;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.core.CoreInitializer;

public class PlayRetryHandler implements PlayCommand {
    /**
     * Retries left in the current cycle; only retryPlay decrements it.
     */
    private int retryCount = 0;
    /**
     * Delay before each retry in seconds, converted to milliseconds when scheduled.
     */
    private int retryIntervalSec = 0;
    private boolean retryStarted = false;

    @Override
    public Object execute(PlayerControl playControl, String action, Object obj) {
        // The budget is picked only on the first call after construction or release, so later
        // calls keep counting down the same budget.
        if (!retryStarted) {
            retryStarted = true;
            IPlayInfoRequest request = PlayInfoCenter.getRequester();
            // Only a dispatching requester is checked for a vod or webcast sub-requester; any
            // other requester gets the default of 5.
            if (request instanceof DispatchPlayInfoRequester) {
                IPlayInfoRequest subRequester = ((DispatchPlayInfoRequester) request).getRequester();
                if (subRequester instanceof VodPlayInfoRequester) {
                    retryCount = 3;
                    retryIntervalSec = 0;
                } else if (subRequester instanceof WebCastPlayInfoRequester) {
                    retryCount = 10;
                    retryIntervalSec = 10;
                } else {
                    retryCount = 5;
                    retryIntervalSec = 0;
                }
            } else {
                retryCount = 5;
                retryIntervalSec = 0;
            }
        }
        if ("resetPlayEventData".equals(action)) {
            // The budget just picked above is cleared again, so the next failure picks it anew.
            release();
        } else {
            retryPlay(playControl);
        }
        return true;
    }

    @Override
    public void release() {
        retryCount = 0;
        retryIntervalSec = 0;
        retryStarted = false;
    }


    private void retryPlay(PlayerControl playControl) {
        PlayUtil.criticalLog("BasePlayEventImpl playRetry mRetryCount:" + retryCount);
        // The stored error code is checked only when it is a String, and matched by substring, so
        // longer codes that contain a listed code also match.
        Object data = CoreInitializer.getStorageManager().getMemoryData("key_error_code");
        if (data instanceof String) {
            String errorCode = (String) data;
            // these error codes switch source right away instead of retrying
            if (!TextUtils.isEmpty(errorCode) && (errorCode.contains("130005") || errorCode.contains("1300080") || errorCode.contains("1300094") || errorCode.contains("1300061") || errorCode.contains("1300062"))) {
                PlayUtil.criticalLog("BasePlayEventImpl playRetry errorCode:" + errorCode);
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.CHANGE_SOURCE_ID, "autoSource"));
                return;
            }
        }
        // Example: webcast allows calls 1 to 10 to each schedule a tick 10 s later, and the 11th
        // call switches source; vod switches on the 4th call.
        if (retryCount > 0) {
            retryCount --;
            new BaseTimer().scheduleMillis(retryIntervalSec * 1000, new BaseTimer.TimerCallback() {
                @Override
                public void onTick() {
                    // A tick that fires after the player is released does nothing.
                    if (!PlayInfoCenter.isRelease()) {
                        ViewMessageSender.showLoadingTip(true);
                        // The tick itself restarts nothing directly; it only shows the loading
                        // tip, sets these flags and shows the controls.
                        PlayInfoCenter.getPlayParams().setInitialized(true);
                        PlayInfoCenter.getPlayParams().setPending(false);
                        if (playControl != null) {
                            playControl.setControlsVisible(true);
                        }
                    }
                }
            });
        } else {
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.CHANGE_SOURCE_ID, "autoSource"));
        }
    }
}
