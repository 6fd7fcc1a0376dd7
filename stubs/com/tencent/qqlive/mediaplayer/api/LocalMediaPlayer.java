// Stand-in for the closed TVK player engine: a player that plays a video id on a clock, with no
// decoding, and reports the engine's events on the main thread.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

class LocalMediaPlayer implements TVK_IMediaPlayer {
    /** Length given to every video, as the stand-in has no media to measure. */
    static final long DURATION_MS = 10 * 60 * 1000L;
    private static final String[] DEFINITIONS = {"sd", "hd", "shd", "fhd"};
    private static final String[] DEFINITION_NAMES = {"标清", "高清", "超清", "蓝光"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IVideoViewBase videoView;
    private TVK_UserInfo userInfo;
    private TVK_PlayerVideoInfo videoInfo;
    private TVK_PlayerVideoInfo nextVideoInfo;
    private String nextDefinition;
    private String url;
    private String definition = "hd";
    private boolean prepared;
    private boolean playing;
    private boolean mute;
    private boolean loopback;
    private long position;
    private long playingSince;
    private long playedTime;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playedTime += DURATION_MS - position;
            position = DURATION_MS;
            playing = false;
            if (loopback) {
                position = 0;
                start();
            } else if (nextVideoInfo != null) {
                TVK_PlayerVideoInfo next = nextVideoInfo;
                nextVideoInfo = null;
                openMediaPlayer(null, userInfo, next, nextDefinition, 0, 0);
            } else if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(LocalMediaPlayer.this);
            }
        }
    };

    LocalMediaPlayer(IVideoViewBase videoView) {
        this.videoView = videoView;
    }

    @Override
    public void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo, String definition, long startPos, long userData) {
        this.userInfo = userInfo;
        this.videoInfo = playerVideoInfo;
        this.url = null;
        open(definition, startPos);
    }

    @Override
    public void openMediaPlayerByUrl(Context context, String videoUrl, long startPos, long userData) {
        this.url = videoUrl;
        this.videoInfo = null;
        open("", startPos);
    }

    @Override
    public void openMediaPlayerByUrl(Context context, String videoUrl, long startPos, long userData, TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo) {
        this.userInfo = userInfo;
        this.videoInfo = playerVideoInfo;
        this.url = videoUrl;
        open("", startPos);
    }

    private void open(String def, long startPos) {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        playing = false;
        position = Math.max(0, Math.min(startPos, DURATION_MS));
        if (def != null && def.length() > 0 && !"auto".equalsIgnoreCase(def)) {
            definition = def;
        }
        TVK_SDKMgr.log("TVK_IMediaPlayer", "open vid:" + (videoInfo != null ? videoInfo.getVid() : url) + " def:" + definition);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnVideoPreparingListener != null) {
                    mOnVideoPreparingListener.onVideoPreparing(LocalMediaPlayer.this);
                }
                if (mOnNetVideoInfoListener != null) {
                    mOnNetVideoInfoListener.onNetVideoInfo(LocalMediaPlayer.this, buildNetVideoInfo());
                }
                prepared = true;
                if (mOnVideoPreparedListener != null) {
                    mOnVideoPreparedListener.onVideoPrepared(LocalMediaPlayer.this);
                }
            }
        });
    }

    /**
     * A video asked for with need-charge is answered as an unpaid preview of length 0 (st 8),
     * any other one as a free video (st 2).
     */
    private TVK_NetVideoInfo buildNetVideoInfo() {
        TVK_NetVideoInfo info = new TVK_NetVideoInfo();
        for (int i = 0; i < DEFINITIONS.length; i++) {
            TVK_NetVideoInfo.DefnInfo defn = new TVK_NetVideoInfo.DefnInfo();
            defn.setmDefn(DEFINITIONS[i]);
            defn.setmDefnName(DEFINITION_NAMES[i]);
            defn.setmDefnId(i + 1);
            defn.setVip(i == DEFINITIONS.length - 1);
            info.addDefinition(defn);
            if (DEFINITIONS[i].equalsIgnoreCase(definition)) {
                info.setCurDefinition(defn);
            }
        }
        if (info.getCurDefinition() == null) {
            info.setCurDefinition(info.getDefinitionList().get(1));
        }
        boolean charged = videoInfo != null && videoInfo.isNeedCharge();
        info.setVid(videoInfo != null ? videoInfo.getVid() : "");
        info.setDuration(DURATION_MS / 1000);
        info.setSt(charged ? 8 : 2);
        info.setPrePlayTime(0);
        info.setNeedPay(charged ? 1 : 0);
        info.setPay(0);
        return info;
    }

    @Override
    public void updatePlayerVideoView(IVideoViewBase playerView) {
        videoView = playerView;
    }

    @Override
    public void updateUserInfo(TVK_UserInfo mUserInfo) {
        userInfo = mUserInfo;
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        // Only a delayed completion post marks the end of play; the position is worked out from
        // uptime, so a 600000 ms video started at 0 completes 600000 ms later in wall time.
        handler.postDelayed(completion, DURATION_MS - position);
    }

    @Override
    public void pause() {
        if (playing) {
            long now = getCurrentPostion();
            playedTime += now - position;
            position = now;
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    @Override
    public void onClickPause() {
        pause();
    }

    @Override
    public void onClickPause(ViewGroup viewGroup) {
        pause();
    }

    @Override
    public void stop() {
        pause();
        handler.removeCallbacksAndMessages(null);
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        videoView = null;
    }

    @Override
    public void seekTo(int msec) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, DURATION_MS));
        if (wasPlaying) {
            start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(LocalMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void switchDefinition(String definition) {
        switchDefinition(userInfo, videoInfo, definition);
    }

    @Override
    public void switchDefinition(TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo, String definition) {
        this.userInfo = userInfo;
        this.videoInfo = playerVideoInfo;
        long pos = getCurrentPostion();
        boolean wasPlaying = playing;
        open(definition, pos);
        if (wasPlaying) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    @Override
    public void setNextLoopVideoInfo(TVK_PlayerVideoInfo nextVideoInfo, String definition) {
        this.nextVideoInfo = nextVideoInfo;
        this.nextDefinition = definition;
    }

    @Override
    public long getDuration() {
        return prepared ? DURATION_MS : 0;
    }

    @Override
    public long getCurrentPostion() {
        if (playing) {
            return Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - playingSince);
        }
        return position;
    }

    @Override
    public long getPlayedTime() {
        return playedTime + (playing ? SystemClock.uptimeMillis() - playingSince : 0);
    }

    @Override
    public int getBufferPercent() {
        // Reports a full buffer as soon as the video is prepared, whereas the engine reports how
        // much of the stream it has really buffered.
        return prepared ? 100 : 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isPauseing() {
        return prepared && !playing;
    }

    @Override
    public boolean setOutputMute(boolean bEnable) {
        // Only the flag is kept, as there is no audio output to silence here, unlike the engine.
        mute = bEnable;
        return true;
    }

    @Override
    public boolean getOutputMute() {
        return mute;
    }

    @Override
    public void setLoopback(boolean bLoopback) {
        loopback = bLoopback;
    }

    @Override
    public int captureImageInTime(int width, int height) throws IllegalAccessException {
        final int w = width;
        final int h = height;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCaptureImageListener != null) {
                    // The bitmap is blank, sized to the request with at least one pixel per side,
                    // not a frame taken from the video as the engine gives; the failure callback
                    // is never used.
                    mOnCaptureImageListener.onCaptureImageSucceed(LocalMediaPlayer.this, w, h, 0,
                            Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888));
                }
            }
        });
        return 0;
    }

    @Override
    public void setVideoScaleParam(int orientation, int curVideoWidth, float scaleRatio) {
    }

    @Override
    public void setXYaxis(int xyaxis) {
    }

    /**
     * The ratio is ignored: the position always moves at the rate of uptime, whereas the engine
     * changes playback speed.
     */
    @Override
    public void setPlaySpeedRatio(float speedRatio) {
    }

    @Override
    public void skipAd() {
    }

    @Override
    public void onSkipAdResult(boolean b) {
    }

    @Override
    public int getDownloadSpeed(int userData) {
        // Always 0, as nothing is downloaded here, unlike the engine, which reports its live
        // download speed.
        return 0;
    }

    @Override
    public long getAdCurrentPosition() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        // Always 0 for width and height, as nothing is decoded; the engine reports the size of the
        // decoded video.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public boolean isADRunning() {
        // No ads are played here, so every ad query answers false and the ad listeners are never
        // called, whereas the engine runs preroll, midroll and postroll ads through them.
        return false;
    }

    @Override
    public boolean isPlayingAD() {
        return false;
    }

    @Override
    public boolean isContinuePlaying() {
        return false;
    }

    @Override
    public boolean isAdMidPagePresent() {
        return false;
    }

    @Override
    public boolean isNeedPlayPostrollAd() {
        return false;
    }

    @Override
    public String getStreamDumpInfo() {
        return "";
    }

    @Override
    public void removeAdMidPagePresent() {
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void setTcpTimeOut(int connectTimeout, int readTimeout) {
    }

    private OnPreAdListener mOnPreAdListener;

    @Override
    public void setOnPreAdListener(OnPreAdListener l) {
        mOnPreAdListener = l;
    }

    private OnMidAdListener mOnMidAdListener;

    @Override
    public void setOnMidAdListener(OnMidAdListener l) {
        mOnMidAdListener = l;
    }

    private OnPostrollAdListener mOnPostrollAdListener;

    @Override
    public void setOnPostrollAdListener(OnPostrollAdListener l) {
        mOnPostrollAdListener = l;
    }

    private OnAdClickedListener mOnAdClickedListener;

    @Override
    public void setOnAdClickedListener(OnAdClickedListener l) {
        mOnAdClickedListener = l;
    }

    private OnVideoPreparingListener mOnVideoPreparingListener;

    @Override
    public void setOnVideoPreparingListener(OnVideoPreparingListener l) {
        mOnVideoPreparingListener = l;
    }

    private OnVideoPreparedListener mOnVideoPreparedListener;

    @Override
    public void setOnVideoPreparedListener(OnVideoPreparedListener l) {
        mOnVideoPreparedListener = l;
    }

    private OnNetVideoInfoListener mOnNetVideoInfoListener;

    @Override
    public void setOnNetVideoInfoListener(OnNetVideoInfoListener l) {
        mOnNetVideoInfoListener = l;
    }

    private OnCompletionListener mOnCompletionListener;

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    private OnPermissionTimeoutListener mOnPermissionTimeoutListener;

    @Override
    public void setOnPermissionTimeoutListener(OnPermissionTimeoutListener l) {
        mOnPermissionTimeoutListener = l;
    }

    private OnSeekCompleteListener mOnSeekCompleteListener;

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    private OnCaptureImageListener mOnCaptureImageListener;

    @Override
    public void setOnCaptureImageListener(OnCaptureImageListener l) {
        mOnCaptureImageListener = l;
    }

    private OnErrorListener mOnErrorListener;

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        // Kept but never called, as this player has no failure path, while the engine reports
        // playback errors through this listener.
        mOnErrorListener = l;
    }

    private OnInfoListener mOnInfoListener;

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    private OnGetUserInfoListener mOnGetUserInfoListener;

    @Override
    public void setOnGetUserInfoListener(OnGetUserInfoListener l) {
        mOnGetUserInfoListener = l;
    }

    private OnLogoPositonlistener mOnLogoPositonlistener;

    @Override
    public void setOnLogoPositonlistener(OnLogoPositonlistener l) {
        mOnLogoPositonlistener = l;
    }

    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

}
