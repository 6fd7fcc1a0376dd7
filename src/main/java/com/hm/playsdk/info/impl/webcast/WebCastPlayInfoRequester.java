/*
 * Supplies webcast play info to an IPlayInfoManager through the staged methods prePareInfo,
 * requestInfo, buildPlayList, processInfo and requestDB, each of which reports back through the
 * matching manager call. requestInfo first checks the current play-list item and may stop early
 * with a LIVE_BEFORE or LIVE_END event. Otherwise it fetches a WebCastPlayInfo, and buildPlayList
 * forwards that object's play list. As a LiveStatusObserver listener, the class switches the view
 * tips and, when the live begins, reruns processing through the manager stored by prePareInfo.
 * savePlayRecord stores the scale mode and requestDB reads it back.
 */
package com.hm.playsdk.info.impl.webcast;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.config.PlayPrefs;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.info.impl.AbstractPlayRequester;
import com.hm.playsdk.info.impl.cycle.util.CyclePlayUtil;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.trans.event.EventParams;

@Keep
public class WebCastPlayInfoRequester extends AbstractPlayRequester<WebCastPlayInfo> implements LiveStatusObserver.LiveStatusListener {

    /**
     * Created once in prePareInfo and kept through onReleasePlayer; only release drops it.
     */
    protected LiveStatusObserver mLiveObserver;


