/*
 * Extends the base start for video-on-demand. prepareStart first sets the play_type BI common
 * param, then runs the base preparation. After that it shows the single-cycle tip, showPlayToSee
 * and, for auto-play, the info view, and sends adFinished as event 22. The last play index and
 * jump type are kept between starts; releaseStart resets only the index.
 */
package com.hm.playsdk.startplay;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.helper.BaseTimer;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;

/**
 * 点播开始播放，在此类中进行开始播放的一些初始化动作
 */
public class VodStartPlay extends BaseStartPlay {
    /**
     * -1 and 0 are the values before any start.
     */
    private int lastPlayIndex = -1, lastJumpType = 0;

    @Override
    protected void prepareStart() {

        if (PlayUtil.viewIsShow("exit")) {
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "2", false));
        }

        // play_type defaults to positive and becomes look when adFinished is set. It becomes
        // prevue when jumpType is 1 or when checkSpecialDefine(1, 1) or (1, 2) holds. Later checks
        // win, so prevue overrides look.
        String bi_key = "play_type";
        String bi_value = "positive";
        if ((PlayInfoCenter.getPlayParams() != null && PlayInfoCenter.getPlayParams().adFinished)) {
            bi_value = "look";
        }

        PlayData playData = PlayInfoCenter.getPlayData();
        if(playData != null && playData.getJumpType() == 1) {
            bi_value = "prevue";
        }



        if(playData != null && playData.checkSpecialDefine(1, 1)) {
            bi_value = "prevue";
        }else if(playData != null && playData.checkSpecialDefine(1, 2)) {
            bi_value = "prevue";
        }
        BIActionManager.getInstance().putCommonParam(bi_key, bi_value);
        super.prepareStart();
        // 广告显示时延迟700毫秒再更新提示
        final boolean adShowing = PlayInfoCenter.getPlayParams().isAdShowing();
        if(adShowing){
            new BaseTimer().schedule(700, new BaseTimer.TimerCallback() {
                @Override
                public void onTick() {
                    ViewMessageSender.showSingCycleTipWith(adShowing, false);
                }
            });
        }else{
            ViewMessageSender.showSingCycleTipWith(adShowing, false);
        }
        PlayUtil.criticalLog("isTryToseeing : " + PlayInfoCenter.getPlayParams().adFinished);
        ViewMessageSender.showPlayToSee(PlayInfoCenter.getPlayParams().adFinished);
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(22,
                PlayInfoCenter.getPlayParams().adFinished));

        // The info view is shown only when auto-play is on and elapsed is above zero.
        if(PlayInfoCenter.getPlayParams().isAutoPlay() && PlayInfoCenter.getPlayParams().elapsed > 0L) {
            ViewMessageSender.showInfoWith(true, 5);
        }

        if(playData != null && (lastPlayIndex != playData.getPlayIndex() || lastJumpType != playData.getJumpType())) {
            lastPlayIndex = playData.getPlayIndex();
            lastJumpType = playData.getJumpType();
        }
    }

    @Override
    protected void releaseStart() {
        super.releaseStart();
        lastPlayIndex = -1;
    }
}
