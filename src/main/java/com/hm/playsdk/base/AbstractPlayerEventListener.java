/*
 * Gives every IPlayerEventListener callback a default, so subclasses override only what they need.
 * Most defaults write a debug log line and return a neutral value. onPlayEvent also answers true
 * for event id 14.
 */
package com.hm.playsdk.base;

import android.support.annotation.Keep;

import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.util.PlayUtil;
import com.lib.mid.speech.SpeechDefine;

/**
 * 接口{@link IPlayerEventListener}方法实现适配类。
 */
@Keep
public abstract class AbstractPlayerEventListener implements IPlayerEventListener {
    @Override
    public void onPreparePlayInfo(String url, IPlayInfo info, int source) {
        PlayUtil.debugLog("onPreparePlayInfo-->" + url + ":" + source);
    }

    @Override
    public void onPlayInfoReady(IPlayInfo onDemandPlayInfo, IPlayInfo liveInfo, int error) {
        PlayUtil.debugLog("onPlayInfoReady-->" + onDemandPlayInfo + ":" + error);
    }

    @Override
    public void onStartPlay(IPlayInfo playInfo, IPlayInfo prePlayInfo, int error) {
        PlayUtil.debugLog("onStartPlay-->" + playInfo + ":" + error);
    }

    /**
     * Left empty with no log line, unlike the other defaults.
     */
    @Override
    public void onPlayTimeChanged(long currentTime, long totalTime, long bufferTime) {
        // ignore
    }

    @Override
    public void exit(String info) {
        PlayUtil.debugLog("exit-->" + info);
    }

    @Override
    public Object onPlayEvent(MsgPlayEvent event) {
        PlayUtil.debugLog("onPlayEvent--:" + event);
        // A null event is tolerated and yields null, as does any id other than 14.
        if (event != null) {
            switch (event.getMsgId()) {
                case 14:
                    return true;
            }
        }

        return null;
    }

    @Override
    public boolean handPlayerError(int error) {
        PlayUtil.debugLog("handPlayerError-->" + error);
        // The default result is false for every error code.
        return false;
    }

    @Override
    public void onFocusChange(boolean hasFocus, int momentumScroll) {
        PlayUtil.debugLog("onFocusChange-->" + hasFocus);
    }

    @Override
    public void putVoiceParams(SpeechDefine.INFO_SPEECHPARAMS speechParams) {
        // Only the method name is logged, not speechParams.
        PlayUtil.debugLog("putVoiceParams-->");
    }

    @Override
    public boolean execVoiceOperation(String op) {
        PlayUtil.debugLog("execVoiceOperation-->" + op);
        // The default result is false for every operation string.
        return false;
    }

    @Override
    public String[] execVoiceEvent(SpeechDefine.KEY_SPEECHEVENT event, Object parms) {
        PlayUtil.debugLog("execVoiceEvent-->" + event + ":" + parms);
        // Returns null rather than an empty array, so callers relying on this default must handle
        // null.
        return null;
    }

    @Override
    public void onTipClick(IPlayInfo liveDataInfo, IPlayInfo liveChain, int error) {
        PlayUtil.debugLog("onTipClick-->" + liveDataInfo + ":" + error);
    }
}