    @Override
    public void prePareInfo(IPlayInfoManager manager) {
        // Stored for the listener callbacks, because liveBegin calls mManager.hasProcessInfo, so
        // prePareInfo must run before any live status arrives.
        mManager = manager;
        if(mLiveObserver == null){
            mLiveObserver = new LiveStatusObserver();
        }
        mManager.hasPrePareInfo(0);
    }
    @Override
    public void requestInfo(final IPlayInfoManager manager) {
        // Cleared first so that a failed request leaves buildPlayList with no info from an earlier
        // call.
        mPlayInfo = null;
        ViewMessageSender.showLoadingTip(true);
        String sid = PlayInfoCenter.getPlayData().getSid();
        IPlayListHelper helper = PlayInfoCenter.getPlayListHelper();
        int index = PlayInfoCenter.getPlayData().getPlayIndex();
        // The bound check guards getItemData. With no helper or an empty list the status check is
        // skipped and the detail is requested directly.
        if(helper!= null && helper.getTotalCount() > 0 && index < helper.getTotalCount()){
            BasePlayInfo basePlayInfo = (BasePlayInfo)helper.getItemData(index);
            // playingStatus 1 or 3 ends the request here: no HTTP call is made and the manager
            // never gets hasRequestInfo; the controller receives error 3 instead.
            if(basePlayInfo != null && basePlayInfo.playingStatus == 1){//LIVE_BEFORE
                PlayUtil.errorLog("WebCastPlayInfoRequester playingStatus liveBefore!");
                WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.LIVE_BEFORE));
                WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 3));
                return;
            }else if(basePlayInfo != null && basePlayInfo.playingStatus == 3){//LIVE_END
                PlayUtil.errorLog("WebCastPlayInfoRequester playingStatus liveEnd!");
                WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.LIVE_END));
                WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 3));
                return;
            }
        }
        EventParams.Feedback feedback = new EventParams.Feedback()
        {
            @Override
            public <T> void processFeedback(int taskType, String resultInfo, boolean isSuccess, T data)
            {
                // Data of any other type counts as failure and reports code 2.
                if(isSuccess && (data instanceof WebCastPlayInfo)){
                    mPlayInfo = (WebCastPlayInfo)data;
                    manager.hasRequestInfo(0);
                }else{
                    manager.hasRequestInfo(2);
                }
            }
        };
        PlaySDK.getHttpRequest().requestDetail(sid, feedback);
    }

    @Override
    public void buildPlayList(IPlayInfoManager manager) {
        // A missing or empty play list sends error 3 to the controller instead of calling
        // hasbuildPlayList.
        if(mPlayInfo != null && mPlayInfo.getPlayList() != null && mPlayInfo.getPlayList().size() > 0){
            manager.hasbuildPlayList(mPlayInfo.getPlayList());
        }else {
            PlayUtil.errorLog("WebCastPlayInfoRequester WebCastInfo invalidate!");
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 3));
        }
    }

    @Override
    public void processInfo(IPlayInfoManager manager) {
        manager.hasProcessInfo(0);
    }

    @Override
    public void requestDB(IPlayInfoManager manager) {
        PlayInfoCenter.getPlayParams().setCurrentIndex(0);
        String sportInfo = CyclePlayUtil.getSportInfos();
        int scaleMode = PlayPrefs.getPlayScale();
        // Example: a saved "2:0" gives scaleMode 2, a string with no colon is parsed whole, and a
        // non-numeric first field keeps the PlayPrefs value.
        if (!TextUtils.isEmpty(sportInfo)) {
            try{
                String[] info = sportInfo.split(":");
                scaleMode = Integer.valueOf(info[0]);
            }catch(NumberFormatException e){
                PlayUtil.errorLog("parse WebCastPlayRecordInfo error:" + sportInfo + " use default");
            }
        }
        PlayInfoCenter.getPlayParams().setScaleMode(scaleMode);
        manager.hasReqruestDB();
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public boolean isWebCast() {
        return true;
    }

    @Override
    public void savePlayRecord(boolean hasNextInfo) {
        //record the user play scale
        PlayStateHolder holder = PlayInfoCenter.getPlayParams();
        if (holder != null) {
            // Writes "<scale>:0", and requestDB reads only the part before the colon.
            CyclePlayUtil.saveSportInfos(holder.getScaleMode() + ":0");
        }
    }

    @Override
    public void release() {
        // destroy stops polling and clears the observer's listener before the reference is
        // dropped.
        if(mLiveObserver != null){
            mLiveObserver.destroy();
            mLiveObserver = null;
        }
        super.release();
    }

    @Override
    public void liveBefore() {
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.LIVE_BEFORE));
        PlayStateHolder holder = PlayInfoCenter.getPlayParams();
        // When the play params have a rect the loading tip stays; without one, the exception tip
        // replaces it.
        if(holder != null && holder.getRect() != null){
            ViewMessageSender.showLoadingTip(true);
        }else{
            ViewMessageSender.showLoadingTip(false);
            ViewMessageSender.showExceptionTip(true);
        }
    }

    @Override
    public void liveBegin() {
        ViewMessageSender.showExceptionTip(false);
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.LIVE_BEGIN));
        ViewMessageSender.showLoadingTip(true);
        // Reports the process step as successful again through the manager saved in prePareInfo.
        mManager.hasProcessInfo(0);
    }

    @Override
    public void liveEnd() {
        PlayUtil.errorLog("webcast live end!");
        PlayBiTracker.reportPlayEvent("playend");
        // Sends the same messages as handPlayerError, apart from the order of LIVE_END and the
        // reported event name.
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.hideView));
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.LIVE_END));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.WATER_MASK_ID, "resetWaterMaskInfo"));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.DIRECT_PLAY_ID, true));
        PlayStateHolder holder = PlayInfoCenter.getPlayParams();
        if(holder != null && holder.getRect() != null){
            ViewMessageSender.showLoadingTip(true);
        }else{
            ViewMessageSender.showExceptionTip(true);
        }
    }

    @Override
    public void onPlayComplete(){
        PlayUtil.releaseLog("live play Complete!");
        // The observer is stopped before liveEnd so that no later poll reports another status
        // after completion.
        onReleasePlayer();
        liveEnd();
    }

    @Override
    public boolean handPlayerError(int kindCode) {
        // Returns false only when a rect exists and the loading tip is shown; otherwise it returns
        // true and shows the exception tip.
        boolean result = true;
        PlayUtil.errorLog("webcast handPlayerError:" + kindCode);
        PlayBiTracker.reportPlayEvent("playerror");
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.hideView));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.WATER_MASK_ID, "resetWaterMaskInfo"));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.DIRECT_PLAY_ID, true));
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.LIVE_END));
        PlayStateHolder holder = PlayInfoCenter.getPlayParams();
        if(holder != null && holder.getRect() != null){
            ViewMessageSender.showLoadingTip(true);
            result = false;
        }else{
            ViewMessageSender.showExceptionTip(true);
        }
        return result;
    }

    @Override
    public void onStartPlay() {
    }

    public void onReleasePlayer(){
        if(mLiveObserver != null){
            mLiveObserver.destroy();
        }
    }
}
