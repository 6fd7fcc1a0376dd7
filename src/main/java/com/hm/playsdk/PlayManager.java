/*
 * Gives an app one entry point to a player. It binds a view and context, then routes play,
 * release, key, property and voice calls to one PlayerController, which is created on the first
 * play. Shared state lives in the static PlayInfoCenter: the current view's hash code, the info
 * manager holding the player params, and the play list helper, all of which initPlayParams updates
 * before each init. bindView must run before play, because initPlayParams reads playView and
 * context. Voice calls ask the event listener first and fall back to the controller only once the
 * play params report started.
 */
package com.hm.playsdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.control.player.PlayerController;
import com.hm.playsdk.controller.impl.PlayController;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgControllerData;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.impl2.DefaultPlayInfoManager;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.base.PlayView;
import com.lib.mid.speech.SpeechDefine;

import java.util.ArrayList;

/**
 * 播放器对外统一切入口
 */
public class PlayManager {
    /**
     * Created on the first play and set to null by release, so most methods treat null as no
     * player and do nothing or return a default.
     */
    private PlayerController playerDelegate;
    private PlayerView playView;
    private Context context;
    private IPlayerEventListener eventListener;

    public void bindView(Context context, PlayerView view) {
        this.context = context;
        this.playView = view;
        // Stores this view's hash code as the current one in PlayInfoCenter; initPlayParams checks
        // it again before building a controller.
        PlayInfoCenter.setCurrentPlayView(playView.hashCode());
    }

    /**
     * 生成播放参数，注册播放数据帮助类，初始化播放器，设置事件监听
     * @param playData
     */
    private void initPlayParams(PlayData playData) {
        PlayUtil.debugLog("PlayManager initPlayParams playData:" + playData);
        if (playerDelegate == null) {
            // If another view became current after bindView, this one is made current again before
            // a new controller and info manager are built.
            if (PlayInfoCenter.mCurrentPlayerId != playView.hashCode()) {
                PlayInfoCenter.setCurrentPlayView(playView.hashCode());
            }
            // A fresh DefaultPlayInfoManager is installed only together with a new controller, and
            // it gets the params at once; a later play on the same controller reuses this manager.
            PlayInfoCenter.setInfoManager(new DefaultPlayInfoManager());
            PlayInfoCenter.getManager().setPlayerParams(playData);
            playerDelegate = new PlayController(context, playView, playData);
        }
        if (playData.getPlayListHelper() != null) {
            PlayInfoCenter.registPlayListHelper(playData.getPlayListHelper());
        }
        // Params are pushed again only when the sid or play mode differs from the stored data. For
        // example, switching sids in the same mode updates them, while on the first play the data
        // set just above already matches, so nothing is pushed twice.
        PlayData old = PlayInfoCenter.getPlayData();
        if (old != null && playData != null) {
            if (!TextUtils.equals(old.getSid(), playData.getSid())
            || playData.getPlayMode() != old.getPlayMode()) {
                PlayInfoCenter.getManager().setPlayerParams(playData);
            }
        }
        // init runs on every play, whether the controller is new or reused. The listener set so
        // far is handed over after init, so one set before the first play still reaches the
        // controller.
        playerDelegate.init(context, playView, playData);
        playerDelegate.addEventListener(eventListener);
        // Reads the helper back from PlayInfoCenter, so a helper registered by an earlier play
        // also gets the new data when this play brings none.
        if (PlayInfoCenter.getPlayListHelper() != null) {
            PlayInfoCenter.getPlayListHelper().setData(playData);
        }

    }

    public void setEventListener(IPlayerEventListener eventListener) {
        this.eventListener = eventListener;
        // Without a controller the listener is only stored, and initPlayParams hands it over on
        // the next play.
        if (playerDelegate != null) {
            playerDelegate.addEventListener(eventListener);
        }
    }

    public void play(PlayData data) {
        initPlayParams(data);
    }

    /**
     * Pauses the controller rather than resetting it, then drops it so the next play builds a new
     * one; it also clears PlaySDK's HTTP request setting.
     */
    public void release() {
        if (playerDelegate != null) {
            playerDelegate.pause();
            playerDelegate = null;
        }
        PlaySDK.setHttpRequest(null);
    }

