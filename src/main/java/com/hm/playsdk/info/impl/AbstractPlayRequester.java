/*
 * Base for requesters. It holds the built play info, the manager and an enable flag, and gives
 * default behaviour to subclasses. Ids come from the play info or from PlayInfoCenter's current
 * PlayData. Play end sends an exit message. Detaching saves a record. The record, collect and
 * player-error hooks do nothing or return false until a subclass overrides them.
 */
package com.hm.playsdk.info.impl;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;

@Keep
public abstract class AbstractPlayRequester<T extends IPlayInfo> implements IPlayInfoRequest<T> {
    protected T mPlayInfo;
    protected IPlayInfoManager mManager;
    /**
     * True from construction; release turns it off and nothing in this class turns it back on.
     */
    protected boolean mIsEnable = true;
    /**
     * Only marks the requester disabled; mPlayInfo and mManager stay set until clear or a subclass
     * drops them.
     */
    @Override
    public void release() {
        mIsEnable = false;
    }

    @Override
    public boolean isEnable() {
        return mIsEnable;
    }

    /**
     * With no next item handled here, play end logs and sends an exit message tagged "playendexit"
     * to WorkMsgCenter.
     */
    @Override
    public void onPlayComplete() {
        PlayUtil.releaseLog("has no next item,exit by playend");
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.exit,"playendexit"));
    }

    /**
     * Saves with false, so detaching from the manager always writes a play record through the
     * subclass's savePlayRecord.
     */
    @Override
    public void onDetachedFromInfoManager() {
        savePlayRecord(false);
    }

    @Override
    public String getPlayType() {
        return isLive() ? "live" : "vod";
    }

    /**
     * Prefers the pid in the current PlayData, then falls back to the info's sid, then to "". For
     * example, PlayData pid "" and info sid "A" give "A".
     */
    @Override
    public String getPid() {
      PlayData data = PlayInfoCenter.getPlayData();
        if (!TextUtils.isEmpty(data.getPid())) {
            return data.getPid();
        }
        return mPlayInfo == null ? "" : mPlayInfo.getSid();
    }

    /**
     * The order is the reverse of getPid: the info's sid wins when it is non-empty, otherwise the
     * PlayData sid is used.
     */
    @Override
    public String getSid() {
        return mPlayInfo != null && !TextUtils.isEmpty(mPlayInfo.getSid()) ?
                mPlayInfo.getSid() : PlayInfoCenter.getPlayData().getSid();
    }

    @Override
    public T getPlayInfo() {
        return mPlayInfo;
    }

    @Override
    public void changePlayTitle(String newTitle) {
        // The title changes only when the info is a BasePlayInfo; other IPlayInfo types ignore the
        // call.
        T info = getPlayInfo();
        if (info != null && info instanceof BasePlayInfo) {
            ((BasePlayInfo) info).setTitle(newTitle);
        }
    }

    @Override
    public boolean hasPlayRecord() {
        return false;
    }

    @Override
    public boolean handPlayerError(int playType) {
        return false;
    }

    @Override
    public void onCollect(boolean collect) {

    }

    @Override
    public boolean isCollect() {
        return false;
    }

    @Override
    public void saveExceptionRecord() {

    }

    /**
     * Drops the built info, so getSid then falls back to PlayData and getPid returns "" unless
     * PlayData has a pid.
     */
    @Override
    public void clear() {
        mPlayInfo = null;
    }
}
