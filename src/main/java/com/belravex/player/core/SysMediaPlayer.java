/*
 * Plays a URL through Android's MediaPlayer behind MediaPlayerInterface, drawing into a
 * SurfaceView that the constructor adds to the given FrameLayout. The public control methods hand
 * each request to a PlayerCommandHelper built around SysWappedPlayerCommand, whose do* methods
 * drive the MediaPlayer and the mPlayerState field. The MediaPlayer's listener objects update that
 * state and turn player callbacks into MediaEventCallback events. Playback needs a live surface: a
 * source is only set once surfaceCreated has stored the holder, and surfaceDestroyed saves the
 * position and pauses. mStartWhenPrepared and mSeekWhenPrepared carry a requested start or seek
 * across preparation, and mSurfaceHolder and url_to_play are read and written under SYNC_OBJECT on
 * the surface and data-source paths.
 */
package com.belravex.player.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.belravex.log.PlayerLog;
import com.belravex.player.utils.PlayerCommandHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Only one MediaPlayer exists at a time; renewMediaplayer swaps it for a new one, and doDestroy
 * sets the field to null, after which every null-guarded method does nothing.
 */
public class SysMediaPlayer implements MediaPlayerInterface {
    // State and event names as this class reads them: the constants of its interface and of MediaEventCallback.
    private interface PlayerStates extends MediaPlayerInterface {}
    private interface PlayEvent extends MediaEventCallback {}
    
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. While it is null,
     * doSetDataSourceAndPlay stops before setDataSource, and onPrepared and onSeekComplete do not
     * start playback.
     */
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Replaced by renewMediaplayer and set to null by doDestroy, so most methods test it for null
     * before use.
     */
    private MediaPlayer mMediaPlayer = null;
    private FrameLayout mViewHolder = null;
    private final static String TAG = "SysMediaPlayer";
    private Context mContext;
    /**
     * Receives every event this class emits; most calls use it without a null check.
     */
    private MediaEventCallback mediaEventCallback = null;
    /**
     * Position in milliseconds to seek to once the player is prepared, with 0 meaning no seek.
     * onPrepared applies it and then zeroes it, and surfaceDestroyed stores the current time here
     * so that playback can restart at the same point.
     */
    private int mSeekWhenPrepared;
    /**
     * True means start as soon as the player is prepared and a surface exists. doPause clears it
     * when there is nothing to pause yet, and isPaused reports true while it is false.
     */
    private boolean mStartWhenPrepared;
    /**
     * Width and height of -1 mean no region has been set; a Rect passed to the constructor or a
     * call to setVideoRegion replaces them.
     */
    private int region_x = 0, region_y = 0, region_w = -1, region_h = -1;
    private int mVideoWidth = 0, mVideoHeight = 0;
    private MyOnVideoSizeChangedListener mMyOnVideoSizeChangedListener;
    private SurfaceView mSurfaceView;
    /**
     * Display mode stored by setDisplayMode; it is read only when setVideoRegion picks an aspect
     * ratio on a godbox platform.
     */
    private int mCurrentSize = 0;
    private MyOnCompletionListener mMyOnCompletionListener;
    private MyOnErrorListener mMyOnErrorListener;
    private MyOnInfoListener mMyOnInfoListener;
    private MyOnPreparedListener mMyOnPreparedListener;
    private MyOnSeekCompleteListener mMyOnSeekCompleteListener;
    private MyOnBufferingUpdateListener mMyOnBufferingUpdateListener;
    /**
     * Static, so every instance of this class locks the same object.
     */
    private static final Object SYNC_OBJECT = new Object();
    /**
     * True between MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END. It gates
     * buffering-percent events and decides whether onPrepared defers its notification.
     */
    private boolean isBuffering = false;
    private PlayerCommandHelper mPlayerCommandHelper;
    /**
     * URL of the session being played. surfaceCreated uses it to start or restart playback, and
     * doStop and doDestroy clear it.
     */
    private String url_to_play = null;
    /**
     * Set by doStop before it stops an active session and cleared after the next prepareAsync.
     * While set, completion events are dropped and onError neither recovers nor reports.
     */
    private boolean skip_complete_message = false;
    /**
     * Playback position captured in onError, if the player was still playing; getTime reports it
     * while in the error state.
     */
    private int timeWhenErrorOccer = 0;
    /**
     * Set when onPrepared runs during buffering. The held-back PREPARED and STARTPLAY events are
     * then sent on MEDIA_INFO_BUFFERING_END.
     */
    private boolean skipOnprepareNotifyWhileBuffering = false;

    /**
     * Written by the command methods and by the MediaPlayer listeners; volatile makes each write
     * visible to the other threads that read it.
     */
    private volatile int mPlayerState;

    /**
     * When true, video size changes still raise events but leave the surface buffer size as it is.
     */
    private boolean mIsActionADScene = false;

