/*
 * Declares the app-side entry point for ad features, grouped by screen: column background and
 * sequence-frame ads, play-tag ads, live-replay ads, and the player's pause, exit and pre-roll
 * ads, with a second pre-roll set for TVB that also handles keys. Request methods report back
 * through a RequestCallback. The view-based groups hand out a View from an ObtainView method and
 * take a View in their other calls. The static ins() returns one AdAccessProtectImpl, so every
 * call made through it runs that class's bodies.
 */
package com.lib.ad.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.lib.ad.live.WebcastAdItemStruct;
import com.lib.ad.play.PreAdItemStruct;
import com.lib.ad.subject.BgAdItemStruct;
import com.lib.ad.subject.SequenceAdItemStruct;

import java.util.List;
import java.util.Map;

public abstract class AdAccess {
    /**
     * Created once when the class loads. Nothing in this class replaces it, so ins() always
     * returns the same object.
     */
    private static AdAccessProtectImpl sProtectImpl = new AdAccessProtectImpl();
    /**
     * Returns the AdAccessProtectImpl typed as AdAccess, so callers never get null here.
     */
    public static AdAccess ins() {
        return sProtectImpl;
    }

    /*************************** 栏目相关 ************************************************************************/
    /**
     * 栏目首页的背景大图
     */
    public abstract void requestSubjectBgAd(RequestCallback<BgAdItemStruct> callback, int contentType, String siteCode);

    /**
     * 栏目背景广告的曝光
     */
    public abstract void actionSubjectBgExpose(BgAdItemStruct item);

    /**
     * 栏目序列帧广告，返回的是含有广告图片和视频地址的列表
     */
    public abstract void requestSubjectSequenceAd(RequestCallback<List<SequenceAdItemStruct>> callback, String siteCode);

    /**
     * 栏目序列帧视频的开始播放
     */
    public abstract void actionSubjectSequencePlayingStart(SequenceAdItemStruct item);

    /**
     * 栏目序列帧视频的结束播放
     */
    public abstract void actionSubjectSequencePlayingEnd(SequenceAdItemStruct item, long playTime);

    /**
     * 栏目序列帧视频的点击跳转
     */
    public abstract void actionSubjectSequenceClick(SequenceAdItemStruct item, long playTime);

    /***************************       TAG          ************************************************************************/
    public abstract View actionPlayTagObtainView(Context context);
    /**
     * params is an untyped key-value map whose expected keys this declaration does not fix.
     */
    public abstract void actionPlayTagStartPlay(View view, Map<String, Object> params);
    public abstract void actionPlayTagProgress(View view, int pos);
    public abstract void actionPlayTagClear(View view);

    /***************************       直播回看     ************************************************************************/
    public abstract void requestWebcastAd(RequestCallback<WebcastAdItemStruct> callback, int contentType, String siteCode);

    /*************************** 播放器暂停相关 ************************************************************************/
    public abstract View actionPlayPauseObtainView(Context context);
    /**
     * The pause group, like the exit group, has the lifecycle shape obtain a view, start it with
     * params, show, hide and clear.
     */
    public abstract void actionPlayPauseStartPlay(View view, Map<String, Object> params);
    public abstract void actionPlayPauseShow(View view);
    public abstract void actionPlayPauseHide(View view);
    public abstract void actionPlayPauseClear(View view);

    /*************************** 播放器退出相关 ************************************************************************/
    public abstract View actionPlayExitObtainView(Context context);
    public abstract void actionPlayExitStartPlay(View view, Map<String, Object> params);
    public abstract void actionPlayExitShow(View view);
    public abstract void actionPlayExitHide(View view);
    public abstract void actionPlayExitClear(View view);

    /*************************** 大内容前贴相关 ************************************************************************/
    public abstract View actionPlayPreObtainView(Context context);
    /**
     * The map parameter here is named context but carries request parameters, unlike the Android
     * Context taken by actionPlayPreObtainView.
     */
    public abstract void actionPlayPreRequest(View adView, Map<String, Object> context, RequestCallback<List<PreAdItemStruct>> callback);
    public abstract void actionPlayPreProgress(View adView, int position, int duration, int playTime);
    /**
     * Skip passes the playback position and duration together with an actionDesc string naming the
     * skip action.
     */
    public abstract void actionPlayPreSkip(View adView, int position, int duration, String actionDesc);
    public abstract void actionPlayPreClear(View adView);

    /*************************** 大内容前贴相关2，用于TVB ************************************************************************/
    public abstract View actionPlayTVBPreObtainView(Context context);
    public abstract void actionPlayTVBPreRequest(View adView, Map<String, Object> context, RequestCallback<List<PreAdItemStruct>> callback);
    public abstract void actionPlayTVBPreProgress(View adView, int position, int duration, int playTime);
    public abstract void actionPlayTVBPreSkip(View adView, int position, int duration, String actionDesc);
    /**
     * The boolean result tells the caller whether the ad handled the key event; position and
     * duration give the playback state at that moment.
     */
    public abstract boolean actionPlayTVBPreKeyEvent(KeyEvent event, View adView, int position, int duration);
    public abstract void actionPlayTVBPreClear(View adView);
}
