/*
 * Handles numbered play-status queries and changes on behalf of PlayStatusDispatcher, reading and
 * flipping flags on the PlayStateHolder from PlayInfoCenter and posting controller messages
 * through WorkMsgCenter. Release and restart are paired by the locked flag: releasePlayer sets it
 * and destroys the player, and restartPlayer runs only while it is set and clears it as its last
 * step. Subclasses hook in through onBeforeRelease, resetView and onRelease.
 */
package com.hm.playsdk.status.base;

import android.content.Context;
import android.graphics.Rect;

import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.hm.playsdk.config.PlayPrefs;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.player.DefaultPlayerController;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;

/**
 * 获取/设置基本播放状态的处理类(获取/设置 播放ui控制， 释放播放器）
 */

public class BasePlayStatusImpl {

    /**
     * Keys not handled below return null.
     */
    protected Object getPlayStatus (int playStatusKey, PlayerControl playerControl) {
        Object result = null;
        PlayStateHolder stateHolder;
        switch (playStatusKey) {
            case 9: //播放器是否初始化
                stateHolder = PlayInfoCenter.getPlayParams();
                if (stateHolder != null && stateHolder.isInitialized()) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            // Returns the boolean from playerControl.pause(), or false without a control.
            case 8:  //暂停播放
                if (playerControl != null) {
                    result = playerControl.pause();
                } else {
                    result = false;
                }
                break;
            case 12:  //检查是否展示控制条
                if (PlayInfoCenter.isRelease()) {
                    result = false;
                } else {
                    if (PlayInfoCenter.getPlayParams() != null) {
                        result = PlayInfoCenter.getPlayParams().isShowControls();
                    } else {
                        result = false;
                    }
                }
                break;
            case 3: //获取当前播放信息
                result = PlayInfoCenter.getPlayInfo();
                break;
        }
        return result;
    }

    protected void setPlayStatus (int playStatusKey, Object playStatusObj, PlayerControl playerControl) {
        switch (playStatusKey) {
            // With a holder that is neither started nor pending nothing is sent; an initialized
            // holder sends only when started; with no holder, or an uninitialized started or
            // pending one, any Boolean param is sent.
            case 0: //更改播放器模式
                if (playerControl == null) {
                    break;
                }
                PlayStateHolder stateHolder = PlayInfoCenter.getPlayParams();
                if (stateHolder != null && !stateHolder.isStarted() && !stateHolder.isPending()) {
                    break;
                } else if (stateHolder != null && stateHolder.isInitialized()) {
                    if (stateHolder.isStarted() && playStatusObj instanceof Boolean) {
                        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "0", (Boolean) playStatusObj));
                    }
                } else {
                    if (playStatusObj instanceof Boolean) {
                        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "0", (Boolean) playStatusObj));
                    }
                }
                break;
            case 1: //释放播放器
                releasePlayer(playerControl);
                break;
            case 2: //重启播放器
                restartPlayer(playerControl);
                break;
            case 11:
                // The param is forwarded unchecked and may be null.
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.FULL_SCREEN_ID, playStatusObj));
                break;
        }
    }

    /**
     * Called by releasePlayer after the holder is locked and before the player is destroyed.
     */
    protected void onBeforeRelease() {}

    /**
     * Called by restartPlayer; the base version only generates a new BI play uuid through
     * PlayPrefs.
     */
    protected void resetView() {
        PlayPrefs.generateBiPlayUuid();
    }

    /**
     * Called from PlayStatusDispatcher.release.
     */
    protected void onRelease() {}

    /**
     * 释放播放器
     * @param playerControl 统一播放接口
     */
    private void releasePlayer(PlayerControl playerControl) {
        PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
        // Continues only when pause() returns true, a holder exists and it is not locked, so a
        // second release before a restart does nothing.
        if (playerControl == null || !playerControl.pause()) {
            return;
        }

        if (playParams == null || playParams.isLocked()) {
            return;
        }

        PlayUtil.debugLog("BasePlayStatusImpl releasePlayer!");
        PlayBiTracker.reportPlayEvent("userexit");

        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.AD_STATUS_ID, "clearADData"));

        if (playParams.isStarted()) {
            playParams.setStarted(false);
        }
        // Locking both blocks repeated release and is the precondition restartPlayer checks.
        playParams.setLocked(true);

        onBeforeRelease();

        playParams.setPending(false);

        //将当前播放器事件监听置为空
        playerControl.addEventListener(null);
        // The listener is cleared first, so none is attached while destroyPlayer runs.
        playerControl.destroyPlayer();

        WorkMsgCenter.getInstance().dispatchMsg(new MsgControllerWithObj(CommandIds.WAKE_LOCK_ID, "releaseWakeLock"));
    }

    /**
     * 重启播放器
     */
    private void restartPlayer(PlayerControl playerControl) {
        PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
        if (playerControl == null || playParams == null) {
            return;
        }

        // Only a player previously locked by releasePlayer is restarted.
        if (!playParams.isLocked()) {
            return;
        }

        PlayUtil.debugLog("BasePlayStatusImpl restartPlayer!");
        if (!PlayUtil.viewIsShow("exit")) {
            ViewMessageSender.showLoadingTip(true);
        }

        playParams.setStarted(false);
        playParams.setInitialized(true);

        //恢复事件监听
        DefaultPlayerController defaultPlayHandler = new DefaultPlayerController();
        playerControl.addEventListener(defaultPlayHandler);

        resetView();

        Context context = playParams.getContext();
        boolean isShowControl = playParams.isShowControls();
        FocusFrameLayout frameLayout = playParams.getFrameLayout();
        Rect rect = playParams.getRect();

        // Re-attaches to the stored context, frame layout and rect only when pause() returns
        // false; a null context logs and returns with locked still true, so a later restart can
        // try again.
        if (!playerControl.pause()) {
            if (context == null) {
                PlayUtil.errorLog("current player has not init , please check code");
                return;
            }

            playerControl.attachToView(context, frameLayout, rect);
            if (isShowControl) {
                playerControl.setVideoRect(null);
            }
        }

        playerControl.setControlsVisible(true);

        WorkMsgCenter.getInstance().dispatchMsg(new MsgControllerWithObj(CommandIds.WAKE_LOCK_ID,
                        "acquireWakeLock"));
        // Unlocking last lets releasePlayer act on this player again.
        playParams.setLocked(false);
    }
}
