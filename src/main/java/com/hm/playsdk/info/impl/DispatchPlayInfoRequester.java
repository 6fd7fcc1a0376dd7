/*
 * Picks one concrete requester from the content type of PlayInfoCenter's current PlayData and
 * forwards every IPlayInfoRequest call to it. The constructor makes the first choice.
 * chooseRequester can be called again to follow a content type change; it replaces the requester
 * only when the class must change. Once release has run, the field is null. Void calls then do
 * nothing and queries return "", false or null until chooseRequester runs again.
 */
package com.hm.playsdk.info.impl;

import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.info.impl.channel.ChannelLiveRequester;
import com.hm.playsdk.info.impl.cycle.CyclePlayInfoRequester;
import com.hm.playsdk.info.impl.sportlive.SportLivePlayInfoRequester;
import com.hm.playsdk.info.impl.vod.VodPlayInfoRequester;
import com.hm.playsdk.info.impl.webcast.WebCastPlayInfoRequester;
import com.hm.playsdk.util.LiveTypeUtil;

/**
 * Uses the raw IPlayInfoRequest type, so getPlayInfo is typed only as IPlayInfo, whatever the
 * inner requester produces.
 */
public class DispatchPlayInfoRequester implements IPlayInfoRequest  {
    /**
     * The current target of all forwarded calls; null only after release.
     */
    private IPlayInfoRequest requester;
    public DispatchPlayInfoRequester() {
        chooseRequester();
    }
     /**
      * Maps the live type to a class: 2 gives the cycle requester, 1 the channel requester, 5 the
      * webcast requester, 6 the sport-live requester, and any other value the VOD requester. If
      * the same class is already held, it is kept with its state. For example, a VOD requester and
      * a new type of 1: the VOD one is released, then a channel requester is created. A second
      * call with type 1 keeps that instance.
      */
     public void chooseRequester() {
        int type = LiveTypeUtil.toLiveType(-1,PlayInfoCenter.getPlayData().getContentType());
        //根据contentType获取requester
        if (type == 2) {
            if (requester == null || !(requester instanceof CyclePlayInfoRequester)) {
                // Releases the old requester before replacing it, so the outgoing one is disabled
                // rather than left running alongside the new one.
                releaseRequester(requester);
                requester = new CyclePlayInfoRequester();
            }
        } else if (type == 1) {
            if (requester == null || !(requester instanceof ChannelLiveRequester)) {
                releaseRequester(requester);
                requester = new ChannelLiveRequester();
            }
        } else if (type == 5) {
            if (requester == null || !(requester instanceof WebCastPlayInfoRequester)) {
                releaseRequester(requester);
                requester = new WebCastPlayInfoRequester();
            }
        }
        else if(type == 6){
            if (requester == null || !(requester instanceof SportLivePlayInfoRequester)) {
                releaseRequester(requester);
                requester = new SportLivePlayInfoRequester();
            }
        } else {
            if (requester == null || !(requester instanceof VodPlayInfoRequester)) {
                releaseRequester(requester);
                requester = new VodPlayInfoRequester();
            }
        }
    }

    /**
     * Does not null the field; the caller assigns the new requester right after.
     */
    private void releaseRequester(IPlayInfoRequest requester) {
        if (requester != null) {
            requester.release();
        }
    }

    /**
     * Gives access to the inner requester for callers that need its concrete class.
     */
    public IPlayInfoRequest getRequester() {
        return requester;
    }

    @Override
    public void prePareInfo(IPlayInfoManager manager) {
        if (requester != null) {
            requester.prePareInfo(manager);
        }
    }

    @Override
    public void requestInfo(IPlayInfoManager manager) {
        if (requester != null) {
            requester.requestInfo(manager);
        }
    }

    @Override
    public void buildPlayList(IPlayInfoManager manager) {
        if (requester != null) {
            requester.buildPlayList(manager);
        }
    }

    @Override
    public void processInfo(IPlayInfoManager manager) {
        if (requester != null) {
            requester.processInfo(manager);
        }
    }

    @Override
    public void requestDB(IPlayInfoManager manager) {
        if (requester != null) {
            requester.requestDB(manager);
        }
    }

    @Override
    public void savePlayRecord(boolean justExit) {
        if (requester != null) {
            requester.savePlayRecord(justExit);
        }
    }

    @Override
    public IPlayInfo getPlayInfo() {
        return requester != null ? requester.getPlayInfo() : null;
    }

    @Override
    public boolean isLive() {
        return requester != null ? requester.isLive() : false;
    }

    @Override
    public boolean isWebCast() {
        return requester != null ? requester.isWebCast() : false;
    }

    @Override
    public String getPid() {
        return requester != null ? requester.getPid() : "";
    }

    @Override
    public String getSid() {
        return requester != null ? requester.getSid() : "";
    }

    @Override
    public String getContentType() {
        return requester != null ? requester.getContentType() : "";
    }

    @Override
    public String getSubTitle() {
        return requester != null ? requester.getSubTitle() : "";
    }

    /**
     * With no requester this reports disabled, the same as a released requester.
     */
    @Override
    public boolean isEnable() {
        return requester != null ? requester.isEnable() : false;
    }

    @Override
    public void onStartPlay() {
        if (requester != null) {
            requester.onStartPlay();
        }
    }

    @Override
    public void onPlayComplete() {
        if (requester != null) {
            requester.onPlayComplete();
        }
    }

    @Override
    public void onDetachedFromInfoManager() {
        if (requester != null) {
            requester.onDetachedFromInfoManager();
        }
    }

    @Override
    public String getPlayType() {
        return requester != null ? requester.getPlayType() : "";
    }

    @Override
    public void clear() {
        if (requester != null) {
            requester.clear();
        }
    }

    @Override
    public void changePlayTitle(String newTitle) {
        if (requester != null) {
            requester.changePlayTitle(newTitle);
        }
    }

    @Override
    public boolean hasPlayRecord() {
        return requester != null ? requester.hasPlayRecord() : false;
    }

    @Override
    public boolean handPlayerError(int playType) {
        return requester != null ? requester.handPlayerError(playType) : false;
    }

    @Override
    public void onCollect(boolean collect) {
        if (requester != null) {
            requester.onCollect(collect);
        }
    }

    @Override
    public boolean isCollect() {
        return requester != null ? requester.isCollect() : false;
    }

    @Override
    public void saveExceptionRecord() {
        if (requester != null) {
            requester.saveExceptionRecord();
        }
    }

    /**
     * Unlike a swap inside chooseRequester, this also nulls the field, so later calls fall to the
     * default branches.
     */
    @Override
    public void release() {
        if (requester != null) {
            requester.release();
            requester = null;
        }
    }
}
