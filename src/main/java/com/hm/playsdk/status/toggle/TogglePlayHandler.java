/*
 * Switches between playing and pausing from a boolean param, posting a PLAY_PAUSE event, setting
 * the player state and updating the muted flag. It acts when the holder is started, or in a
 * small-screen case outside live and cycle modes with no initialized holder where pause() returns
 * true; otherwise nothing changes.
 */
package com.hm.playsdk.status.toggle;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;

/**
 * 播放和暂停切换处理的命令类
 */
public class TogglePlayHandler implements PlayCommand {

    @Override
    public Object execute(PlayerControl control, String commandName, Object param) {
        // Unboxing needs a non-null Boolean param.
        boolean actionBool = (boolean) param;
        togglePlay(control, commandName, actionBool);
        // Returns true whether or not either branch ran.
        return true;
    }

    @Override
    public void release() { }

    protected void togglePlay(PlayerControl control, String commandName, boolean action) {
        // The second argument to setPlayState is always true in this branch; in the small-screen
        // branch it is false only when commandName is "1".
        if (PlayInfoCenter.getPlayParams() != null && PlayInfoCenter.getPlayParams().isStarted()) { //播放器展开状态
            //更新ui
            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.PLAY_PAUSE, action));

            // Muted is the inverse of action, so true plays with sound and false pauses muted.
            control.setPlayState(action, true);
            PlayInfoCenter.getPlayParams().setMuted(!action);
        } else if ((PlayInfoCenter.getPlayData() == null || PlayInfoCenter.getPlayData().getPlayMode() != PlayDefine.PlayMode.MODE_LIVE)
                && (PlayInfoCenter.getPlayData() == null || PlayInfoCenter.getPlayData().getPlayMode() != PlayDefine.PlayMode.MODE_CYCLE)
                && (PlayInfoCenter.getPlayParams() == null || !PlayInfoCenter.getPlayParams().isInitialized()) && control.pause()) { //播放器小屏状态
            //更新ui
            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.PLAY_PAUSE, action));

            //更新属性
            control.setPlayState(action, !"1".equals(commandName));
            // Only reached when getPlayParams() returned null or an uninitialized holder; a null
            // holder is skipped here.
            if (PlayInfoCenter.getPlayParams() != null) {
                PlayInfoCenter.getPlayParams().setMuted(!action);
            }
        }
    }
}
