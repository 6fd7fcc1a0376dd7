/*
 * Routes remote-control key events for the player. `dispatchKey` first lets the controller consume
 * the key, then drops non-back keys while the definition is changing. It records whether the event
 * is a key down or key up in `currentAction`. `KeyCodeMapper` then turns the key code into an
 * action constant, and `dispatchAction` calls the matching per-key hook. Each hook checks
 * `currentAction` to decide whether it reacts on press or on release, and subclasses override the
 * hooks to change that per play type.
 */
package com.hm.playsdk.playback.keys;

import android.view.KeyEvent;
import android.widget.Toast;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.hm.playsdk.R;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerData;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.lib.control.PageManager;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;
import com.hm.playsdk.viewModule.ViewMessageSender;

@SuppressWarnings("WeakerAccess")
public class BaseKeyEventHandler {

    /**
     * Set on every `dispatchKey` call and read by `onBackKey`, so the hooks are only usable after
     * a key has gone through `dispatchKey`.
     */
    protected PlayerControl controller;
    protected int lastKeyCode = -1;
    /**
     * Either "onKeyDown" or "onKeyUp"; the hooks read it instead of the `KeyEvent` action to tell
     * press from release.
     */
    protected String currentAction = "onKeyDown";
    /**
     * Starts at 0, so the first back press is always more than two seconds after it and only shows
     * the toast.
     */
    private long lastBackPressTime;
    /**
     * Holds action constants from `KeyCodeMapper`, not raw key codes, so callers must pass a
     * mapped action to `containsKeyCode`.
     */
    protected int[] keyCodes;

    protected void init() {
    }

    protected void setKeyCodes(int[] keyCodes) {
        this.keyCodes = keyCodes;
    }

