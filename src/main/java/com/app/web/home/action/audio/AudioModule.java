/*
 * Plays a music URL from the page through the shared MusicPlayer and reports the end of playback
 * to the page as event 1008. currentSource holds the URL last started, so a repeated start with
 * the same URL does not restart it, and playing decides whether onDestroy must stop the player.
 */
package com.app.web.home.action.audio;

import android.media.MediaPlayer;

import com.app.web.home.action.ActionHandler;
import com.app.web.home.manager.WebViewManager;
import com.lib.player.MusicPlayer;

/**
 * 音乐播放模块
 */
public class AudioModule extends ActionHandler {
    private String currentSource = ""; // 播放的源
    private boolean playing; // 是否播放中
    private WebViewManager webViewManager;

    public AudioModule(WebViewManager webViewManager) {
        this.webViewManager = webViewManager;
    }

    @Override
    public void dispatch(int eventId, String info) {
        switch (eventId) {
            case 1: // 开始播放
                playing = true;
                MusicPlayer.getInstance().setListener(listener);
                // Example: start A twice calls startPlayUrl once; start A, stop, then start A
                // calls it twice.
                if (!currentSource.equals(info)) {
                    currentSource = info;
                    MusicPlayer.getInstance().startPlayUrl(currentSource);
                }
                break;

            case 2:
                // Pause clears currentSource, so a later start with the same URL calls
                // startPlayUrl again.
                currentSource = "";
                // playing stays true here, so onDestroy still stops a paused player.
                MusicPlayer.getInstance().pause();
                break;

            case 3: // 停止播放
                playing = false;
                currentSource = "";
                MusicPlayer.getInstance().stop();
                break;
        }
    }

    @Override
    public String getPayload(int id) {
        // Returns null rather than "".
        return null;
    }

    private MusicPlayer.PlayerListener listener = new MusicPlayer.PlayerListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onCompletion() {
            // Clearing currentSource lets the same URL be started again after it finishes.
            currentSource = "";
            webViewManager.pushExitInfo(1008, "normalExit"); // 通知播放已经完毕
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            webViewManager.pushExitInfo(1008, "errorExit"); // 通知播放出错退出
            return false;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playing) {
            MusicPlayer.getInstance().stop();
        }
    }
}
