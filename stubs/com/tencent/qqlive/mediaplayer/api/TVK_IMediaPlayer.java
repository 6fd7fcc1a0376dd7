// Stand-in for the closed TVK player engine: the player interface the engine hands out.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public interface TVK_IMediaPlayer {
    void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo, String definition, long startPos, long userData);
    void openMediaPlayerByUrl(Context context, String videoUrl, long startPos, long userData);
    void openMediaPlayerByUrl(Context context, String videoUrl, long startPos, long userData, TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo);
    void updatePlayerVideoView(IVideoViewBase playerView);
    void updateUserInfo(TVK_UserInfo mUserInfo);
    void setVideoScaleParam(int orientation, int curVideoWidth, float scaleRatio);
    void setXYaxis(int xyaxis);
    void setPlaySpeedRatio(float speedRatio);
    void onClickPause();
    void onClickPause(ViewGroup viewGroup);
    void start();
    void pause();
    void stop();
    void switchDefinition(String definition);
    void switchDefinition(TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo, String definition);
    void release();
    void skipAd();
    void seekTo(int msec);
    boolean setOutputMute(boolean bEnable);
    boolean getOutputMute();
    void setLoopback(boolean bLoopback);
    void onSkipAdResult(boolean b);
    int captureImageInTime(int width, int height) throws IllegalAccessException;
    int getBufferPercent();
    long getDuration();
    int getDownloadSpeed(int userData);
    long getCurrentPostion();
    long getAdCurrentPosition();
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
    void setNextLoopVideoInfo(TVK_PlayerVideoInfo nextVideoInfo, String definition);

    interface OnPreAdListener {
        void onPreAdPreparing(TVK_IMediaPlayer tvk_iMediaPlayer);
        void onPreAdPrepared(TVK_IMediaPlayer tvk_iMediaPlayer, long duration);
    }

    interface OnMidAdListener {
        void onMidAdStartCountdown(TVK_IMediaPlayer tvk_iMediaPlayer, long duration, long wallClockPassed);
        void onMidAdPlayCompleted(TVK_IMediaPlayer tvk_iMediaPlayer);
        void onMidAdEndCountdown(TVK_IMediaPlayer tvk_iMediaPlayer, long duration);
        void onMidAdCountdown(TVK_IMediaPlayer tvk_iMediaPlayer, long leftCountdown);
        boolean onMidAdRequest(TVK_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnPostrollAdListener {
        void onPostrollAdPreparing(TVK_IMediaPlayer tvk_iMediaPlayer);
        void onPostrollAdPrepared(TVK_IMediaPlayer tvk_iMediaPlayer, long duration);
    }

    interface OnAdClickedListener {
        void onLandingViewClosed(TVK_IMediaPlayer tvk_iMediaPlayer);
        void onAdReturnClick(TVK_IMediaPlayer tvk_iMediaPlayer);
        void onAdWarnerTipClick(TVK_IMediaPlayer tvk_iMediaPlayer);
        void onAdSkipClick(TVK_IMediaPlayer tvk_iMediaPlayer, boolean b);
        void onAdFullScreenClick(TVK_IMediaPlayer tvk_iMediaPlayer);
        void onAdExitFullScreenClick(TVK_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnVideoPreparingListener {
        void onVideoPreparing(TVK_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(TVK_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnNetVideoInfoListener {
        void onNetVideoInfo(TVK_IMediaPlayer tvk_iMediaPlayer, TVK_NetVideoInfo tvk_netVideoInfo);
    }

    interface OnCompletionListener {
        void onCompletion(TVK_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnPermissionTimeoutListener {
        void onPermissionTimeout(TVK_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(TVK_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnCaptureImageListener {
        void onCaptureImageSucceed(TVK_IMediaPlayer tvk_iMediaPlayer, int width, int height, int index, Bitmap bitmap);
        void onCaptureImageFailed(TVK_IMediaPlayer tvk_iMediaPlayer, int index, int errType);
    }

    interface OnErrorListener {
        boolean onError(TVK_IMediaPlayer tvk_iMediaPlayer, int model, int what, int errCode, String errMsg, Object objExt);
    }

    interface OnInfoListener {
        boolean onInfo(TVK_IMediaPlayer tvk_iMediaPlayer, int what, Object o);
    }

    interface OnGetUserInfoListener {
        TVK_UserInfo onGetUserInfo(TVK_IMediaPlayer tvk_iMediaPlayer);
    }

    interface OnLogoPositonlistener {
        void onOriginalLogoPosition(TVK_IMediaPlayer tvk_iMediaPlayer, int x, int y, int h, int w, boolean isShow);
        void onLogoPosition(TVK_IMediaPlayer tvk_iMediaPlayer, int x, int y, int h, int w, boolean isShow);
    }

    interface OnAdCustonCommandListener {
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(TVK_IMediaPlayer tvk_iMediaPlayer, int width, int height);
    }
}
