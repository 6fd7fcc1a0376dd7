/*
 * Key handling for VOD playback that separates a short press from a held press of up or down. A
 * first key down stores its down time and posts a delayed message. If a repeat of the same press
 * arrives before the delay ends, the message is cancelled and one long-press action fires, which
 * switches to the neighbouring play-list item. Otherwise the message replays the press as a key
 * down, which opens the universal menu. Key up re-arms the long-press action.
 */
package com.hm.playsdk.playback.keys;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.viewModule.ViewMessageSender;

@SuppressWarnings({"WeakerAccess", "EmptyMethod"})
public class VodKeyEventHandler extends BaseKeyEventHandler {

    private static final int MSG_SWITCH = 1;
    // Both the long-press window and the delay before a short press is handled.
    private static final long LONG_PRESS_DELAY_MS = 500;

    // Down time of the last press that scheduled a short-press message.
    private long lastDownTime;
    // Lets only one long-press action fire between a key down and the next key up.
    private boolean canSwitch = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SWITCH: {
                    currentAction = "onKeyDown";
                    dispatchAction((KeyEvent) msg.obj, KeyCodeMapper.toAction(((KeyEvent) msg.obj).getKeyCode()));
                    currentAction = "onKeyUp";
                }
                break;
            }
        }
    };

    @Override
    protected void init() {
        super.init();
        // Action constants, because `handleKeyDown` checks mapped actions against this array.
        keyCodes = new int[]{KeyCodeMapper.ACTION_UP, KeyCodeMapper.ACTION_DOWN};
        setKeyCodes(keyCodes);
    }

    @Override
    protected boolean handleKeyDown(KeyEvent event) {
        boolean ret = true;
        // Up and down are always reported handled here, even while their action is still waiting
        // on the delayed message.
        if (containsKeyCode(KeyCodeMapper.toAction(event.getKeyCode()))) {
            handler.removeMessages(MSG_SWITCH);
            // A repeat within the delay counts as a long press; a single press is handled after the delay.
            if (event.getDownTime() - lastDownTime < LONG_PRESS_DELAY_MS) {
                if (canSwitch) {
                    canSwitch = false;
                    dispatchAction(event, KeyCodeMapper.toLongAction(event.getKeyCode()));
                }
            } else {
                lastDownTime = event.getDownTime();
                Message msg = Message.obtain();
                msg.what = MSG_SWITCH;
                msg.obj = event;
                handler.sendMessageDelayed(msg, LONG_PRESS_DELAY_MS);
            }
        } else {
            ret = super.handleKeyDown(event);
        }
        return ret;
    }

    @Override
    protected boolean handleKeyUp(KeyEvent event) {
        // Cleared on every key up so the next held press can switch items again.
        canSwitch = true;
        return super.handleKeyUp(event);
    }

    @Override
    protected boolean onUpKey(KeyEvent event) {
        boolean ret = false;
        // A short up or down opens the universal menu with mode 1 for up and 2 for down, matching
        // the modes used when switching is not allowed.
        if ("onKeyDown".equals(currentAction)) {
            ret = true;
            ViewMessageSender.showUniversalMenuWith(true, 1);
        } else {
            ret = super.onUpKey(event);
        }
        return ret;
    }

    @Override
    protected boolean onDownKey(KeyEvent event) {
        boolean ret = false;
        if ("onKeyDown".equals(currentAction)) {
            ret = true;
            ViewMessageSender.showUniversalMenuWith(true, 2);
        } else {
            ret = super.onDownKey(event);
        }
        return ret;
    }

    @Override
    protected boolean onLongDownKey(KeyEvent event) {
        boolean ret = false;
        if ("onKeyDown".equals(currentAction)) {
            ret = true;
            switchVodItem(true);
        } else {
            ret = super.onLongDownKey(event);
        }
        return ret;
    }

    @Override
    protected boolean onLongUpKey(KeyEvent event) {
        boolean ret = false;
        if ("onKeyDown".equals(currentAction)) {
            ret = true;
            switchVodItem(false);
        } else {
            ret = super.onLongUpKey(event);
        }
        return ret;
    }

    private void switchVodItem(boolean next) {
        PlayData playData = PlayInfoCenter.getPlayData();
        // Switching happens when there is no play data or the play data is a short-list type;
        // otherwise the same menu as a short press is opened.
        boolean performSwitch = playData == null || playData.isShortListType();

        if (!performSwitch) {
            ViewMessageSender.showUniversalMenuWith(true, next ? 2 : 1);
        } else {
            IPlayListHelper playListHelper = PlayInfoCenter.getPlayListHelper();
            if (playListHelper != null) {
                // Without play data the current index is taken as 0, so next targets item 1 and
                // previous targets -1, which the bounds check rejects.
                int currIndex = playData != null ? playData.getPlayIndex() : 0;
                int switchIndex;
                if (next) {
                    switchIndex = currIndex + 1;
                } else {
                    switchIndex = currIndex - 1;
                }
                // No wrap-around: moving past either end of the play list does nothing.
                if (switchIndex >= 0 && switchIndex < playListHelper.getTotalCount()) {
                    IPlayInfo switchItemInfo = playListHelper.getItemData(switchIndex);
                    BasePlayInfo switchPlayInfo = new BasePlayInfo();
                    switchPlayInfo.setSid(switchItemInfo.getSid());
                    switchPlayInfo.setPlayIndex(switchIndex);
                    // The item's play list is appended to the new info's own list only when it is
                    // present.
                    if (switchItemInfo.getPlayList() != null) {
                        switchPlayInfo.getPlayList().addAll(switchItemInfo.getPlayList());
                    }
                    switchPlayInfo.setTitle(switchItemInfo.getTitle());
                    WorkMsgCenter.getInstance().dispatchMsg(new MsgControllerWithObj(CommandIds.USER_EXIT_ID, switchPlayInfo));
                }
            }
        }
    }
}
