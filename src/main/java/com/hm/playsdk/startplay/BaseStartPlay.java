/*
 * Runs the two phases of starting playback and is used directly for non-VOD play info and as the
 * base of VodStartPlay. prepareStart resets error data and the shared PlayStateHolder flags to not
 * started, not initialized, loading and pending, and broadcasts reset and loading messages through
 * WorkMsgCenter. doStartPlay then checks playback rights, stores the titbit album id, checks live
 * status for sport-live requesters, sets progress and attaches the player view. Both methods read
 * and write the global state in PlayInfoCenter and keep none of their own. releaseStart does
 * nothing here and exists for subclasses to extend.
 */
package com.hm.playsdk.startplay;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.sportlive.SportLivePlayInfoRequester;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;
import com.hm.playsdk.info.impl.webcast.WebCastPlayInfoRequester;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.core.CoreInitializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseStartPlay {
    /**
     * Each failed check ends the start by sending a message and returning. completePlayer is sent
     * when the user may not play VIP programs. A memberAuth request is sent when the current
     * product code has no supported membership item. An onError message is sent when params or the
     * current item is missing, or when the sport-live status check returns TRUE.
     */
    protected void doStartPlay(PlayerControl self) {
        PlayUtil.debugLog("basestartplay doStartPlay!");
        if (!PlayUtil.userIsCanPlayVipProgram()) {
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.COMPLETE_PLAY_ID, "completePlayer", null));
        } else {
            //如果是VIP视频，先检查是否有权限
            if (PlayUtil.checkIsVipVideo()) {
                String productCode = PlayUtil.getCurrentProductCode();
                MemberTypes.SupportItem item = MemberManager.getInstance().findSupport(productCode, false);
                // A null item from findSupport counts as unsupported. The waiting loader is hidden
                // before the memberAuth message is sent.
                if (item == null || !item.supported) {
                    ViewMessageSender.showWaitingLoading(false);
                    Map<String, Object> detailMap = new HashMap<>();
                    detailMap.put("memberAuthType", 6);
                    MsgControllerWithObj withObj = new MsgControllerWithObj(22,
                            "memberAuth", detailMap);
                    WorkMsgCenter.getInstance().sendMsg(withObj);
                    return;
                }
            }
            PlayData playData = PlayInfoCenter.getPlayData();
            // For jumpType 1, the album id of the selected titbit is kept in memory storage under
            // key_titbits_sid. The index is only checked against the list size, so it must not be
            // negative.
            if (playData != null && playData.getJumpType() == 1) {
                IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
                if (playInfo instanceof VodPlayInfo) {
                    VodPlayInfo vPlayInfo = (VodPlayInfo) playInfo;
                    List<VodPlayInfoBuilder> relateInfos = vPlayInfo.titbitsInfos;
                    int index = vPlayInfo.currentTitbitsIndex;
                    if (relateInfos != null && index < relateInfos.size()) {
                        VodPlayInfoBuilder info = relateInfos.get(index);
                        CoreInitializer.getStorageManager().saveMemoryData("key_titbits_sid", info.albumId);
                    }
                }
            }
            PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
            if (playParams == null) {
                PlayUtil.debugLog("BaseStartPlay doStartPlay infoError! PlayerParams is null!");
                WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 3));
            } else {
                // Sport-live and webcast requesters both pass the outer check, but only sport-live
                // runs the status check. Its live status is dispatched synchronously, and a TRUE
                // result stops the start with an error.
                if (PlayInfoCenter.getRequester() instanceof SportLivePlayInfoRequester
                        || PlayInfoCenter.getRequester() instanceof WebCastPlayInfoRequester) {
                    if (PlayInfoCenter.getRequester() instanceof SportLivePlayInfoRequester) {
                        SportLivePlayInfoRequester requester = (SportLivePlayInfoRequester) PlayInfoCenter
                                .getRequester();
                        Object result = WorkMsgCenter.getInstance().dispatchMsg(new MsgPlayEvent(MsgPlayEvent.CHECK_PLAY_STATUS, requester.getLiveStatus()));
                        if (Boolean.TRUE.equals(result)) {
                            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 8));
                            return;
                        }
                    }
                }
                // Live and non-live content pass different fixed pairs to updateProgress.
                boolean isLive = PlayInfoCenter.getRequester().isLive();
                if (!isLive) {
                    self.updateProgress(45000L, 60000L);
                } else {
                    self.updateProgress(10000L, 20000L);
                }
                playParams.setStarted(false);
                if(PlayInfoCenter.getPlayParams().getCurrentItem() == null) {
                    WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 3));
                } else {
                    // The view is attached only when there is a current item. After that the saved
                    // scale mode is reapplied and seeking is enabled.
                    self.attachToViewWithMode(playParams.getContext(), playParams.getFrameLayout(),
                            playParams.getRect(), playParams.isShowControls());

                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.SCALE_ID,
                            "changeScaleSave", playParams.getScaleMode()));
                    PlayInfoCenter.getPlayParams().seekEnabled = true;
                }

            }
        }
    }

    protected void prepareStart() {
        // Clears the previous play's BI error code and the stored key_error_code and tells
        // CourseTaskManager of the state change. The clearADData command then ends and reports any
        // ad records left from the previous play.
        PlayBiTracker.errorCode = "";//每次开始新的播放的时候需要把上次播放的错误码清空
        CourseTaskManager.getInstance().onPlayerStateChanged(1, PlayInfoCenter.getPlayInfo(), null);
        CoreInitializer.getStorageManager().deleteMemoryData("key_error_code");
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(
                CommandIds.CHANGE_SOURCE_ID, "setChangeSourceType", false));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.AD_STATUS_ID, "clearADData"));

        PlayInfoCenter.getPlayParams().setStarted(false);
        PlayInfoCenter.getPlayParams().setInitialized(false);
        PlayInfoCenter.getPlayParams().setLoading(true);
        PlayInfoCenter.getPlayParams().setPending(true);

        if (!PlayInfoCenter.getPlayParams().isStarted()) {
            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(10));
        }
        ViewMessageSender.showLoadingTipWith(false, 0);
        ViewMessageSender.showPreload(false);
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onStartPlay));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.ERROR_PLAY_ID,
                "resetPlayEventData"));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.WATER_MASK_ID, "makeWaterMaskView",true));

        // The playback-auth message goes out only for a Tencent source, and adFinished picks its
        // values. True gives playType 0 and authResult 2; false gives playType 1 and authResult 0.
        PlaySource playSource = PlayInfoCenter.getPlayParams().getCurrentItem();
        boolean isTencent = false;
        if (playSource != null && PlayUtil.isTencentSource(playSource.source)) {
            isTencent = true;
        }

        if (isTencent) {
            Map<String, String> map = new HashMap<>();
            boolean isTryToSeeing = PlayInfoCenter.getPlayParams().adFinished;
            map.put("playType", String.valueOf(isTryToSeeing ? 0 : 1));
            map.put("authResult", String.valueOf(isTryToSeeing ? 2 : 0));
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(22, "snmPlayAuth", map));
        }

        // The startplay BI event is reported last, after all reset messages have been sent.
        PlayBiTracker.reportPlayEvent("startplay");
    }

    protected void releaseStart() {

    }
}
