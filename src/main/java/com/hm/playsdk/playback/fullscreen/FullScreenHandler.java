/*
 * Switches the player between full-screen and windowed layout. `execute` passes on any Boolean
 * parameter, whatever the action name. `changeToFullScreen` then updates the shared play params,
 * sends view and work messages that resize the view, rebuild the water mask and show or hide tips,
 * and changes the frame background. It tells the controller about the new mode, and finally
 * re-applies the saved scale mode.
 */
package com.hm.playsdk.playback.fullscreen;

import android.graphics.Color;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;

/**
 * Full/non-full screen switch event.
 */
@SuppressWarnings("WeakerAccess")
public class FullScreenHandler implements PlayCommand {

    protected void changeToFullScreen(PlayerControl controller, boolean isFull) {
        PlayUtil.debugLog("FullScreenImpl changeToFullScreen isFull:" + isFull);
        PlayInfoCenter.getPlayParams().setShowControls(isFull);
        // A null rect is sent for full screen; windowed mode sends the rect stored in the play
        // data.
        ViewMessageSender.sendRectMessage(isFull ? null : PlayInfoCenter.getPlayData().getRect());
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.WATER_MASK_ID, "makeWaterMaskView", true));
        PlayStateHolder mStateHolder = PlayInfoCenter.getPlayParams();
        if (mStateHolder != null && mStateHolder.isAdShowing()) {
            ViewMessageSender.showSingCycleTip(isFull);
        }
        if (isFull) {
            // The "play to see" tip comes back on entering full screen only while playback is
            // pending and the ad has finished; windowed mode always hides it.
            if (PlayInfoCenter.getPlayParams().isPending() && PlayInfoCenter.getPlayParams().adFinished) {
                ViewMessageSender.showPlayToSee(true);
            }
            mStateHolder.getFrameLayout().setBackgroundColor(Color.BLACK);
        } else {
            ViewMessageSender.showInfo(false);
            ViewMessageSender.showPlayToSee(false);
            mStateHolder.getFrameLayout().setBackgroundColor(Color.TRANSPARENT);
        }
        // Broadcasts the layout change as play event 3 for full screen or 4 for windowed.
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(isFull ? 3 : 4));
        controller.setFullScreen(isFull);
        // The scale message is sent after `setFullScreen`, so the saved scale mode is applied to
        // the new layout.
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.SCALE_ID, "changeScaleSave", mStateHolder.getScaleMode()));
    }

    @Override
    public Object execute(PlayerControl controller, String action, Object params) {
        // The action string is ignored, and any non-Boolean parameter, including null, returns
        // `false` without changing the layout.
        if (params != null && params instanceof Boolean) {
            changeToFullScreen(controller, (boolean) params);
            return true;
        }
        return false;
    }

    @Override
    public void release() {

    }
}
