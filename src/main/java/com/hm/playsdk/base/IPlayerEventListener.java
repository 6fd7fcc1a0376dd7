/*
 * Callback contract for player events. It extends IPlayerTimeListener, so progress updates arrive
 * through the same listener. It covers play-info preparation and readiness, playback start, exit,
 * generic play events, errors, focus changes, voice requests and tip-button clicks.
 * AbstractPlayerEventListener supplies defaults for all of them.
 */
package com.hm.playsdk.base;

import android.support.annotation.Keep;

import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.mid.speech.SpeechDefine;

@Keep
public interface IPlayerEventListener extends IPlayerTimeListener {
    void onPreparePlayInfo(
            String errorMsg,
            IPlayInfo errorPlayInfo,
            int source
    );

    // 加载播放列表元素完成
    void onPlayInfoReady(IPlayInfo onDemandPlayInfo, IPlayInfo liveInfo, int error);

    // 播放器准备开始播放事件
    void onStartPlay(IPlayInfo playInfo, IPlayInfo prePlayInfo, int error);

    // 退出播放器
    void exit(String msg);

    Object onPlayEvent(MsgPlayEvent event);

    boolean handPlayerError(int error);

    void onFocusChange(boolean initViewModule, int hasFocus);

    // 语音事件
    void putVoiceParams(SpeechDefine.INFO_SPEECHPARAMS info);

    // 语音事件
    boolean execVoiceOperation(String op);

    // 语音事件
    String[] execVoiceEvent(SpeechDefine.KEY_SPEECHEVENT event, Object parms);

    // 播控器显示了提示框,用户点击OK按钮事件
    void onTipClick(IPlayInfo liveDataInfo, IPlayInfo liveChain, int error);
}
