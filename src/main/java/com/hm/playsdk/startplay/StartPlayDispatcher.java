/*
 * Routes start-play actions to a BaseStartPlay chosen from the current play info: VodStartPlay for
 * VodPlayInfo and a plain BaseStartPlay otherwise. The existing instance is kept when its kind
 * already fits, so VodStartPlay's remembered index and jump type survive across calls. doStartPlay
 * and startPlayRelease forward directly, and onStartPlay runs prepareStart. release() calls
 * releaseStart and drops the instance.
 */
package com.hm.playsdk.startplay;

import android.text.TextUtils;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;

public class StartPlayDispatcher implements PlayCommand {
    private BaseStartPlay startPlay;

    @Override
    public Object execute(final PlayerControl self, String action, Object params) {
        boolean executeState = false;
        String msgAction = action;
        // An empty or null action returns false before any strategy is chosen.
        if (TextUtils.isEmpty(msgAction))
            return executeState;
        // 点播使用VodStartPlay
        if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
            if (!(startPlay instanceof VodStartPlay))
                startPlay = new VodStartPlay();
        } else {
            // A VodStartPlay is also a BaseStartPlay, so the exact class is checked; a new
            // BaseStartPlay is made unless the field already holds a plain one.
            if (startPlay == null || startPlay.getClass() != BaseStartPlay.class)
                startPlay = new BaseStartPlay();
        }
        if ("doStartPlay".equals(msgAction)) {
            executeState = true;
            if (startPlay != null)
                startPlay.doStartPlay(self);
        } else if ("onStartPlay".equals(msgAction)) {
            executeState = true;
            if (startPlay != null) {
                // A Boolean params with a player present marks the params initialized, not started
                // and not pending. It then destroys the current player before the usual
                // preparation. The Boolean's own value is not read.
                if(params instanceof Boolean && self != null) {
                    if(PlayInfoCenter.getPlayParams() != null) {
                        PlayInfoCenter.getPlayParams().setStarted(false);
                        PlayInfoCenter.getPlayParams().setInitialized(true);
                        PlayInfoCenter.getPlayParams().setPending(false);
                    }

                    self.destroyPlayer();
                }
                startPlay.prepareStart();
            }
        } else if ("startPlayRelease".equals(msgAction)) {
            executeState = true;
            if (startPlay != null)
                startPlay.releaseStart();
        }
        return executeState;
    }

    @Override
    public void release() {
        if (startPlay != null) {
            startPlay.releaseStart();
            startPlay = null;
        }
    }
}