    public boolean isPlaying() {
        // Like the other accessors this reports false when there is no controller.
        return playerDelegate != null && playerDelegate.isPlaying();
    }

    /**
     * Returns null both when there is no controller and when the controller has no value for key,
     * so callers can't tell the two apart.
     */
    public Object getProperty(int key) {
        return playerDelegate != null ? playerDelegate.getPlayInfoValue(key) : null;
    }

    public void setProperty(int key, Object value) {
        if (playerDelegate != null)
            playerDelegate.setParam(key, value);
    }

    /**
     * 构建语音操作参数
     */
    public SpeechDefine.INFO_SPEECHPARAMS getSpeechParams() {
        SpeechDefine.INFO_SPEECHPARAMS info_speechparams = new SpeechDefine.INFO_SPEECHPARAMS();
        // The list is empty but non-null even when nothing is added to it later.
        info_speechparams.paramsList = new ArrayList<>();
        PlayData playData = PlayInfoCenter.getPlayData();
        // Only VOD mode turns on play operations and episode choice; other modes leave both flags
        // at their defaults.
        if (playData != null && playData.getPlayMode() == PlayDefine.PlayMode.MODE_VOD) {
            info_speechparams.supportPlayOperate = true;
            info_speechparams.supportEpisode = true;
        }
        // The listener runs after the mode flags are set, so it can override them.
        if (eventListener != null) {
            eventListener.putVoiceParams(info_speechparams);
        }
        // Track names come from the controller only once PlayInfoCenter reports the play as
        // started.
        if (playerDelegate != null && PlayInfoCenter.getPlayParams().isStarted()) {
            ArrayList<String> arrayList = playerDelegate.getTrackList();
            if (arrayList != null) {
                info_speechparams.paramsList.addAll(arrayList);
            }
        }
        return info_speechparams;
    }

    public void onVoiceCommand(String code) {
        boolean result = false;
        if (eventListener != null) {
            result = eventListener.execVoiceOperation(code);
        }
        // A true result means the listener handled the code, so the controller never sees it.
        if (result) {
            return;
        }
        // Otherwise the code itself goes to setUrl, but only with a controller and a started play;
        // in any other case the command is dropped.
        if (playerDelegate != null && PlayInfoCenter.getPlayParams().isStarted()) {
            playerDelegate.setUrl(code);
        }
    }

    public String onVoiceEvent(SpeechDefine.KEY_SPEECHEVENT key_speechevent, Object o) {
        // Stays empty when neither the listener nor a started controller answers.
        String retStr = "";
        String[] result = null;
        if (eventListener != null) {
            result = eventListener.execVoiceEvent(key_speechevent, o);
            // The listener's answer counts only as a two-element array with a non-null first
            // element, and then the second element is returned even if it is null. For example,
            // {"ok", "done"} returns "done", while {null, "done"} or a one-element array falls
            // through to the controller.
            if (result != null && result.length == 2) {
                if (result[0] != null) {
                    return result[1];
                }
            }
        }
        if (playerDelegate != null && PlayInfoCenter.getPlayParams().isStarted()) {
            retStr = playerDelegate.getVoiceResult(key_speechevent, o);
        }

        return retStr;
    }

    public void onFocusChange(boolean b, int i) {
        if (eventListener != null) {
            eventListener.onFocusChange(b, i);
        }
    }

    public void showTip(String tip, boolean show) {
        // Type 1 is used for an empty or null tip and 0 otherwise. The message goes to the tips
        // module through WorkMsgCenter with the tip and show flag, so it is sent even when there
        // is no controller.
        int type = 0;
        if (TextUtils.isEmpty(tip)) {
            type = 1;
        }
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerData(type, "tips", "noticetip", new Object[]{tip, show}));
    }

    public PlayView getViewModule() {
        return playerDelegate != null ? playerDelegate.getViewHelper() : null;
    }

    /**
     * 处理按键事件
     */
    public boolean onKeyEvent(KeyEvent event) {
        return playerDelegate != null ? playerDelegate.onKeyEvent(event) : false;
    }

    /**
     * Resets the controller but keeps it, unlike release, so a later play reuses it along with its
     * info manager.
     */
    public void stop() {
        if (playerDelegate != null) {
            playerDelegate.reset();
        }
    }
}
