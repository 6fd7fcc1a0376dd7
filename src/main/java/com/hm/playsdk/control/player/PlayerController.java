/*
 * Declares what a player implementation exposes. init and addEventListener set it up, and setUrl,
 * pause, resume, stop and reset drive playback. It also covers state and track queries, key and
 * voice input, and access to its engine, view helper and presenter manager. release comes from
 * IPlayBase.
 */
package com.hm.playsdk.control.player;

import android.content.Context;
import android.view.KeyEvent;

import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.IPlayBase;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.viewModule.PresenterManager;
import com.hm.playsdk.viewModule.base.PlayView;
import com.lib.mid.speech.SpeechDefine;

import java.util.ArrayList;

/**
 * 播放控制接口定义
 */
public interface PlayerController extends IPlayBase {

    /**
     * setParam and getPlayInfoValue take integer keys whose meaning is left to the implementation.
     */
    void setParam(int key, Object value);

    PlayCommand getPlayerEngine();

    Object getPlayInfoValue(int key);

    // 初始化
    void init(Context context, PlayerView view, PlayData data);

    void addEventListener(IPlayerEventListener playerEventListener);

    void setUrl(String url);

    void stop();

    void pause();

    boolean isPlaying();

    ArrayList<String> getTrackList();

    PlayView getViewHelper();

    void reset();

    String getVoiceResult(SpeechDefine.KEY_SPEECHEVENT event, Object obj);

    PresenterManager getViewModule();

    void resume();
    boolean onKeyEvent(KeyEvent event);
}
