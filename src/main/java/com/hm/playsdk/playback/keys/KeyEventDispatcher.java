/*
 * Picks the key handler that matches the current play info: VOD, carousel, or the base handler for
 * anything else. The handler is kept between calls and replaced only when the play type changes,
 * so its state, such as back-press timing or the last key, carries over from key to key.
 */
package com.hm.playsdk.playback.keys;

import android.text.TextUtils;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;

@SuppressWarnings("unused")
public class KeyEventDispatcher implements PlayCommand {

    /**
     * Created lazily on the first `execute`; replacing it discards the old handler's timing state.
     */
    private BaseKeyEventHandler keyDispatcher;

    @Override
    public Object execute(PlayerControl controller, String action, Object params) {
        IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
        boolean ret = false;
        if (playInfo instanceof VodPlayInfo) {
            if (!(keyDispatcher instanceof VodKeyEventHandler)) {
                keyDispatcher = new VodKeyEventHandler();
            }
        } else if (playInfo instanceof CyclePlayInfo) {
            if (!(keyDispatcher instanceof CycleKeyEventHandler)) {
                keyDispatcher = new CycleKeyEventHandler();
            }
        } else {
            // Every handler extends the base, so compare the exact class to replace a subclass handler.
            if (keyDispatcher == null || keyDispatcher.getClass() != BaseKeyEventHandler.class) {
                keyDispatcher = new BaseKeyEventHandler();
            }
        }
        // The handler is still chosen or replaced even when the action or params are missing; the
        // key is then not dispatched and `false` is returned.
        if (!TextUtils.isEmpty(action) && params != null) {
            ret = keyDispatcher.dispatchKey(controller, action, params);
        }
        return ret;
    }

    @Override
    public void release() {

    }

}
