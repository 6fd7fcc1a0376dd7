/*
 * Routes "setPlayStatus" and "getPlayStatus" commands to a status handler chosen by the current
 * play info: VodPlayStatusImpl for VodPlayInfo, BasePlayStatusImpl otherwise. The handler is
 * replaced only when that choice changes, so its state carries over between calls of the same
 * kind.
 */
package com.hm.playsdk.status.base;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;

import java.util.HashMap;

/**
 * 获取/设置播放状态的处理类
 */

public class PlayStatusDispatcher implements PlayCommand {
    /**
     * Null until the first execute call creates a handler.
     */
    private BasePlayStatusImpl mStatusHandler = null;

    @Override
    public Object execute(PlayerControl control, String commandName, Object param) {
        if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
            if (!(mStatusHandler instanceof VodPlayStatusImpl)) {
                mStatusHandler = new VodPlayStatusImpl();
            }
        } else {
            // Every handler, VOD included, is a BasePlayStatusImpl, so the exact class is checked;
            // a VOD handler is replaced after switching away from VOD.
            if (mStatusHandler == null || mStatusHandler.getClass() != BasePlayStatusImpl.class) {
                mStatusHandler = new BasePlayStatusImpl();
            }
        }

        if ("setPlayStatus".equals(commandName)) {
            if (param instanceof HashMap) {
                // Expects a HashMap holding an Integer under "playStatusKey" and any value under
                // "playStatusParam"; a missing or non-Integer key is ignored.
                Object playStatusKeyObj = ((HashMap) param).get("playStatusKey");
                Object playStatusParam = ((HashMap) param).get("playStatusParam");
                if (playStatusKeyObj instanceof Integer && mStatusHandler != null) {
                    mStatusHandler.setPlayStatus((int) playStatusKeyObj, playStatusParam, control);
                }
            }
        } else if ("getPlayStatus".equals(commandName)) {
            if (param instanceof Integer && mStatusHandler != null) {
                return mStatusHandler.getPlayStatus((int) param, control);
            }
        }

        // setPlayStatus and unknown command names return null.
        return null;
    }

    @Override
    public void release() {
       // Only the handler's onRelease hook runs; the handler object is kept and reused by later
       // calls.
       if (mStatusHandler != null) {
           mStatusHandler.onRelease();
       }
    }

}
