/*
 * Extends the base status handler for on-demand playback, and PlayStatusDispatcher installs it
 * while the current play info is a VodPlayInfo. getPlayStatus answers keys 5, 4 and 7 itself and
 * passes every other key to the base class. setPlayStatus always lets the base class act first and
 * then handles keys 6, 10, 16, 15 and 13. The base releasePlayer calls onBeforeRelease after
 * locking the state holder and before destroying the player, so the play record is saved at that
 * point.
 */
package com.hm.playsdk.status.base;

import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.viewModule.ViewMessageSender;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取/设置点播播放的状态类(继承自基本状态类）
 */
public class VodPlayStatusImpl extends BasePlayStatusImpl {

    /**
     * Keys 3, 8, 9 and 12 are answered by the base class, and keys neither class knows return
     * null. A null control gives false for key 5 and 0 for key 4 rather than null.
     */
    @Override
    protected Object getPlayStatus(int playStatusKey, PlayerControl playerControl) {
        Object result = null;
        switch (playStatusKey) {
            case 5: //播放是否prepared
                if (playerControl != null) {
                    result = playerControl.isPrepared();
                } else {
                    result = false;
                }
                break;
            case 4: //播放的类型
                if (playerControl != null) {
                    // The int play mode is boxed into an Integer, so callers should cast the
                    // result to Integer.
                    int playMode = playerControl.getPlayMode();
                    result = playMode;
                } else {
                    result = 0;
                }
                break;
            case 7: //是否已经收藏
                // The requester is looked up twice; without a requester the answer is false.
                if (PlayInfoCenter.getRequester() != null) {
                    result = PlayInfoCenter.getRequester().isCollect();
                } else {
                    result = false;
                }
                break;
            default:
                result = super.getPlayStatus(playStatusKey, playerControl);
        }
        return result;
    }

    @Override
    protected void setPlayStatus(int playStatusKey, Object playStatusObj, PlayerControl playerControl) {
        // The base class runs first, so shared keys 0, 1, 2 and 11 still work, and VOD keys fall
        // through there without effect.
        super.setPlayStatus(playStatusKey, playStatusObj, playerControl);
        switch (playStatusKey) {
            case 6://更改收藏状态
                if (playStatusObj instanceof Boolean && PlayInfoCenter.getRequester() != null) {
                    // Ignored when no requester exists.
                    PlayInfoCenter.getRequester().onCollect((boolean) playStatusObj);
                    Map<Integer, Object> statusMap = new HashMap<>();
                    // Entry 0 holds the menu message type (3 here, 5 for ads) and entry 1 the new
                    // boolean state.
                    statusMap.put(0, 3);
                    statusMap.put(1, playStatusObj);
                    ViewMessageSender.showUniversalMenuMessage(statusMap);
                }
                break;
            case 10: //快进到某个时间点
                if (playStatusObj instanceof Integer) {
                    Map<String, Object> bundle = new HashMap<>();
                    // A seek is sent as an absolute progress value with distance 0.
                    bundle.put("progress", (int)playStatusObj);
                    bundle.put("distance", 0);
                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.SEEK_ID, bundle));
                }
                break;
            // Key 16 ignores its parameter and always sends DIRECT_PLAY_ID with a null object.
            case 16: //广告结束上传
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.DIRECT_PLAY_ID, null));
                break;
            case 15: //更改广告播放状态
                if (playStatusObj instanceof Boolean) {
                    // Assumes play params exist.
                    PlayInfoCenter.getPlayParams().setAdShowing((boolean) playStatusObj);
                    Map<Integer, Object> statusMap = new HashMap<>();
                    // Uses the same two-entry map layout as key 6, with 5 as the message type.
                    statusMap.put(0, 5);
                    statusMap.put(1, playStatusObj);
                    ViewMessageSender.showUniversalMenuMessage(statusMap);
                }
                break;
            case 13: //检查ui变化
                // Sends the same TOGGLE_PLAY_ID message as base key 0, but without that key's
                // started, pending or initialized checks.
                if (playStatusObj instanceof Boolean) {
                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "0", (Boolean) playStatusObj));
                }
                break;
        }
    }

    /**
     * A missing manager skips the save, and the release still goes on.
     */
    @Override
    protected void onBeforeRelease() {
        super.onBeforeRelease();
        IPlayInfoManager playInfoManager = PlayInfoCenter.getManager();
        if (playInfoManager != null) {
            playInfoManager.savePlayRecord(false);
        }
    }
}
