/*
 * Handles the "finishPlay" and "onExit" player commands. `execute` checks the action name and the
 * type of the parameter, then calls the matching method and returns `true` when that action ran.
 */
package com.hm.playsdk.playback.exit;

import android.text.TextUtils;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.handler.listener.PlayEventListener;
import com.hm.playsdk.handler.listener.PlayerControl;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ExitEventHandler implements PlayCommand {

    protected void onExit(int exitType) {
        switch (exitType) {
            default:
                break;
        }
    }

    // Stops playback via destroyPlayer; the listener is cleared first only when the param is Boolean
    // true, and any other param, including null, keeps it.
    protected void finishPlay(PlayerControl controller, Object param) {
        if (controller != null) {
            boolean clearListener = false;
            if (param instanceof Boolean) {
                clearListener = (boolean) param;
            }
            if (clearListener) {
                controller.addEventListener((PlayEventListener) null);
            }
            controller.destroyPlayer();
        }
    }

    @Override
    public Object execute(PlayerControl controller, String action, Object params) {
        // An empty or null action is rejected before any name is compared, so nothing runs and
        // `false` is returned.
        if (TextUtils.isEmpty(action)) return false;
        if ("finishPlay".equals(action)) {
            // Returns `true` even when `controller` is null and `finishPlay` therefore does
            // nothing.
            finishPlay(controller, params);
            return true;
        } else if ("onExit".equals(action)) {
            // "onExit" runs only when the parameter is an `Integer`; any other parameter falls
            // through and returns `false`.
            if (params != null && params instanceof Integer) {
                int ret = (int) params;
                onExit(ret);
                return true;
            }
        }
        return false;
    }

    @Override
    public void release() {

    }

}
