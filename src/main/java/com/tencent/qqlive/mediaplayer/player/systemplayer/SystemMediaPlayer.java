/*
 * Wraps android.media.MediaPlayer behind IPlayerBase and tracks a PlayerState that most calls and
 * listeners check before they act. Each openPlayerByURL creates a HandlerThread and an
 * EventHandler on it. Open, start, pause, seek, stop and play speed requests are posted there as
 * messages, so the platform player is mostly driven from that thread. MediaPlayer listeners turn
 * platform events into numeric callback events, and they route failures, timeouts and completion
 * into RESET_MSG. That message's handler stops and releases the player, cancels the scheduled
 * futures, reports the code, quits the thread and clears the callback. Buffering is tracked either
 * from platform info events or, when isBufferCheckByPosition holds, from position samples in
 * checkBuffing plus a timer that resets with an error if the position stays stuck. Typical order:
 * construct, optionally setHeaders/setCgiDuration, openPlayerByURL, start once the prepared event
 * arrives, then stop or release.
 */
package com.tencent.qqlive.mediaplayer.player.systemplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ReleaseHelper;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SystemMediaPlayer implements IPlayerBase
{
    private final String logTag = "MediaPlayerMgr";
    private final String logFileName = "SystemMediaPlayer.java";
    private Context context = null;
    /**
     * Current lifecycle state. onInfo compares ordinals (PREPARING inclusive up to STOPPED
     * exclusive), so the declaration order of PlayerState matters to that check.
     */
    PlayerState state;
    /**
     * Starts as a StubMediaPlayer so calls made before the first open see a non-null player.
     * handleResetAndRelease sets it to null, and many methods use that null to detect a released
     * instance.
     */
    MediaPlayer mediaPlayer;
    private IVideoViewBase videoView;
    private String url;
    private String[] backupUrls;
    /**
     * Start offset in ms, taken from openPlayerByURL or from a mode-2 seekTo made before
     * preparing. onPrepared seeks to it, and getCurrentPosition and getSystemPosition report it
     * while PREPARED.
     */
    int startPosition = 0;
    /**
     * Distance in ms before the end at which checkBuffing ends playback with a normal (code 0)
     * reset. A value of 0 turns that check off.
     */
    long skipEndMilsec = 0;
    private HandlerThread handlerThread = null;
    EventHandler eventHandler = null;
    /**
     * While true, onError releases and reopens at the error position instead of reporting the
     * error. updateVideoView raises it for one second, and openPlayerByURL and
     * handleResetAndRelease clear it.
     */
    private boolean reopening = false; // Default not allowed
    /**
     * Cached duration in ms, read from cgiDuration or from the platform depending on
     * vinfo_duration_enable. A value of 0 or less means not yet known; getDuration and handleSeek
     * refill it in that case.
     */
    int baseDuration = 0;
    /**
     * Last position handed out or sampled. getCurrentPosition and getSystemPosition both rewrite
     * it, and lastPosition keeps the previous accepted value so bad samples can be rolled back.
     */
    int curPosition = 0;
    private int lastPosition;
    /**
     * Smoothed playback position, accepted by checkBuffing only through small steps. It supplies
     * the reopen and error position in onError and the pause snapshot in handlePause, and it
     * starts at the open offset.
     */
    long position = 0;
    /**
     * Raw sample from the previous checkBuffing call. It lets a large jump be accepted once two
     * consecutive samples agree within 1500 ms.
     */
    long lastPositionRecord = 0;
    private long pausedPosition = 0;
    /**
     * Static, so every instance shares it. It holds the most recent seek target, which
     * getCurrentPosition reports as the position while a seek is running.
     */
    private static long seekTarget = 0;
    /**
     * Static flag set under the class monitor after a MediaPlayer.release, followed by notifyAll.
     * openAndPrepared waits on the same monitor for it before preparing.
     */
    private static boolean released = false;
    /**
     * Counts checkBuffing calls. The end-of-content and buffering checks run only on every fourth
     * call, and the counter then drops back to 0.
     */
    int bufferCheckCount = 0;
    /**
     * True while the initial seek to startPosition is outstanding. onSeekComplete then reports
     * startPosition instead of sampling the player and sends no seek-complete event.
     */
    private boolean pendingSeek = false;
    ReleaseHelper releaseHelper = null;
    volatile boolean releaseStarted = false;
    /**
     * Active event sink, cleared by handleResetAndRelease so that no events are sent after a
     * reset. ownerCallback keeps the constructor's callback so that openPlayerByURL can restore
     * this one.
     */
    private IPlayerBase.PlayerCallback callback;
    private IPlayerBase.PlayerCallback ownerCallback;
    private boolean outputMuted = false;
    private boolean looping = false;
    private float audioGain = 1.0f;
    /**
     * One lock per scheduled future, so that starting and cancelling each timer cannot race on its
     * own field. stateLock separately serialises handleStart, handlePause and onSeekComplete.
     */
    private Object preparingLock = new Object();
    private Object seekLock = new Object();
    private Object seekDelayLock = new Object();
    private Object bufferLock = new Object();
    private Object progressLock = new Object();
    private Object stopLock = new Object();
    /**
     * Becomes true once checkBuffing sees a position other than startPosition after start(). The
     * auto-seek nudge in start() fires only if this is still false.
     */
    boolean hasProgressed = false;
    /**
     * Each of these three flags records one action postponed until the view's surface exists.
     * onSurfaceCreated resumes at most one of them.
     */
    private boolean startWhenSurfaceCreated = false;
    private boolean updateViewWhenSurfaceReady = false;
    private boolean openWhenSurfaceReady = false;
    private Map<String,String> headers;

    /**
     * Set just before the start-up nudge seek in start(). While it is set, getCurrentPosition does
     * not report the nudge target, so callers do not see the jump. checkBuffing clears it on the
     * first real progress.
     */
    boolean autoSeekPending = false;

    // video width and height
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Latest percent from onBufferingUpdate, used by getBufferPercent and getBufferLength.
     */
    private int bufferPercent = 0;
    /**
     * Set by setExtraParameters type 3 with value 1 or 2; while set, isBufferCheckByPosition is
     * always false.
     */
    private boolean bufferCheckDisabled = false;
    /**
     * Duration supplied through setCgiDuration; -1 means none was given. It replaces the platform
     * duration when vinfo_duration_enable is on, and it serves as a fallback otherwise.
     */
    long cgiDuration = -1;

    // player preparing timeout
    private int preparingTimeout = MediaPlayerConfigBak.PlayerConfig.time_interval_checkpreparing.get();


    // buffer timeout
    private int bufferTimeoutMs = 12000;
    /**
     * Delay before SeekTimeoutTask in start(). The auto-seek nudge runs only when this exceeds
     * 10000, so with this default it never fires.
     */
    private int bufferDelayMs = 10000;
    /**
     * Position captured when the buffer timer is armed, or retargeted by handleSeek. The timer
     * compares the current position against it to decide between end-of-buffering and error.
     */
    private long bufferCheckPosition = 0;
    /**
     * True between a begin-buffering (21) and an end-of-buffering (22) event, whichever mode
     * produced them.
     */
    boolean buffering = false;
    private Object stateLock = new Object();
    /**
     * Only onSurfaceCreated acts. It resumes a deferred open first; otherwise a deferred start;
     * otherwise a deferred view update. It clears the chosen flag before posting, so a later
     * surface creation does not repeat that action.
     */
    private IVideoViewBase.IVideoViewCallBack videoViewCallback = new IVideoViewBase.IVideoViewCallBack()
    {
        @Override
        public void onSurfaceDestory(Object sh)
        {
            // do nothing
        }

        @Override
        public void onSurfaceCreated(Object sh)
        {
            Logger.log(logFileName, 0, 40, logTag,
                    "onSurfaceCreated, mIsNeedStartWhenSurfaceCreated: " + startWhenSurfaceCreated + ", needupdateview: " + updateViewWhenSurfaceReady);
            if(openWhenSurfaceReady)
            {
                openWhenSurfaceReady = false;
                // Runs openAndPreparedWithSurface on the event thread 50 ms later. The open was
                // deferred by openPlayerByURL in surface-on-open mode.
                eventHandler.sendEmptyMessageDelayed(EventHandler.OPEN_WITH_SUFACE_MSG, 50);
            }
            else
            {
                if (startWhenSurfaceCreated)
                {
                    startWhenSurfaceCreated = false;
                    // Re-enters start() on the event thread. The state is still PREPARED, so start
                    // now attaches the surface and posts START_MSG.
                    eventHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                start();
                            }
                            catch (Exception e)
                            {
                                Logger.log(logTag, e);
                            }
                        }
                    }, 50);
                }
                else if (updateViewWhenSurfaceReady)
                {
                    updateViewWhenSurfaceReady = false;
                    // Finishes an updateVideoView that found the new view's surface not ready. By
                    // now the surface exists, so the render object can be attached.
                    eventHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateVideoView(videoView);
                        }
                    }, 50);
                }
            }
        }

        @Override
        public void onSurfaceChanged(Object sh)
        {
            // do nothing
        }

        @Override
        public void onVideoViewSize(int sarWidth, int sarHeight, int width, int height)
        {
            // do nothing
        }
    };

    /**
     * Moves PREPARING to PREPARED, applies the start offset and mute, and reports the prepared
     * event (2).
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mediaplayer)
        {
            // Prepare callbacks that arrive after a reset, a timeout or a stop are dropped,
            // because the state has already left PREPARING.
            if (PlayerState.PREPARING != state)
            {
                Logger.log(logFileName, 0, 40, logTag, "onPrepared() is called in a wrong situation, mState=" + String.valueOf(state));
                return;
            }

            // Cancelled first so that the preparing timeout cannot reset a player that has just
            // prepared.
            cancelPreparingTimer();

            state = PlayerState.PREPARED;

            if (eventHandler != null)
            {
                // Size and duration are read by handleGetProfile on the event thread rather than
                // inside this listener.
                Message msg2 = Message.obtain(eventHandler);
                msg2.what = EventHandler.GETPROFILE_MSG;
                msg2.sendToTarget();
            }

            // The duration computed here is used only in the log line below.
            int duration = 0;
            if (null != mediaPlayer) {
                if (MediaPlayerConfigBak.PlayerConfig.vinfo_duration_enable.get())
                {
                    duration = (int) cgiDuration;
                }
                else
                {
                    duration = mediaPlayer.getDuration();
                }
            }

            Logger.log(logFileName, 0, 40, logTag, "onPrepared() , mStartPosition=" + startPosition + ", duration: " + duration);

            if (null != videoView)
            {
                // In surface-on-open mode the view is sized now from whatever size is known, which
                // may come from setDefaultVideoSize. setVideoFixedSize ignores sizes that are zero
                // or less.
                if (MediaPlayerConfigBak.PlayerConfig.system_player_set_surface_on_open.get())
                {
                    setVideoFixedSize(videoWidth, videoHeight);
                }
            }

            if (startPosition > 0)
            {
                Logger.log(logFileName, 0, 40, logTag, "onPrepared(), and seekto:" + startPosition);
                try
                {
                    // Its completion reaches onSeekComplete with pendingSeek true, so no
                    // seek-complete event is sent for this start seek. A failure is only logged,
                    // and playback then begins from the start.
                    mediaplayer.seekTo(startPosition);
                }
                catch (Exception e)
                {
                    Logger.log(logTag, e);
                }
                curPosition = startPosition;
            }

            if(outputMuted)
            {
                // Applies a mute that setOutputMute stored before a player existed.
                mediaplayer.setVolume(0.0f, 0.0f);
                Logger.log(logFileName, 0, 40, logTag, "onPrepared, setOutputMute, true");
            }

            // prepared
            notifyCallback(2, 0, 0, null);

            // Buffering that onInfo reported during PREPARING is signalled again here, so that a
            // begin-buffering event also follows the prepared event.
            if (buffering && !isBufferCheckByPosition())
            {
                // begin buffering
                notifyCallback(21, 0, 0, null);
            }
        }
    };

    /**
     * Ends playback through RESET_MSG. A completion that arrives well before the known end becomes
     * an error reset; otherwise it is a normal reset with code 0.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaplayer)
        {
            Logger.log(logFileName, 0, 40, logTag, "onCompletion()," + "mState=" + String.valueOf(state) + ", position: " + curPosition
                    + "duration:" + getDuration());
            // Completions outside the prepared, playing, paused and seeking states are ignored,
            // for example after a reset.
            if (PlayerState.PREPARED != state && PlayerState.STARTED != state && PlayerState.PAUSED != state && PlayerState.STARTED_SEEKING != state
                    && PlayerState.PAUSED_SEEKING != state)
            {
                Logger.log(logFileName, 0, 40, logTag, "onCompletion() is called in a wrong situation, mState=" + String.valueOf(state));
                return;
            }

            // getDuration returns the cached baseDuration; if that is negative (for example -1
            // copied from an unset cgiDuration), cgiDuration is used directly.
            long duration = getDuration();
            if (duration < 0)
            {
                duration = cgiDuration;
            }
            // completion reported too far before the end is treated as an error
            if ((getCurrentPosition() > MediaPlayerConfigBak.PlayerConfig.on_completion_threshold.get()) && (duration > 0)
                    && (duration - getCurrentPosition() > MediaPlayerConfigBak.PlayerConfig.on_completion_threshold.get()))
            {
                // Example with threshold 5000 and duration 600000. At position 300000, both 300000
                // and the gap of 300000 exceed 5000, so a 1015 reset is posted with the position
                // and the old state. At 598000 the gap is 2000, and at 3000 the position itself is
                // under the threshold; both fall to the code-0 branch.
                int oldState = state.ordinal();
                if (null != eventHandler)
                {
                    Message msg = Message.obtain(eventHandler);
                    msg.what = EventHandler.RESET_MSG;
                    msg.arg1 = (int) getCurrentPosition();
                    msg.arg2 = oldState;
                    msg.obj = 1015;
                    msg.sendToTarget();
                }
            }
            else
            {
                if (null != eventHandler)
                {
                    // Code 0 makes handleResetAndRelease call stop() before release and pass 0 to
                    // the callback as the event id.
                    Message msg = Message.obtain(eventHandler);
                    msg.what = EventHandler.RESET_MSG;
                    msg.obj = 0;
                    msg.sendToTarget();
                }
            }
        }
    };

    /**
     * Maps the platform error to a code. It then either posts an error reset or, while reopening
     * is set, releases and reopens at the last position.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mediaplayer, int what, int extra)
        {
            Logger.log(logFileName, 0, 40, logTag, "OnError: mState= " + String.valueOf(state) + " what = " + what + " extra = " + extra + ", position: " + position);
            // Stops the stuck-buffer timer so that it cannot post a second, competing reset.
            destroyCheckBufferTimer();
            int oldState = state.ordinal();
            // Uses the smoothed position, not a fresh platform read, because the player may
            // already be unusable.
            int errorPosition = (int) position;
            int errorCode = 1000;
            // The extra code is checked first. Only extras not listed here fall through to the
            // what-based mapping, and any unlisted what yields 1000.
            switch (extra)
            {
                case -1007:
                    errorCode = 1006;
                    break;
                case -1010:
                    errorCode = 1007;
                    break;
                case -1004:
                case -1005:
                case -110:
                case -1003:
                    errorCode = 1016;
                    break;
                default:
                    switch (what)
                    {
                        case 200:
                            errorCode = 1008;
                            break;
                        case 100:
                            errorCode = 1011;
                            break;
                        case 1:
                        default:
                            errorCode = 1000;
                    }
            }

            // Normal path: the event thread releases the player and reports errorCode with the
            // position and the old state ordinal.
            if (!reopening)
            {
                if (null != eventHandler)
                {
                    Message msg = Message.obtain(eventHandler);
                    msg.what = EventHandler.RESET_MSG;
                    msg.arg1 = errorPosition;
                    msg.arg2 = oldState;
                    msg.obj = errorCode;
                    msg.sendToTarget();
                }
            }
            else
            {
                // handleResetAndRelease(null) also quits the handler thread and clears the
                // callback. The reopen below creates a new thread and restores the callback given
                // at construction.
                handleResetAndRelease(null);
                // handleResetAndRelease left the state STOPPED and the player null. Setting IDLE
                // and installing a fresh StubMediaPlayer lets openPlayerByURL's state check pass
                // and gives openAndPrepared a non-null player.
                state = PlayerState.IDLE;
                mediaPlayer = new StubMediaPlayer();
                try
                {
                    Logger.log(logFileName, 0, 40, logTag, "reopen systemplayer, position: " + errorPosition);
                    // Reuses the stored URLs and skip-end value. The error position becomes the
                    // new startPosition, so onPrepared seeks back to it.
                    openPlayerByURL(url, backupUrls, errorPosition, skipEndMilsec);
                }
                catch (Exception e)
                {
                    Logger.log(logFileName, 0, 40, logTag, "OnError," + e.toString());
                    if (null != eventHandler)
                    {
                        Message msg = Message.obtain(eventHandler);
                        msg.what = EventHandler.RESET_MSG;
                        msg.arg1 = errorPosition;
                        msg.arg2 = oldState;
                        msg.obj = 1000;
                        msg.sendToTarget();
                    }
                }
            }

            // Returning true tells MediaPlayer the error was handled, so it does not also call
            // OnCompletionListener.
            return true;
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener()
    {
        @Override
        public boolean onInfo(MediaPlayer mediaplayer, int what, int extra)
        {
            int msgWhat;
            Logger.log(logFileName, 0, 40, logTag, "onInfo, what: " + what + ", extra: " + extra);
            // 21: begin buffering, 22: end of buffering, 23: rendering start, 20: ignored
            switch (what)
            {
                // 701, 702 and 3 are the platform's buffering-start, buffering-end and
                // video-rendering-start info codes. Every other code maps to 20 and is not
                // forwarded.
                case 701:
                    msgWhat = 21;
                    break;
                case 702:
                    msgWhat = 22;
                    break;
                case 3:
                    msgWhat = 23;
                    break;
                default:
                    msgWhat = 20;
            }

            // In platform-event mode, buffering start arms the seek-delay task after
            // bufferTimeoutMs, and buffering end cancels it. Both are limited to states from
            // PREPARING up to, but not including, STOPPED.
            if (21 == msgWhat && !isBufferCheckByPosition()
                    && state.ordinal() >= PlayerState.PREPARING.ordinal()
                    && state.ordinal() < PlayerState.STOPPED.ordinal())
            {
                buffering = true;
                startSeekDelay();
            }
            else if (22 == msgWhat && !isBufferCheckByPosition()
                    && state.ordinal() >= PlayerState.PREPARING.ordinal()
                    && state.ordinal() < PlayerState.STOPPED.ordinal())
            {
                buffering = false;
                cancelSeekDelay();
            }

            if (msgWhat != 20)
            {
                // In position mode, the platform's buffering events are not forwarded, because
                // checkBuffing and handleSeek emit 21 and 22 themselves; only rendering start (23)
                // still passes. In platform mode, all three are forwarded in any state.
                if (!isBufferCheckByPosition())
                {
                    if (21 == msgWhat
                            && state.ordinal() >= PlayerState.PREPARING.ordinal()
                            && state.ordinal() < PlayerState.STOPPED.ordinal())
                    {
                        Logger.log(logFileName, 0, 40, logTag, "onInfo, msg id:" + msgWhat);
                    }
                    notifyCallback(msgWhat, 0, 0, null);
                }
                else if (23 == msgWhat)
                {
                    notifyCallback(msgWhat, 0, 0, null);
                }
            }

            if (msgWhat == 23)
            {
                // On first render the size is read again, and the view is resized only when it
                // changed and both sides are positive.
                int width = mediaplayer.getVideoWidth();
                int height = mediaplayer.getVideoHeight();
                if ((height != videoHeight || width != videoWidth) && height > 0 && width > 0)
                {
                    videoHeight = height;
                    videoWidth = width;
                    // video size update
                    notifyCallback(3, width, height, null);
                    setVideoFixedSize(videoWidth, videoHeight);
                }
            }

            // Returning true marks every info code as handled.
            return true;
        }
    };

    /**
     * Finishes a seek: leaves the seeking state, ends position-mode buffering and sends the
     * seek-complete event (1). It holds stateLock, the same lock as handleStart and handlePause.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener()
    {
        @Override
        public void onSeekComplete(MediaPlayer mediaplayer)
        {
            synchronized (stateLock)
            {
                // The player is null after a release, so a late callback does nothing.
                if (null == mediaPlayer)
                {
                    return;
                }

                // The flag is read before being cleared so that the event decision at the end
                // still knows this was the start seek.
                boolean isPendingSeeking = pendingSeek;
                if (pendingSeek)
                {
                    pendingSeek = false;
                    curPosition = startPosition;
                }
                else
                {
                    // curPosition is updated before the state check, so even an ignored callback
                    // refreshes the position.
                    curPosition = (int) getCurrentPosition();
                }

                if ((PlayerState.PAUSED_SEEKING != state && PlayerState.STARTED_SEEKING != state && PlayerState.PREPARED != state))
                {
                    Logger.log(logFileName, 0, 40, logTag,
                            "onSeekComplete() is called in a wrong situation, mState=" + String.valueOf(state) + ", position:" + curPosition);
                    return;
                }

                Logger.log(logFileName, 0, 40, logTag, "onSeekComplete(), and position:" + curPosition);

                // New baseline for the stuck-position check in checkBuffing.
                lastBufferPosition = getCurrentPosition();

                // A seek made while paused ends PAUSED. pausedPosition makes getCurrentPosition
                // report the landing point instead of the pre-seek value.
                if (PlayerState.PAUSED_SEEKING == state)
                {
                    if (isBufferCheckByPosition())
                    {
                        buffering = false;
                        destroyCheckBufferTimer();
                        notifyCallback(22, 0, 0, null);
                    }
                    pausedPosition = curPosition;

                    // Optionally posts a pause. handlePause acts only if the state is STARTED or
                    // STARTED_SEEKING when the message is handled.
                    if (MediaPlayerConfigBak.PlayerConfig.seek_complete_pause.get())
                    {
                        if (null != eventHandler)
                        {
                            Message msg = Message.obtain(eventHandler);
                            msg.what = EventHandler.PAUSE_MSG;
                            msg.sendToTarget();
                        }
                    }

                    state = PlayerState.PAUSED;
                }
                else if (PlayerState.STARTED_SEEKING == state)
                {
                    if (isBufferCheckByPosition())
                    {
                        buffering = false;
                        destroyCheckBufferTimer();
                        notifyCallback(22, 0, 0, null);
                    }
                    // The next stuck sample in checkBuffing is skipped once, so a position that
                    // has not moved yet just after the seek is not taken for buffering.
                    ignoreNextBufferCheck = true;
                    state = PlayerState.STARTED;
                }

                // No event is sent for the start seek or for a seek while PREPARED, where the
                // state stays PREPARED.
                if (!isPendingSeeking && PlayerState.PREPARED != state)
                {
                    // seek complete
                    notifyCallback(1, 0, 0, null);
                }
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
    {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent)
        {
            bufferPercent = percent;
        }
    };

    /**
     * Reports size changes (3) and applies them to the view. Outside surface-on-open mode, sizing
     * is skipped during PREPARING and PREPARED.
     */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height)
        {
            try
            {
                // Compared against the stored size before the fields are overwritten below, so
                // event 3 is sent only on a real change.
                if (width != videoWidth || height != videoHeight)
                {
                    notifyCallback(3, width, height, null);
                }
            }
            catch (Exception e)
            {
                Logger.log(logFileName, 0, 20, logTag, e.toString());
            }

            // Stored even when zero, so getVideoWidth and getVideoHeight will read the platform
            // value again later.
            videoWidth = width;
            videoHeight = height;

            Logger.log(logFileName, 0, 40, logTag, "onVideoSizeChanged(), width:" + width + " height:" + height + ", system player state:" + String.valueOf(state));

            if (videoView != null)
            {
                if (state != PlayerState.IDLE && state != PlayerState.INITIALIZED && state != PlayerState.STOPPED)
                {
                    if (videoWidth > 0 && videoHeight > 0)
                    {
                        if (MediaPlayerConfigBak.PlayerConfig.system_player_set_surface_on_open.get() || (state != PlayerState.PREPARING && state != PlayerState.PREPARED))
                        {
                            setVideoFixedSize(videoWidth, videoHeight);
                        }
                    }
                }
            }
        }
    };

    /**
     * Futures come from the shared ScheduledExecutor. Each is created only while its field is null
     * and is set back to null when cancelled, so at most one of each kind is pending.
     */
    private Future<?> seekFuture = null;
    private Future<?> preparingFuture = null;
    private Future<?> bufferFuture = null;
    private Future<?> progressFuture = null;
    /**
     * The stop watchdog uses its own java.util.Timer thread rather than the shared executor.
     */
    private Timer stopTimer = null;
    private Future<?> seekDelayFuture = null;
    /**
     * Requested speed, applied in handleStart and kept by handlePlaySpeed when the state cannot
     * accept it yet.
     */
    private float playSpeed = 1.0f;

    /**
     * Throws NullPointerException for a null callback. The same callback is kept twice, so a reset
     * can clear the active one and a later open can restore it.
     */
    public SystemMediaPlayer(Context context, IPlayerBase.PlayerCallback playerCallback, IVideoViewBase videoViewBase)
    {
        if (null == playerCallback)
        {
            Logger.log(logFileName, 0, 10, logTag, "SystemMediaPlayer cb is null");
            throw new NullPointerException("cb is null");
        }
        state = PlayerState.IDLE;
        videoView = videoViewBase;
        if (videoView != null)
        {
            // Lets the view pick its display surface before any open.
            videoView.chooseDisplayView();
        }

        callback = playerCallback;
        ownerCallback = playerCallback;
        this.context = context;

        mediaPlayer = new StubMediaPlayer();
    }

    /**
     * Attaches a SurfaceHolder, Surface or SurfaceTexture on the event thread. It does nothing
     * before the first open, when no handler exists, and nothing in STOPPED. A SurfaceTexture is
     * wrapped in a new Surface each time.
     */
    @Override
    public void setDisplay(final Object display)
    {
        if (PlayerState.STOPPED == state)
        {
            Logger.log(logFileName, 0, 40, logTag, "setDisplay in STOPPED, ignore");
            return;
        }
        if (eventHandler != null)
        {
            eventHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // videoView must also be non-null, even though the display object is passed in
                    // directly; other display types are ignored.
                    if (null != mediaPlayer && null != display && null != videoView)
                    {
                        try
                        {
                            Logger.log(logFileName, 0, 40, logTag, "setDisplay");
                            if (display instanceof SurfaceHolder)
                            {
                                mediaPlayer.setDisplay((SurfaceHolder) display);
                            }
                            else if (display instanceof Surface)
                            {
                                mediaPlayer.setSurface((Surface) display);
                            }
                            else if (display instanceof SurfaceTexture)
                            {
                                Surface surface = new Surface((SurfaceTexture) display);
                                mediaPlayer.setSurface(surface);
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.log(logFileName, 0, 20, logTag, "setDisplay:" + e.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks state and URL, creates a fresh event thread and resets the counters. It then either
     * posts the open or defers it until the view's surface exists.
     */
    @Override
    public void openPlayerByURL(String strURL, String[] backupStrUrl, long startPos, long endPos) throws Exception
    {
        // Only IDLE (a new or reopened instance) or STOPPED may open; any other state throws.
        if (state != PlayerState.IDLE && state != PlayerState.STOPPED)
        {
            Logger.log(logFileName, 0, 20, logTag, "OpenPlayerByURL errPlayerState:" + state);
            throw new Exception("OpenPlayerByURL:player error state: " + state);
        }

        if (TextUtils.isEmpty(strURL))
        {
            Logger.log(logFileName, 0, 20, logTag, "OpenPlayerByURL url is null");
            throw new Exception("OpenPlayerByURL:emptyURL: " + strURL);
        }
        state = PlayerState.INITIALIZED;
        // Restores the callback that a previous reset cleared, and ends any reopen window left by
        // updateVideoView.
        callback = ownerCallback;
        reopening = false;

        url = strURL;
        backupUrls = backupStrUrl;
        startPosition = (int) startPos;
        skipEndMilsec = endPos;
        // A positive start offset marks the first seek as the internal start seek; see
        // onSeekComplete.
        pendingSeek = startPosition > 0;

        // The previous event thread is quit, so every open gets a new thread and a new handler
        // bound to it.
        if (handlerThread != null)
        {
            handlerThread.quit();
            handlerThread = null;
        }

        try
        {
            handlerThread = new HandlerThread("TVK_SystemMediaPlayerThread");
            handlerThread.start();
        }
        catch (Throwable e)
        {
            throw new Exception("OpenPlayerByURL failed, err: " + e.toString());
        }

        eventHandler = new EventHandler(handlerThread.getLooper());
        baseDuration = 0;
        curPosition = 0;
        lastPositionRecord = 0;
        pausedPosition = 0;
        // Starts position at the open offset, so an error before any progress reports the
        // requested start. reopens rely on this.
        position = startPos;
        bufferCheckCount = 0;
        hasProgressed = false;

        releaseHelper = new ReleaseHelper(0);

        // In surface-on-open mode, the surface is attached before prepareAsync. If the view's
        // surface is not ready yet, the open waits for onSurfaceCreated. Otherwise the plain open
        // is posted and start() attaches the surface later.
        if (MediaPlayerConfigBak.PlayerConfig.system_player_set_surface_on_open.get())
        {
            if (null != videoView && !videoView.isSurfaceReady())
            {
                openWhenSurfaceReady = true;
                Logger.log(logFileName, 0, 10, logTag, "openPlayerByURL, surface not ready, so wait, : " + state);
                videoView.addViewCallBack(videoViewCallback);
            }
            else
            {
                try
                {
                    if (null != eventHandler)
                    {
                        Message msg = Message.obtain(eventHandler);
                        msg.what = EventHandler.OPEN_WITH_SUFACE_MSG;
                        msg.sendToTarget();
                    }
                }
                catch (Exception e)
                {
                    Logger.log(logTag, e);
                    Logger.log(logFileName, 0, 10, logTag, "openAndPreparedWithSurface() Exception: " + e.toString());
                    if (null != eventHandler)
                    {
                        Message msg = Message.obtain(eventHandler);
                        msg.what = EventHandler.RESET_MSG;
                        msg.obj = 1013;
                        msg.arg1 = startPosition;
                        msg.arg2 = PlayerState.PREPARING.ordinal();
                        msg.sendToTarget();
                    }
                }
            }
        }
        else
        {
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.OPEN_MSG;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Swaps the display view. Errors in the next second reopen instead of being reported. The new
     * surface is attached now if it is ready; otherwise the player is detached and reattached when
     * the surface is created.
     */
    @SuppressLint("NewApi")
    @Override
    public void updateVideoView(IVideoViewBase dispView)
    {
        Logger.log(logFileName, 0, 40, logTag, "updateVideoView, dispView is null: " + (dispView == null));

        if (null != videoView)
        {
            // The old view must stop delivering surface callbacks to this player before the field
            // changes.
            videoView.removeViewCallBack(videoViewCallback);
        }
        IVideoViewBase oldView = videoView;
        videoView = dispView;
        reopening = true;

        // Clears reopening one second later on the shared executor. Until then onError reopens at
        // the last position instead of posting an error reset.
        ScheduledExecutor.getExecutor().schedule(new Runnable(){
            @Override
            public void run(){
                reopening = false;
            }
        },1000,TimeUnit.MILLISECONDS);


        if (null == videoView || videoView.isSurfaceReady())
        {
            try
            {
                if (null != videoView && null != mediaPlayer)
                {
                    // Both this block and the setSurface calls run on the caller's thread, not the
                    // event thread.
                    videoView.chooseDisplayView();
                    Object tmp = videoView.getRenderObject();
                    if (tmp != null && tmp instanceof SurfaceHolder)
                    {
                        mediaPlayer.setDisplay((SurfaceHolder) tmp);
                        if (((SurfaceHolder) tmp).getSurface() == null || !((SurfaceHolder) tmp).getSurface().isValid())
                        {
                            Logger.log(logFileName, 0, 10, logTag, "getSurfaceHolder is invalid");
                        }
                    }
                    else if (Build.VERSION.SDK_INT >= 14)
                    {
                        if (tmp != null && tmp instanceof SurfaceTexture)
                        {
                            Surface surface = new Surface((SurfaceTexture) tmp);
                            mediaPlayer.setSurface(surface);
                            if (surface == null || !surface.isValid())
                            {
                                Logger.log(logFileName, 0, 10, logTag, "surface is invalid for surfaceTexture");
                            }
                        }
                        else if (tmp != null && tmp instanceof Surface)
                        {
                            mediaPlayer.setSurface((Surface) tmp);
                            Surface surface = (Surface) tmp;
                            if (surface == null || !surface.isValid())
                            {
                                Logger.log(logFileName, 0, 10, logTag, "surface is invalid");
                            }
                        }
                    }

                    // setFixedSize is called only on the main thread and only with a known
                    // positive size.
                    if (Looper.myLooper() == Looper.getMainLooper() && videoWidth > 0 && videoHeight > 0)
                    {
                        videoView.setFixedSize(videoWidth, videoHeight);
                    }
                }

                if (null == videoView)
                {
                    // A null view detaches the player's display.
                    mediaPlayer.setDisplay(null);
                }
            }
            catch (Exception e)
            {
                Logger.log(logTag, e);
            }
        }
        else
        {
            // The surface is not ready, so the update waits for onSurfaceCreated.
            updateViewWhenSurfaceReady = true;
            Logger.log(logFileName, 0, 10, logTag, "updateVideoView, surface not ready, so wait, : " + state);
            videoView.addViewCallBack(videoViewCallback);

            // When replacing an existing view, the player is detached from the old output until
            // the new surface exists. Which call is used depends on the new view's render object
            // type.
            if (oldView != null && mediaPlayer != null && videoView.getRenderObject() != null && videoView.getRenderObject() instanceof SurfaceHolder)
            {
                mediaPlayer.setDisplay(null);
            }
            else if (Build.VERSION.SDK_INT >= 14)
            {
                if (oldView !=null && mediaPlayer != null && videoView.getRenderObject() != null && videoView.getRenderObject() instanceof Surface)
                {
                    mediaPlayer.setSurface(null);
                }
            }
        }
    }

    // periodic check: tracks the system position and detects buffering by position changes
    final void checkBuffing()
    {
        // Position smoothing: a new sample replaces position if it lies less than 1500 ms ahead of
        // it, or if the previous raw sample was within 1500 ms. Example: position 10000, sample
        // 60000 right after a seek: 50000 is rejected. On the next sample of 60300, previous raw
        // 60000 gives 300, so it is accepted. Backward jumps give negative differences and are
        // always accepted.
        curPosition = (int) getSystemPosition();
        if (curPosition != position && curPosition > 0
                && (curPosition - position < 1500 || (lastPositionRecord > 0 && curPosition - lastPositionRecord < 1500)))
        {
            position = curPosition;
        }
        lastPositionRecord = curPosition;

        // Uses the state-aware position, so PREPARED, seeking and paused values are taken into
        // account.
        long current = getCurrentPosition();
        // Nothing else runs until there is a player, a known duration and either progress or a
        // positive position.
        if (null == mediaPlayer || (current <= 0 && !hasProgressed) || getDuration() <= 0)
        {
            return;
        }

        // The first position other than startPosition marks real progress and ends the auto-seek
        // masking in getCurrentPosition.
        if (!hasProgressed && current != startPosition)
        {
            hasProgressed = true;
            if (autoSeekPending)
            {
                autoSeekPending = false;
            }
        }

        bufferCheckCount++;
        // Only every fourth call reaches the checks below.
        if (bufferCheckCount % 4 != 0)
        {
            return;
        }
        bufferCheckCount = 0;

        // Example: baseDuration 600000, skipEndMilsec 30000, current 569950 gives 600000 - 569950
        // - 30000 = 50, which is at most 100, so playback ends with a code-0 reset.
        if (baseDuration > 0 && skipEndMilsec > 0 && baseDuration - current - skipEndMilsec <= 100)
        {
            Logger.log(logFileName, 0, 40, logTag, "checkBuffingEvent, skip end, mBaseDuration: " + baseDuration + ", curPosition:" + current
                    + ", mSkipEndMilsec:" + skipEndMilsec);
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 0;
                msg.sendToTarget();
            }
            return;
        }

        // Everything below applies only to position-based buffer detection.
        if (!isBufferCheckByPosition())
        {
            return;
        }

        if (buffering)
        {
            // In states where no progress is expected, buffering is closed at once with event 22,
            // carrying the current position.
            if (state == PlayerState.IDLE || state == PlayerState.INITIALIZED || state == PlayerState.PREPARING
                    || state == PlayerState.PREPARED || state == PlayerState.PAUSED || state == PlayerState.STOPPED)
            {
                destroyCheckBufferTimer();
                lastBufferPosition = current;
                buffering = false;
                notifyCallback(22, (int) current, 0, null);
                Logger.log(logFileName, 0, 40, logTag, "checkBuffing(): PLAYER_INFO_ENDOF_BUFFERING is sent in status " + state);
            }
            else if (state == PlayerState.PAUSED_SEEKING || state == PlayerState.STARTED_SEEKING)
            {
                // Seeking states leave buffering open; onSeekComplete closes it.
                Logger.log(logFileName, 0, 40, logTag, "checkBuffing(): SEEKING's END_OF_BUFFERING will be sent in onSeekComplete, status " + state);
            }
            else if (state == PlayerState.STARTED)
            {
                // Any movement since the baseline ends buffering.
                if (lastBufferPosition != current)
                {
                    destroyCheckBufferTimer();
                    lastBufferPosition = current;
                    buffering = false;
                    notifyCallback(22, 0, 0, null);
                    Logger.log(logFileName, 0, 40, logTag, "checkBuffing(): PLAYER_INFO_ENDOF_BUFFERING is sent because pos is changed.");
                }
            }
            else
            {
                Logger.log(logFileName, 0, 20, logTag, "checkBuffing(): We find a unproceeded status " + state);
            }
        }
        else if (state != PlayerState.IDLE && state != PlayerState.INITIALIZED && state != PlayerState.PREPARING
                && state != PlayerState.PREPARED && state != PlayerState.PAUSED && state != PlayerState.STOPPED
                && state != PlayerState.PAUSED_SEEKING && state != PlayerState.STARTED_SEEKING)
        {
            if (state == PlayerState.STARTED)
            {
                // A non-zero position that has not moved since the last check counts as stalled,
                // unless the one-shot skip flag from onSeekComplete is set.
                if (lastBufferPosition == current && current != 0)
                {
                    if (ignoreNextBufferCheck)
                    {
                        ignoreNextBufferCheck = false;
                    }
                    else
                    {
                        // Reads the duration if it is still unknown, so a player sitting exactly
                        // at its end is not taken for stalled.
                        if (baseDuration == 0)
                        {
                            try
                            {
                                if (MediaPlayerConfigBak.PlayerConfig.vinfo_duration_enable.get())
                                {
                                    baseDuration = (int) cgiDuration;
                                }
                                else
                                {
                                    baseDuration = mediaPlayer.getDuration();
                                }
                            }
                            catch (Exception e)
                            {
                                Logger.log(logTag, e);
                            }
                        }
                        // Begins buffering and arms the stuck timer; if the position is still the
                        // same after bufferTimeoutMs, that timer resets with code 1009.
                        if (baseDuration != current)
                        {
                            buffering = true;
                            notifyCallback(21, 0, 0, null);
                            startCheckBufferTimer();
                        }
                    }
                }
                else
                {
                    // Still moving: refresh the baseline for the next comparison.
                    lastBufferPosition = current;
                }
            }
            else
            {
                Logger.log(logFileName, 0, 20, logTag, "checkBuffing(): We find a unproceeded status " + state);
            }
        }
    }

    /**
     * Waits on the class monitor for the static released flag, then registers the listeners, sets
     * the data source and calls prepareAsync. Each exception type maps to its own reset code.
     */
    private void openAndPrepared()
    {
        if (mediaPlayer == null)
        {
            Logger.log(logFileName, 0, 10, logTag, "openAndPrepared() error, null pointer: ");
            return;
        }

        synchronized (SystemMediaPlayer.class)
        {
            // A configured wait of zero or less becomes 30000 ms.
            long waittime = MediaPlayerConfigBak.PlayerConfig.systemplayer_sync_timeoutms.get();
            if (waittime <= 0)
            {
                waittime = 30000;
            }
            // The elapsed time is measured with elapsedRealtime, so time spent blocked in wait
            // counts toward the limit.
            long currentTime = SystemClock.elapsedRealtime();
            // Woken by notifyAll in handleResetAndRelease. A spurious or early wakeup loops again
            // until the flag is set or the measured time reaches waittime.
            while (!released)
            {
                try
                {
                    SystemMediaPlayer.class.wait(waittime, 0);
                }
                catch (InterruptedException e)
                {
                    Logger.log(logTag, e);
                }
                if ((SystemClock.elapsedRealtime() - currentTime) >= waittime)
                {
                    break;
                }
            }

            if (!released)
            {
                // A wait that ends by timeout rather than release is reported as a reset with code
                // 1000.
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.arg1 = 0;
                msg.arg2 = 0;
                msg.obj = 1000;
                msg.sendToTarget();
                return;
            }
        }

        Logger.log(logFileName, 0, 40, logTag, "openAndPrepared()");

        // Listeners are set before prepareAsync so that onPrepared and onError reach this
        // instance.
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

        try
        {
            Logger.log(logFileName, 0, 40, logTag, "mUrl = " + url);

            // Headers are passed only through the Uri overload on API 14 and above; on older
            // versions, or with an empty map, the plain URL string is used.
            if (headers != null && headers.size() >= 1)
            {
                if (Build.VERSION.SDK_INT >= 14)
                {
                    Uri uriPath = Uri.parse(url);
                    mediaPlayer.setDataSource(context, uriPath, headers);
                }
                else
                {
                    mediaPlayer.setDataSource(url);
                }
            }
            else
            {
                mediaPlayer.setDataSource(url);
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // PREPARING is set before prepareAsync, because onPrepared drops callbacks in any
            // other state.
            state = PlayerState.PREPARING;
            mediaPlayer.prepareAsync();
            if (looping)
            {
                // Looping requested before open through setLoopback is applied here.
                mediaPlayer.setLooping(looping);
            }
            startPreparingTimer();
        }
        catch (IllegalStateException e_state)
        {
            // The preparing timer may already be running, so it is cancelled before posting the
            // reset. All catch blocks send startPosition and the PREPARING ordinal as arguments.
            cancelPreparingTimer();
            Logger.log(logTag, e_state);
            Logger.log(logFileName, 0, 40, logTag, "OpenPlayerByURL()" + " IllegalStateException: " + e_state.toString());
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 1003;
                msg.arg1 = startPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
        catch (IllegalArgumentException e_argument)
        {
            // Codes by exception: IllegalState 1003, IllegalArgument 1004, Security 1005, IO 1012,
            // any other 1013. The more specific catches must stay ahead of the Exception catch.
            Logger.log(logTag, e_argument);
            Logger.log(logFileName, 0, 40, logTag, "OpenPlayerByURL()" + " IllegalArgumentException: " + e_argument.toString());
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 1004;
                msg.arg1 = startPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
        catch (SecurityException e_secu)
        {
            Logger.log(logTag, e_secu);
            Logger.log(logFileName, 0, 40, logTag, "OpenPlayerByURL()" + " SecurityException: " + e_secu.toString());
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 1005;
                msg.arg1 = startPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
        catch (IOException e_IO)
        {
            Logger.log(logTag, e_IO);
            Logger.log(logFileName, 0, 40, logTag, "OpenPlayerByURL()" + " IOException: " + e_IO.toString());
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 1012;
                msg.arg1 = startPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
        catch (Exception e)
        {
            Logger.log(logTag, e);
            Logger.log(logFileName, 0, 40, logTag, "OpenPlayerByURL()" + " Exception: " + e.toString());
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 1013;
                msg.arg1 = startPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
    }

    /**
     * Same steps as openAndPrepared, plus attaching the view's surface before prepareAsync. It
     * does not wait for the released flag. A failure while attaching the surface is logged and
     * preparation continues.
     */
    private void openAndPreparedWithSurface()
    {
        if (mediaPlayer == null)
        {
            Logger.log(logFileName, 0, 10, logTag, "openAndPreparedWithSurface() error, null pointer: ");
            return;
        }

        try
        {
            Logger.log(logFileName, 0, 40, logTag, "openAndPreparedWithSurface()");

            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

            Logger.log(logFileName, 0, 40, logTag, "url = " + url);

            if (headers != null && headers.size() >= 1)
            {
                if (Build.VERSION.SDK_INT >= 14)
                {
                    Uri uriPath = Uri.parse(url);
                    mediaPlayer.setDataSource(context, uriPath, headers);
                }
                else
                {
                    mediaPlayer.setDataSource(url);
                }
            }
            else
            {
                mediaPlayer.setDataSource(url);
            }

            try
            {
                // The render object may be a SurfaceHolder or, on API 14 and above, a
                // SurfaceTexture (wrapped in a new Surface) or a Surface. Any other type leaves
                // the player without output.
                if (null != videoView && mediaPlayer != null)
                {
                    Logger.log(logFileName, 0, 40, logTag, "openAndPreparedWithSurface, set display or surface");
                    Object tmp = videoView.getRenderObject();
                    if (tmp != null && tmp instanceof SurfaceHolder)
                    {
                        mediaPlayer.setDisplay((SurfaceHolder) tmp);
                        if (((SurfaceHolder) tmp).getSurface() == null || !((SurfaceHolder) tmp).getSurface().isValid())
                        {
                            Logger.log(logFileName, 0, 10, logTag, "getSurfaceHolder is invalid");
                        }
                    }
                    else if (Build.VERSION.SDK_INT >= 14)
                    {
                        if (tmp != null && tmp instanceof SurfaceTexture)
                        {
                            Surface surface = new Surface((SurfaceTexture) tmp);
                            mediaPlayer.setSurface(surface);
                            if (surface == null || !surface.isValid())
                            {
                                Logger.log(logFileName, 0, 10, logTag, "surface is invalid for surfaceTexture");
                            }
                        }
                        else if (tmp != null && tmp instanceof Surface)
                        {
                            Surface surface = (Surface) tmp;
                            mediaPlayer.setSurface(surface);
                            if (surface == null || !surface.isValid())
                            {
                                Logger.log(logFileName, 0, 10, logTag, "surface is invalid");
                            }
                        }
                    }
                }
                else
                {
                    Logger.log(logFileName, 0, 40, logTag, "start Error, view is null");
                }
            }
            catch (Exception e)
            {
                Logger.log(logTag, e);
                Logger.log(logFileName, 0, 20, logTag, "openAndPreparedWithSurface(), " + e.toString());
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            state = PlayerState.PREPARING;
            mediaPlayer.prepareAsync();
            if (looping)
            {
                mediaPlayer.setLooping(looping);
            }
            // Started only after prepareAsync returns. If prepareAsync throws, the
            // IllegalStateException branch cancels it again.
            startPreparingTimer();
        }
        catch (IllegalStateException e_state)
        {
            cancelPreparingTimer();
            Logger.log(logTag, e_state);
            Logger.log(logFileName, 0, 40, logTag, "openAndPreparedWithSurface()" + " IllegalStateException: " + e_state.toString());
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 1003;
                msg.arg1 = startPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
        catch (IllegalArgumentException e_argument)
        {
            Logger.log(logTag, e_argument);
            Logger.log(logFileName, 0, 40, logTag, "openAndPreparedWithSurface()" + " IllegalArgumentException: " + e_argument.toString());
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 1004;
                msg.arg1 = startPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
        catch (SecurityException e_secu)
        {
            Logger.log(logTag, e_secu);
            Logger.log(logFileName, 0, 40, logTag, "openAndPreparedWithSurface()" + " SecurityException: " + e_secu.toString());
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 1005;
                msg.arg1 = startPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
        catch (IOException e_IO)
        {
            Logger.log(logTag, e_IO);
            Logger.log(logFileName, 0, 40, logTag, "openAndPreparedWithSurface()" + " IOException: " + e_IO.toString());
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 1012;
                msg.arg1 = startPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }
        }
        catch (Exception e)
        {
            Logger.log(logTag, e);
            Logger.log(logFileName, 0, 40, logTag, "openAndPreparedWithSurface()" + " Exception: " + e.toString());
            if (null != eventHandler)
            {
                Message msg = Message.obtain(eventHandler);
                msg.what = EventHandler.RESET_MSG;
                msg.obj = 1013;
                msg.arg1 = startPosition;
                msg.arg2 = PlayerState.PREPARING.ordinal();
                msg.sendToTarget();
            }

        }

    }

    private void handleStart()
    {

        // Holds stateLock so that onSeekComplete cannot change the state between the start call
        // and the state update.
        synchronized (stateLock)
        {
            mediaPlayer.start();
            // Reapplies the requested speed on every start or resume.
            handlePlaySpeed(playSpeed);

            if (MediaPlayerConfigBak.PlayerConfig.vinfo_duration_enable.get())
            {
                baseDuration = (int) cgiDuration;
            }
            else
            {
                baseDuration = mediaPlayer.getDuration();
            }

            Logger.log(logFileName, 0, 40, logTag, "mBaseDuration=" + baseDuration);
            // Resuming during a paused seek keeps the seeking flag, so onSeekComplete later moves
            // the state to STARTED.
            if (state == PlayerState.PAUSED_SEEKING)
            {
                state = PlayerState.STARTED_SEEKING;
            }
            else
            {
                state = PlayerState.STARTED;
            }
        }
    }

    private void handlePause()
    {
        Logger.log(logFileName, 0, 40, logTag, "handlePause");
        // A pause during a seek keeps the seek pending as PAUSED_SEEKING. A plain pause snapshots
        // the smoothed position for getCurrentPosition. Other states are ignored.
        synchronized (stateLock)
        {
            if (state == PlayerState.STARTED || state == PlayerState.STARTED_SEEKING)
            {
                if (state == PlayerState.STARTED_SEEKING)
                {
                    state = PlayerState.PAUSED_SEEKING;
                }
                else
                {
                    pausedPosition = position;
                    state = PlayerState.PAUSED;
                }

                Logger.log(logFileName, 0, 40, logTag, "pause()");
                try
                {
                    mediaPlayer.pause();
                }
                catch (Exception e)
                {
                    Logger.log(logFileName, 0, 10, logTag, "[handlPause] " + e.toString());
                }
            }
        }
    }

    /**
     * Runs after prepare on the event thread. It caches the duration and announces a positive,
     * changed size with event 3. Any Throwable is logged.
     */
    private void handleGetProfile()
    {
        try {
            if (null != mediaPlayer)
            {
                int width = mediaPlayer.getVideoWidth();
                int height = mediaPlayer.getVideoHeight();

                if (MediaPlayerConfigBak.PlayerConfig.vinfo_duration_enable.get())
                {
                    baseDuration = (int) cgiDuration;
                }
                else
                {
                    baseDuration = mediaPlayer.getDuration();
                }

                if ((height != videoHeight || width != videoWidth) && height > 0 && width > 0)
                {
                    videoHeight = height;
                    videoWidth = width;
                    notifyCallback(3, width, height, null);
                }
            }
        }
        catch (Throwable e)
        {
            Logger.log(logFileName, 0, 40, logTag, "handleGetProfile() : " + e.toString());
        }

    }

    /**
     * Runs on the event thread. It switches the state to its seeking form, converts the mode to a
     * target in ms and calls seekTo. In position mode it also opens a buffering episode that
     * onSeekComplete closes.
     */
    private void handleSeek(int value, int mode)
    {
        int duration;
        Logger.log(logFileName, 0, 40, logTag, "system player handleSeek state:" + state + ", value" + value);
        // Seeks before prepare completes are rejected here; seekTo handles that case separately.
        if (state != PlayerState.STARTED && state != PlayerState.PAUSED && state != PlayerState.STARTED_SEEKING && state != PlayerState.PAUSED_SEEKING
                && state != PlayerState.PREPARED)
        {

            Logger.log(logFileName, 0, 20, logTag, "SeekTo:error state:" + state);
            return;
        }


        // PREPARED has no seeking form and stays PREPARED, so onSeekComplete sends no event for
        // such a seek.
        if (state == PlayerState.STARTED || state == PlayerState.STARTED_SEEKING)
        {
            state = PlayerState.STARTED_SEEKING;
        }
        else if (state == PlayerState.PAUSED || state == PlayerState.PAUSED_SEEKING)
        {
            state = PlayerState.PAUSED_SEEKING;
        }

        if (baseDuration <= 0)
        {
            if (MediaPlayerConfigBak.PlayerConfig.vinfo_duration_enable.get())
            {
                baseDuration = (int) cgiDuration;
            }
            else
            {
                baseDuration = mediaPlayer.getDuration();
            }
        }
        duration = baseDuration;
        // The platform duration may be 0 or less for some streams, so cgiDuration is used for
        // percentage seeks instead.
        if ((duration <= 0) && (cgiDuration > 0))
        {
            Logger.log(logFileName, 0, 40, logTag, "handleSeek: system duration :" + duration + ", use cgi duration: " + cgiDuration);
            duration = (int) cgiDuration;
        }

        Logger.log(logFileName, 0, 40, logTag, "In SysPlayer SeekTo: value= " + value + " mode= " + mode + " duration= " + duration);
        // modes 2 and 16: value is a position in ms; mode 4: value is a percentage
        if ((mode == 2) || (mode == 16))
        {
            position = value;
            seekTarget = value;
            mediaPlayer.seekTo(value);

            // While buffering is already open, only the stuck timer's reference position moves.
            // Otherwise position mode emits 21 and arms the timer.
            if (buffering)
            {
                bufferCheckPosition = value;
            }
            else if (isBufferCheckByPosition())
            {
                buffering = true;
                this.notifyCallback(21, 0, 0, null);
                startCheckBufferTimer();
            }
        }
        else if (mode == 4)
        {
            // Percentage seek, computed in int: duration 600000 with value 25 gives 150000 ms.
            int intTmp = duration * value / 100;
            seekTarget = intTmp;
            position = intTmp;
            mediaPlayer.seekTo(intTmp);
            if (buffering)
            {
                bufferCheckPosition = intTmp;
            }
            else if (isBufferCheckByPosition())
            {
                buffering = true;
                this.notifyCallback(21, 0, 0, null);
                startCheckBufferTimer();
            }
        }
        else
        {
            Logger.log(logFileName, 0, 20, logTag, "Wrong Seek Mode: " + mode);
        }
    }

    private void setVideoFixedSize(int width, int height)
    {
        if (width > 0 && height > 0)
            if (null != videoView)
            {
                videoView.setFixedSize(width, height);
            }
    }

    /**
     * Arms SeekDelayTask once, bufferTimeoutMs after platform buffering starts; onInfo's buffering
     * end or a reset cancels it.
     */
    private void startSeekDelay()
    {
        synchronized (seekDelayLock)
        {
            if (seekDelayFuture == null)
            {
                seekDelayFuture = ScheduledExecutor.getExecutor().schedule(new SeekDelayTask(SystemMediaPlayer.this), bufferTimeoutMs,
                        TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Shared teardown for errors, completion, timeouts and stop. It stops and releases the player,
     * signals released, cancels every future, reports the code, ends the event thread and removes
     * surface callbacks.
     */
    private void handleResetAndRelease(Message msg)
    {
        int playerError = 0;
        // Set first so that listeners firing during teardown see STOPPED and do nothing.
        state = PlayerState.STOPPED;
        Logger.log(logFileName, 0, 40, logTag, "handleResetAndRelease()");

        if (null != msg && null != msg.obj)
        {
            // Every RESET_MSG built in this class puts a boxed int in obj, so the cast holds; a
            // null obj or a null msg means no event is reported.
            playerError = (Integer) msg.obj;
            Logger.log(logFileName, 0, 40, logTag, "msg.obj = " + playerError);
        }

        if (mediaPlayer != null)
        {
            try
            {
                // On a fixed list of device models, the listeners are detached and a private
                // Handler inside MediaPlayer is read by reflection and emptied before release.
                if ("N1W".equalsIgnoreCase(Build.MODEL) || "X909T".equalsIgnoreCase(Build.MODEL) || "X909".equalsIgnoreCase(Build.MODEL)
                        || "N1T".equalsIgnoreCase(Build.MODEL))
                {
                    mediaPlayer.setOnPreparedListener(null);
                    mediaPlayer.setOnCompletionListener(null);
                    mediaPlayer.setOnErrorListener(null);
                    mediaPlayer.setOnInfoListener(null);
                    mediaPlayer.setOnBufferingUpdateListener(null);
                    mediaPlayer.setOnSeekCompleteListener(null);
                    mediaPlayer.setOnVideoSizeChangedListener(null);

                    Class cls = MediaPlayer.class;
                    Field field = cls.getDeclaredField("mA2dpHandler");
                    field.setAccessible(true);
                    Handler handler = (Handler) field.get(mediaPlayer);
                    handler.removeCallbacksAndMessages(null);
                }
                // stop() is called only without a code, or for codes 0, 1009, 1001 and 1002. All
                // other error codes go straight to release.
                if (msg == null || msg.obj == null || playerError == 0 || playerError == 1009
                        || (playerError == 1001)
                        || (playerError == 1002))
                {
                    try
                    {
                        mediaPlayer.stop();
                    }
                    catch (Exception e)
                    {
                        Logger.log(logFileName, 0, 20, logTag, "exception = " + e.toString());
                    }
                }
                try
                {
                    // A 100 ms pause is always taken between stop and release.
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                    Logger.log(logFileName, 0, 20, logTag, "exception = " + e.toString());
                }
                Logger.log(logFileName, 0, 40, logTag, "release before");
                mediaPlayer.release();
                Logger.log(logFileName, 0, 40, logTag, "release, after");
                // Wakes any openAndPrepared waiting on the class monitor.
                synchronized (SystemMediaPlayer.class)
                {
                    released = true;
                    SystemMediaPlayer.class.notifyAll();
                }

            }
            catch (Exception e)
            {
                Logger.log(logFileName, 0, 20, logTag, "exception = " + e.toString());
            }

            // Nulled even if release threw, so later calls treat the player as gone.
            mediaPlayer = null;
        }

        bufferCheckCount = 0;

        cancelSeekTask();
        cancelPreparingTimer();
        destroyCheckBufferTimer();
        cancelProgressTimer();
        cancelSeekDelay();

        Logger.log(logFileName, 0, 40, logTag, "callback is" + (callback == null));
        if (null != msg && null != msg.obj)
        {
            // Reports the code as the event id, with the position and old state ordinal as
            // arguments. A code of 0 means normal completion or skip-end.
            notifyCallback((Integer) msg.obj, msg.arg1, msg.arg2, null);
        }

        // quit lets the message being handled finish. Later posts find no handler, because the
        // field is null.
        eventHandler = null;
        if (handlerThread != null)
        {
            handlerThread.quit();
            handlerThread = null;
        }

        reopening = false;
        startWhenSurfaceCreated = false;
        if (null != videoView)
        {
            videoView.removeViewCallBack(videoViewCallback);
        }
        // The callback is cleared last. After a reset, notifyCallback becomes a no-op for this
        // instance until the next open.
        callback = null;
    }

    /**
     * Posted only after an open has created the handler. handlePause decides whether anything
     * happens.
     */
    @Override
    public void pause()
    {
        Logger.log(logFileName, 0, 40, logTag, "pause");
        if (eventHandler != null)
        {
            Message msg = Message.obtain(eventHandler);
            msg.what = EventHandler.PAUSE_MSG;
            msg.sendToTarget();
        }
    }

    /**
     * From PREPARED: attaches the surface, or waits for it outside surface-on-open mode. It then
     * posts START_MSG, starts the 400 ms progress task and, in position mode, arms the seek
     * timeout and the auto-seek nudge. From PAUSED states it only posts START_MSG; other states
     * are ignored.
     */
    @SuppressLint("NewApi")
    @Override
    public void start()
    {
        if (state == PlayerState.PREPARED)
        {
            if (!MediaPlayerConfigBak.PlayerConfig.system_player_set_surface_on_open.get())
            {
                // The start is deferred until onSurfaceCreated, which calls start() again.
                if (null != videoView && !videoView.isSurfaceReady())
                {
                    startWhenSurfaceCreated = true;
                    Logger.log(logFileName, 0, 10, logTag, "start, surface not ready, so wait, : " + state);
                    videoView.addViewCallBack(videoViewCallback);
                    return;
                }
                try
                {

                    if (null != videoView && mediaPlayer != null)
                    {
                        Logger.log(logFileName, 0, 40, logTag, "start, set display or surface");
                        Object tmp = videoView.getRenderObject();
                        if (tmp != null && tmp instanceof SurfaceHolder)
                        {
                            mediaPlayer.setDisplay((SurfaceHolder) tmp);
                            if (((SurfaceHolder) tmp).getSurface() == null || !((SurfaceHolder) tmp).getSurface().isValid())
                            {
                                Logger.log(logFileName, 0, 10, logTag, "getSurfaceHolder is invalid");
                            }
                        }
                        else if (Build.VERSION.SDK_INT >= 14)
                        {
                            if (tmp != null && tmp instanceof SurfaceTexture)
                            {
                                Surface surface = new Surface((SurfaceTexture) tmp);
                                mediaPlayer.setSurface(surface);
                                if (surface == null || !surface.isValid())
                                {
                                    Logger.log(logFileName, 0, 10, logTag, "surface is invalid for surfaceTexture");
                                }
                            }
                            else if (tmp != null && tmp instanceof Surface)
                            {
                                Surface surface = (Surface) tmp;
                                mediaPlayer.setSurface(surface);
                                if (surface == null || !surface.isValid())
                                {
                                    Logger.log(logFileName, 0, 10, logTag, "surface is invalid");
                                }
                            }
                        }
                    }
                    else
                    {
                        Logger.log(logFileName, 0, 40, logTag, "start Error");
                    }
                }
                catch (IllegalStateException e)
                {
                    Logger.log(logFileName, 0, 20, logTag, "onPrepared(), " + e.toString());
                }
            }
            // On two specific hardware ids, the SurfaceHolder display is set a second time right
            // before playback starts.
            if ("rtd299x".equalsIgnoreCase(DeviceInfo.getHardware()) || ("rtd299o".equalsIgnoreCase(DeviceInfo.getHardware())))
            {
                try
                {
                    Object tmp = videoView.getRenderObject();

                    if ((tmp != null && tmp instanceof SurfaceHolder))
                    {
                        Logger.log(logFileName, 0, 40, logTag, "Acme setDisplay again");
                        mediaPlayer.setDisplay((SurfaceHolder) tmp);
                        if (((SurfaceHolder) tmp).getSurface() == null || !((SurfaceHolder) tmp).getSurface().isValid())
                        {
                            Logger.log(logFileName, 0, 10, logTag, "getSurfaceHolder is invalid");
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.log(logFileName, 0, 20, logTag, "setDisplay:" + e.toString());
                }
            }

            eventHandler.sendEmptyMessage(EventHandler.START_MSG);
            // Reset on each start so that checkBuffing can detect the first real progress again.
            hasProgressed = false;
            synchronized (progressLock)
            {
                if (progressFuture == null)
                {
                    // Runs every 400 ms from now on; created once and cancelled only by
                    // handleResetAndRelease.
                    progressFuture = ScheduledExecutor.getExecutor().scheduleAtFixedRate(new ProgressTask(SystemMediaPlayer.this), 0, 400,
                            TimeUnit.MILLISECONDS);
                }
            }

            Logger.log(logFileName, 0, 40, logTag, "start(), isAllowCheckBufferByPosition = " + isBufferCheckByPosition());

            if (isBufferCheckByPosition())
            {
                synchronized (seekLock)
                {
                    if (seekFuture == null)
                    {
                        seekFuture = ScheduledExecutor.getExecutor().schedule(new SeekTimeoutTask(SystemMediaPlayer.this), bufferDelayMs,
                                TimeUnit.MILLISECONDS);
                    }
                }

                // After the configured delay, if no progress was seen and bufferDelayMs exceeds
                // 10000, the player seeks 500 ms past position. getCurrentPosition hides that
                // target while autoSeekPending is set.
                eventHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        if (!hasProgressed && (bufferDelayMs > 10000))
                        {
                            autoSeekPending = true;
                            handleSeek((int) (position + 500), 2);
                        }
                    }
                }, MediaPlayerConfigBak.PlayerConfig.start_auto_seek_delay_time.get());
            }
        }
        else if (state == PlayerState.PAUSED || state == PlayerState.PAUSED_SEEKING)
        {
            Logger.log(logFileName, 0, 40, logTag, "Resume");
            // Resume; handleStart restores STARTED or STARTED_SEEKING from the paused forms.
            eventHandler.sendEmptyMessage(EventHandler.START_MSG);
        }
    }

    /**
     * Does nothing when already STOPPED. In async mode it arms a 2500 ms StopTimerTask, posts
     * STOP_MSG and asks releaseHelper for a release; without a handler nothing happens. Otherwise
     * it tears down on the caller's thread.
     */
    @Override
    public void stop()
    {
        if (state == PlayerState.STOPPED)
        {
            Logger.log(logFileName, 0, 20, logTag, "Stop:error state: " + state);
            return;
        }
        if (MediaPlayerConfigBak.PlayerConfig.sys_player_asyn_stop.get())
        {
            if (null != eventHandler)
            {
                synchronized (stopLock)
                {
                    if (stopTimer == null)
                    {
                        stopTimer = new Timer("TVK_SystemMediaPlayer.startCheckStopTimer");
                        StopTimerTask task = new StopTimerTask(SystemMediaPlayer.this);
                        stopTimer.schedule(task, 2500);
                    }
                }

                Message msgStop = Message.obtain(eventHandler);
                msgStop.what = EventHandler.STOP_MSG;
                msgStop.sendToTarget();
                releaseHelper.requestRelease();
            }
        }
        else
        {
            handleStop();
        }

    }

    @Override
    public void release()
    {
        // There is no separate release path; release is exactly a stop.
        stop();
    }

    /**
     * Marks STOPPED and resets without a message, so no callback event is sent. In async mode it
     * also cancels the stop watchdog and runs releaseHelper under its monitor.
     */
    private void handleStop()
    {
        if (state == PlayerState.STOPPED)
        {
            Logger.log(logFileName, 0, 20, logTag, "Stop:error state: " + state);
        }
        state = PlayerState.STOPPED;
        try
        {
            Logger.log(logFileName, 0, 40, logTag, "handleStop()");
            handleResetAndRelease(null);
        }
        catch (Exception e)
        {
            Logger.log(logFileName, 0, 10, logTag, "stop_Async exception: ");
        }
        if (MediaPlayerConfigBak.PlayerConfig.sys_player_asyn_stop.get())
        {
            cancelStopTimer();
            if (null != releaseHelper)
            {
                synchronized (releaseHelper)
                {
                    if (!releaseStarted)
                    {
                        Logger.log(logFileName, 0, 40, logTag, "handleResetAndRelease.release");
                        releaseStarted = true;
                    }
                    releaseHelper.doRelease();
                }
            }
        }
    }

    /**
     * Once the player can seek, the request goes to the event thread. Earlier, a mode-2 value
     * becomes the start offset applied in onPrepared, and other modes are dropped.
     */
    @Override
    public void seekTo(int value, int mode)
    {
        if ((PlayerState.IDLE != state) && (PlayerState.INITIALIZED != state) && (PlayerState.PREPARING != state))
        {
            if (eventHandler != null)
            {
                Message msgSeek = Message.obtain(eventHandler);
                msgSeek.what = EventHandler.SEEK_MSG;
                msgSeek.arg1 = value;
                msgSeek.arg2 = mode;
                msgSeek.sendToTarget();
            }
        }
        else
        {
            Logger.log(logFileName, 0, 40, logTag, "system player seekto state:" + state + ", value" + value);
            if (2 == mode)
            {
                position = value;
                startPosition = value;
            }
        }
    }

    @Override
    public void reset()
    {
        // do nothing
    }

    /**
     * Returns the cached duration. It is refreshed from cgiDuration or the platform only while
     * playing, paused or seeking, and only when not yet positive; in earlier states the cached
     * value (possibly 0) is returned.
     */
    @Override
    public long getDuration()
    {
        long  tmpDuration = baseDuration;
        if ((null != mediaPlayer) &&
                (state != PlayerState.IDLE) &&
                (state != PlayerState.INITIALIZED) &&
                (state != PlayerState.PREPARING) &&
                (state != PlayerState.PREPARED)&&
                state != PlayerState.STOPPED) {

            if (baseDuration <= 0) {
                try {
                    if (MediaPlayerConfigBak.PlayerConfig.vinfo_duration_enable.get())
                    {
                        baseDuration = (int) cgiDuration;
                    }
                    else
                    {
                        baseDuration = mediaPlayer.getDuration();
                    }
                    tmpDuration = baseDuration;
                }
                catch (Exception e)
                {
                    Logger.log(logTag, e);
                }
            }
        }

        return tmpDuration;
    }


    /**
     * Returns a state-aware position without querying the platform while playing. PREPARED reports
     * the start offset; seeking reports seekTarget unless a nudge is pending; PAUSED reports a
     * positive pausedPosition. Otherwise it returns the last sampled curPosition.
     */
    @Override
    public long getCurrentPosition()
    {
        if ((null != mediaPlayer) && (state != PlayerState.IDLE) && (state != PlayerState.INITIALIZED) && (state != PlayerState.PREPARING) &&
                state != PlayerState.STOPPED)
        {
            if (state == PlayerState.PREPARED)
            {
                curPosition = startPosition;
            }
            else if (state == PlayerState.STARTED_SEEKING || state == PlayerState.PAUSED_SEEKING)
            {
                if (!autoSeekPending)
                {
                    curPosition = (int)seekTarget;
                }
            }
            else if (state == PlayerState.PAUSED)
            {
                if (pausedPosition > 0)
                {
                    return pausedPosition;
                }
            }
        }

        // A value past a known duration is replaced by the previous one. Example: duration 600000,
        // curPosition 600400, lastPosition 599800 gives 599800.
        if (curPosition > baseDuration && baseDuration > 0)
        {
            Logger.log(logFileName, 0, 40, logTag, "getCurrentPostion, position error , posi: " + curPosition + ", lastPosi: " + lastPosition + ", duration: " + baseDuration);
            curPosition = lastPosition;
        }

        // Hides the nudge target; see autoSeekPending.
        if (autoSeekPending && (curPosition == (int) seekTarget))
        {
            curPosition = lastPosition;
        }

        lastPosition = curPosition;
        return lastPosition;
    }

    @Override
    public int getVideoWidth()
    {
        int result = 0;
        // Outside IDLE, INITIALIZED, PREPARING and STOPPED, an unknown width is read once from the
        // player and cached. Otherwise 0 is returned.
        if ((null != mediaPlayer) && (state != PlayerState.IDLE) && (state != PlayerState.INITIALIZED) && (state != PlayerState.PREPARING) &&
                (state != PlayerState.STOPPED))
        {
            if (videoWidth <= 0)
            {
                videoWidth = mediaPlayer.getVideoWidth();
            }
            result = videoWidth;
        }
        else
        {
            Logger.log(logFileName, 0, 40, logTag, "getVideoWidth() is called in improper situation: " + state);
        }

        return result;
    }

    @Override
    public int getVideoHeight()
    {
        int result = 0;
        // Same rule as getVideoWidth, applied to the height.
        if ((null != mediaPlayer) && (state != PlayerState.IDLE) && (state != PlayerState.INITIALIZED) && (state != PlayerState.PREPARING) &&
                (state != PlayerState.STOPPED))
        {
            if (videoHeight <= 0)
            {
                videoHeight = mediaPlayer.getVideoHeight();
            }
            result = videoHeight;
        }
        else
        {
            Logger.log(logFileName, 0, 40, logTag, "getVideoHeight() is called in improper situation: " + state);
        }

        return result;
    }

    @Override
    public boolean isPlaying()
    {
        boolean result = false;
        // True only with a live player in STARTED or STARTED_SEEKING.
        if (null == mediaPlayer)
        {
            Logger.log(logFileName, 0, 40, logTag, "isPlaying() is called when mMediaPlayer is null!");
        }
        else if (state == PlayerState.STARTED || state == PlayerState.STARTED_SEEKING)
        {
            result = true;
        }

        return result;
    }

    @Override
    public boolean isPaused()
    {
        return state == PlayerState.PAUSED || state == PlayerState.PAUSED_SEEKING;
    }

    @Override
    public int getPlayerType()
    {
        return 1;
    }

    /**
     * Runs every player operation on the thread created by openPlayerByURL. If the state is
     * already STOPPED, releaseHelper.doRelease runs before each message is handled.
     */
    class EventHandler extends Handler
    {
        static final int OPEN_MSG = 1;
        private static final int START_MSG = 2;
        private static final int PAUSE_MSG = 3;
        static final int SEEK_MSG = 4;
        private static final int STOP_MSG = 5;
        static final int RESET_MSG = 6;
        private static final int GETPROFILE_MSG = 7;
        static final int OPEN_WITH_SUFACE_MSG = 8;
        static final int PLAY_SPEED = 9;

        public EventHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Logger.log(logFileName, 0, 40, logTag, "EventHandler msg msg.what: " + msg.what + ", value: " + msg.what + ", arg1: " + msg.arg1 + ", arg2: "
                    + msg.arg2);
            if (state == PlayerState.STOPPED)
            {
                releaseHelper.doRelease();
            }
            switch (msg.what)
            {
                case STOP_MSG:
                    handleStop();
                    break;
                case OPEN_MSG:
                    Logger.log(logFileName, 0, 40, logTag, "eventHandler OPEN_MSG");
                    openAndPrepared();
                    break;
                case START_MSG:
                    handleStart();
                    break;
                case PAUSE_MSG:
                    handlePause();
                    break;
                case SEEK_MSG:
                    handleSeek(msg.arg1, msg.arg2);
                    break;
                case RESET_MSG:
                    handleResetAndRelease(msg);
                    break;
                case GETPROFILE_MSG:
                    handleGetProfile();
                    break;
                case OPEN_WITH_SUFACE_MSG:
                    Logger.log(logFileName, 0, 40, logTag, "eventHandler OPEN_WITH_SUFACE_MSG");
                    openAndPreparedWithSurface();
                    break;
                case PLAY_SPEED:
                    handlePlaySpeed((Float)msg.obj);
                    break;
                default:
                    Logger.log(logFileName, 0, 40, logTag, "eventHandler unknow msg");
                    break;
            }
        }
    }

    /**
     * cancel(true) may interrupt a running task. The field is set back to null so that start() can
     * schedule a new one.
     */
    private synchronized void cancelSeekTask()
    {
        synchronized (seekLock)
        {
            if (seekFuture != null)
            {
                seekFuture.cancel(true);
                seekFuture = null;
            }
        }
    }

    /**
     * One-shot timer. If the state is still PREPARING after preparingTimeout ms, it posts a 1001
     * reset carrying startPosition and the PREPARING ordinal.
     */
    private void startPreparingTimer()
    {
        synchronized (preparingLock)
        {
            if (preparingFuture == null)
            {
                Runnable r = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (state == PlayerState.PREPARING)
                        {
                            Logger.log(logFileName, 0, 10, logTag, "mCheckPreparingStatus, post PLAYER_SYSPLAYER_PREPARE_TIMEOUT");
                            if (null != eventHandler)
                            {
                                Message msg = Message.obtain(eventHandler);
                                msg.what = EventHandler.RESET_MSG;
                                msg.obj = 1001;
                                msg.arg1 = startPosition;
                                msg.arg2 = PlayerState.PREPARING.ordinal();
                                msg.sendToTarget();
                            }
                        }
                    }
                };
                preparingFuture = ScheduledExecutor.getExecutor().schedule(r, preparingTimeout, TimeUnit.MILLISECONDS);
            }
        }
    }

    private synchronized void cancelPreparingTimer()
    {
        synchronized (preparingLock)
        {
            if (preparingFuture != null)
            {
                preparingFuture.cancel(true);
                preparingFuture = null;
            }
        }
    }

    /**
     * Opens a buffering episode and, if none is pending, schedules one check after
     * bufferTimeoutMs. Movement ends buffering with 22. A stall while PAUSED just clears the flag.
     * Any other stall resets with code 1009, the reference position and the state ordinal.
     */
    final void startCheckBufferTimer()
    {
        Logger.log(logFileName, 0, 40, logTag, "startCheckBufferTimer");
        bufferCheckPosition = getCurrentPosition();
        // Position 0 is taken as unknown and replaced by the start offset.
        if (0 == bufferCheckPosition)
        {
            bufferCheckPosition = startPosition;
        }
        buffering = true;

        synchronized (bufferLock)
        {
            if (bufferFuture == null)
            {
                Runnable r = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Compared once, when the delay expires. With the default 12000 ms, the
                        // position must differ from the reference after 12 s, or the player
                        // resets.
                        if (bufferCheckPosition != getCurrentPosition())
                        {
                            Logger.log(logFileName, 0, 40, logTag, "mCheckBufferStatus, position not equal");

                            destroyCheckBufferTimer();
                            lastBufferPosition = getCurrentPosition();
                            buffering = false;

                            notifyCallback(22, 0, 0, null);
                            Logger.log(logFileName, 0, 40, logTag, "mCheckBufferStatus: PLAYER_INFO_ENDOF_BUFFERING.");
                        }
                        else
                        {
                            // paused state
                            if (PlayerState.PAUSED == state)
                            {
                                Logger.log(logFileName, 0, 40, logTag, "mCheckBufferStatus, paused state");
                                buffering = false;
                            }
                            else
                            {
                                Logger.log(logFileName, 0, 40, logTag, "mCheckBufferStatus post error");
                                if (null != eventHandler)
                                {
                                    Message msg = Message.obtain(eventHandler);
                                    msg.what = EventHandler.RESET_MSG;
                                    msg.obj = 1009;
                                    msg.arg1 = (int) bufferCheckPosition;
                                    msg.arg2 = state.ordinal();
                                    msg.sendToTarget();
                                }
                                buffering = false;
                            }
                        }
                    }
                };
                bufferFuture = ScheduledExecutor.getExecutor().schedule(r, bufferTimeoutMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Clears the buffering flag even when no timer is pending, so callers use it to close any
     * episode.
     */
    final synchronized void destroyCheckBufferTimer()
    {
        Logger.log(logFileName, 0, 40, logTag, "destroyCheckBufferTimer");
        buffering = false;
        synchronized (bufferLock)
        {
            if (bufferFuture != null)
            {
                bufferFuture.cancel(true);
                bufferFuture = null;
            }
        }
    }

    private synchronized void cancelProgressTimer()
    {
        synchronized (progressLock)
        {
            if (progressFuture != null)
            {
                progressFuture.cancel(true);
                progressFuture = null;
            }
        }
    }

    private synchronized void cancelStopTimer()
    {
        synchronized (stopLock)
        {
            if (stopTimer != null)
            {
                stopTimer.cancel();
                stopTimer = null;
            }
        }
    }

    /**
     * Buffered span ahead of playback in ms, computed in long. Example: duration 600000 at 50%
     * with position 200000 gives 300000 - 200000 = 100000. It is negative when playback is ahead
     * of the reported percent.
     */
    @Override
    public long getBufferLength() {
        return getDuration() * getBufferPercent() / 100 - getCurrentPosition();
    }

    @Override
    public int getVideoRotation()
    {
        return 0;
    }

    /**
     * Static, so these two fields are shared by every instance in the process.
     */
    static long lastBufferPosition = 0;
    static boolean ignoreNextBufferCheck = false;

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void setVideoEnabled(boolean arg0)
    {
    }

    @Override
    public void setAudioEnabled(boolean arg0)
    {
    }

    @Override
    public void setVideoMute(boolean isMute)
    {
    }

    @Override
    public void setExtraParameter(int type, int value)
    {
        setExtraParameters(type, value, 0L, 0L);
    }

    /**
     * Type 44 sets both buffer delays to value. Type 3 with value 1 or 2 disables position-based
     * buffering checks, and any other value enables them. Type 46 sets the preparing timeout. time
     * and seekTime are not used.
     */
    @Override
    public void setExtraParameters(int type, int value, long time, long seekTime) {
        if (44 == type) {
            try {
                //value 单位ms
                Logger.log(logFileName, 0, 40, logTag, "setExtraParameters() PLAYER_BASE_KEY_BUFFER_TIMEOUT: " + value);
                bufferTimeoutMs = Integer.valueOf(value);
                bufferDelayMs = bufferTimeoutMs;
            } catch (Exception ex) {
                Logger.log(logFileName, 0, 40, logTag, "setExtraParameters() PLAYER_BASE_KEY_BUFFER_TIMEOUT, exception");
            }
        }
        else if (3 == type)
        {
            if (1 == value || 2 == value)
            {
                bufferCheckDisabled = true;
            }
            else
            {
                bufferCheckDisabled = false;
            }
        }
        else if(46 == type)
        {
            Logger.log(logFileName, 0, 40, logTag, "setExtraParameters() PLAYER_BASE_KEY_PREPARING_TIMEOUT: " + value);
            preparingTimeout = value;
        }
    }

    @Override
    public int getBufferPercent() {
        return bufferPercent;
    }


    /**
     * Reads the platform position and accepts it only between 0 and getDuration(). Example:
     * duration 600000 with a reading of 601000 keeps the previous curPosition. PREPARED returns
     * the start offset.
     */
    final long getSystemPosition()
    {
        long tmpPositon = curPosition;
        if ((null != mediaPlayer) && (state != PlayerState.IDLE) && (state != PlayerState.INITIALIZED) && (state != PlayerState.PREPARING) &&
                (state != PlayerState.STOPPED))
        {
            if (state == PlayerState.PREPARED)
            {
                tmpPositon = startPosition;
                return tmpPositon;
            }
            try
            {
                int pos = mediaPlayer.getCurrentPosition();
                if (pos >= 0 && pos <= getDuration())
                {
                    curPosition = pos;
                }
            }
            catch (Exception e)
            {
                Logger.log(logFileName, 0, 40, logTag, "SystemMediaPlayer.getSystemCurrentPosition =" + e.toString());
            }
            tmpPositon = curPosition;
        }
        return tmpPositon;
    }

    @Override
    public boolean setOutputMute(boolean bMute)
    {
        // Returns true only when the volume was actually applied to a player.
        boolean success = false;
        if (null == mediaPlayer)
        {
            Logger.log(logFileName, 0, 40, logTag, "setOutputMute, player is null");
            // With no player, the mute flag is stored and applied in onPrepared. Unmuting restores
            // audioGain rather than full volume, and it clears outputMuted.
            outputMuted = bMute;
        }
        else
        {
            try
            {
                if (bMute)
                {
                    mediaPlayer.setVolume(0.0f, 0.0f);
                    outputMuted = true;
                    Logger.log(logFileName, 0, 40, logTag, "setOutputMute, true");

                }
                else
                {
                    mediaPlayer.setVolume(audioGain, audioGain);
                    outputMuted = false;
                    Logger.log(logFileName, 0, 40, logTag, "setOutputMute, false, mAudioGain: " + audioGain);
                }
                success = true;
            }
            catch (Exception e)
            {
                Logger.log(logFileName, 0, 40, logTag, "setOutputMute, Exception: " + e.toString());
            }
        }

        return success;
    }

    @Override
    public void setAudioGainRatio(float fAudioGain)
    {
        // Stored even without a player; setOutputMute uses it as the unmuted level.
        audioGain = fAudioGain;
        try
        {
            if (null != mediaPlayer)
                mediaPlayer.setVolume(audioGain, audioGain);

        }
        catch (IllegalStateException e)
        {
            Logger.log(logFileName, 0, 40, logTag, "setAudioGainRatio ex : " + e.toString());
        }
    }

    /**
     * Applied to the current player only when the value changes; without a player nothing is
     * stored. startPos and endPos are not used.
     */
    @Override
    public void setLoopback(boolean isLoopback, long startPos, long endPos)
    {
        Logger.log(logFileName, 0, 40, logTag, "setLoopback : " + isLoopback);
        if ((null != mediaPlayer) && (looping != isLoopback))
        {
            looping = isLoopback;
            mediaPlayer.setLooping(isLoopback);
        }
    }

    @Override
    public boolean isOutputMute()
    {
        return outputMuted;
    }

    /**
     * Position mode requires: checks not disabled; a known duration, or a state outside playing,
     * paused and seeking; a platform id from CaptureSupport other than one specific value; and the
     * check_buffer_by_position config. Example: STARTED with baseDuration 0 gives false.
     */
    final boolean isBufferCheckByPosition()
    {
        return !bufferCheckDisabled && (baseDuration > 0 || (state != PlayerState.STARTED && state != PlayerState.PAUSED
                && state != PlayerState.PAUSED_SEEKING && state != PlayerState.STARTED_SEEKING))
                && CaptureSupport.getPlatform().equalsIgnoreCase("210603") == false &&
                MediaPlayerConfigBak.PlayerConfig.check_buffer_by_position.get();
    }

    @Override
    public void setOptionPair(String key, String value)
    {

    }

    @Override
    public void setOptionArray(String key, String[] value)
    {

    }

    @Override
    public String getPlayerInfo()
    {
        return "";
    }

    @Override
    public void setCgiDuration(long durationMs)
    {
        // Takes effect wherever vinfo_duration_enable makes the duration come from here, and as a
        // fallback in completion and percentage seeks.
        cgiDuration = durationMs;
    }

    @Override
    public void setDefaultVideoSize(int width, int height)
    {
        // A default only: ignored once either dimension is already known.
        if (videoHeight == 0 && videoWidth == 0) {
            videoHeight = height;
            videoWidth = width;
        }
    }

    @Override
    public long getBufferTimeout()
    {
        return 0;
    }

    @Override
    public void setPlayerOption(int option)
    {

    }

    @Override
    public String getPlayerOption(String option)
    {
        return "";
    }

    /**
     * Called when platform buffering ends and during teardown.
     */
    private synchronized void cancelSeekDelay()
    {
        synchronized (seekDelayLock)
        {
            if (seekDelayFuture != null)
            {
                seekDelayFuture.cancel(true);
                seekDelayFuture = null;
            }
        }
    }


    /**
     * Returns -1 below API 23, where PlaybackParams is unavailable. Otherwise it stores the speed,
     * so handleStart reapplies it, posts PLAY_SPEED if a handler exists, and returns 0.
     */
    @Override
    public int setPlaySpeedRatio(float playSpeedRatio)
    {
        if (Build.VERSION.SDK_INT < 23)
        {
            Logger.log(logFileName, 0, 40, logTag, "os version is too low: " + Build.VERSION.SDK_INT);
            return -1;
        }
        Logger.log(logFileName, 0, 40, logTag, "setPlaySpeedRatio play speed:" + playSpeedRatio);
        playSpeed = playSpeedRatio;
        if (null != eventHandler)
        {
            MessageSender.send(eventHandler, EventHandler.PLAY_SPEED, 0, 0, playSpeedRatio);
        }

        return 0;
    }

    @Override
    public void setHeaders(Map<String,String> headers)
    {
        this.headers = headers;
    }

    @TargetApi(23)
    private void handlePlaySpeed(float playSpeedRatio)
    {
        // Before the player is prepared, or after it stops, the speed is only stored. Otherwise it
        // is set through PlaybackParams, and only when it differs from the current speed.
        if (state != PlayerState.STOPPED && state != PlayerState.IDLE && state != PlayerState.INITIALIZED)
        {
            Logger.log(logFileName, 0, 40, logTag, "handlePlaySpeed play speed:" + playSpeedRatio);
            if (Build.VERSION.SDK_INT < 23)
            {
                Logger.log(logFileName, 0, 10, logTag, "os version is too low: " + Build.VERSION.SDK_INT);
                return;
            }
            try
            {
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                float oldSpeedRatio = playbackParams.getSpeed();
                if (oldSpeedRatio != playSpeedRatio) {
                    playbackParams.setSpeed(playSpeedRatio);

                    mediaPlayer.setPlaybackParams(playbackParams);
                }
            }
            catch (Exception e)
            {
                Logger.log(logTag, e);
            }
        }
        else
        {
            Logger.log(logFileName, 0, 20, logTag, "handlePlaySpeed, state error:" + state);
            playSpeed = playSpeedRatio;
        }
    }


    /**
     * Does nothing after a reset has cleared the callback. A Throwable from the listener is
     * logged, so it does not break the event thread.
     */
    private void notifyCallback(int what, int arg1, int arg2, Object obj) {
        try {
            if (null != callback) {
                callback.onEvent(what, arg1, arg2, obj);
            }
        } catch (Throwable e) {
            Logger.log(logTag, e);
        }
    }
}