    /**
     * A linear scan that returns `false` when no codes have been set.
     */
    protected boolean containsKeyCode(int keyCode) {
        if (this.keyCodes != null) {
            for (int tempKeyCode : this.keyCodes) {
                if (tempKeyCode == keyCode) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean dispatchKey(PlayerControl controller, String action, Object params) {
        // Starts as `true`, so a key the controller consumed, a key swallowed during a definition
        // change, or an unknown action all report as handled.
        boolean ret = true;
        this.controller = controller;
        // The parameter must be a `KeyEvent`; any other object makes this cast throw.
        KeyEvent event = (KeyEvent) params;
        // The controller gets the key first; the play-type handling below runs only when it
        // returns `false`.
        boolean consumeResult = controller.onKeyWithCode(event.getKeyCode(), event);
        if (!consumeResult) {
            boolean bNotify = PlayInfoCenter.getPlayParams() != null && PlayInfoCenter.getPlayParams().definitionChanged;
            // Only the back key gets through while the definition is changing.
            if (KeyUtil.getKeyCode(event) != KeyEvent.KEYCODE_BACK && bNotify) {
                return ret;
            }
            if ("onKeyDown".equals(action)) {
                currentAction = "onKeyDown";
                ret = handleKeyDown(event);
            } else if ("onKeyUp".equals(action)) {
                currentAction = "onKeyUp";
                ret = handleKeyUp(event);
            }
        }
        return ret;
    }

    protected boolean handleKeyDown(KeyEvent event) {
        return dispatchAction(event, KeyCodeMapper.toAction(event.getKeyCode()));
    }

    /**
     * Only key-up events update `lastKeyCode`.
     */
    protected boolean handleKeyUp(KeyEvent event) {
        lastKeyCode = event.getKeyCode();
        return dispatchAction(event, KeyCodeMapper.toAction(event.getKeyCode()));
    }

    protected boolean onUpKey(KeyEvent event) {
        return false;
    }

    protected boolean onDownKey(KeyEvent event) {
        return false;
    }

    /**
     * Left and right react on key down, opening the info view with mode 4 for left and 3 for
     * right.
     */
    protected boolean onLeftKey(KeyEvent event) {
        boolean ret = false;
        if ("onKeyDown".equals(currentAction)) {
            ViewMessageSender.showInfoWith(true, 4);
            ret = true;
        }
        return ret;
    }

    protected boolean onRightKey(KeyEvent event) {
        boolean ret = false;
        if ("onKeyDown".equals(currentAction)) {
            ViewMessageSender.showInfoWith(true, 3);
            ret = true;
        }
        return ret;
    }

    /**
     * OK reacts on key up; in webcast mode it returns `false`, so the key counts as unhandled.
     */
    protected boolean onOkKey(KeyEvent event) {
        boolean ret = false;
        if ("onKeyUp".equals(currentAction)) {
            if (PlayDefine.PlayMode.MODE_WEBCAST == PlayInfoCenter.getPlayData().getPlayMode()) {
                ret = false;
            } else {
                ViewMessageSender.showInfoWith(true, 1);
                ret = true;
            }
        }
        return ret;
    }

    protected boolean onBackKey(KeyEvent event) {
        boolean ret = false;
        // Back acts only on key up and only outside full screen. For example, presses at 10,000 ms
        // and 11,500 ms: the first is more than 2,000 ms after 0 and shows the toast, and the
        // second is 1,500 ms later and sends the exit message.
        if ("onKeyUp".equals(currentAction) && !controller.isFullScreen()) {
            // A second back press within two seconds exits.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                String content = ResManager.getInstance().getString(R.string.player_vod_exit);
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(), content, Toast.LENGTH_SHORT).show();
            } else {
                WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.exit, "backexit"));
            }
            // The time is stored after either branch, so three quick presses exit on the second
            // one, and a press after a pause only shows the toast again.
            lastBackPressTime = System.currentTimeMillis();
            ret = true;
        }
        return ret;
    }

    protected boolean onMenuKey(KeyEvent event) {
        boolean ret = false;
        if ("onKeyUp".equals(currentAction)) {
            // The exception tip gets the menu key first; only a Boolean `true` reply from it stops
            // the universal menu from opening.
            Object consume = WorkMsgCenter.getInstance().dispatchMsg(new MsgControllerData(6, "tips", "exceptiontip"));
            boolean consumeResult = false;
            if (consume instanceof Boolean) {
                consumeResult = (boolean) consume;
            }
            if (!consumeResult) {
                ViewMessageSender.showUniversalMenuWith(true, 3);
                ret = true;
                if (!(PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo)) {
                    PlayBiTracker.reportMenuButtonClick();
                }
            }
        }
        return ret;
    }

    protected boolean onLongUpKey(KeyEvent event) {
        return false;
    }

    protected boolean onLongDownKey(KeyEvent event) {
        return false;
    }

    /**
     * Action values with no case, such as -1 for unmapped keys, return `false` and call no hook.
     */
    protected boolean dispatchAction(KeyEvent event, int action) {
        boolean ret = false;
        switch (action) {
            case KeyCodeMapper.ACTION_UP:
                ret = onUpKey(event);
                break;
            case KeyCodeMapper.ACTION_DOWN:
                ret = onDownKey(event);
                break;
            case KeyCodeMapper.ACTION_RIGHT:
                ret = onRightKey(event);
                break;
            case KeyCodeMapper.ACTION_LEFT:
                ret = onLeftKey(event);
                break;
            case KeyCodeMapper.ACTION_OK:
                ret = onOkKey(event);
                break;
            case KeyCodeMapper.ACTION_BACK:
                ret = onBackKey(event);
                break;
            case KeyCodeMapper.ACTION_MENU:
                ret = onMenuKey(event);
                break;
            case KeyCodeMapper.ACTION_LONG_UP:
                ret = onLongUpKey(event);
                break;
            case KeyCodeMapper.ACTION_LONG_DOWN:
                ret = onLongDownKey(event);
                break;
            default:
                break;
        }
        return ret;
    }
}
