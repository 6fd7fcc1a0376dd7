/*
 * Drives sports live-room playback through the requester steps. prePareInfo creates a
 * LiveStatusObserver, requestInfo fetches a LiveChannelInfo for the current sid, buildPlayList
 * passes its sources to the manager, and processInfo starts polling the room status for the
 * current source. The observer's callbacks then move the room through its before, begin and end
 * states. On begin, a channel sid remembered from a "moretvChannel" response triggers an album
 * request that replaces mPlayInfo. Each step reports 0 to the manager on success and 2 on failure.
 * The scale mode is stored through CyclePlayUtil as "scale:0".
 */
package com.hm.playsdk.info.impl.sportlive;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.config.PlayPrefs;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.info.impl.AbstractPlayRequester;
import com.hm.playsdk.info.impl.channel.ChannelLiveInfo;
import com.hm.playsdk.info.impl.cycle.util.CyclePlayUtil;
import com.hm.playsdk.info.impl.webcast.LiveStatusObserver;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.trans.event.EventParams;

/**
 * 体育直播，直播间中，轮询是否有新栏目
 */
@Keep
public class SportLivePlayInfoRequester extends AbstractPlayRequester<BasePlayInfo> implements LiveStatusObserver.LiveStatusListener {
    //观察者
    private LiveStatusObserver mLiveObserver;
    //当检测到当前直播源为电视猫源时，从并发接口获取信息
    private String mChannelSid;

    @Override
    public void prePareInfo(IPlayInfoManager manager) {
        // The manager is kept for the asynchronous callbacks in liveBegin. Nothing is fetched
        // here, so success is reported at once.
        this.mManager = manager;

        mLiveObserver = new LiveStatusObserver();
        manager.hasPrePareInfo(0);
    }

    @Override
    public void requestInfo(IPlayInfoManager manager) {
        // Clearing first means a failed request leaves no stale info for buildPlayList to use.
        mPlayInfo = null;
        //显示loading
        ViewMessageSender.showLoadingTip(true);
        String liveSid = PlayInfoCenter.getPlayData().getSid();
        EventParams.Feedback feedback = new EventParams.Feedback(){

            @Override
            public <T> void processFeedback(int code, String msg, boolean success, T dat) {
                if(success && dat instanceof  LiveChannelInfo){
                    mPlayInfo = (LiveChannelInfo)dat;
                    // If play data is null by the time the response arrives, the step is reported
                    // as failed even though data came back.
                    if(null == PlayInfoCenter.getPlayData()){
                        manager.hasRequestInfo(2);
                    } else {
                        mPlayInfo.setSid(PlayInfoCenter.getPlayData().getSid());
                        // mChannelSid changes only when channelType is non-empty. "moretvChannel"
                        // keeps the channel sid for liveBegin, any other type clears it, and an
                        // empty type leaves the previous value.
                        if(!TextUtils.isEmpty(((LiveChannelInfo) mPlayInfo).channelType)) {
                            if ("moretvChannel".equals(((LiveChannelInfo) mPlayInfo).channelType)) {
                                mChannelSid = ((LiveChannelInfo) mPlayInfo).channelSid;
                            } else {
                                mChannelSid = "";
                            }
                        }
                        manager.hasRequestInfo(0);
                    }
                } else {
                    manager.hasRequestInfo(2);
                }
            }
        };
        //请求数据
        PlaySDK.getHttpRequest().requestPlay(liveSid, feedback);
    }

