/*
 * Resets the playback session after a user exit, then starts playback again from the payload.
 * execute clears play-state flags, BI tracker fields and the stored error code, posts reset
 * messages under WATER_MASK_ID and ERROR_PLAY_ID, hides menus and the exception tip, posts a
 * notice tip and generates a new BI play uuid. An IPlayInfo payload switches items within the
 * current play data through startPlayFromInfo, and a PlayData payload rebuilds playback through
 * startPlayFromData. Both paths stop the controller, refresh recommend and learn data, reset play
 * params, prepare the info requester and end by posting messages that request play info or data.
 */
package com.hm.playsdk.command.userexit;

import android.text.TextUtils;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.command.factory.PlayerConstants;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.config.PlayPrefs;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerData;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.helper.DefinitionOptimizeHelper;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.info.impl.DispatchPlayInfoRequester;
import com.hm.playsdk.info.impl.cycle.CyclePlayInfoRequester;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.DefinitionUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.core.CoreInitializer;

/**
 * Description:点播用户主动退出
 */

public class UserExitCommand implements PlayCommand {

    @Override
    public Object execute(PlayerControl controller, String action, Object object) {
        PlayBiTracker.reportPlayEvent("userexit");
        PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
        if (playParams != null) {
            playParams.setPending(false);
            playParams.setAutoPlay(false);
            playParams.adFinished = false;
            // tag is set before the fallback below, so a blank currentId leaves tag empty even
            // though currentId is then filled; a non-blank id is stored in normalized form.
            playParams.tag = TextUtils.isEmpty(playParams.getCurrentId()) ? "" : DefinitionUtil.normalizeDefinition(playParams.getCurrentId());
            if (TextUtils.isEmpty(playParams.getCurrentId())) {
                // Fallback: the saved definition preference, converted from code to name.
                playParams.setCurrentId(DefinitionUtil.codeToName(PlayPrefs.getPlayDefinition()));
            }
        }
        // BI context fields are blanked here so the restarted play does not report the previous
        // item's values.
        PlayBiTracker.alg = "";
        PlayBiTracker.biz = "";
        PlayBiTracker.courseSidValue = "";
        PlayBiTracker.subjectSidValue = "";
        PlayBiTracker.subjectStatusValue = "";
        PlayBiTracker.subjectOriginStatusValue = "";
        CoreInitializer.getStorageManager().deleteMemoryData("key_error_code");
        //重置水印信息
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.WATER_MASK_ID, PlayerConstants.CommandNames.RESET_WATER_MASK_INFO));
        //关闭菜单强制隐藏
        ViewMessageSender.showUniversalMenuWith(false, null);
        ViewMessageSender.showExceptionTip(false);
        ViewMessageSender.showUniversalMenuMessage(8);
        //重置播放事件数据
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.ERROR_PLAY_ID, PlayerConstants.CommandNames.RESET_PLAY_EVENT_DATA));
        DefinitionOptimizeHelper.clearOverrideDefinition();
        showExitNotice();
        // A fresh uuid is made before either restart path runs, so the next play reports under a
        // new id.
        PlayPrefs.generateBiPlayUuid();
        // Any other payload, including null, ends after the reset; execute returns null in every
        // case.
        if (object instanceof IPlayInfo) {
            startPlayFromInfo(controller, (IPlayInfo) object);
        } else if (object instanceof PlayData) {
            startPlayFromData(controller, (PlayData) object);
        }
        return null;
    }

    private void showExitNotice() {
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerData(1, "tips", "noticetip", null));
    }


    /**
     * 切换视频
     *
     * @param controller
     * @param playInfo   当前播放的视频信息
     */
    protected void startPlayFromInfo(PlayerControl controller, IPlayInfo playInfo) {
        // Without current play data the method returns before even stopping the controller,
        // leaving only the reset done by execute.
        if (PlayInfoCenter.getPlayData() == null) {
            return;
        }
        controller.stop();
        //关闭码流面板
        ViewMessageSender.showInfo(false);
        //处理切换的推荐数据
        PlayUtil.doRecommendData(playInfo);
        //更新最近学习
        PlayUtil.doLearnData();
        PlayData playData = PlayInfoCenter.getPlayData();
        // The play record is saved only for jump type 0, and before play params are reset below.
        if (playData != null && playData.getJumpType() == 0) {
            PlayInfoCenter.getManager().savePlayRecord(false);
        }
        PlayBiTracker.errorCode = "";
        PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
        if (playParams != null) {
            playParams.reset();
        }
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerData(4));
        // PLAY_PROGRAM goes out only for a short-list item with jump type 0, outside recommend
        // mode and when loop play is off.
        if (playData != null && playData.isShortListType() && playData.getJumpType() == 0
                && playData.getPlayMode() != PlayDefine.PlayMode.MODE_RECOMMEND && playParams != null && !playParams.loopPlay) {
            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.PLAY_PROGRAM, playInfo.getPlayIndex()));
        }
        //跳转类型为1时只更新信息，不改变播放地址
        if (playData.getJumpType() == 1) {
            IPlayInfo iPlayInfo = PlayInfoCenter.getPlayInfo();
            //改变标题和播放位置
            if (iPlayInfo instanceof VodPlayInfo) {
                ((VodPlayInfo) iPlayInfo).setTitle(playInfo.getTitle());
                ((VodPlayInfo) iPlayInfo).currentTitbitsIndex = playInfo.getPlayIndex();
            }
        } else {
            //更新播放状态
            PlayInfoCenter.getPlayData().changePlayItem(playInfo.getPid(), playInfo.getSid(), playInfo.getVid(), playInfo.getPlayIndex());
            // Only jump types other than 1 move the play item, post ITEM_START_PLAY and check the
            // recommend list; jump type 1 just retitles a VodPlayInfo and keeps the address.
            sendPlayEvent(playInfo, playData);
            sendRecommendItemList();
        }
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.preparePlayInfo));
        // prepareRequester reads getSid() from the current play data, which was checked for null
        // at the top.
        prepareRequester(PlayInfoCenter.getPlayData());
        // A payload that already carries a non-empty play list is applied directly and signalled
        // as a successful info request; otherwise a requestPlayData message asks for it.
        if (playInfo.getPlayList() != null && playInfo.getPlayList().size() > 0) {
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.requestPlayInfoSuccess));
            if (PlayInfoCenter.getPlayParams().isShowControls()) {
                ViewMessageSender.showPreload(true);
            }
            PlayInfoCenter.getManager().changePlayTitle(playInfo.getTitle());
            PlayInfoCenter.getManager().hasbuildPlayList(playInfo.getPlayList());
        } else {
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.requestPlayData));
        }
    }

    private void sendPlayEvent(IPlayInfo playInfo, PlayData playData) {
        //通知任务控制器,并发送下一集事件
        CourseTaskManager.getInstance().onPlayerStateChanged(0, playInfo, null);
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.ITEM_START_PLAY, playInfo));
    }

    /**
     * 顺序播放切换到合辑中最后一个的时候,发送推荐列表
     */
    private void sendRecommendItemList() {
        IPlayListHelper playListHelper = PlayInfoCenter.getPlayListHelper();
        if (playListHelper == null) {
            return;
        }
        IPlayInfoRequest requester = PlayInfoCenter.getRequester();
        // No recommend list is sent while the dispatch requester delegates to a cycle requester.
        if ((requester instanceof DispatchPlayInfoRequester && ((DispatchPlayInfoRequester) requester).getRequester() instanceof CyclePlayInfoRequester)) {
            return;
        }
        // Worked example: with 5 items in recommend mode the list is requested only when playIndex
        // is 4, the last item.
        if (PlayInfoCenter.getPlayData().getPlayMode() == PlayDefine.PlayMode.MODE_RECOMMEND && PlayInfoCenter.getPlayData().getPlayIndex() == (playListHelper.getTotalCount() - 1)) {
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.RECOMMEND_LIST_ID, PlayerConstants.CommandNames.RECOMMEND_ITEM_LIST));
        }
    }

    /**
     * 用于数据重置,切换合辑
     *
     * @param controller
     * @param playData
     */
    protected void startPlayFromData(PlayerControl controller, PlayData playData) {
        controller.stop();
        // START_PLAY_RELEASE goes out with a null payload right after the stop, before any
        // recommend data is rebuilt.
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.START_PLAY_ID, PlayerConstants.CommandNames.START_PLAY_RELEASE, null));
        PlayUtil.doRecommendData(null);
        PlayUtil.doLearnData();
        IPlayListHelper playListHelper = PlayInfoCenter.getPlayListHelper();
        // Recommend and learn data are first cleared with null, then refilled from the list item
        // when the index is in range; with 5 items an index of 5 keeps only the null call.
        if (playListHelper != null && playListHelper.getTotalCount() > 0 && playData != null && playData.getPlayIndex() < playListHelper.getTotalCount()) {
            PlayUtil.doRecommendData(playListHelper.getItemData(playData.getPlayIndex()));
            PlayUtil.doLearnData();
        }
        PlayBiTracker.errorCode = "";
        //参数切换场景
        prepareRequester(playData);
        //重新构建播放数据
        PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
        if (playParams != null) {
            playParams.reset();
        }
        PlayInfoCenter.getManager().setPlayerParams(playData);
        //拼辑切换
        if (playData != null && playData.isShortListType()
                && playData.getJumpType() == 0 && playData.getPlayMode() != PlayDefine.PlayMode.MODE_RECOMMEND && playParams != null && !playParams.loopPlay) {
            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.PLAY_PROGRAM, playData.getPlayIndex()));
        }
        sendPlayEvent(null, playData);
        sendRecommendItemList();
        // This path always requests play data; unlike startPlayFromInfo it has no play-list
        // shortcut.
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.preparePlayInfo));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerData(4));
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.requestPlayData));
    }

    /**
     * 切换视频场景可以自定义请求
     */
    private void prepareRequester(PlayData playData) {
        IPlayInfoRequest requester = PlayInfoCenter.getRequester();
        // An enabled requester is kept: its record is saved if it already holds play info, and a
        // dispatch requester picks its delegate; otherwise a new DispatchPlayInfoRequester is
        // registered.
        if (requester != null && requester.isEnable()) {
            if (requester.getPlayInfo() != null) {
                PlayInfoCenter.getManager().savePlayRecord(false);
            }
            PlayUtil.releaseLog("has define request, return.");
            if (requester instanceof DispatchPlayInfoRequester) {
                ((DispatchPlayInfoRequester) requester).chooseRequester();
            }

            // Both branches clear and then report the BI action for the same sid.
            BIActionManager.getInstance().getBIAction(playData.getSid()).clear();
            BIActionManager.getInstance().getBIAction(playData.getSid()).report();
        } else {
            //设置播放数据请求器
            PlayInfoCenter.registInfoRequester(new DispatchPlayInfoRequester());
            BIActionManager.getInstance().getBIAction(playData.getSid()).clear();
            BIActionManager.getInstance().getBIAction(playData.getSid()).report();
        }
    }

    /**
     * Holds no state, so there is nothing to release when the dispatcher calls this from
     * releaseAll.
     */
    @Override
    public void release() {
    }
}
