/*
 * Applies a picture scale mode from an Integer payload. It sets the mode on the player, saves it
 * in the play params only for the "changeScaleSave" type, and then asks the watermark command to
 * rebuild its view.
 */
package com.hm.playsdk.handler.watermark;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;

public class ScaleHandler implements PlayCommand {
    @Override
    public Object execute(PlayerControl playerControl, String type, Object object) {

        // Any non-Integer payload leaves the player untouched and returns false.
        if (object != null && object instanceof Integer) {

            applyScale(playerControl, (int) object, type);
            return true;

        }

        return false;
    }

    @Override
    public void release() {

    }

    protected void applyScale(PlayerControl playerControl, int mode, String type) {

        // Every other type still applies the mode, but only for the current playback, because
        // nothing is saved.
        playerControl.setPositionFlag(mode, true);

        if ("changeScaleSave".equals(type)) {
            PlayInfoCenter.getPlayParams().setScaleMode(mode);
        }

        // The watermark view is rebuilt after each scale change, whether or not the mode was
        // saved.
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.WATER_MASK_ID, "makeWaterMaskView", true));
    }

}