    @Override
    public void buildPlayList(IPlayInfoManager manager) {
        if(TextUtils.isEmpty(mChannelSid)){
        }

        // Needs a non-empty source list. A null info from a failed request, or an empty list,
        // sends onError with code 3 instead.
        if(mPlayInfo != null && mPlayInfo.getPlayList() != null && mPlayInfo.getPlayList().size() > 0){
            manager.hasbuildPlayList(mPlayInfo.getPlayList());
        } else {
            PlayUtil.errorLog("SportLivePlayInfoRequester SportLivePlayInfo invalidate!");
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 3));
        }
    }

    @Override
    public void processInfo(IPlayInfoManager manager) {
        PlaySource playSource = PlayInfoCenter.getPlayParams().getCurrentItem();
        // With a current source whose URL is non-empty, polling starts and the method returns
        // without calling hasProcessInfo; liveBegin completes that step later. mPlayInfo must be
        // set here because its pid is read.
        if(null != playSource && !TextUtils.isEmpty(playSource.getSource())) {
            if (mLiveObserver != null) {
                mLiveObserver.setListener(this);
                mLiveObserver.startPolling(PlaySDK.getContext(), playSource.getSource(), PlayInfoCenter.getPlayData().getSid(), mPlayInfo.getPid());
            }
            return;
        }
        // With no usable source, an automatic source change is requested instead of polling.
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.CHANGE_SOURCE_ID, "autoSource", null));
    }

    @Override
    public void requestDB(IPlayInfoManager manager) {
        // Playback always starts from the first source.
        PlayInfoCenter.getPlayParams().setCurrentIndex(0);

        String sportInfo = CyclePlayUtil.getSportInfos();
        int scale = PlayPrefs.getPlayScale();
        if (!TextUtils.isEmpty(sportInfo)) {
            // The saved string has the form "scale:0", and the part before the first colon becomes
            // the scale, so "2:0" gives 2. An empty string keeps the PlayPrefs scale. A
            // non-numeric prefix, including the empty prefix of ":0", is logged and also keeps
            // that default.
            try {
                scale = Integer.valueOf(sportInfo.split(":")[0]);
            } catch (NumberFormatException e) {
                PlayUtil.errorLog("parse SportLivePlayRecordInfo error:" + sportInfo + " use default");
            }
        }

        PlayInfoCenter.getPlayParams().setScaleMode(scale);
        manager.hasReqruestDB();
    }

    @Override
    public void savePlayRecord(boolean last) {
        PlayStateHolder playState = PlayInfoCenter.getPlayParams();
        if (playState != null) {
            // Writes the current scale mode with a fixed ":0" suffix, the format that requestDB
            // parses.
            CyclePlayUtil.saveSportInfos(playState.getScaleMode() + ":0");
        }
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public boolean isWebCast() {
        return false;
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
    public void onStartPlay() {

    }

    @Override
    public void liveBefore() {
        // Before the broadcast starts, LIVE_BEFORE is announced and the loading tip is hidden.
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.LIVE_BEFORE));
        ViewMessageSender.showLoadingTip(false);
    }

    @Override
    public void liveBegin() {
        // A pending moretv channel sid means the room plays a channel. The channel is fetched as
        // an album, the ChannelLiveInfo replaces mPlayInfo, and the request step is reported
        // again.
        if(!TextUtils.isEmpty(mChannelSid)){
            mPlayInfo = null;
            //请求数据
            EventParams.Feedback feedback = new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int code, String msg, boolean success, T data) {
                    // The sid is cleared whether or not the request succeeds, so the next
                    // liveBegin takes the else branch.
                    mChannelSid = "";
                    if (success && data instanceof ChannelLiveInfo) {
                        mPlayInfo = (ChannelLiveInfo) data;
                        mPlayInfo.setSid(PlayInfoCenter.getPlayData().getSid());
                        mManager.hasRequestInfo(0);
                    } else {
                        mManager.hasRequestInfo(2);
                    }
                }
            };
            PlaySDK.getHttpRequest().requestAlbum(mChannelSid, feedback);
        } else {
            // Otherwise LIVE_BEGIN is announced, loading is shown, and the process step that
            // processInfo left open is completed.
            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.LIVE_BEGIN));
            ViewMessageSender.showLoadingTip(true);
            mManager.hasProcessInfo(0);
        }
    }

    @Override
    public void liveEnd() {
        // This end sequence is shared by an end reported by the observer and by onPlayComplete.
        PlayBiTracker.reportPlayEvent("playend");
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.hideView));
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.LIVE_END));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.WATER_MASK_ID, "resetWaterMaskInfo"));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.DIRECT_PLAY_ID, true));

    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        PlayUtil.releaseLog("live play Complete!");
        //直播结束时 取消轮询
        if(mLiveObserver != null) {
            mLiveObserver.destroy();
        }
        liveEnd();
    }

    @Override
    public void release() {
        // Nulling the observer after destroying it makes getLiveStatus fall back to 2 and the
        // other null checks skip it.
        if(mLiveObserver != null){
            mLiveObserver.destroy();
            mLiveObserver = null;
        }
        super.release();
    }

    public int getLiveStatus(){
        // Returns the observer's last status, or 2 when there is no observer, that is, before
        // prePareInfo or after release.
        if(mLiveObserver != null){
            return mLiveObserver.getLastStatus();
        }
        return 2;
    }
}
