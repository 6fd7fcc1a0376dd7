package com.hm.playsdk.handler.listener;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.hm.playsdk.base.IPlayBase;
import com.lib.ad.play.PreAdItemStruct;

/**
 * 播放器控制接口
 */
public interface PlayerControl extends IPlayBase {
    // ################ service interaction

    /**
     * 发送事件至事件处理中心
     *
     * @param eventType 事件类型
     * @param params    参数
     */
    void sendEvent(int eventType, Bundle params);

    /**
     * BasePlayHandler calls this again to move on after a failed item has been marked.
     */
    void play();


    void setDefinition(int id);

    void setDefinitionName(String definitionName);


    /**
     * needToast chooses whether the speed change shows a toast.
     */
    void setSpeedMode(int playSpeed, boolean needToast);

    void updateProgress(long currentTime, long totalTime);

    boolean onKeyEvent(KeyEvent event);

    void addEventListener(PlayEventListener eventListener);

    /**
     * 获取缓冲百分比
     *
     * @return 缓冲百分比(0~1)
     */
    int getBufferPercent();

    /**
     * The handler reads time from event bundles, where times are in milliseconds.
     */
    int getDuration();

    /**
     * 是否正在播放
     *
     * @return true: 正在播放
     */
    boolean isPlaying();

    /**
     * 播放器View是否全屏显示
     *
     * @return true:全屏显示
     */
    boolean isFullScreen();

    /**
     * Tells whether the player has finished preparing.
     */
    boolean isPrepared();

    /**
     * Value 2 is the mode that BasePlayHandler lets refresh time during live play.
     */
    int getPlayMode();

    void setPreAd(PreAdItemStruct adData);

    void playPreAd(PreAdItemStruct adData);


    void setFullScreen(boolean isFullScreen);

    /**
     * 是否暂停播放
     *
     * @return
     */
    boolean pause();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 释放播放器
     */
    void destroyPlayer();

    /**
     * 重置播放器
     */
    void reset();

    /**
     * 将播放view加载到container中
     *
     * @param context         上下文
     * @param playView        播放view容器
     * @param location        播放view加载位置
     */
    void attachToView(Context context, FrameLayout playView, Rect location);

    /**
     * 以同一内核对象，加载到不同播放容器中
     *
     * @param context
     * @param playView
     * @param location
     * @param isSmoothDisplay
     */
    void attachToViewWithMode(Context context, FrameLayout playView,
                              Rect location, boolean isSmoothDisplay);

    /**
     * 设置播放视频的显示rect
     *
     * @param location 播放视频显示位置
     */
    void setVideoRect(Rect location);

    /**
     * 设置播放器静音
     *
     * @param isMuted true：播放器静音
     */
    void setMuted(boolean isMuted);

    /**
     * 是否可播放广告
     */
    boolean isAdPlaying();

    /**
     * 获取视频宽度信息
     */
    int getVideoWidth();

    /**
     * 获取视频高度信息
     */
    int getVideoHeight();

    /**
     * 获取播放信息
     *
     * @return
     */
    PlayerCodeMapper getLastMessage();


    // ####################any other

    /**
     * 设置当前位置
     *
     * @param progress
     */
    void setPositionFlag(int progress, boolean autoPlay);

    /**
     * 设置播放器状态
     *
     * @param isAutoPlay  true：自动播放
     * @param isFullScreen true：全屏显示
     */
    void setPlayState(boolean isAutoPlay, boolean isFullScreen);


    /**
     * 获取当前播放位置
     *
     * @return 当前播放位置
     */
    long getCurrentPosition();


    /**
     * 设置控制面板显示状态
     *
     * @param isVisible true：控制面板显示
     */
    void setControlsVisible(boolean isVisible);

    /**
     * 通过key code得到Key event
     *
     * @param keyCode
     * @param event
     * @return
     */
    boolean onKeyWithCode(int keyCode, KeyEvent event);


    /**
     * 获取当前播放的清晰度,用definitionId记录
     */
    int getDefinitionIndex();

}