    /**
     * Builds the MediaPlayer with all seven listeners, adds a SurfaceView to the view holder, and
     * registers for surface callbacks. No source is set here; playback begins with
     * setDataSourceAndPlay, once a surface exists.
     */
    public SysMediaPlayer(Context context, FrameLayout viewHolder,
            MediaEventCallback callback, Rect rect) {
        PlayerLog.i(TAG, "SysMediaPlayer", "create");
        PlayerLog.i(TAG, "Callback:" + callback);
        mContext = context;
        mediaEventCallback = callback;
        mViewHolder = viewHolder;
        mMyOnBufferingUpdateListener = new MyOnBufferingUpdateListener();
        mMyOnCompletionListener = new MyOnCompletionListener();
        mMyOnErrorListener = new MyOnErrorListener();
        mMyOnInfoListener = new MyOnInfoListener();
        mMyOnPreparedListener = new MyOnPreparedListener();
        mMyOnSeekCompleteListener = new MyOnSeekCompleteListener();
        mMyOnVideoSizeChangedListener = new MyOnVideoSizeChangedListener();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer
                .setOnBufferingUpdateListener(mMyOnBufferingUpdateListener);
        mMediaPlayer.setOnCompletionListener(mMyOnCompletionListener);
        mMediaPlayer.setOnErrorListener(mMyOnErrorListener);
        mMediaPlayer.setOnInfoListener(mMyOnInfoListener);
        mMediaPlayer.setOnPreparedListener(mMyOnPreparedListener);
        mMediaPlayer.setOnSeekCompleteListener(mMyOnSeekCompleteListener);
        mMediaPlayer
                .setOnVideoSizeChangedListener(mMyOnVideoSizeChangedListener);

        mSurfaceView = new SurfaceView(mContext);

        // The surface fills the holder unless a Rect is given.
        FrameLayout.LayoutParams lyp = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        if (null != rect) {
            region_x = rect.left;
            region_y = rect.top;
            // Right and bottom are treated as inclusive, so a Rect from 100 to 739 gives region_w
            // = 739 - 100 + 1 = 640.
            region_w = rect.right - rect.left + 1;
            region_h = rect.bottom - rect.top + 1;

            lyp.leftMargin = region_x;
            lyp.topMargin = region_y;
            lyp.rightMargin = 0;
            lyp.bottomMargin = 0;
            lyp.width = region_w;
            lyp.height = region_h;
        }
        mViewHolder.addView(mSurfaceView, lyp);
        mSurfaceView.getHolder().addCallback(mSurfaceHolderCallback);
        // SurfaceHolder.setType is deprecated and ignored from Honeycomb on, so it is only called
        // on older releases, where video output needs a push-buffer surface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mSurfaceView.getHolder().setType(
                    SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        mSurfaceView.getHolder().setFormat(PixelFormat.RGBX_8888);
        // A fresh player starts as soon as it is prepared, with no pending seek.
        mStartWhenPrepared = true;
        mSeekWhenPrepared = 0;
        setPlayerState(PlayerStates.PlayerStates_Idle);

        // The helper is created last. It carries every control call through to the do* methods of
        // SysWappedPlayerCommand.
        mPlayerCommandHelper = new PlayerCommandHelper("sysmediaPlayer helper",
                new SysWappedPlayerCommand());
    }

