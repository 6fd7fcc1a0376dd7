/*
 * Handles a seek command whose payload is a Map: it reads the "progress" value, logs it, reports
 * it to PlayBiTracker and passes it to PlayerControl.setDefinition.
 */
package com.hm.playsdk.handler.seek;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;

import java.util.Map;

public class SeekHandler implements PlayCommand {
    @Override
    public Object execute(PlayerControl playerControl, String type, Object object) {

        // Any payload that is not a Map, including null, is ignored and false is returned, so the
        // caller can tell the command did nothing.
        if (object != null && object instanceof Map) {
            seek(playerControl, (Map)object);
            return true;
        }

        return false;
    }

    @Override
    public void release() {

    }

    protected void seek(PlayerControl playerControl, Map<String, Integer> params) {

        // Both keys are auto-unboxed, so a missing "progress" or "distance" entry throws a
        // NullPointerException here.
        int time = params.get("progress");
        int distance = params.get("distance");
        PlayUtil.debugLog("seek time:" + time);
        PlayBiTracker.reportSeek(time);
        playerControl.setDefinition(time);
    }
}
