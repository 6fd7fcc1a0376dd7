/*
 * Handles remote-key events while an ad plays, under the "playAd" action. The player control gets
 * the key first; if it declines, only key-up events act: back leaves full screen or exits with
 * "adexit", and center or enter opens the list for cycle play. Once an event reaches that point it
 * is always reported as consumed; false is returned only for another action, a null payload or a
 * null control.
 */
package com.hm.playsdk.h.b.keyevent;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;

public class AdKeyHandler implements PlayCommand {

    @Override
    public Object execute(PlayerControl playControl, String action, Object obj) {
        // Returning false reports the key as not consumed.
        if (TextUtils.isEmpty(action)) {
            return false;
        } else if ("playAd".equals(action) && obj != null) {
            // For "playAd" the payload must be a KeyEvent; it is cast without a check.
            return handleKeyEvent(playControl, (KeyEvent) obj);
        } else {
            return false;
        }
    }

    @Override
    public void release() {

    }

    private boolean handleKeyEvent(PlayerControl playControl, KeyEvent event) {
        if (playControl == null || event == null) return false;

        boolean isHandled = playControl.onKeyWithCode(event.getKeyCode(), event);
        PlayUtil.debugLog("playAdKeyEvent handle:" + isHandled);
        if (isHandled) {
            return true;
        }

        // Only key-up acts, so each press triggers once; key-down events are still consumed below
        // without any action.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Back is matched through KeyUtil.getKeyCode so remapped remote keys also count as back.
            if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
                if (playControl.isFullScreen()) {
                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.FULL_SCREEN_ID, false));
                    // After leaving full screen, focus search is rooted at the manager layout
                    // again.
                    DrawableUtil.getManagerLayout().setRootViewOfFocusSearch(DrawableUtil.getManagerLayout());
                } else {
                    WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.exit, "adexit"));
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // The list is shown only when the current play info is cycle play.
                if (PlayInfoCenter.getPlayInfo() instanceof CyclePlayInfo) {
                    ViewMessageSender.showList(true);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

            }
            return true;
        }
        return true;
    }
}