    /**
     * Detaches every listener, so no more events reach the callback, then removes the surface view
     * and destroys the command helper. It does nothing once mMediaPlayer is null, for example
     * after doDestroy.
     */
    @Override
    public void destroy(boolean async) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mViewHolder.removeView(mSurfaceView);
            mViewHolder = null;
            mPlayerCommandHelper.destroy();
        }
    }

    @Override
    public void setDataSourceAndPlay(String url, long seek_time) {
        // Null or empty URLs are dropped here without an event; doSetDataSourceAndPlay tests for
        // them again.
        if (url == null || url.length() == 0) {
            return;
        }
        mPlayerCommandHelper.setDataSourceAndPlay(url, seek_time);
    }

    @Override
    public void resume() {
        mPlayerCommandHelper.resume();
    }

    @Override
    public void pause() {
        mPlayerCommandHelper.pause();
    }

    @Override
    public void stop() {
        // The cached video size is cleared at once, before the helper runs the stop, so
        // getVideoWidth and getVideoHeight return 0 right away.
        mVideoWidth = 0;
        mVideoHeight = 0;
        mPlayerCommandHelper.stop();
    }

    /**
     * Counts Prepared and Paused as well as Playing, so the result means a prepared session
     * exists. The surface callbacks use it to tell a live session from one that must be set up
     * again.
     */
    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null
                && (mPlayerState == PlayerStates.PlayerStates_Prepared
                || mPlayerState == PlayerStates.PlayerStates_Playing
                || mPlayerState == PlayerStates.PlayerStates_Paused);
    }
    
    /**
     * Also true when a pause was requested before playback started (mStartWhenPrepared false),
     * whatever the current state.
     */
    @Override
    public boolean isPaused() {
        return mMediaPlayer != null
                && (mPlayerState == PlayerStates.PlayerStates_Paused || mStartWhenPrepared == false);
    }

    /**
     * Returns -1 when no position is known. In the error state it returns the position captured by
     * onError, if that was above 0.
     */
    @Override
    public long getTime() {
        long mTime = -1;
        if (mMediaPlayer != null) {
            if (mPlayerState == PlayerStates.PlayerStates_Prepared
                    || mPlayerState == PlayerStates.PlayerStates_Playing
                    || mPlayerState == PlayerStates.PlayerStates_Paused) {
                mTime = mMediaPlayer.getCurrentPosition();
            } else if (mPlayerState == PlayerStates.PlayerStates_Error
                    && timeWhenErrorOccer > 0) {
                mTime = timeWhenErrorOccer;
            }
        }


        return mTime;
    }

    @Override
    public void setTime(long time) {
        mPlayerCommandHelper.setTime(time);
    }

    /**
     * Returns -1 outside Prepared, Playing and Paused, and also when getDuration throws
     * IllegalStateException.
     */
    @Override
    public long getLength() {
        long length = -1;
        if (mMediaPlayer != null
                && (mPlayerState == PlayerStates.PlayerStates_Prepared
                || mPlayerState == PlayerStates.PlayerStates_Playing || mPlayerState == PlayerStates.PlayerStates_Paused)) {
            try {
                length = mMediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                PlayerLog.e(TAG, "getLength", "IllegalStateException");
            }
        }

        return length;
    }

    /**
     * Reports false whatever the stream is, yet setTime is still forwarded and carried out by
     * doSetTime.
     */
    @Override
    public boolean isSeekable() {
        return false;
    }

    /**
     * Only records the mode; it takes effect when setVideoRegion runs on a godbox platform.
     */
    @Override
    public void setDisplayMode(int mode, boolean fill_video_window) {
        PlayerLog.i(TAG, "setDisplayMode", "setDisplayMode " + mode);

        mCurrentSize = mode;
    }

    /**
     * Reports the call as unsupported through an EVENT_MEDIA_PLAY_ERROR event, then returns 0.
     */
    @Override
    public int getDisplayMode() {
        PlayerLog.i(TAG, "getDisplayMode", "UnsupportedOperationException");
        Bundle bundle = new Bundle();
        bundle.putString("exception",
                "UnsupportedOperationException-getDisplayMode");
        mediaEventCallback.onPlayEvent(PlayEvent.EVENT_MEDIA_PLAY_ERROR,
                bundle);
        return 0;
    }

    /**
     * Identical arguments return early, so repeated calls do not re-layout the surface. The region
     * fields keep the values as passed, before any FILL_PARENT mapping below.
     */
    @Override
    public void setVideoRegion(int x, int y, int w, int h) {
        if (region_x == x && region_y == y && region_w == w && region_h == h) {
            PlayerLog.i(TAG, "setVideoRegion same return");
            return;
        }
        region_x = x;
        region_y = y;
        region_w = w;
        region_h = h;
        PlayerLog.i(TAG, "setVideoRegion x" + region_x + " y " + region_y
                + " w " + region_w + " h " + region_h);

        // The cast holds because the constructor added the surface with FrameLayout.LayoutParams.
        FrameLayout.LayoutParams lyp = (FrameLayout.LayoutParams) mSurfaceView
                .getLayoutParams();
        // A region that matches the holder's current size becomes FILL_PARENT, so the surface
        // keeps following the holder. For example, a 1920x1080 holder with w=1920, h=1080 gives
        // FILL_PARENT for both.
        if (w == mViewHolder.getWidth() && h == mViewHolder.getHeight()) {
            w = h = LayoutParams.FILL_PARENT;
        }
        lyp.width = w;
        lyp.height = h;
        lyp.leftMargin = x;
        lyp.topMargin = y;
        mSurfaceView.setLayoutParams(lyp);

        // Reads /proc/cpuinfo on every region change; the aspect ratio is set only when the text
        // contains "godbox".
        boolean setHisiAspectRatio=isPlatformContainFeature("godbox");
        if (setHisiAspectRatio) {
            PlayerLog.d(TAG, "set aspectratio for godbox platform");
            setVideoRatioForHisi(mCurrentSize);
            mSurfaceView.invalidate();
        }
    }

    /**
     * readLine strips line terminators, so all lines are joined with no separator between them.
     * The reader is closed only when reading finishes without an exception.
     */
    public static String getStringFromFile(File fl) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(fl));
        StringBuilder builder = new StringBuilder();
        for (String line = null; (line = reader.readLine()) != null;) {
            builder.append(line);
        }
        reader.close();
        return builder.toString();
    }

    /**
     * Any failure to read the file counts as the feature being absent.
     */
    private static boolean isPlatformContainFeature(String feature) {
        try {
            String cpuinfo = getStringFromFile(new File("/proc/cpuinfo"));
            if (cpuinfo != null && cpuinfo.contains(feature)) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    // Aspect ratio codes passed to the Hisi player through invoke()
    private static final int HI_ASPECT_RATIO_FULLSCREEN = 0;
    private static final int HI_ASPECT_RATIO_4TO3 = 1;
    private static final int HI_ASPECT_RATIO_16TO9 = 2;
    private static final int HI_ASPECT_RATIO_SQUARE = 3;
    
    /**
     * Maps the display mode to a ratio code: 0 gives SQUARE (3), 2 gives 16TO9 (2), 3 gives 4TO3
     * (1), and any other mode, such as 1, gives FULLSCREEN (0).
     */
    private void setVideoRatioForHisi(int ratio) {
    	int setRatio = HI_ASPECT_RATIO_FULLSCREEN;
    	
    	switch (ratio) {
        case 0:
            setRatio = HI_ASPECT_RATIO_SQUARE;
            break;

        case 2:
            setRatio = HI_ASPECT_RATIO_16TO9;
            break;

        case 3:
            setRatio = HI_ASPECT_RATIO_4TO3;
            break;

        default:
        	setRatio = HI_ASPECT_RATIO_FULLSCREEN;
    	}
    	
    	try {
            // The request holds the IMediaPlayer interface token, then command code 26, then the
            // ratio code. Both parcels are recycled once invoke returns.
            Parcel request = Parcel.obtain();
            request.writeInterfaceToken("android.media.IMediaPlayer");
            request.writeInt(26);
            request.writeInt(setRatio);
            
            Parcel reply = Parcel.obtain();
            invoke(request, reply);
            
            request.recycle();
            reply.recycle();
            
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaPlayer.invoke is not part of the public SDK, so it is looked up by reflection on each
     * call. Returns -1 when there is no player or when the lookup or the call throws.
     */
    public int invoke(Parcel request, Parcel reply) {
        try {
            Method invoke = MediaPlayer.class.getMethod("invoke", Parcel.class,
                    Parcel.class);
            if (null != mMediaPlayer) {
                int ret = (Integer) invoke.invoke(mMediaPlayer, request, reply);
                PlayerLog.d(TAG, "invoke " + ret);
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Ties playback to the surface: creation stores the holder and starts or resumes the session,
     * changes size the buffer, and destruction saves the position and pauses.
     */
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            PlayerLog.i(TAG, "surfaceCreate");
            if (mMediaPlayer != null) {
                synchronized (SYNC_OBJECT) {
                	PlayerLog.d(TAG, "surfaceCreated SYNC_OBJECT");
                    // The holder is stored under SYNC_OBJECT, so doSetDataSourceAndPlay, which
                    // takes the same lock, sees either no holder or this one.
                    mSurfaceHolder = holder;

                    // With no URL requested yet, only the holder is kept; the next
                    // setDataSourceAndPlay will find it.
                    if (url_to_play == null) {
                    	PlayerLog.d(TAG, "surfaceCreated url_to_play == null");
                        return;
                    }
                }
                PlayerLog.d(TAG, "surfaceCreated SYNC_OBJECT end");
                
                // Not in Prepared, Playing or Paused, for example still Idle because an earlier
                // setDataSourceAndPlay returned early with no surface. The stored URL is replayed
                // from mSeekWhenPrepared.
                if (!isPlaying()) {
                    PlayerLog.i(TAG, "surfaceCreate", "setDataSourceAndPlay");
                    setDataSourceAndPlay(url_to_play, mSeekWhenPrepared);
                } else {
                    // Covers a session paused by surfaceDestroyed: output is attached to the new
                    // surface before resume, so it renders there.
                    if (isPaused()) {
                        mMediaPlayer.setDisplay(mSurfaceHolder);
                        resume();
                    } else {
                        // Prepared without having started, because onPrepared found no holder.
                        // mStartWhenPrepared must be true on this path, since isPaused would have
                        // been true otherwise.
                        if (mPlayerState == PlayerStates.PlayerStates_Prepared) {
                            mMediaPlayer.setDisplay(mSurfaceHolder);
                            mMediaPlayer.start();
                            setPlayerState(PlayerStates.PlayerStates_Playing);
                            // If onPrepared deferred its events for buffering,
                            // MEDIA_INFO_BUFFERING_END sends STARTPLAY, so it is not sent twice.
                            if(!skipOnprepareNotifyWhileBuffering){
                                mediaEventCallback.onPlayEvent(
                                        PlayEvent.EVENT_MEDIA_STARTPLAY, new Bundle());       
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            PlayerLog.i(TAG, "surfaceChanged" + width + " " + height);
            if (mMediaPlayer != null && holder != null && isPlaying()) {
                 if(mMediaPlayer.getVideoHeight()>0&&mMediaPlayer.getVideoWidth() >0){
                     holder.setFixedSize(mMediaPlayer.getVideoWidth(),
                              mMediaPlayer.getVideoHeight());   
                }else{
                    holder.setFixedSize(width,height);
                }             
            }else{
                holder.setFixedSize(width,height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            PlayerLog.d(TAG, "surfaceDestroyed");
            if (mMediaPlayer != null && isPlaying()) {
                // getTime is read before pause; it returns -1 when no position is known, and that
                // value is stored as it is.
                mSeekWhenPrepared = (int) getTime();
                PlayerLog.i(TAG, "surfaceDestroyed at " + mSeekWhenPrepared);
                pause();
            }

            synchronized (SYNC_OBJECT) {
            	PlayerLog.d(TAG, "surfaceDestroyed SYNC_OBJECT");
                // Clearing the holder under the lock makes a concurrent doSetDataSourceAndPlay
                // stop before setDataSource.
                mSurfaceHolder = null;
            }
            if (null != mMediaPlayer) {
                // Detaches the player from the surface that is being destroyed.
                mMediaPlayer.setDisplay(null);
            }
            PlayerLog.d(TAG, "surfaceDestroyed SYNC_OBJECT end");
        }

    };

    private class MyOnVideoSizeChangedListener implements
            MediaPlayer.OnVideoSizeChangedListener {

        /**
         * Reacts only to a real change with positive dimensions, so a repeated 1280x720 or a 0x0
         * report raises no event.
         */
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            PlayerLog.i(TAG, "OnVideoSizeChangedListener " + width
                    + " " + height);
            
            if ((mVideoWidth != width || mVideoHeight != height)
                    && height > 0 && width > 0) {

                mVideoWidth = width;
                mVideoHeight = height;

                // During an ad scene the buffer size is left alone, but SIZE_CHANGED is still
                // sent.
                if (!mIsActionADScene) {
                    mSurfaceView.getHolder().setFixedSize(mVideoWidth,
                            mVideoHeight);
                    mSurfaceView.requestLayout();
                }

                mediaEventCallback.onPlayEvent(PlayEvent.EVENT_MEDIA_SIZE_CHANGED,
                        new Bundle());
            }
        }

    }

    private class MyOnSeekCompleteListener implements
            MediaPlayer.OnSeekCompleteListener {

        /**
         * Starts playback after a seek, provided a start is wanted, a surface exists and the state
         * is Prepared or Playing; the seek issued by onPrepared takes this path.
         */
        public void onSeekComplete(MediaPlayer mp) {
            PlayerLog.i(TAG, "OnSeekCompleteListener", "mPlayerState = "
                    + mPlayerState);
            if (mStartWhenPrepared && mSurfaceHolder != null) {
                if (mPlayerState == PlayerStates.PlayerStates_Prepared
                        || mPlayerState == PlayerStates.PlayerStates_Playing
                        ) {
                    PlayerLog.i(TAG, "OnSeekCompleteListener",
                            "start MediaPlay");
                    mMediaPlayer.start();
                    setPlayerState(PlayerStates.PlayerStates_Playing);
                }
            }
        }

    }

    private class MyOnPreparedListener implements
            MediaPlayer.OnPreparedListener {
        /**
         * Runs in order: mark Prepared, notify or defer, apply the pending seek, record the video
         * size, send SIZE_CHANGED, then start if both a start is wanted and a surface exists.
         */
        public void onPrepared(MediaPlayer mp) {
            PlayerLog.i(TAG, "OnPreparedListener", "mSeekWhenPrepared "
                    + mSeekWhenPrepared + " mStartWhenPrepared "
                    + mStartWhenPrepared);
            setPlayerState(PlayerStates.PlayerStates_Prepared);
            
            // Mid-buffering, PREPARED is held back, and the later STARTPLAY too, until
            // MEDIA_INFO_BUFFERING_END.
            if (isBuffering) {
                skipOnprepareNotifyWhileBuffering = true;
            } else {
                mediaEventCallback.onPlayEvent(PlayEvent.EVENT_MEDIA_PREPARED,
                        new Bundle());
            }
            // Zeroing the pending seek after use keeps it from being applied again on the next
            // prepare.
            if (mSeekWhenPrepared != 0) {
                PlayerLog.i(TAG, "OnPreparedListener", "seekTo " + mSeekWhenPrepared);
                mMediaPlayer.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }

            if (mp.getVideoWidth() > 0
                    && mp.getVideoHeight() > 0) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();

                if (!mIsActionADScene) {
                    mSurfaceView.getHolder().setFixedSize(mVideoWidth,
                            mVideoHeight);
                }
            }
            // Sent on every prepare, even when the size is unknown, and with a null bundle where
            // other events get an empty Bundle.
            mediaEventCallback.onPlayEvent(PlayEvent.EVENT_MEDIA_SIZE_CHANGED,
                    null);
            PlayerLog.i(TAG, "OnPreparedListener", "onPrepared video size: "
                    + mVideoWidth + "/" + mVideoHeight);
            try {
                // A pause requested during preparation clears mStartWhenPrepared, which holds
                // back this start.
                if (mStartWhenPrepared && mSurfaceHolder != null) {
                    PlayerLog.i(TAG, "OnPreparedListener", "start MediaPlay");
                    mMediaPlayer.start();
                    setPlayerState(PlayerStates.PlayerStates_Playing);
                    if(!skipOnprepareNotifyWhileBuffering){
                        mediaEventCallback.onPlayEvent(
                                PlayEvent.EVENT_MEDIA_STARTPLAY, new Bundle());
                    }
                }
            } catch (Exception e) {
                PlayerLog.e(TAG, "OnPreparedListener", "Exception-mPlayerState"
                        + mPlayerState);

                // A failed start leaves the state at Prepared, which doResume accepts, so a later
                // resume can try again.
                setPlayerState(PlayerStates.PlayerStates_Prepared);
            }
        }

    }

    private class MyOnInfoListener implements MediaPlayer.OnInfoListener {
        /**
         * Turns MediaPlayer info codes into callback events. It returns false for every code,
         * reporting the info as not handled.
         */
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Bundle b = new Bundle();
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    isBuffering = true;
                    PlayerLog.i(TAG, "OnInfoListener",
                            "emit MEDIA_INFO_BUFFERING_START");
                    mediaEventCallback.onPlayEvent(PlayEvent.EVENT_MEDIA_BUFFERING_START,
                            b);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // Buffering end also sends the PREPARED and STARTPLAY events that onPrepared
                    // held back, then clears the deferral flag so they go out only once.
                    isBuffering = false;
                    PlayerLog.i(TAG, "OnInfoListener",
                            "emit MEDIA_INFO_BUFFERING_END");
                    mediaEventCallback.onPlayEvent(PlayEvent.EVENT_MEDIA_BUFFERING_END,
                            b);
                    if(skipOnprepareNotifyWhileBuffering){
                        PlayerLog.i(TAG, "OnInfoListener","simtlate EVENT_MEDIA_PREPARED EVENT_MEDIA_STARTPLAY when MEDIA_INFO_BUFFERING_END");
                        mediaEventCallback.onPlayEvent(PlayEvent.EVENT_MEDIA_PREPARED,b);
                        mediaEventCallback.onPlayEvent(PlayEvent.EVENT_MEDIA_STARTPLAY, b);
                        skipOnprepareNotifyWhileBuffering=false;                      
                    }
                    break;
                    
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    PlayerLog.i(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                    // Track lagging is reported as a play error. BIString joins type, what and
                    // extra with underscores, so it ends in _700_ and the extra for
                    // MEDIA_INFO_VIDEO_TRACK_LAGGING (700).
                    b.putInt("type", PlayEvent.ERROR_PLAYER_SYS);
                    b.putInt("what", what);
                    b.putInt("extra", extra);
                    b.putString("BIString", String.valueOf(PlayEvent.ERROR_PLAYER_SYS) + "_"
                                    + what + "_" + extra);
                    PlayerLog.i(TAG, "OnInfoListener","simulate EVENT_MEDIA_PLAY_ERROR when MEDIA_INFO_VIDEO_TRACK_LAGGING");
                    mediaEventCallback.onPlayEvent(
                            PlayEvent.EVENT_MEDIA_PLAY_ERROR, b);
                    break;
                    
                // Bad interleaving is reported the same way as track lagging, using the same
                // bundle keys.
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    PlayerLog.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                    b.putInt("type", PlayEvent.ERROR_PLAYER_SYS);
                    b.putInt("what", what);
                    b.putInt("extra", extra);
                    b.putString("BIString", String.valueOf(PlayEvent.ERROR_PLAYER_SYS) + "_"
                            + what + "_" + extra);
                    PlayerLog.i(TAG, "OnInfoListener","simulate EVENT_MEDIA_PLAY_ERROR when MEDIA_INFO_BAD_INTERLEAVING");
                    mediaEventCallback.onPlayEvent(
                            PlayEvent.EVENT_MEDIA_PLAY_ERROR, b);
                    break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    PlayerLog.i(TAG, "OnInfoListener", "MEDIA_INFO_NOT_SEEKABLE");
                    mediaEventCallback.onPlayEvent(
                            PlayEvent.EVENT_MEDIA_NOT_SEEKABLE, b);
                    break;
                default:
                    PlayerLog.d(TAG, "default what " + what + " " + extra);
                    break;
            }
            return false;
        }

    }

    private class MyOnErrorListener implements MediaPlayer.OnErrorListener {
        /**
         * Returning true marks the error as handled, so MediaPlayer does not go on to call
         * onCompletion. Further errors while already in the error state are ignored.
         */
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mPlayerState == PlayerStates.PlayerStates_Error) {
                return true;
            }

            PlayerLog.i(TAG, "OnErrorListener", "what=" + what + " extra="
                    + extra);

            setPlayerState(PlayerStates.PlayerStates_Error);
            
            // The position is taken only if the player still reports playing, which gives getTime
            // something to return in the error state.
            if (mp.isPlaying()) {
                timeWhenErrorOccer = mp.getCurrentPosition();
                PlayerLog.i(TAG, "OnErrorListener", "timeWhenErrorOccert=" + timeWhenErrorOccer);
            }
            
            // Errors after doStop set skip_complete_message are neither recovered nor reported.
            if (!skip_complete_message) {
                Bundle b = new Bundle();
                b.putInt("type", PlayEvent.ERROR_PLAYER_SYS);
                b.putInt("what", what);
                b.putInt("extra", extra);
                b.putString("BIString", String.valueOf(PlayEvent.ERROR_PLAYER_SYS) + "_"
                        + what + "_" + extra);
                // A dead media server makes the current MediaPlayer unusable, so renewMediaplayer
                // replaces it, and the bundle gets an extra key.
                if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
                    b.putInt("media_error_server_idle",
                            what);
                    renewMediaplayer();
                } else if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what
                        && extra == Integer.MIN_VALUE) {
                    mMediaPlayer.reset();
                    setPlayerState(PlayerStates.PlayerStates_Idle);
                } else if (MediaPlayer.MEDIA_ERROR_IO == extra) {
                    mMediaPlayer.reset();
                    setPlayerState(PlayerStates.PlayerStates_Idle);
                }
                // Errors whose what is -38 are not sent to the callback, though the state has
                // already moved to Error or Idle.
                if (-38 != what) {
                    PlayerLog.i(TAG, "OnErrorListener",
                            "emit EVENT_MEDIA_PLAY_ERROR what=" + what
                                    + " extra=" + extra);
                    mediaEventCallback.onPlayEvent(
                            PlayEvent.EVENT_MEDIA_PLAY_ERROR, b);
                }
            }
            return true;
        }
    }

    private class MyOnCompletionListener implements
            MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mPlayerState != PlayerStates.PlayerStates_Error && !skip_complete_message) {
                mPlayerState = PlayerStates.PlayerStates_PlaybackCompleted;
                PlayerLog.i(TAG, "OnCompletionListener",
                        "emit EVENT_MEDIA_PLAY_COMPLETE");
                mediaEventCallback.onPlayEvent(
                        PlayEvent.EVENT_MEDIA_PLAY_COMPLETE, new Bundle());
            } else {
                PlayerLog.i(TAG, "OnCompletionListener",
                        "skip EVENT_MEDIA_PLAY_COMPLETE");
            }
        }
    }

    private class MyOnBufferingUpdateListener implements
            MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Percent updates are forwarded only between buffering start and end, not while
            // playing normally.
            if (isBuffering) {
                Bundle b = new Bundle();
                b.putInt("percent", percent);
                mediaEventCallback.onPlayEvent(
                        PlayEvent.EVENT_MEDIA_BUFFERING, b);
            }
        }
    }

    /**
     * Releases the current player and builds a new one with the same listener objects, leaving it
     * Idle with a pending start and no seek. url_to_play is kept, so a later surfaceCreated can
     * replay it.
     */
    public void renewMediaplayer() {
        if (mMediaPlayer != null) {
            PlayerLog.i(TAG, "renewMediaplayer", " in");
            mMediaPlayer.release();
            mMediaPlayer = null;
            // The surface is hidden while the player is swapped and shown again once the new one
            // has its listeners.
            mSurfaceView.setVisibility(View.GONE);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer
                    .setOnBufferingUpdateListener(mMyOnBufferingUpdateListener);
            mMediaPlayer.setOnCompletionListener(mMyOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mMyOnErrorListener);
            mMediaPlayer.setOnInfoListener(mMyOnInfoListener);
            mMediaPlayer.setOnPreparedListener(mMyOnPreparedListener);
            mMediaPlayer.setOnSeekCompleteListener(mMyOnSeekCompleteListener);
            mMediaPlayer
                    .setOnVideoSizeChangedListener(mMyOnVideoSizeChangedListener);
            mSurfaceView.setVisibility(View.VISIBLE);
            mStartWhenPrepared = true;
            mSeekWhenPrepared = 0;
            mMediaPlayer.reset();
            setPlayerState(PlayerStates.PlayerStates_Idle);
        }
    }

    /**
     * Implements each command that PlayerCommandHelper carries out; the public methods of the
     * outer class reach the MediaPlayer only through these methods.
     */
    private class SysWappedPlayerCommand implements
            PlayerCommandHelper.WappedPlayerCommand {

        @Override
        public void doSetDataSourceAndPlay(String url, long seek_time) {

            // doStop clears url_to_play in its finally block, so the new URL must be stored after
            // this call.
            doStop();

            try {
                // The long offset is narrowed to int milliseconds, e.g. 90000 stays 90000.
                mSeekWhenPrepared = (int) seek_time;
                url_to_play = url;
                mStartWhenPrepared = true;
                isBuffering = false;
                skipOnprepareNotifyWhileBuffering=false;
                timeWhenErrorOccer = 0;

                mVideoWidth = 0;
                mVideoHeight = 0;

                if (mMediaPlayer != null) {
                    mMediaPlayer.reset();
                    setPlayerState(PlayerStates.PlayerStates_Idle);
                    // A null or empty URL leaves the player reset to Idle, and nothing more
                    // happens.
                    if (url == null || "".equals(url)) {
                        return;
                    }

                    synchronized (SYNC_OBJECT) {
                    	PlayerLog.d(TAG, "doSetDataSourceAndPlay SYNC_OBJECT");
                        if (mSurfaceHolder == null) {
                        	PlayerLog.d(TAG, "doSetDataSourceAndPlay SYNC_OBJECT return");
                            return;
                        }
                        PlayerLog.i(TAG, "doSetDataSourceAndPlay", "real_url : "
                                + url + " offset:" + seek_time);

                        PlayerLog.i(TAG, "doSetDataSourceAndPlay",
                                "setDataSource");
                        // Source, display, keep-screen-on and audio stream are set under the lock,
                        // so the holder cannot be cleared between the null check and its use.
                        mMediaPlayer.setDataSource(mContext, Uri.parse(url));
                        mMediaPlayer.setDisplay(mSurfaceHolder);
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                        mSurfaceHolder.setKeepScreenOn(true);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }
                    PlayerLog.d(TAG, "doSetDataSourceAndPlay SYNC_OBJECT end");
                    // Prepare runs outside the lock; onPrepared later applies the pending seek and
                    // start.
                    mMediaPlayer.prepareAsync();
                    setPlayerState(PlayerStates.PlayerStates_Preparing);
                    // From here, completion and errors of the new session are reported again.
                    skip_complete_message = false;
                }
                PlayerLog.d(TAG, "doSetDataSourceAndPlay", "play url end ");
            } catch (Exception e) {
                e.printStackTrace();
                
                setPlayerState(PlayerStates.PlayerStates_Error);

                Bundle b = new Bundle();
                b.putString("exception",
                        e.getMessage());
                if (mediaEventCallback != null) {
                    mediaEventCallback.onPlayEvent(
                            PlayEvent.EVENT_MEDIA_PLAY_ERROR, b);
                }
            }
        }

        @Override
        public void doStop() {
            if (mMediaPlayer != null) {
                try {
                    if (mPlayerState == PlayerStates.PlayerStates_Prepared
                            || mPlayerState == PlayerStates.PlayerStates_Preparing
                            || mPlayerState == PlayerStates.PlayerStates_Playing
                            || mPlayerState == PlayerStates.PlayerStates_Paused
                            || mPlayerState == PlayerStates.PlayerStates_PlaybackCompleted) {
                        skip_complete_message = true;
                        PlayerLog.i(TAG, "doStop", "stop called in state "
                                + mPlayerState);
                        // MediaPlayer.stop is not among the documented valid calls while
                        // preparing, so a Preparing player is only reset.
                        if (mPlayerState != PlayerStates.PlayerStates_Preparing) {
                            mMediaPlayer.stop();
                        }
                        mMediaPlayer.reset();
                        setPlayerState(PlayerStates.PlayerStates_Idle);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    setPlayerState(PlayerStates.PlayerStates_Error);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    setPlayerState(PlayerStates.PlayerStates_Error);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    setPlayerState(PlayerStates.PlayerStates_Error);
                } finally {
                    url_to_play = null;
                }
            }
        }

        @Override
        public void doResume() {
            if (mMediaPlayer != null) {
                if (mPlayerState == PlayerStates.PlayerStates_Prepared
                        || mPlayerState == PlayerStates.PlayerStates_Paused
                        || mPlayerState == PlayerStates.PlayerStates_PlaybackCompleted) {
                    PlayerLog.i(TAG, "doResume", "play called in state "
                            + mPlayerState);
                    mStartWhenPrepared = true;
                    mMediaPlayer.start();
                    setPlayerState(PlayerStates.PlayerStates_Playing);
                } else {
                    mStartWhenPrepared = true;
                }
            }
        }

        @Override
        public void doPause() {
            if (mMediaPlayer != null && mPlayerState != PlayerStates.PlayerStates_Paused) {
                if (mPlayerState == PlayerStates.PlayerStates_Playing
                        || mPlayerState == PlayerStates.PlayerStates_PlaybackCompleted) {
                    PlayerLog.i(TAG, "doPause", "pause called in state "
                            + mPlayerState);
                    mMediaPlayer.pause();
                    setPlayerState(PlayerStates.PlayerStates_Paused);
                } else {
                    mStartWhenPrepared = false;
                }
            }
        }

        @Override
        public void doSetTime(long time) {
            if (mMediaPlayer != null) {
                if (mPlayerState == PlayerStates.PlayerStates_Prepared
                        || mPlayerState == PlayerStates.PlayerStates_Playing
                        || mPlayerState == PlayerStates.PlayerStates_Paused
                        || mPlayerState == PlayerStates.PlayerStates_PlaybackCompleted) {

                    PlayerLog.i(TAG, "doSetTime", "do seek to " + time);
                    PlayerLog.i(TAG, "doSetTime", "setTime called in state "
                            + mPlayerState);
                    mMediaPlayer.seekTo((int) time);
                } else {
                    mSeekWhenPrepared = (int) time;
                }
            }
        }

        @Override
        public void doDestroy() {
            if (mMediaPlayer != null) {
                try {
                    PlayerLog.i(TAG, "doDestroy", "destroyInternal");
                    mMediaPlayer.release();
                    setPlayerState(PlayerStates.PlayerStates_Destroyed);
                } catch (IllegalArgumentException e) {
                    PlayerLog.e(TAG, "doDestroy",
                            "mMediaPlayer.release()-IllegalArgumentException");
                } catch (NullPointerException e) {
                    PlayerLog.e(TAG, "doDestroy",
                            "mMediaPlayer.release()-NullPointerException");
                } finally {
                    mMediaPlayer = null;
                    setPlayerState(PlayerStates.PlayerStates_Destroyed);
                    url_to_play = null;
                }
                PlayerLog.i(TAG, "doDestroy", "destroyInternal end");
            }
        }

    }

    @Override
    public MediaPlayerType getType() {
        return MediaPlayerType.INSTANCE_SYS;
    }

    /**
     * Writes the state and logs its name only on a real change; setting the current state again
     * does nothing.
     */
    private void setPlayerState(int newState) {
        if (mPlayerState != newState) {
            mPlayerState = newState;
            switch (mPlayerState) {
                case PlayerStates.PlayerStates_Idle:
                    PlayerLog
                            .i(TAG,
                                    "update mPlayerState to PlayerStates_Idle");
                    break;
                case PlayerStates.PlayerStates_Prepared:
                    PlayerLog.i(TAG, "update mPlayerState to "
                            + "PlayerStates_Prepared");
                    break;
                case PlayerStates.PlayerStates_Playing:
                    PlayerLog.i(TAG, "update mPlayerState to "
                            + "PlayerStates_Playing");
                    break;
                case PlayerStates.PlayerStates_Paused:
                    PlayerLog.i(TAG, "update mPlayerState to "
                            + "PlayerStates_Paused");
                    break;
                case PlayerStates.PlayerStates_PlaybackCompleted:
                    PlayerLog.i(TAG, "update mPlayerState to "
                            + "PlayerStates_PlaybackCompleted");
                    break;
                case PlayerStates.PlayerStates_Error:
                    PlayerLog.i(TAG, "update mPlayerState to "
                            + "PlayerStates_Error");
                    break;
                case PlayerStates.PlayerStates_Stopping:
                    PlayerLog.i(TAG, "update mPlayerState to "
                            + "PlayerStates_Stopping");
                    break;
                case PlayerStates.PlayerStates_Destroyed:
                    PlayerLog.i(TAG, "update mPlayerState to "
                            + "PlayerStates_Destroyed");
                    break;
                case PlayerStates.PlayerStates_Preparing:
                    PlayerLog.i(TAG, "update mPlayerState to "
                            + "PlayerStates_Preparing");
                    break;
                default:
                    PlayerLog
                            .i(TAG, "update mPlayerState to " + mPlayerState);
                    break;
            }
        }
    }

    /**
     * Cached from onPrepared and onVideoSizeChanged; it is 0 before the size is known and after
     * stop or a new data source.
     */
    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Id-based playback is not offered by this player; the call only sends an
     * EVENT_MEDIA_PLAY_ERROR with an exception string.
     */
    @Override
    public void setIdAndPlay(String playerOn, String pptvid, String ft, long offset,
           long serverTime, boolean bMobileSingle) {
        PlayerLog.w(TAG, "setIdAndPlay", "UnsupportedOperationException");
        Bundle b = new Bundle();
        b.putString("exception", "UnsupportedOperationException-setIdAndPlay");
        mediaEventCallback.onPlayEvent(PlayEvent.EVENT_MEDIA_PLAY_ERROR, b);
    }

    @Override
    public void setPlayerOnActionADScene(boolean bActionADScene) {
        PlayerLog.i(TAG, "setPlayerOnActionADScene", "bActionADScene " + bActionADScene);

        mIsActionADScene = bActionADScene;
    }

    @Override
    public void switchDefinition(String ft) {
        PlayerLog.w(TAG, "switchDefinition", "UnsupportedOperationException");
        Bundle b = new Bundle();
        b.putString("exception", "UnsupportedOperationException-switchDefinition");
        mediaEventCallback.onPlayEvent(PlayEvent.EVENT_MEDIA_PLAY_ERROR, b);
    }

    @Override
    public boolean onAdKeyEvent(int keyCode, KeyEvent keyEvent) {
        return false;
    }
    
    @Override
    public void pauseWithoutAD() {
    }
}
