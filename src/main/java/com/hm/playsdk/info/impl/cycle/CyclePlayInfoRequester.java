/*
 * Runs the play-info stages for carousel channels. It loads the channel group list, picks a group
 * and channel from the launch data or from saved play records, fetches that channel's schedule and
 * has ProgramLocationHelper find the program on air. It then requests that program's VOD detail
 * and passes its play list to the IPlayInfoManager. Each stage reports back through the manager's
 * has* callbacks, and the async feedbacks share state through mPlayInfo, mManager and the retry
 * counter. Failures end in locationFail, which shows a toast and switches to the next channel
 * through CyclePlayUtil.
 */
package com.hm.playsdk.info.impl.cycle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.app.kids.program.PlayEvent;
import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.config.PlayPrefs;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.helper.CrashRecordHelper;
import com.hm.playsdk.helper.DefinitionOptimizeHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.info.impl.AbstractPlayRequester;
import com.hm.playsdk.info.impl.cycle.define.CycleGroupInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.info.impl.cycle.util.CyclePlayUtil;
import com.hm.playsdk.info.impl.cycle.util.ProgramLocationHelper;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.tips.cycleInfoTip.CycleInfoTipProvider;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.view.widget.dialog.PopupDialog;
import com.lib.view.widget.toast.ToastWidget;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * Implements ProgramLocationHelper.LocationCallback so the helper registered in the constructor
 * reports the located program back through locationSuccess or locationFail.
 */
@Keep
public class CyclePlayInfoRequester extends AbstractPlayRequester<CyclePlayInfo> implements ProgramLocationHelper.LocationCallback{

    /**
     * VOD detail of the program now playing, set in playVodProgram; requestDB uses its play list
     * size to bound a saved sourceIndex.
     */
    private VodPlayInfo mCurVodPlayInfo;
    private ProgramLocationHelper mLocationHelper;
    /**
     * Position of the located program in the channel schedule; fillInfoTip reads this item and the
     * one at position + 1 as the upcoming program.
     */
    private int mCurProgramIndex;
    /**
     * Set in prePareInfo; savePlayRecord subtracts it from the current time to get whole seconds
     * watched, e.g. 90500 ms later gives 90.
     */
    private long mLastWhatchTime;

    /**
     * True from requestChannelGroup until mGroupFeedback runs, so a second prePareInfo call during
     * the request returns early instead of starting another one.
     */
    private boolean isRequesting;
    /**
     * Decremented on every group feedback. Starting at 1, the first failure leaves 0 and retries
     * once; the second leaves -1, which makes requestChannelGroupRetry show the error dialog and
     * reset the counter to 1.
     */
    private int mGroupRetryTime = 1;

    /**
     * Wires the helper callback, then shows the cycle guide only when controls are shown, the
     * stored guide count is not 1 and the state holder has no rect; marking it shown updates that
     * stored count.
     */
    public CyclePlayInfoRequester(){
        mPlayInfo = new CyclePlayInfo();
        mLocationHelper = new ProgramLocationHelper();
        mLocationHelper.setCallback(this);
        PlayStateHolder playStateHolder = PlayInfoCenter.getPlayParams();
        int liveGuaidCount = PlayPrefs.getLiveGuaidCount();
        if(playStateHolder != null && playStateHolder.isShowControls() && liveGuaidCount != 1 && playStateHolder.getRect() == null){
            PlayPrefs.markLiveGuaidShown();
            ViewMessageSender.showCycleGuide(true);
        }
    }

    @Override
    public void prePareInfo(IPlayInfoManager manager) {
        mLastWhatchTime = Logger.getInstance().getCurrentTime();
        ViewMessageSender.showLoadingTip(true);
        mManager = manager;
        if(mPlayInfo.groupInfo == null || mPlayInfo.groupInfo.groups == null || mPlayInfo.groupInfo.groups.size() <= 0){
            if(isRequesting){
                PlayUtil.debugLog("current is request channelGroup,wait...return");
                return;
            }
            requestChannelGroup(manager);
        }else{
            manager.hasPrePareInfo(0);
        }
        ViewMessageSender.showCycleInfoTip(false);
    }

