/*
 * Contract for a video player that opens either from video info with user info and a definition,
 * or from a direct URL, and reports back through the listener interfaces declared here. Each
 * listener is registered by its own setter, and every player callback receives the player as its
 * first argument, so one listener object can serve several players. Most listeners only receive
 * events, but OnErrorListener, OnInfoListener, onMidAdRequest and OnGetUserInfoListener return a
 * value to the player. Rendering is tied in through a KTTV_IVideoViewBase or a SurfaceHolder.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

public interface KTTV_IMediaPlayer {
    /**
     * The URL-based overloads below take no definition string, and the second of them also accepts
     * user info and video info.
     */
    void openMediaPlayer(Context context, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo playerVideoInfo, String definition, long startPos, long userData);
    void openMediaPlayerByUrl(Context context, String videoUrl, long startPos, long userData);
    void openMediaPlayerByUrl(Context context, String videoUrl, long startPos, long userData, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo playerVideoInfo);
    void updatePlayerVideoView(KTTV_IVideoViewBase playerView);
    void updateUserInfo(KTTV_UserInfo mUserInfo);
    void setDisPlay(SurfaceHolder surfaceHolder);
    void setVideoScaleParam(int orientation, int curVideoWidth, float scaleRatio);
    void setXYaxis(int xyaxis);
    void setPlaySpeedRatio(float speedRatio);
    void onClickPause();
    void onClickPause(ViewGroup viewGroup);
    void start();
    void pause();
    void stop();
    /**
     * Two forms: one takes only the definition, the other also passes user info and video info in
     * the same call.
     */
    void switchDefinition(String definition);
    void switchDefinition(KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo playerVideoInfo, String definition);
    void release();
    void skipAd();
    /**
     * Takes int milliseconds while the position getters below return long, so a value from them
     * must be narrowed to int first; an int holds up to 2147483647 ms, about 24.8 days.
     */
    void seekTo(int msec);
    void subtitleOpen();
    void subtitleClose();
    boolean setOutputMute(boolean bEnable);
    boolean getOutputMute();
    void setLoopback(boolean bLoopback);
    void onSkipAdResult(boolean b);
    /**
     * Declares the checked IllegalAccessException, so every caller must catch or declare it; the
     * Bitmap itself arrives through OnCaptureImageListener, not through the int return value.
     */
    int captureImageInTime(int width, int height) throws IllegalAccessException;
    int getBufferPercent();
    long getDuration();
    int getDownloadSpeed(int userData);
    long getCurrentPostion();
    long getAdCurrentPosition();
    /**
     * Width and height are ints here, and size changes are also pushed through
     * OnVideoSizeChangedListener.
     */
    int getVideoWidth();
    int getVideoHeight();
    long getPlayedTime();
    boolean isADRunning();
    boolean isPlayingAD();
    boolean isPlaying();
    boolean isPauseing();
    boolean isContinuePlaying();
    boolean isAdMidPagePresent();
    boolean isNeedPlayPostrollAd();
    String getStreamDumpInfo();
    void removeAdMidPagePresent();
    boolean onTouchEvent(View view, MotionEvent motionEvent);
    boolean onKeyEvent(KeyEvent keyEvent);
    void setTcpTimeOut(int connectTimeout, int readTimeout);
    void setOnPreAdListener(OnPreAdListener l);
    void setOnMidAdListener(OnMidAdListener l);
    void setOnPostrollAdListener(OnPostrollAdListener l);
    void setOnAdClickedListener(OnAdClickedListener l);
    void setOnVideoPreparingListener(OnVideoPreparingListener l);
    void setOnVideoPreparedListener(OnVideoPreparedListener l);
    void setOnNetVideoInfoListener(OnNetVideoInfoListener l);
    void setOnCompletionListener(OnCompletionListener l);
    void setOnPermissionTimeoutListener(OnPermissionTimeoutListener l);
    void setOnSeekCompleteListener(OnSeekCompleteListener l);
    void setOnCaptureImageListener(OnCaptureImageListener l);
    void setOnErrorListener(OnErrorListener l);
    void setOnInfoListener(OnInfoListener l);
    void setOnGetUserInfoListener(OnGetUserInfoListener l);
    void setOnLogoPositonlistener(OnLogoPositonlistener l);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
    void setNextLoopVideoInfo(KTTV_PlayerVideoInfo nextVideoInfo, String definition);
    void setPlayerVipChargeListener(OnPlayerVipChargeListener l);
    void setKttvAdServiceHandler(KttvAdServiceHandler handler);

    /**
     * Preparing and prepared are separate callbacks, and only the prepared one carries the ad
     * duration.
     */
    interface OnPreAdListener {
        void onPreAdPreparing(KTTV_IMediaPlayer tvk_iMediaPlayer);
        void onPreAdPrepared(KTTV_IMediaPlayer tvk_iMediaPlayer, long duration);
    }

    /**
     * The only listener with a boolean request hook; onMidAdStartCountdown receives both a
     * duration and the wall-clock time already passed, while onMidAdCountdown receives the time
     * left.
     */
    interface OnMidAdListener {
        void onMidAdStartCountdown(KTTV_IMediaPlayer tvk_iMediaPlayer, long duration, long wallClockPassed);
        void onMidAdPlayCompleted(KTTV_IMediaPlayer tvk_iMediaPlayer);
        void onMidAdEndCountdown(KTTV_IMediaPlayer tvk_iMediaPlayer, long duration);
        void onMidAdCountdown(KTTV_IMediaPlayer tvk_iMediaPlayer, long leftCountdown);
        boolean onMidAdRequest(KTTV_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnPostrollAdListener {
        void onPostrollAdPreparing(KTTV_IMediaPlayer tvk_iMediaPlayer);
        void onPostrollAdPrepared(KTTV_IMediaPlayer tvk_iMediaPlayer, long duration);
    }

    interface OnAdClickedListener {
        void onLandingViewClosed(KTTV_IMediaPlayer tvk_iMediaPlayer);
        void onAdReturnClick(KTTV_IMediaPlayer tvk_iMediaPlayer);
        void onAdWarnerTipClick(KTTV_IMediaPlayer tvk_iMediaPlayer);
        void onAdSkipClick(KTTV_IMediaPlayer tvk_iMediaPlayer, boolean b);
        void onAdFullScreenClick(KTTV_IMediaPlayer tvk_iMediaPlayer);
        void onAdExitFullScreenClick(KTTV_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnVideoPreparingListener {
        void onVideoPreparing(KTTV_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(KTTV_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnNetVideoInfoListener {
        void onNetVideoInfo(KTTV_IMediaPlayer tvk_iMediaPlayer, KTTV_NetVideoInfo tvk_netVideoInfo);
    }

    interface OnCompletionListener {
        void onCompletion(KTTV_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnPermissionTimeoutListener {
        void onPermissionTimeout(KTTV_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(KTTV_IMediaPlayer tvk_iMediaPlayer);
    }

    /**
     * Success carries width, height, an index and the Bitmap; failure carries the same index and
     * an error type, so results can be matched by index.
     */
    interface OnCaptureImageListener {
        void onCaptureImageSucceed(KTTV_IMediaPlayer tvk_iMediaPlayer, int width, int height, int index, Bitmap bitmap);
        void onCaptureImageFailed(KTTV_IMediaPlayer tvk_iMediaPlayer, int index, int errType);
    }

    /**
     * Returns a boolean to the player; model, what and errCode are three separate ints, and objExt
     * is an untyped extra.
     */
    interface OnErrorListener {
        boolean onError(KTTV_IMediaPlayer tvk_iMediaPlayer, int model, int what, int errCode, String errMsg, Object objExt);
    }

    interface OnInfoListener {
        boolean onInfo(KTTV_IMediaPlayer tvk_iMediaPlayer, int what, Object o);
    }

    /**
     * A pull-style callback in which the player asks the app for the current KTTV_UserInfo.
     */
    interface OnGetUserInfoListener {
        KTTV_UserInfo onGetUserInfo(KTTV_IMediaPlayer tvk_iMediaPlayer);
    }

    /**
     * Both methods take x, y, h and w plus a visibility flag, with h coming before w.
     */
    interface OnLogoPositonlistener {
        void onOriginalLogoPosition(KTTV_IMediaPlayer tvk_iMediaPlayer, int x, int y, int h, int w, boolean isShow);
        void onLogoPosition(KTTV_IMediaPlayer tvk_iMediaPlayer, int x, int y, int h, int w, boolean isShow);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(KTTV_IMediaPlayer tvk_iMediaPlayer, int width, int height);
    }

    interface OnPlayerVipChargeListener {
        void onPlayerVipCharge(KTTV_IMediaPlayer player);
    }

    /**
     * Reports status as a single string and, unlike the listeners above, gets no player argument.
     */
    interface KttvAdServiceHandler {
        void onTadStatusUpdate(String status);
    }
}
