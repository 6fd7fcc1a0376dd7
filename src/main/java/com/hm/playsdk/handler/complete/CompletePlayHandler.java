/*
 * Handles the end of playback, normal or on error, and decides what plays next. execute broadcasts
 * a completion event and, except for "completePlayerNext", stops the player and reports the end
 * state to CourseTaskManager. A plain "completePlayer" stops there, while "completePlayerNext" and
 * error commands continue into finishPlay. finishPlay marks the position, submits non-main-subject
 * card info, reports the end reason, then branches on jump type and the ad-finished flag.
 * playNextItem picks the next titbit or list item and requests it with a USER_EXIT_ID message, or
 * completes playback when none is found, all through PlayInfoCenter's shared play params and data.
 */
package com.hm.playsdk.handler.complete;

import android.app.Activity;
import android.text.TextUtils;

import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.api.CourseApi;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgBase;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgDefine;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;
import com.hm.playsdk.message.MainMsgCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayLog;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.view.widget.toast.ToastWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放结束处理：按跳转类型播放下一个节目或结束播放
 */
public class CompletePlayHandler implements PlayCommand {

    @Override
    public Object execute(PlayerControl playerControl, String command, Object data) {

        // The completion event goes out before any branching, so listeners get it for every
        // command, errors included.
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.PROGRAM_PLAY_COMPLETE));

        // "completePlayerNext" skips stop() and the course state report and is treated as a normal
        // end that moves on to the next item.
        if (TextUtils.equals(command, "completePlayerNext")) {
            return finishPlay(playerControl, "completePlayer", data);
        } else {
            if (playerControl != null) {
                playerControl.stop();
            }
            // A plain normal end returns true here without searching for a next item.
            if (TextUtils.equals(command, "completePlayer")) {
                //播放正常结束
                CourseTaskManager.getInstance().onPlayerStateChanged(2,
                        PlayInfoCenter.getPlayInfo(), null);
                return true;
            } else {
                //播放出错结束
                CourseTaskManager.getInstance().onPlayerStateChanged(3,
                        PlayInfoCenter.getPlayInfo(), null);
                // Any command other than the two complete commands reaches here, with the error
                // data passed through to finishPlay.
                return finishPlay(playerControl, command, data);
            }
        }
    }

    private boolean finishPlay(PlayerControl playerControl, String command, Object data) {
        // Stays false on the early return for data 5, on the member-auth branch, and when
        // playNextItem finds nothing; true when a follow-up step was started.
        boolean mCanFind = false;
        PlayUtil.releaseLog("complete by:"+command+" errorType:"+data);

        // Only a normal end moves the position to the total duration, before ITEM_END_PLAY is
        // sent; error ends keep the real position.
        if ("completePlayer".equals(command)) {
            if (PlayInfoCenter.getPlayParams() != null){
                PlayInfoCenter.getPlayParams().setPosition((float) PlayInfoCenter.getPlayParams().getTotalDuration());
            }
        }
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.ITEM_END_PLAY));

        //非主科上传
        uploadNonMainSubject();
        //发送视频结束BI
        reportEndReason(command);

        // An Integer 5 ends here with false, after the upload and end report but before any menu
        // cleanup or next-item search.
        if (data instanceof Integer && ((Integer) data) == 5){
            return mCanFind;
        }

        // Jump type 2 only sends the clock message and reports success; menus stay as they are and
        // no next item is searched.
        if (PlayInfoCenter.getPlayData().getJumpType() == 2) {
            //关闭闹钟
            MainMsgCenter.getInstance().sendMsg(new MsgBase(MsgDefine.MsgType.msgOutClock, 1));
            mCanFind = true;
        } else {
            //清理界面
            ViewMessageSender.showUniversalMenu(false);
            ViewMessageSender.showList(false);

            // With adFinished set no next item is searched: cycle play clears the flag and raises
            // error 5 through the requester, any other play info asks for member auth and sends
            // onError 5.
            if (PlayInfoCenter.getPlayParams().adFinished) {
                if (playerControl != null) {
                    playerControl.stop();
                }
                IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
                if (playInfo instanceof CyclePlayInfo) {
                    if (playerControl != null) {
                        playerControl.stop();
                    }
                    PlayInfoCenter.getPlayParams().adFinished = false;
                    PlayInfoCenter.getRequester().handPlayerError(5);
                    mCanFind = true;
                } else {
                    Map<String, Object> params = new HashMap<>();
                    // memberAuthType is 2 when a seek position is pending and 3 otherwise, e.g.
                    // seekPosition 0 gives 3.
                    params.put("memberAuthType", (PlayInfoCenter.getPlayParams().seekPosition > 0) ? 2 : 3);
                    MsgControllerWithObj msg = new MsgControllerWithObj(22, "memberAuth", params);
                    WorkMsgCenter.getInstance().sendMsg(msg);
                    WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 5));
                }
            } else {
                // Jump type 1 goes straight to the next item without clearing ad data or saving a
                // play record.
                if (PlayInfoCenter.getPlayData().getJumpType() == 1) {
                    int index = PlayInfoCenter.getPlayData() != null ? PlayInfoCenter.getPlayData().getPlayIndex() : 0;
                    mCanFind = playNextItem(playerControl, command, data, index);
                }else{
                    //清除广告标志
                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.AD_STATUS_ID, "clearADData"));
                    //保存播放信息
                    PlayData data1 = PlayInfoCenter.getPlayData();
                    // The play record is saved only in VOD mode and only when a requester exists.
                    if (data1 != null && data1.getPlayMode() == PlayDefine.PlayMode.MODE_VOD
                            && PlayInfoCenter.getRequester() != null){
                        PlayInfoCenter.getRequester().savePlayRecord(true);
                    }
                    PlayInfoCenter.getPlayParams().setPending(false);
                    // With no play data the index falls back to 0, so the default next item is
                    // index 1.
                    int index = data1 != null ? data1.getPlayIndex() : 0;
                    mCanFind = playNextItem(playerControl, command, data, index);
                }
            }
        }
        return mCanFind;
    }

    /**
     * 上传非主科卡片信息
     */
    private void uploadNonMainSubject(){
        // Any exception, such as missing play data, is logged and swallowed so the end report and
        // next-item logic still run.
        try{
            int index = PlayInfoCenter.getPlayData().getPlayIndex();
            //卡片信息上传
            IPlayListHelper playListHelper = PlayInfoCenter.getPlayListHelper();
            if (playListHelper != null){
                IPlayInfo playInfo = playListHelper.getItemData(index);
                if (playInfo != null){
                    Map<String, Object> expandData = playInfo.getExpandData();
                    if (expandData != null){
                        // String.valueOf turns a missing key into "null", which never equals "0",
                        // so only an explicit 0 value triggers the submission.
                        String isMainSubject = String.valueOf(expandData.get("main_subject"));//是否主科，0为不是主科
                        if ("0".equals(isMainSubject)){
                            CourseApi.submitCourseReward(String.valueOf(expandData.get("course_sid")),
                                    String.valueOf(expandData.get("subject_sid")), playInfo.getSid(),
                                    "0", null);
                        }
                    }
                }
            }
        }catch (Exception e){
            PlayLog.error("complete", "uploadnonmainsuject error", e);
        }
    }

    /**
     * Returns true when something was started or playback was completed; false when an error end
     * finds no next item or when adFinished was set.
     */
    private boolean playNextItem(PlayerControl playerControl, String command, Object data, int index) {
        boolean mCanFind = false;
        BasePlayInfo info = null;
        PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
        // While an ad is showing, the same program restarts from position 0 instead of moving on.
        if (playParams != null && playParams.isAdShowing()) {
            //广告显示中，从头开始播放
            playParams.setPosition(0);
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.START_PLAY_ID, "doStartPlay", null));
            mCanFind = true;
        } else {
            // For jump type 1 on VOD, the next titbit wins over the list: currentTitbitsIndex 0
            // with 3 titbits plays titbit 1, while index 2 of 3 falls through to the list.
            if (PlayInfoCenter.getPlayData().getJumpType() == 1){
                //有下一个花絮时先播放花絮
                IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
                if (playInfo instanceof VodPlayInfo){
                    List<VodPlayInfoBuilder> tmpTitbit = ((VodPlayInfo) playInfo).titbitsInfos;
                    int tmpIndex = ((VodPlayInfo) playInfo).currentTitbitsIndex + 1;
                    if (tmpTitbit != null && tmpIndex < tmpTitbit.size()){
                        //存在子视频
                        IPlayInfo tmpInfo = tmpTitbit.get(tmpIndex).toPlayInfo();
                        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.USER_EXIT_ID, tmpInfo));
                        return true;
                    }
                }
            }
            IPlayListHelper listHelper = PlayInfoCenter.getPlayListHelper();
            if (listHelper != null) {
                // The default next item is the one after index; the branches below may replace it.
                int itemIndex = index + 1;
                PlayData playData = PlayInfoCenter.getPlayData();
                if (playData.isClassContent()) {
                    // Class content lets CourseTaskManager choose the next index from the list
                    // helper.
                    itemIndex = CourseTaskManager.getInstance().findNextAutoIndex(index, listHelper);
                } else if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo && playData != null && !playData.isShortListType()) {
                    Object desc = " is null!";
                    if (playParams != null){
                        desc = playParams.progressVisible;
                    }
                    PlayUtil.errorLog("switchNextProgram isDesc:" + desc);
                    // For long VOD lists with progressVisible set, the list is walked backwards:
                    // index 4 plays item 3, and index 0 gives -1, which the range check below
                    // rejects.
                    if (playParams != null && playParams.progressVisible) {
                        itemIndex = index - 1;
                    }
                }

                IPlayInfo playInfo = null;
                // An index out of range leaves playInfo null, which leads to the end-of-list path.
                if (itemIndex >= 0 && listHelper.getTotalCount() > itemIndex) {
                    playInfo = listHelper.getItemData(itemIndex);
                }
                if (playInfo != null) {
                    // A fresh BasePlayInfo copies ids, type, title and index, plus algorithm and
                    // module for BasePlayInfo sources; play JSON and link type are copied only
                    // when the JSON is not empty and the link type is 68.
                    info = new BasePlayInfo();
                    info.setPid(playInfo.getPid());
                    info.setSid(playInfo.getSid());
                    info.setVid(playInfo.getVid());
                    info.setContentType(playInfo.getContentType());
                    info.setTitle(playInfo.getTitle());
                    info.setPlayIndex(itemIndex);
                    if (playInfo instanceof BasePlayInfo) {
                        info.setAlgorithmType(((BasePlayInfo) playInfo).getAlgorithmType());
                        info.setModuleCode(((BasePlayInfo) playInfo).getModuleCode());
                    }
                    if (playInfo instanceof BasePlayInfo && !TextUtils.isEmpty(((BasePlayInfo) playInfo).getPlayJson()) &&
                            (((BasePlayInfo) playInfo).getLinkType() == 68)) {   //包括影视解析ID信息
                        info.setLinkType(((BasePlayInfo) playInfo).getLinkType());
                        info.setPlayJson(((BasePlayInfo) playInfo).getPlayJson());
                    }
                    if (playInfo.getPlayList() != null) {
                        info.getPlayList().addAll(playInfo.getPlayList());
                    }
                    info.setTitle(playInfo.getTitle());
                }
            }
            if (info != null) {
                PlayUtil.releaseLog("complete and find next item!");
                // The switch toast is shown only for an error end with an Integer code other than
                // 8, and only when a listener returns true from the synchronous dispatch.
                if ("completePlayError".equals(command) &&
                        data instanceof Integer && (Integer) data != 8) {
                    // 事件返回true时提示切换
                    Object dispatchResult = WorkMsgCenter.getInstance().dispatchMsg(new MsgPlayEvent(MsgPlayEvent.NEED_SHOW_SWITCH_TOAST));
                    if (dispatchResult instanceof Boolean && (boolean) dispatchResult) {
                        ToastWidget.makeText((Activity) PlayInfoCenter.getPlayParams().getContext(),
                                "播放失败，正在切换下个视频", 0).show();
                    }
                }
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.USER_EXIT_ID, info));
                mCanFind = true;
            } else {
                PlayUtil.releaseLog("complete and find next no item!");
                // An error end with nothing next returns false without stopping the player or
                // completing playback.
                if ("completePlayError".equals(command)) {
                    mCanFind = false;
                } else {
                    if (playerControl != null) {
                        playerControl.stop();
                    }
                    // With adFinished set, the flag is cleared and onError 5 is sent, returning
                    // false; otherwise the manager is told playback completed.
                    if (PlayInfoCenter.getPlayParams().adFinished) {
                        PlayInfoCenter.getPlayParams().adFinished = false;
                        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 5));
                    } else {
                        PlayInfoCenter.getManager().onPlayComplete();
                        mCanFind = true;
                    }
                }
            }
        }
        return mCanFind;
    }


    @Override
    public void release() {

    }

    /**
     * VOD play info is always reported as "selfend" whatever the command; other info is reported
     * by command, and any other command reports nothing.
     */
    private void reportEndReason(String command){
        if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo){
            //点播结束
            PlayBiTracker.reportPlayEvent("selfend");
        }else if ("completePlayError".equals(command)){
            //播放错误结束
            PlayBiTracker.reportPlayEvent("playerror");
        }else if ("completePlayer".equals(command)){
            //播放正常结束
            PlayBiTracker.reportPlayEvent("playend");
        }
    }
}