    /**
     * Picks a channel when the launch data named none. It loads the last saved play event
     * asynchronously. If groupCode was already set, it looks for the saved sid inside that group
     * and falls back to the group's first channel. Otherwise it searches every group for the saved
     * sid, then the saved group record, then the first channel of the first group. A missing group
     * list returns without doing anything.
     */
    private void queryCycleRecord() {
        CycleGroupInfo groupInfo;
        if(mPlayInfo.groupInfo == null || mPlayInfo.groupInfo.groups == null || mPlayInfo.groupInfo.groups.size() <= 0){
            return;
        }else{
            groupInfo = mPlayInfo.groupInfo;
        }
        // Captured before the async call; the callback uses this reference rather than reading the
        // play data again.
        PlayData playData = PlayInfoCenter.getPlayData();
        CrashRecordHelper.handleEventIgnored("" ,new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int id, String msg, boolean success, T data) {
                // Stays empty when the feedback carries no PlayEvent, so the sid matches below
                // only hit a channel whose sid is also empty.
                String sid = "";
                if (data instanceof PlayEvent) {
                    PlayEvent playEvent = (PlayEvent) data;
                    PlayUtil.criticalLog("CyclePlayInfoRequester " + "queryCycleRecord sid:" + playEvent.sid
                            + " name:" + playEvent.name + " videoScale:" + playEvent.videoScale + " sourceIndex:" + playEvent.sourceIndex);
                    sid = playEvent.sid;
                }
                // groupCode set here means locationChannelSid already chose a group by pid through
                // doGroupInfo, which also set playGroupIndex.
                if(!TextUtils.isEmpty(mPlayInfo.groupCode)){
                    CycleGroupInfo.CycleGroupItem cycleGroupItem = groupInfo.groups.get(mPlayInfo.playGroupIndex);
                    if (cycleGroupItem != null && cycleGroupItem.channels != null && cycleGroupItem.channels.size() > 0) {
                        // Defaults to the group's first channel; the loop replaces it only when
                        // the saved sid is one of this group's channels, e.g. a match at the third
                        // channel gives index 2.
                        mPlayInfo.playChannelSid = cycleGroupItem.channels.get(0).getSid();
                        mPlayInfo.playChannelIndex = 0;
                        int channelIndex = 0;
                        for(CycleItemInfo cycleItemInfo : cycleGroupItem.channels){
                            if(TextUtils.equals(cycleItemInfo.getSid(), sid)){
                                mPlayInfo.playChannelSid = sid;
                                mPlayInfo.playChannelIndex = channelIndex;
                                break;
                            }
                            channelIndex ++;
                        }
                        PlayUtil.criticalLog("queryCycleRecord appoint groupCode:" + mPlayInfo.groupCode + " groupIndex:" + mPlayInfo.playGroupIndex);
                        PlayUtil.criticalLog("queryCycleRecord appoint channelSid:" + mPlayInfo.playChannelSid + " channelIndex:" + mPlayInfo.playChannelIndex);
                        if(playData != null && !TextUtils.isEmpty(mPlayInfo.playChannelSid) && mManager != null){
                            CyclePlayUtil.saveLivePlayRecord(mPlayInfo.groupCode);
                            // This branch keeps the play data's vid, while the general path below
                            // passes an empty vid.
                            playData.changePlayItem(playData.getPid(), mPlayInfo.playChannelSid, playData.getVid(), mPlayInfo.playChannelIndex);
                            mManager.hasPrePareInfo(0);
                            ViewMessageSender.showList(true);
                            return;
                        }
                    }
                }
                // Searches all groups for the saved sid and sets group and channel fields only on
                // a match.
                doChannelInfo(sid);
                if(TextUtils.isEmpty(mPlayInfo.playChannelSid)){
                    // With no channel found, falls back to the saved group record; doGroupInfo
                    // sets groupCode only if a group title equals it.
                    String livePlayRecord = CyclePlayUtil.getLivePlayRecord();
                    doGroupInfo(livePlayRecord);
                    if(TextUtils.isEmpty(mPlayInfo.groupCode)){
                        // Last resort is the first channel of the first group, e.g. groups titled
                        // [A, B] give groupCode A and channel index 0.
                        mPlayInfo.playGroupIndex = 0;
                        mPlayInfo.groupCode = groupInfo.groups.get(0).title;
                        mPlayInfo.playChannelIndex = 0;
                        mPlayInfo.playChannelSid = groupInfo.groups.get(0).channels.get(0).sid;
                    }else{
                        mPlayInfo.playChannelIndex = 0;
                        // Known group but no known channel, so the group's first channel is used.
                        mPlayInfo.playChannelSid = groupInfo.groups.get(mPlayInfo.playGroupIndex).channels.get(0).sid;
                    }
                }
                PlayUtil.criticalLog("queryCycleRecord groupCode:" + mPlayInfo.groupCode + " groupIndex:" + mPlayInfo.playGroupIndex);
                PlayUtil.criticalLog("queryCycleRecord channelSid:" + mPlayInfo.playChannelSid + " channelIndex:" + mPlayInfo.playChannelIndex);
                if(playData != null && !TextUtils.isEmpty(mPlayInfo.playChannelSid) && mManager != null){
                    CyclePlayUtil.saveLivePlayRecord(mPlayInfo.groupCode);
                    playData.changePlayItem(playData.getPid(), mPlayInfo.playChannelSid, "", mPlayInfo.playChannelIndex);
                    mManager.hasPrePareInfo(0);
                    ViewMessageSender.showList(true);
                }else{
                    // A channel was chosen but the play data or manager is missing, so the whole
                    // group request is retried under the retry counter.
                    requestChannelGroupRetry();
                }
            }
        });
    }

    /**
     * Marks a request in flight and sets the state holder's initialized flag, which mGroupFeedback
     * clears again when valid groups arrive. The response goes to mGroupFeedback, the feedback
     * shared with requestChannelGroupRetry.
     */
    private void requestChannelGroup(IPlayInfoManager manager) {
        isRequesting = true;
        PlayUtil.debugLog("requestChannelGroup");
        if(PlayInfoCenter.getPlayParams() != null){
            PlayInfoCenter.getPlayParams().setInitialized(true);
        }
        PlaySDK.getHttpRequest().notifyComplete(mGroupFeedback);
    }

    @Override
    public void requestInfo(final IPlayInfoManager manager) {
        releaseCurPlayer();
        ViewMessageSender.showLoadingTip(true);
        PlayInfoCenter.getPlayParams().setPending(false);
        PlayInfoCenter.getPlayParams().setInitialized(false);
        PlayInfoCenter.getPlayParams().setStarted(false);
        PlayInfoCenter.getPlayParams().setCurrentIndex(0);
        String sid = PlayInfoCenter.getPlayData().getSid();
        CycleItemInfo itemInfo = mPlayInfo.itemInfo;
        // Same sid as the loaded item means its schedule is still held by the helper, so no new
        // request is made.
        if(itemInfo != null && TextUtils.equals(sid, itemInfo.getSid())){
            manager.hasRequestInfo(0);
        }else{
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.AD_STATUS_ID,"clearADData"));
            if(mLocationHelper != null){
                // Drops the previous channel's schedule before a different channel is loaded.
                mLocationHelper.clearProgramList();
            }
            CycleItemInfo itemInfoFromList = null;
            IPlayInfo curPlayInfo = PlayInfoCenter.getPlayInfo();
            if(curPlayInfo instanceof CyclePlayInfo){
                CycleGroupInfo groupInfo = ((CyclePlayInfo) curPlayInfo).groupInfo;
                int playGroupIndex = ((CyclePlayInfo) curPlayInfo).playGroupIndex;
                int playCycleIndex = PlayInfoCenter.getPlayData().getPlayIndex();
                // Both indexes are range-checked, so a stale group or play index leaves
                // itemInfoFromList null and ends in locationFail.
                if(groupInfo != null && groupInfo.groups != null && groupInfo.groups.size() > 0 && playGroupIndex < groupInfo.groups.size()){
                    List<CycleItemInfo> channels = groupInfo.groups.get(playGroupIndex).channels;
                    if(channels != null && channels.size() > 0 && playCycleIndex < channels.size()){
                        itemInfoFromList = groupInfo.groups.get(playGroupIndex).channels.get(playCycleIndex);
                        mPlayInfo.itemInfo = itemInfoFromList;
                        PlayUtil.criticalLog("CyclePlayInfoRequester " + "requestInfo channelItemIndex:" + playCycleIndex + " groupIndex:" + playGroupIndex);
                        PlayUtil.criticalLog("CyclePlayInfoRequester " + "requestInfo channelSid:" + itemInfoFromList.getSid() + " name:" + itemInfoFromList.station);
                    }
                }
            }
            if(itemInfoFromList != null && "2".equals(itemInfoFromList.type)){
                ViewMessageSender.showLoadingTip(true);
                requestChannelInfo(manager);
            }else{
                locationFail();
            }
        }
    }

    @Override
    public void buildPlayList(IPlayInfoManager manager) {
        mLocationHelper.locationCurProgram();
    }

    @Override
    public void processInfo(IPlayInfoManager manager) {
        if(mPlayInfo.curPlayItem != null){
            manager.hasProcessInfo(0);
        }else{
            manager.hasProcessInfo(3);
        }
    }

    @Override
    public void requestDB(final IPlayInfoManager manager) {
        PlayStateHolder playStateHolder = PlayInfoCenter.getPlayParams();
        playStateHolder.setScaleMode(PlayPrefs.getPlayScale());
        PlayData playData = PlayInfoCenter.getPlayData();
        if(playData != null && !playData.isYueyuChannel() && !TextUtils.isEmpty(mPlayInfo.playChannelSid)){
            CrashRecordHelper.handleEventIgnored(mPlayInfo.playChannelSid,new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int id, String msg, boolean success, T data) {
                    if(data instanceof PlayEvent){
                        PlayEvent playEvent = (PlayEvent) data;
                        PlayUtil.criticalLog("CyclePlayInfoRequester " + "requestDB queryCycleRecord sid:" + playEvent.sid
                                + " name:" + playEvent.name + " videoScale:" + playEvent.videoScale + " sourceIndex:" + playEvent.sourceIndex);
                        if(mCurVodPlayInfo != null && mCurVodPlayInfo.getPlayList() != null && mCurVodPlayInfo.getPlayList().size() > 0
                                && playEvent.sourceIndex >= 0 && playEvent.sourceIndex < mCurVodPlayInfo.getPlayList().size()){
                            PlayInfoCenter.getPlayParams().setCurrentIndex(playEvent.sourceIndex);
                        }
                        PlayInfoCenter.getPlayParams().setScaleMode(playEvent.videoScale);
                    }
                    // Called whether or not a record was found, so the manager always moves on
                    // once the async lookup answers.
                    manager.hasReqruestDB();
                }
            });
        }
        if(playData != null && playData.isYueyuChannel()){
            PlayEvent tvbLivePlayRecord = CyclePlayUtil.getTvbChannelRecord();
            if(tvbLivePlayRecord != null && TextUtils.equals(tvbLivePlayRecord.sid, mPlayInfo.playChannelSid)){
                if(mCurVodPlayInfo != null && mCurVodPlayInfo.getPlayList() != null && mCurVodPlayInfo.getPlayList().size() > 0
                        && tvbLivePlayRecord.sourceIndex >= 0 && tvbLivePlayRecord.sourceIndex < mCurVodPlayInfo.getPlayList().size()){
                    PlayInfoCenter.getPlayParams().setCurrentIndex(tvbLivePlayRecord.sourceIndex);
                }
                PlayInfoCenter.getPlayParams().setScaleMode(tvbLivePlayRecord.videoScale);
            }
            // Reported after the optional restore, even when no matching TVB record exists.
            manager.hasReqruestDB();
        }
    }

    @Override
    public void savePlayRecord(boolean isForce) {
        PlayEvent currentPlayEvent = new PlayEvent();
        IPlayInfo curPlayInfo = PlayInfoCenter.getPlayInfo();
        if(curPlayInfo instanceof CyclePlayInfo){
            CycleItemInfo itemInfo = ((CyclePlayInfo) curPlayInfo).itemInfo;
            PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
            if(itemInfo != null && playParams != null){
                PlayUtil.criticalLog("CyclePlayInfoRequester " + "savePlayRecord sid:"+ itemInfo.getSid() + " name:" + itemInfo.station +
                        " definition:" + playParams.getCurrentId() + " videoScale:" + playParams.getScaleMode() + " sourceIndex:" + playParams.getCurrentIndex());
                currentPlayEvent.sid = itemInfo.getSid();
                currentPlayEvent.name = itemInfo.station;
                currentPlayEvent.sourceIndex = playParams.getCurrentIndex();
                currentPlayEvent.playType = 2;
                currentPlayEvent.errorCount = playParams.getErrorCount();
                currentPlayEvent.videoScale = playParams.getScaleMode();
                currentPlayEvent.watchDuration = (int) ((Logger.getInstance().getCurrentTime() - mLastWhatchTime) / 1000);
                // A new formatter per call, producing local time such as year-month-day
                // hours:minutes:seconds.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                currentPlayEvent.watchTime = dateFormat.format(Logger.getInstance().getCurrentTime());
                PlayData playData = PlayInfoCenter.getPlayData();
                if(playData != null && playData.isYueyuChannel()){
                    CyclePlayUtil.saveTvbLivePlayRecord(currentPlayEvent);
                }else{
                    CrashRecordHelper.handlePlayEvent(currentPlayEvent);
                    CyclePlayUtil.saveLivePlayRecord(mPlayInfo.groupCode);
                }
            }
        }
    }

    @Override
    public void onPlayComplete() {
        PlayUtil.releaseLog("cycle play ,current is play end,play next");
        // Clears the error code so the BI tracker does not carry it into the next program.
        PlayBiTracker.errorCode = "";
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.hideView));
        ViewMessageSender.showLoadingTip(true);
        PlayInfoCenter.getPlayParams().setPending(false);
        savePlayRecord(false);
        mLocationHelper.findNextProgram(true);
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isWebCast() {
        return false;
    }

    @Override
    public String getContentType() {
        if(mPlayInfo != null){
            return mPlayInfo.getContentType();
        }
        return "";
    }

    @Override
    public void locationSuccess(CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM curProgramInfo) {
        PlayUtil.criticalLog("locationSuccess curProgramInfo title:" + (curProgramInfo != null ? curProgramInfo.getTitle() : "null") + " sid:" +  (curProgramInfo != null ? curProgramInfo.getSid() : "null") + " index:" + (curProgramInfo != null ? curProgramInfo.position : 0));
        if(curProgramInfo != null){
            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.CYCLE_PROGRAM,curProgramInfo));
            mCurProgramIndex = curProgramInfo.position;
            mPlayInfo.playProgramIndex = mCurProgramIndex;
            ViewMessageSender.showCycleInfoTip(true);
            playVodProgram(curProgramInfo);
        }else{
            locationFail();
        }
    }

    /**
     * 播放点播内容
     */
    private void playVodProgram(final CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM curProgramInfo) {
        PlayUtil.criticalLog("Cycle playVodProgram!");
        // Clears any definition override from the previous program before this one is loaded.
        DefinitionOptimizeHelper.clearOverrideDefinition();
        // Set before the detail request so processInfo can report success for this program.
        mPlayInfo.curPlayItem = curProgramInfo;
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.RECOMMEND_LIST_ID,"recommendInit"));
        // Starts playback at the program's seek offset rather than at the beginning.
        PlayInfoCenter.getPlayParams().setPosition(curProgramInfo.seekTime);
        String sid = curProgramInfo.getSid();
        EventParams.Feedback feedback = new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int id, String msg, boolean success, T data) {
                // The play session may have been released while the request was pending; in that
                // case the result is dropped.
                if(PlayInfoCenter.isRelease()){
                    return;
                }
                if(!success || !(data instanceof VodPlayInfo)){
                    locationFail();
                }else{
                    mCurVodPlayInfo = (VodPlayInfo) data;
                    mPlayInfo.curPlayInfo = mCurVodPlayInfo;
                    if(mCurVodPlayInfo.getPlayList() != null && mCurVodPlayInfo.getPlayList().size() > 0){
                        // Only a non-empty play list is passed on; an empty one or a failed
                        // request switches channel through locationFail.
                        mManager.hasbuildPlayList(mCurVodPlayInfo.getPlayList());
                    }else{
                        locationFail();
                    }
                }
            }
        };
        PlaySDK.getHttpRequest().requestDetailFlagged(sid, feedback, false);
    }

    @Override
    public void locationFail() {
        PlayUtil.errorLog("locationFail");
        PlayStateHolder playStateHolder = PlayInfoCenter.getPlayParams();
        if(playStateHolder == null){
            return;
        }
        Context context = playStateHolder.getContext();
        if(context == null || !(context instanceof Activity)){
            return;
        }
        DefinitionOptimizeHelper.clearOverrideDefinition();
        ToastWidget.makeText((Activity) PlayInfoCenter.getPlayParams().getContext(),"当前频道暂时无法播放",0).show();
        PlayBiTracker.errorCode = "";
        PlayInfoCenter.getPlayParams().setPending(false);
        releaseCurPlayer();
        ViewMessageSender.showList(false);
        ViewMessageSender.showLoadingTip(true);
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.hideView,"loading"));
        // Switching channel starts the cycle again for the new channel, so repeated failures move
        // along the channel list.
        CyclePlayUtil.switchNextChannel();
    }

    @Override
    public int getCurProgramIndex() {
        return mCurProgramIndex;
    }

    @Override
    public void release() {
        super.release();
        savePlayRecord(false);
        CoreInitializer.getStorageManager().deleteMemoryData("carousel_channel_group_data");
        CoreInitializer.getStorageManager().deleteMemoryData("carousel_channel_one_day_data");
        Activity activity = null;
        PlayStateHolder playStateHolder = PlayInfoCenter.getPlayParams();
        if(playStateHolder != null){
            activity = (Activity) playStateHolder.getContext();
        }
        if(activity != null && activity.isFinishing()){
            mLocationHelper.reset();
        }
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public void onStartPlay() {
        PlayUtil.releaseLog("CyclePlayInfoRequester onStartPlay mCurProgramIndex:" + mCurProgramIndex);
        ViewMessageSender.showUniversalMenuMessage(null);
        ViewMessageSender.showLoadingTip(false);
    }

    /**
     * Fills the info tip from the current channel, the current program and the next one in the
     * schedule; a missing program clears its fields. Progress is position over duration, e.g.
     * 30000 of 120000 gives 0.25, and 0 when duration is not positive or position is negative.
     */
    public void fillInfoTip(CycleInfoTipProvider.TipInfo tipInfo) {
        PlayUtil.criticalLog("CyclePlayInfoRequester fillInfoTip mCurProgramIndex:" + mCurProgramIndex);
        if(mPlayInfo.itemInfo != null){
            // The subtitle is the channel's index field shown as a number, not its sid.
            tipInfo.subtitle = String.valueOf(mPlayInfo.itemInfo.index);
            tipInfo.title = mPlayInfo.itemInfo.station;
        }
        CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM curProgramItem = mLocationHelper.getProgramItem(mCurProgramIndex);
        if(curProgramItem != null){
            tipInfo.description = curProgramItem.getTitle();
        }else{
            tipInfo.description = null;
        }
        CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM nextProgramItem = mLocationHelper.getProgramItem(mCurProgramIndex + 1);
        if(nextProgramItem != null){
            tipInfo.upcomingLabelText = "即将播放：" + nextProgramItem.getTitle();
            tipInfo.extra = nextProgramItem.playDate;
            tipInfo.upcomingTitleText = nextProgramItem.beginTime;
        }else{
            tipInfo.upcomingLabelText = null;
            tipInfo.extra = null;
            tipInfo.upcomingTitleText = null;
        }
        
        long position = PlayInfoCenter.getPlayParams().getFloorPosition();
        long duration = PlayInfoCenter.getPlayParams().getTotalDuration();
        tipInfo.progress = duration > 0 && position >= 0 ? position * 1.0f / duration : 0;
    }

    @Override
    public boolean handPlayerError(int code) {
        PlayUtil.errorLog("cycle requester get error:"+code);
        PlayBiTracker.reportPlayEvent("playerror");
        ViewMessageSender.showLoadingTip(true);
        locationFail();
        return true;
    }



    /**
     * Requests the channel's data with the current channel type and the sid captured when the
     * request is made. On success it reads the one-day map from memory storage, takes the entry
     * for that sid, and needs a non-empty channelItems list. The helper must then accept it as a
     * program list before hasRequestInfo(0) is sent; every other outcome goes to locationFail.
     */
    private void requestChannelInfo(final IPlayInfoManager manager) {
        final String sid = PlayInfoCenter.getPlayData().getSid();
        PlayUtil.criticalLog("cycle requestChannelInfo sid:" + sid);
        EventParams.Feedback feedback = new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int id, String msg, boolean success, T data) {
                if(success){
                    // The success result is read back from memory storage, not from the feedback
                    // data; an absent map leaves channelItem null and leads to locationFail.
                    Map<String, CycleItemInfo> channelInfoMap = (Map<String, CycleItemInfo>) CoreInitializer.getStorageManager().getMemoryData("carousel_channel_one_day_data");
                    CycleItemInfo channelItem = null;
                    if(channelInfoMap != null){
                        channelItem = channelInfoMap.get(sid);
                    }
                    if(channelItem != null && channelItem.channelItems != null && channelItem.channelItems.size() > 0){
                        mPlayInfo.itemInfo = channelItem;
                        // Stored as the current item first, so getCurrentChannelType and
                        // fillInfoTip see it even when the helper rejects the schedule.
                        if(mLocationHelper.requestProgramList(channelItem)){
                            manager.hasRequestInfo(0);
                        }else{
                            locationFail();
                        }
                    }else{
                        locationFail();
                    }
                }else{
                    locationFail();
                }
            }

        };
        PlaySDK.getHttpRequest().requestSubscribe(getCurrentChannelType(),sid, feedback);
    }

    /**
     * Handles both the first and the retry group requests. It clears the in-flight flag and uses
     * up one attempt. A non-empty CycleGroupInfo in memory storage becomes the group list. A
     * channel named by the launch data makes the step report ready directly; if none is named,
     * queryCycleRecord picks one from the saved records. Anything else retries.
     */
    private EventParams.Feedback mGroupFeedback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int id, String msg, boolean success, T data) {
            isRequesting = false;
            mGroupRetryTime--;
            if(success){
                Object cycleGroupInfo = CoreInitializer.getStorageManager().getMemoryData("carousel_channel_group_data");
                if(cycleGroupInfo instanceof CycleGroupInfo){
                    if(((CycleGroupInfo) cycleGroupInfo).groups != null && ((CycleGroupInfo) cycleGroupInfo).groups.size() > 0){
                        // Clears the initialized flag that requestChannelGroup set, once usable
                        // groups have arrived.
                        PlayInfoCenter.getPlayParams().setInitialized(false);
                        mPlayInfo.groupInfo = (CycleGroupInfo) cycleGroupInfo;
                        if(!TextUtils.isEmpty(locationChannelSid()) && mManager != null){
                            mManager.hasPrePareInfo(0);
                            ViewMessageSender.showList(true);
                        }else{
                            queryCycleRecord();
                        }
                    }else{
                        // An empty group list is removed from memory storage before the retry.
                        CoreInitializer.getStorageManager().deleteMemoryData("carousel_channel_group_data");
                        requestChannelGroupRetry();
                    }
                    return;
                }
            }
            requestChannelGroupRetry();
        }
    };

    /**
     * Sends the group request again while attempts remain. When the counter is below zero it
     * resets the counter and shows a dialog instead; its button sends the exit message.
     */
    private void requestChannelGroupRetry() {
        PlayUtil.debugLog("requestChannelGroupRetry!");
        if(mGroupRetryTime < 0){
            mGroupRetryTime = 1;
            Context context = PlayInfoCenter.getPlayParams().getContext();
            // The context is cast to Activity to build the dialog.
            PopupDialog.Builder builder = new PopupDialog.Builder((Activity) context);
            builder.setTitle("获取内容失败，请稍后再试");
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.exit,"neterrorexit"));
                }
            });
            PopupDialog popupDialog = builder.create();
            popupDialog.setCancelable(true);
            popupDialog.show();
        }else{
            PlaySDK.getHttpRequest().notifyComplete(mGroupFeedback);
        }
    }

    /**
     * Works only while the play session is not released: clears ads, resets the start position to
     * 0 and sends the finish-play command without waiting.
     */
    private void releaseCurPlayer() {
        if(!PlayInfoCenter.isRelease()){
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.AD_STATUS_ID,"clearADData"));
            PlayInfoCenter.getPlayParams().setPosition(0f);
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.FINISH_PLAY_ID, "finishPlay", false));
        }
    }

    /**
     * The item's type string, e.g. "2" for channels that requestInfo loads; empty before any item
     * is known. It is sent with the channel data request.
     */
    public String getCurrentChannelType(){
        if(mPlayInfo != null && mPlayInfo.itemInfo != null){
            return mPlayInfo.itemInfo.type;
        }
        return "";
    }

    /**
     * Tries the launch data in a fixed order: a Yueyu channel by pid, then a station name
     * containing the title, then an exact channel sid. The first that sets playChannelSid saves
     * the group record, points the play data at that channel with an empty vid and returns its
     * sid. If none matches, it may only preselect a group by pid and returns an empty string.
     */
    private String locationChannelSid() {
        if(mPlayInfo.groupInfo != null && mPlayInfo.groupInfo.groups != null && mPlayInfo.groupInfo.groups.size() > 0){
            PlayData playData = PlayInfoCenter.getPlayData();
            if(playData != null && playData.isYueyuChannel()){
                String pid = playData.getPid();
                doYueyueChannel(pid);
                if(!TextUtils.isEmpty(mPlayInfo.playChannelSid)){
                    CyclePlayUtil.saveLivePlayRecord(mPlayInfo.groupCode);
                    PlayUtil.criticalLog("locationChannelSid isYueyuChannel groupCode:" + mPlayInfo.groupCode + " groupIndex:" + mPlayInfo.playGroupIndex);
                    PlayUtil.criticalLog("locationChannelSid isYueyuChannel channelSid:" + mPlayInfo.playChannelSid + " channelIndex:" + mPlayInfo.playChannelIndex);
                    playData.changePlayItem(playData.getPid(), mPlayInfo.playChannelSid, "", mPlayInfo.playChannelIndex);
                    return mPlayInfo.playChannelSid;
                }
            }
            if(playData != null && !TextUtils.isEmpty(playData.getTitle())){
                String title = playData.getTitle();
                doChannelNameInfo(title);
                if(!TextUtils.isEmpty(mPlayInfo.playChannelSid)){
                    CyclePlayUtil.saveLivePlayRecord(mPlayInfo.groupCode);
                    PlayUtil.criticalLog("locationChannelSid appoint channelName groupCode:" + mPlayInfo.groupCode + " groupIndex:" + mPlayInfo.playGroupIndex);
                    PlayUtil.criticalLog("locationChannelSid appoint channelName channelSid:" + mPlayInfo.playChannelSid + " channelIndex:" + mPlayInfo.playChannelIndex);
                    playData.changePlayItem(playData.getPid(), mPlayInfo.playChannelSid, "", mPlayInfo.playChannelIndex);
                    return mPlayInfo.playChannelSid;
                }
            }
            if(playData != null && !TextUtils.isEmpty(playData.getSid())){
                String sid = playData.getSid();
                doChannelInfo(sid);
                if(!TextUtils.isEmpty(mPlayInfo.playChannelSid)){
                    CyclePlayUtil.saveLivePlayRecord(mPlayInfo.groupCode);
                    PlayUtil.criticalLog("locationChannelSid appoint channelSid groupCode:" + mPlayInfo.groupCode + " groupIndex:" + mPlayInfo.playGroupIndex);
                    PlayUtil.criticalLog("locationChannelSid appoint channelSid:" + mPlayInfo.playChannelSid + " channelIndex:" + mPlayInfo.playChannelIndex);
                    playData.changePlayItem(playData.getPid(), mPlayInfo.playChannelSid, "", mPlayInfo.playChannelIndex);
                    return mPlayInfo.playChannelSid;
                }
            }
            // Sets only groupCode and playGroupIndex, so queryCycleRecord then picks the channel
            // inside this group.
            if(playData != null && !TextUtils.isEmpty(playData.getPid())){
                doGroupInfo(playData.getPid());
            }
        }
        return "";
    }

    /**
     * Linear search for the first group whose title equals the argument, e.g. titles [A, B, C] and
     * "B" give index 1; no match leaves both fields unchanged.
     */
    private void doGroupInfo(String groupSid) {
        if(mPlayInfo.groupInfo != null && mPlayInfo.groupInfo.groups != null && mPlayInfo.groupInfo.groups.size() > 0){
            int groupItemIndex = 0;
            for(CycleGroupInfo.CycleGroupItem cycleGroupItem : mPlayInfo.groupInfo.groups){
                if(TextUtils.equals(cycleGroupItem.title,groupSid)){
                    mPlayInfo.groupCode = groupSid;
                    mPlayInfo.playGroupIndex = groupItemIndex;
                    return;
                }
                groupItemIndex ++;
            }
        }
    }

    /**
     * Scans groups in order and channels within each group, stopping at the first exact sid match;
     * all four selection fields are set together. A match at the third channel of the second group
     * gives channel index 2 and group index 1. No match leaves them unchanged.
     */
    private void doChannelInfo(String channelSidSid) {
        if(mPlayInfo.groupInfo != null && mPlayInfo.groupInfo.groups != null && mPlayInfo.groupInfo.groups.size() > 0){
            int groupIndex = 0;
            for(CycleGroupInfo.CycleGroupItem cycleGroupItem : mPlayInfo.groupInfo.groups){
                if(cycleGroupItem != null && cycleGroupItem.channels != null && cycleGroupItem.channels.size() > 0){
                    int channelIndex = 0;
                    for(CycleItemInfo itemInfo : cycleGroupItem.channels){
                        if(TextUtils.equals(itemInfo.getSid(),channelSidSid)){
                            mPlayInfo.playChannelSid = channelSidSid;
                            mPlayInfo.playChannelIndex = channelIndex;
                            mPlayInfo.groupCode = cycleGroupItem.title;
                            mPlayInfo.playGroupIndex = groupIndex;
                            return;
                        }
                        channelIndex ++;
                    }
                }
                // Counts every group, including skipped empty ones, so the index stays aligned
                // with positions in groups.
                groupIndex ++;
            }
        }
    }

    /**
     * Finds the first non-empty group whose title equals pid and selects it. Within that group it
     * prefers the channel of the saved TVB record and falls back to the first channel. Groups with
     * no channels are skipped but still counted, so playGroupIndex matches the list position.
     */
    private void doYueyueChannel(String pid) {
        if(mPlayInfo.groupInfo != null && mPlayInfo.groupInfo.groups != null && mPlayInfo.groupInfo.groups.size() > 0){
            CycleGroupInfo groupInfo = mPlayInfo.groupInfo;
            int groupIndex = 0;
            for(CycleGroupInfo.CycleGroupItem cycleGroupItem : groupInfo.groups){
                if(cycleGroupItem != null && cycleGroupItem.channels != null && cycleGroupItem.channels.size() > 0){
                    if(TextUtils.equals(cycleGroupItem.title,pid)){
                        mPlayInfo.groupCode = pid;
                        mPlayInfo.playGroupIndex = groupIndex;
                        String channelSid = groupInfo.groups.get(groupIndex).channels.get(0).sid;
                        int channelItemIndex = 0;
                        PlayEvent playEvent = CyclePlayUtil.getTvbChannelRecord();
                        if(playEvent != null && !TextUtils.isEmpty(playEvent.sid)){
                            int channelIndex = 0;
                            for(CycleItemInfo cycleItemInfo : cycleGroupItem.channels){
                                if(TextUtils.equals(cycleItemInfo.getSid(), playEvent.sid)){
                                    channelItemIndex = channelIndex;
                                    channelSid = playEvent.sid;
                                    break;
                                }
                                channelIndex ++;
                            }
                        }
                        mPlayInfo.playChannelIndex = channelItemIndex;
                        mPlayInfo.playChannelSid = channelSid;
                        return;
                    }
                }
                groupIndex ++;
            }
        }
    }

    /**
     * Matches by substring: the first channel whose station contains channelName, in group then
     * channel order, is selected with all four fields. For example, a title "News" matches a
     * station "City News 1". No match leaves the fields unchanged.
     */
    private void doChannelNameInfo(String channelName) {
        if(mPlayInfo.groupInfo != null && mPlayInfo.groupInfo.groups != null && mPlayInfo.groupInfo.groups.size() > 0){
            int groupIndex = 0;
            for(CycleGroupInfo.CycleGroupItem cycleGroupItem : mPlayInfo.groupInfo.groups){
                if(cycleGroupItem != null && cycleGroupItem.channels != null && cycleGroupItem.channels.size() > 0){
                    int channelIndex = 0;
                    for(CycleItemInfo itemInfo : cycleGroupItem.channels){
                        if(!TextUtils.isEmpty(itemInfo.station) && itemInfo.station.contains(channelName)){
                            mPlayInfo.playChannelSid = itemInfo.sid;
                            mPlayInfo.playChannelIndex = channelIndex;
                            mPlayInfo.groupCode = cycleGroupItem.title;
                            mPlayInfo.playGroupIndex = groupIndex;
                            return;
                        }
                        channelIndex ++;
                    }
                }
                groupIndex ++;
            }
        }
    }

}
