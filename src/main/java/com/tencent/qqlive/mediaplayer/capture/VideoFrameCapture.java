/*
 * Decodes a video with a muted soft player and hands its frames to registered listeners, tracked
 * by an integer state whose codes are named in stateNames: 0 idle, 1 and 2 for the play-info
 * stage, 3 and 4 for preparing and prepared, 5 running, 6 complete and 7 released. A capture
 * starts either from a URL, which opens the player at once, or from a vid, which first asks a play
 * manager for play info and then opens the player on the URL that manager builds. Player events
 * and play-info callbacks are reposted to a WorkHandler on a pooled thread, whose handleMessage
 * moves the state and fires the listener lists. resetState is the shared teardown: it stops the
 * player, releases the request, recycles the work thread and returns to state 0. Player errors,
 * play-info errors, stop, completion and release all go through it.
 */
package com.tencent.qqlive.mediaplayer.capture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IVideoFrameCapture;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak.PlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.logic.FormatNameMapper;
import com.tencent.qqlive.mediaplayer.logic.PlayInfoListener;
import com.tencent.qqlive.mediaplayer.logic.PlayListenerWrapper;
import com.tencent.qqlive.mediaplayer.logic.PlayManagerFactory;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerCallbackAdapter;
import com.tencent.qqlive.mediaplayer.player.PlayerFactory;
import com.tencent.qqlive.mediaplayer.utils.CommonUtils;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.vodcgi.CgiPlayManager;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves one capture at a time. Both capture calls are rejected with error 3 unless the state is
 * 0, so after release (state 7) the instance can no longer start a capture.
 */
public class VideoFrameCapture implements TVK_IVideoFrameCapture
{
    /**
     * Turns format and error codes into names for log text only, and is set to null on release.
     */
    private FormatNameMapper    formatter;
    /**
     * Holds the current capture request. It is null while idle and after resetState, which is why
     * the handlers check it again before each use.
     */
    private CaptureRequest      request;
    /**
     * Holds display names for state codes 0 to 7, used only in log lines.
     */
    private Map<Integer, String> stateNames;
    /**
     * Holds names for error codes 1 to 5, passed to error listeners as the message next to the
     * code. HashMap.get gives null for any other code.
     */
    private Map<Integer, String> errorNames;
    /**
     * Holds the context used to create the player and start play-info requests. The vid path
     * stores the application context, while the URL path stores the context exactly as passed.
     */
    private Context              appContext;
    /**
     * Atomic because it is read in player callbacks and written both by the public API methods and
     * by the work handler.
     */
    private AtomicInteger        state;
    /**
     * Created by initPlayer right after the state becomes 3, and set to null again by resetState.
     */
    private IPlayerBase            player;
    /**
     * Each listener list is guarded by synchronizing on the list itself. The add methods refuse
     * null and duplicate entries.
     */
    private List<TVK_IVideoFrameCapture.OnCaptureFrameOutListener> frameOutListeners;
    private List<TVK_IVideoFrameCapture.OnCapturePreparedListener> preparedListeners;
    private List<TVK_IVideoFrameCapture.OnCaptureErrorListener> errorListeners;
    private List<TVK_IVideoFrameCapture.OnCaptureBufferedListener> bufferedListeners;
    private List<TVK_IVideoFrameCapture.OnCaptureSeekCompleteListener> seekCompleteListeners;
    private List<TVK_IVideoFrameCapture.OnCaptureCompletionListener> completionListeners;
    /**
     * Bridges the player's callbacks: events are reposted to the work handler, while frames are
     * delivered to listeners directly.
     */
    private IPlayerBase.PlayerCallback playerListener;
    /**
     * Receives play-info results and errors and reposts them to the work handler as messages
     * 900004 and 900005.
     */
    private PlayInfoListener playInfoListener;
    /**
     * Null until a capture begins and null again after resetState. When it is null, player events
     * are dropped, and stop and release take their synchronous paths.
     */
    private WorkHandler          workHandler;
    private HandlerThread        workThread;

    public VideoFrameCapture()
    {
        // The state is created first so that setState and the callbacks below always find an
        // instance.
        state = new AtomicInteger(0);
        playerListener = new PlayerCallbackAdapter()
        {
            // Reposts every player event with its what, args and object, so that state changes
            // driven by the player all run on the work thread in order.
            @Override
            public void onPlayerEvent(int msg, int ext1, int ext2, Object obj)
            {
                if (workHandler != null)
                {
                	CommonUtils.sendMessage(workHandler, msg, ext1, ext2, obj);
                }
            }

            @Override
            public void onVideoFrameOut(byte[] data, int offset, int size, int tw, long pos)
            {
                // Frames are delivered only in state 5. Frames that arrive while preparing,
                // prepared or after teardown are discarded.
                if (state.get() == 5)
                {
                    // Integer division by 1000 drops the remainder; for example, 2500999 becomes
                    // 2500.
                    pos /= 1000L;
                    // Listeners run on the player's callback thread while this list's lock is
                    // held. A slow listener therefore also blocks addOnCaptureFrameOutListener,
                    // checkUrlParams and checkVidParams.
                    synchronized (frameOutListeners)
                    {
                        for (TVK_IVideoFrameCapture.OnCaptureFrameOutListener listener : frameOutListeners)
                        {
                            // The fifth argument is always passed as 0 here.
                            listener.onVideoFrame(data, offset, size, tw, 0, pos);
                        }
                    }
                }
            }
        };
        playInfoListener = new PlayInfoListener()
        {

            @Override
            public void onPlayInfoData(int playId, VideoInfo info)
            {
                // Results are accepted only while the state is 1, the wait for play info. A late
                // result after stop or reset is logged and dropped.
                if (state.get() != 1)
                {
                    LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                    		"onPlayInfoData , state error :" + stateNames.get(state.get()));
                } else
                if (workHandler == null)
                {
                    LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                    		"onPlayInfoData , work handler is null .");
                } else
                {
                    // The play id goes in arg1 so that the handler can compare it with the current
                    // request's id.
                    Message msg = workHandler.obtainMessage(900004);
                    msg.arg1 = playId;
                    msg.obj = info;
                    workHandler.sendMessage(msg);
                }
            }

            @Override
            public void onPlayInfoError(int playId, int error, Object obj)
            {
                // Applies the same state-1 rule as data results, so errors for a request that has
                // already been torn down are ignored.
                if (state.get() != 1)
                {
                    LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                    		"onPlayInfoError , state error :" + stateNames.get(state.get()));
                } else
                if (workHandler == null)
                {
                    LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                    		"onPlayInfoData , work handler is null .");
                } else
                {
                    // The play id goes in arg1, the error code in arg2 and any extra data in obj.
                    // The handler passes all three to handlePlayInfoError.
                    Message msg = workHandler.obtainMessage(900005);
                    msg.arg1 = playId;
                    msg.arg2 = error;
                    msg.obj = obj;
                    workHandler.sendMessage(msg);
                }
            }

        };
        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "Create VideoFrameCapture .");
        // The formatter is used only when building log text.
        formatter = new FormatNameMapper();
        stateNames = new HashMap<Integer, String>(7);
        stateNames.put(0, "IDEL");
        stateNames.put(1, "CGIING");
        stateNames.put(2, "CGIED");
        stateNames.put(3, "PREPARING");
        stateNames.put(4, "PREPARED");
        stateNames.put(5, "RUNNING");
        stateNames.put(6, "COMPLETE");
        stateNames.put(7, "RELEASED");
        // The error codes are 1 unsupported, 2 bad parameters, 3 wrong state, 4 play-info failure
        // and 5 player failure.
        errorNames = new HashMap<Integer, String>();
        errorNames.put(1, "CAPTURE_UNSUPPORT_ERROR");
        errorNames.put(2, "CAPTURE_PARAM_ERROR");
        errorNames.put(3, "CAPTURE_STATE_ERROR");
        errorNames.put(4, "CAPTURE_CGI_ERROR");
        errorNames.put(5, "CAPTURE_PLAYER_ERROR");
        // The lists are created before any listener can be added, so the add and notify methods
        // never see null lists before release.
        frameOutListeners = new ArrayList();
        preparedListeners = new ArrayList();
        errorListeners = new ArrayList();
        bufferedListeners = new ArrayList();
        seekCompleteListeners = new ArrayList();
        completionListeners = new ArrayList();
        // Logs the initial transition; the state is already 0 at this point.
        setState(0);
    }

    /**
     * The checks run in order: parameters, device, then state. A bad argument therefore reports
     * error 2 even on an unsupported device, and none of these rejections change the state.
     */
    @Override
    public void captureVideoByUrl(Context context, String url, long startPos)
    {
        if (!checkUrlParams(context, url, startPos))
        {
            handleError(2);
        } else
        if (!CaptureSupport.isDeviceSupported(context))
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by url , device unsupported !");
            handleError(1);
        } else
        if (state.get() != 0)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by url , state error , state :" + stateNames.get(state.get()));
            handleError(3);
        } else
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
            		"capture by url | url :" + url + " | start position : " + startPos);
            // The work handler must exist before the player opens, so that the player's prepared
            // event has a thread to be handled on.
            createWorkHandler();
            appContext = context;
            request = new CaptureRequest(url, startPos);
            // The URL path skips the play-info stage and goes straight from state 0 to state 3.
            setState(3);
            if (!initPlayer())
            {
                handleError(1);
            } else
            {
                try
                {
                    // The return of this call does not mean the player is ready. The prepared
                    // event 2, handled on the work thread, moves the state to 4.
                    player.openPlayerByURL(request.getUrl(), null, request.getStartPos(), 0L);
                }
                catch (Exception e)
                {
                    LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
                    		"capture by url ,open error: " + e.toString());
                    // Because the state is 3 at this point, error 5 triggers resetState before the
                    // listeners are told.
                    handleError(5);
                }
            }
        }
    }

    /**
     * Applies the same order of checks as the URL path, then requests play info asynchronously;
     * the player is only opened once case 900004 receives that info.
     */
    @Override
    public void captureVideoByVid(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPos)
    {
        if (!checkVidParams(context, userInfo, videoInfo, definition, startPos))
        {
            handleError(2);
        } else
        if (!CaptureSupport.isDeviceSupported(context))
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by vid , device unsupported !");
            handleError(1);
        } else
        if (state.get() != 0)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by url , state error , state :" + stateNames.get(state.get()));
            handleError(3);
        } else
        {
            createWorkHandler();
            // Only the application context is kept, so the request never holds on to a
            // shorter-lived context such as an activity.
            appContext = context.getApplicationContext();
            // The constructor normalizes the definition and creates the play manager. It can yield
            // a request whose download proxy is null, which is handled below.
            request = new CaptureRequest(appContext, userInfo, videoInfo, definition, startPos);
            LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
            		"capture by vid , " + 
            "|  vid :" + request.getVideoInfo().getVid() + 
            " | definition :" + definition + 
            " | start position : " + startPos);
            // Enters state 1, the only state in which play-info callbacks are accepted.
            setState(1);
            // If any of these checks fails, the method only logs and returns without reporting an
            // error, and no play info is requested.
            if (state.get() != 1)
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                		"processCGI  , error state :" + stateNames.get(state.get()));
            } else
            if (request == null)
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                		"processCGI , inner request param is null , may be released .");
            } else
            if (request.getType() != 2)
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                		"processCGI , inner request param not vid type , may be changed .");
            } else
            {
                TVK_UserInfo requestUserInfo = request.getUserInfo();
                TVK_PlayerVideoInfo requestVideoInfo = request.getVideoInfo();
                IPlayManager playManager = request.getDownloadProxy();
                // A missing play manager counts as a play-info failure: error 4 resets back to
                // state 0 and notifies the error listeners.
                if (playManager == null)
                {
                    LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
                    		"processCGI, download proxy create failed !");
                    handleError(4);
                } else
                {
                    // The start position is sent as a whole number after dividing by 1000; for
                    // example, 15500 becomes "15".
                    requestVideoInfo.addProxyExtraMap("play_start_time", String.valueOf(request.getStartPos() / 1000L));
                    // When the proxy is enabled in config and a global play manager exists, that
                    // global instance receives the user's login data, VIP flag, event 6 and a
                    // user-data map before the request. The per-request manager was already set up
                    // in CaptureRequest.
                    if (PlayerConfig.use_proxy.getValue().booleanValue() && FactoryManager.getPlayManager() != null)
                    {
                        FactoryManager.getPlayManager().setCookie(request.getUserInfo().getLoginCookie());
                        FactoryManager.getPlayManager().setOpenApi(request.getUserInfo().getOpenId(), requestUserInfo.getAccessToken(), requestUserInfo.getOauthConsumeKey(), requestUserInfo.getPf());
                        FactoryManager.getPlayManager().setIsVip(requestUserInfo.isVip());
                        FactoryManager.getPlayManager().pushEvent(6);
                        int playCapacityLevel = PlayerConfig.vod_device_level.getValue().intValue();
                        // A configured level above 0 wins. Zero or a negative value falls back to
                        // the level measured from the device.
                        if (playCapacityLevel <= 0)
                        {
                            playCapacityLevel = DeviceUtils.getPlayCapacityLevel();
                        }
                        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
                        		"processCGI | wxOpenId:" + requestUserInfo.getWx_openID() + " | playCapacityLevel: " + playCapacityLevel);
                        HashMap<String, Object> userData = new HashMap<String, Object>();
                        // An empty or null WeChat open id is sent as an empty string rather than
                        // null.
                        userData.put("wx_open_id", TextUtils.isEmpty(requestUserInfo.getWx_openID()) ? "" : requestUserInfo.getWx_openID());
                        userData.put("pfversion", Build.VERSION.RELEASE);
                        userData.put("ckey_version", String.valueOf(PlayerConfig.encrypt_ver.getValue()));
                        userData.put("play_capacity_level", playCapacityLevel);
                        userData.put("play_hevc", 0);
                        FactoryManager.getPlayManager().setUserData(userData);
                    }
                    // The wrapper carries playInfoListener, so results reach onPlayInfoData and
                    // onPlayInfoError and are then posted to the work handler.
                    PlayListenerWrapper downloadProxyListener = new PlayListenerWrapper(playInfoListener);
                    // A missing entry is read as "" and 0 is given to optInt as the fallback
                    // value.
                    int useCache = CommonUtils.optInt(requestVideoInfo.getConfigMapValue("usecacheflag", ""), 0);
                    try
                    {
                        // Returns the play id that later callbacks carry. Storing it on the
                        // request lets the handler discard callbacks that belong to any other
                        // request.
                        int playId = playManager.startOnlineOrOfflinePlay(appContext, request.getFormat(), requestVideoInfo.getCid(), requestVideoInfo.getVid(), request.getDefinition(), requestVideoInfo.isNeedCharge(), false, useCache, downloadProxyListener, requestVideoInfo.getProxyExtraMap(), requestVideoInfo.getExtraRequestParamsMap());
                        request.setRequestId(playId);
                        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "processCGI\uff0csend out request | vid=" + requestVideoInfo.getVid() + " | def=" + request.getDefinition() + " | type=" + formatter.getName(4, request.getFormat()) + " | playDWID = " + playId + " | use proxy :" + request.isUseProxy());
                    }
                    catch (Throwable tr)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
                        		"processCGI, download start failed, " + tr.toString());
                        // Any Throwable from starting the request, errors included, is reported as
                        // error 4, which resets the capture.
                        handleError(4);
                    }
                }
            }
        }
    }

    /**
     * Accepted in states 4 and 5, so calling start while already running calls player.start again.
     */
    @Override
    public void start()
    {
        if (state.get() != 4 && state.get() != 5)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"start, error state: " + stateNames.get(state.get()));
        } else
        if (player == null)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"start, mediaPlayer is null now !");
        } else
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
            		"Start , state :" + stateNames.get(state.get()));
            // The state is set to 5 before the player starts, so frames and buffering events that
            // follow at once pass their state-5 checks.
            setState(5);
            try
            {
                player.start();
            }
            catch (Exception e)
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
                		"start, exception happened: " + e.toString());
                // The player is stopped on a best-effort basis, ignoring a second failure. Error 5
                // then resets the capture, because the state is 5 at this point.
                try
                {
                    player.stop();
                }
                catch (Exception e2)
                {
                }
                handleError(5);
            }
        }
    }

    @Override
    public void pause()
    {
        // Allowed in states 1 to 5, but the player only exists from state 3 onward, so during the
        // play-info stage this only logs. Pausing leaves the state unchanged.
        if (state.get() != 0 && state.get() != 6 && state.get() != 7)
        {
            if (player == null)
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                		"Pause, mediaPlayer is null ");
            } else
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
                		"Pause , state :" + stateNames.get(state.get()));
                try
                {
                    player.pause();
                }
                catch (Exception e)
                {
                    LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                    		"Pause, exception happened : " + e.toString());
                }
            }
        } else
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
            		"Pause, error state: " + stateNames.get(state.get()));
        }
    }

    @Override
    public void stop()
    {
        // Stopping is meaningless when idle, complete or released, so those states only log.
        if (state.get() != 0 && state.get() != 6 && state.get() != 7)
        {
            if (workHandler != null)
            {
                try
                {
                    LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
                    		"Stop , async , current state :" + stateNames.get(state.get()));
                    // The method returns right after posting. Teardown happens later in case
                    // 1000001, so the state still holds its old value when stop returns.
                    Message msg = workHandler.obtainMessage(1000001);
                    workHandler.sendMessage(msg);
                    return;
                }
                catch (Exception e)
                {
                   // If posting throws, stop returns without stopping anything.
                   return;
                }
            }
            // The synchronous path is used only when no work handler exists, for example when its
            // creation failed.
            LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
            		"Stop , sync,  current state :" + stateNames.get(state.get()));
            if (player == null)
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                		"Stop, mediaPlayer is null !!");
                resetState();
            } else
            {
            	try
            	{
            		player.stop();
            	}
            	catch (Exception e)
            	{
            		LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            				"Stop, exception happened :" + e.toString());
            	}
            	finally
            	{
            		// resetState runs even if player.stop throws, so the state always returns to 0
            		// here.
            		resetState();
            	}
            }
        } else
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
            		"Stop, error state: " + stateNames.get(state.get()));
        }
    }

    @Override
    public void release()
    {
        // Release is asynchronous whenever a work handler exists. The teardown then runs in case
        // 1000002, after any messages already queued.
        if (workHandler != null)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
            		"Release | Async | listeners removed  | workHandler quit | params cleared | constants set null | capture can't be used !");
            Message msg = workHandler.obtainMessage(1000002);
            workHandler.sendMessage(msg);
        } else
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
            		"Release | Sync | listeners removed  | workHandler quit | params cleared | constants set null | capture can't be used !");
            // resetState does nothing from state 0 and returns early. Otherwise it stops the
            // player and releases the request.
            resetState();
            // State 7 makes both capture calls fail with error 3 from now on.
            setState(7);
            clearListeners();
            // This is called again because resetState skips releasing the handler when the state
            // is already 0.
            releaseWorkHandler();
            appContext = null;
            formatter = null;
        }
    }

    @Override
    public void seekTo(int timeMs)
    {
        seekInternal(timeMs, false);
    }

    @Override
    public void seekToAccuratePos(int timeMs)
    {
        seekInternal(timeMs, true);
    }
    /**
     * Shared by both seek entry points. Seeking is allowed only once prepared (state 4 or 5); the
     * result arrives as player event 1, which is handled in case 1.
     */
    private void seekInternal(int timeMs, boolean isAccurate)
    {
         if (state.get() != 5 && state.get() != 4)
         {
             LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
            		 "SeekTo, state error: " + stateNames.get(state.get()));
         } else
         if (player == null)
         {
             LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
            		 "SeekTo, mediaPlayer is null .");
         } else
         {
             LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
            		 "SeekTo | state: " + stateNames.get(state.get()) + " | position : " + timeMs + " | isAccurate: " + isAccurate);
             try
             {
                 // An accurate seek passes mode 18 and a normal seek passes mode 2. Exceptions are
                 // logged and the state is left unchanged.
                 player.seekTo(timeMs, isAccurate ? 18 : 2);
             }
             catch (Exception e)
             {
                 LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                		 "SeekTo, Exception happened: " + e.toString());
             }
         }
    }

    /**
     * Returns true only when the listener was newly added, and false for null or for a listener
     * already present (by equals). At least one listener must be added before a capture call, or
     * that call fails with error 2.
     */
    @Override
    public boolean addOnCaptureFrameOutListener(TVK_IVideoFrameCapture.OnCaptureFrameOutListener listener)
    {
        if (listener == null)
        {
            return false;
        } else
        {
            synchronized (frameOutListeners)
            {
                if (frameOutListeners.contains(listener))
                {
                    return false;
                } else
                {
                    frameOutListeners.add(listener);
                    return true;
                }
            }
        }
    }

    /**
     * Registering any prepared listener changes the flow: with none, case 2 calls start by itself
     * once prepared; with one or more, a listener is expected to call start.
     */
    @Override
    public boolean addOnCapturePreparedListener(TVK_IVideoFrameCapture.OnCapturePreparedListener listener)
    {
        if (listener == null)
        {
            return false;
        } else
        {
            synchronized (preparedListeners)
            {
                if (preparedListeners.contains(listener))
                {
                    return false;
                } else
                {
                    preparedListeners.add(listener);
                    return true;
                }
            }
        }
    }

    /**
     * Error listeners receive the numeric code and its name from errorNames.
     */
    @Override
    public boolean addOnCaptureErrorListener(TVK_IVideoFrameCapture.OnCaptureErrorListener listener)
    {
        if (listener == null)
        {
            return false;
        } else
        {
            synchronized (errorListeners)
            {
                if (errorListeners.contains(listener))
                {
                    return false;
                } else
                {
                    errorListeners.add(listener);
                    return true;
                }
            }
        }
    }

    /**
     * Buffering listeners are only notified while the state is 5.
     */
    @Override
    public boolean addOnCaptureBufferedListener(TVK_IVideoFrameCapture.OnCaptureBufferedListener listener)
    {
        if (listener == null)
        {
            return false;
        } else
        {
            synchronized (bufferedListeners)
            {
                if (bufferedListeners.contains(listener))
                {
                    return false;
                } else
                {
                    bufferedListeners.add(listener);
                    return true;
                }
            }
        }
    }

    /**
     * Seek-complete listeners are only notified in state 4 or 5.
     */
    @Override
    public boolean addOnCaptureSeekCompleteListener(TVK_IVideoFrameCapture.OnCaptureSeekCompleteListener listener)
    {
        if (listener == null)
        {
            return false;
        } else
        {
            synchronized (seekCompleteListeners)
            {
                if (seekCompleteListeners.contains(listener))
                {
                    return false;
                } else
                {
                    seekCompleteListeners.add(listener);
                    return true;
                }
            }
        }
    }

    /**
     * Completion listeners run after resetState, so they see state 0 and can start a new capture.
     */
    @Override
    public boolean addOnCaptureCompletionListener(TVK_IVideoFrameCapture.OnCaptureCompletionListener listener)
    {
        if (listener == null)
        {
            return false;
        } else
        {
            synchronized (completionListeners)
            {
                if (completionListeners.contains(listener))
                {
                    return false;
                } else
                {
                    completionListeners.add(listener);
                    return true;
                }
            }
        }
    }

    /**
     * Each list is cleared under its own lock, one at a time, so this method never holds two list
     * locks at once.
     */
    private void clearListeners()
    {
    	synchronized (completionListeners)
        {
        	completionListeners.clear();
        }
    	synchronized (frameOutListeners)
	    {
	    	frameOutListeners.clear();
	    }
        synchronized (preparedListeners)
        {
        	preparedListeners.clear();
        }
        synchronized (seekCompleteListeners)
        {
            seekCompleteListeners.clear();
        }
        synchronized (bufferedListeners)
        {
        	bufferedListeners.clear();
        }
        synchronized (errorListeners)
        {
        	errorListeners.clear();
        }
    }

    /**
     * Listeners are called while the list lock is held, on the calling thread. A callback must not
     * add a listener of the same kind where the loop walks the live list; the completion and
     * error loops walk a copy.
     */
    private void notifyPrepared()
    {
        synchronized (preparedListeners)
        {
            for (TVK_IVideoFrameCapture.OnCapturePreparedListener listener : preparedListeners)
            {
                listener.onCapturePrepared(this);
            }
        }
    }

    /**
     * Runs on the work thread for player event 21, and only in state 5.
     */
    private void notifyStartBuffering()
    {
        synchronized (bufferedListeners)
        {
            for (TVK_IVideoFrameCapture.OnCaptureBufferedListener listener : bufferedListeners)
            {
                listener.onStartBuffering(this);
            }
        }
    }

    /**
     * Runs on the work thread for player event 22, and only in state 5.
     */
    private void notifyEndBuffering()
    {
        synchronized (bufferedListeners)
        {
            for (TVK_IVideoFrameCapture.OnCaptureBufferedListener listener : bufferedListeners)
            {
                listener.onEndOfBuffering(this);
            }
        }
    }

    /**
     * Runs on the work thread for player event 1, and only in state 4 or 5.
     */
    private void notifySeekComplete()
    {
        synchronized (seekCompleteListeners)
        {
            for (TVK_IVideoFrameCapture.OnCaptureSeekCompleteListener listener : seekCompleteListeners)
            {
                listener.onCaptureSeekComplete(this);
            }
        }
    }

    /**
     * Iterating a copy lets a completion listener register further listeners without breaking the
     * loop.
     */
    private void notifyCompletion()
    {
        synchronized (completionListeners)
        {
            for (TVK_IVideoFrameCapture.OnCaptureCompletionListener listener : new ArrayList<TVK_IVideoFrameCapture.OnCaptureCompletionListener>(completionListeners))
            {
                listener.onCaptureCompletion(this);
            }
        }
    }

    /**
     * Runs on the thread that raised the error. That is the caller's thread for parameter, device
     * and state errors, and the work thread for player and play-info errors.
     */
    private void notifyError(int error)
    {
        synchronized (errorListeners)
        {
            for (TVK_IVideoFrameCapture.OnCaptureErrorListener listener : new ArrayList<TVK_IVideoFrameCapture.OnCaptureErrorListener>(errorListeners))
            {
                listener.onError(this, error, errorNames.get(error));
            }
        }
    }

    /**
     * Does not check transitions; each caller tests the current state before calling. getAndSet
     * returns the previous state, which is used only in the log line.
     */
    private void setState(int newState)
    {
        if (state == null)
        {
            state = new AtomicInteger(newState);
        }
        int preState = state.getAndSet(newState);
        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
        		"Set video capture state " + stateNames.get(preState) + " | ----> | " + stateNames.get(state.get()));
    }

    /**
     * Returns false only if the factory throws. The option calls after creation are not inside the
     * try.
     */
    private boolean initPlayer()
    {
        try
        {
            player = PlayerFactory.createSoftPlayer(appContext, playerListener, null);
        }
        catch (Exception e)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"create soft self player fail, notify error !");
            return false;
        }
        // Fixed settings are applied first, then options read from PlayerConfig.
        player.setOutputMute(true);
        player.setDecodeMode(1);
        player.enableFrameOutput(true);
        player.setPlayerOption(56, 1);
        // Config values are multiplied by 1000 before being passed; for example, a configured 30
        // becomes 30000.
        player.setPlayerOptionEx(45, PlayerConfig.max_play_timeout.getValue().intValue() * 1000, PlayerConfig.max_retry_times.getValue().intValue(), 0L);
        player.setPlayerOptionEx(1, 0, PlayerConfig.min_buffering_time.getValue().intValue() * 1000, 0L);
        player.setPlayerOptionEx(2, 0, PlayerConfig.max_buffering_time.getValue().intValue() * 1000, 0L);
        player.setPlayerOption(6, PlayerConfig.primary_url_retry_times.getValue().intValue());
        player.setPlayerOption(7, PlayerConfig.bak_url_retry_times.getValue().intValue());
        player.setPlayerOption(8, PlayerConfig.max_retry_times_once.getValue().intValue());
        // Options 21, 31 and 40 are set only when their config value is positive or true;
        // otherwise the player keeps its own setting.
        if (PlayerConfig.least_buffer_size_for_seeking.getValue().intValue() > 0)
        {
            player.setPlayerOption(21, PlayerConfig.least_buffer_size_for_seeking.getValue().intValue());
        }
        if (PlayerConfig.hls_keep_alive.getValue().booleanValue())
        {
            player.setPlayerOption(31, 1);
        }
        if (PlayerConfig.is_calculate_sample_diff.getValue().booleanValue())
        {
            player.setPlayerOption(40, 1);
        }
        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
        		"create soft player success , set all params complete .");
        return true;
    }
    
    /**
     * Any previous handler is released first, so its pending messages cannot reach the new
     * capture.
     */
    private void createWorkHandler()
    {
        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
        		"create new work handler , first release it");
        releaseWorkHandler();
        workThread = HandlerThreadPool.getInstance().obtainThread("TVK_VideoFrameCapture");
        // If the constructor throws, workHandler stays null while workThread is still held. Player
        // events are then dropped, and stop and release take their synchronous paths.
        try {
			workHandler = new WorkHandler(workThread.getLooper());
        } catch (Exception e) {
        	
        }
    }

    private void releaseWorkHandler()
    {
        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
        		"release work handler");
        if (workHandler != null)
            workHandler.removeCallbacksAndMessages(null);
        if (workThread != null) {
			// The thread goes back to the pool together with its handler, instead of being quit
			// here.
			HandlerThreadPool.getInstance().recycle(workThread, workHandler);
        }
        // Both fields are cleared, so a second call only logs.
        workThread = null;
        workHandler = null;
    }
    
    /**
     * Returns true only when the context is non-null, the URL is non-empty, the start position is
     * at least 0 and at least one frame listener is registered. A capture with no frame listener
     * is rejected.
     */
    private boolean checkUrlParams(Context context, String url, long startPos)
    {
        boolean isOk = false;
        if (context == null)
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by url , context can't be null !");
        else
        if (TextUtils.isEmpty(url))
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by url , url can't be null !");
        else
        if (startPos < 0L)
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by url, start position can't less than 0L !");
        else
            synchronized (frameOutListeners)
            {
                if (frameOutListeners.isEmpty())
                    LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
                    		"capture by url , must set a onCaptureFrameOutListener !");
                else
                    isOk = true;
            }
        return isOk;
    }

    /**
     * The user info and definition are not checked here: CaptureRequest replaces a null user info
     * with a new one and maps an empty definition to "hd".
     */
    private boolean checkVidParams(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPos)
    {
        boolean isOk = false;
        if (context == null)
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by vid , context can't be null !");
        else if (videoInfo == null)
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by vid , videoInfo can't be null !");
        else if (TextUtils.isEmpty(videoInfo.getVid()))
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by vid, vid can't be null !");
        else if (videoInfo.getPlayType() != 2 && videoInfo.getPlayType() != 3)
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by vid, only support player_type_online_vod !");
        else if (startPos < 0L)
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"capture by vid, start position can't less than 0L !");
        else
            synchronized (frameOutListeners)
            {
                if (frameOutListeners.isEmpty())
                    LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
                    		"capture by vid , must set a onCaptureFrameOutListener !");
                else
                    isOk = true;
            }
        return isOk;
    }

    /**
     * Error 5 resets only in an active state (1 to 5) but notifies in every case. Error 4 always
     * calls resetState, which is itself a no-op from 0 or 7. Codes 1 to 3 only notify and leave
     * the state alone; for example, a second capture call while one runs gets error 3 and the
     * first capture continues.
     */
    private void handleError(int error)
    {
        LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "handleOnError, error : " + errorNames.get(error));
        if (error == 5)
        {
            if (state.get() != 0 && state.get() != 6 && state.get() != 7)
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handlePlayerError , current mMgrState: " + stateNames.get(state.get()));
                resetState();
            } else
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handlePlayerError, state error: " + stateNames.get(state.get()));
            }
            notifyError(error);
        } else
        if (error == 4)
        {
            resetState();
            notifyError(error);
        } else
        {
            notifyError(error);
        }
    }

    /**
     * Accepts errors in state 1, while play info is awaited, and in state 2, where case 900004
     * reports an empty URL. The id must match the current request. Whatever the incoming code,
     * listeners receive error 4; the code appears only in the log.
     */
    private void handlePlayInfoError(int playId, int error, Object data)
    {
        LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
        		"handleOnPlayInfoError (" + 
        		"playId:" + playId + 
        		", errorCode:-" + error + "-" + formatter.getName(5, error) + 
        		")");
        if (state.get() != 1 && state.get() != 2)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"handleOnPlayInfoError , error state :" + stateNames.get(state.get()));
        } else
        if (request == null)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"handleOnPlayInfoError , request params is null ,may be stop or release called .");
        } else
        if (request.getRequestId() != playId)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
            		"handleOnPlayInfoError , CGI ID not equal , requestId:" + 
            request.getRequestId() + ",returnId:" + playId);
        } else
        {
            handleError(4);
        }
    }

    /**
     * Returns early from 0 or 7. Otherwise it stops the player, releases the request (stopping its
     * play and clearing its play listener), releases the work handler and sets state 0. Player
     * events that arrive afterwards are dropped because workHandler is null.
     */
    private void resetState()
    {
        if (state.get() == 0)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"Reset, state error  : " + stateNames.get(state.get()));
            return ;
        }
        if (state.get() == 7)
        {
            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
            		"Reset, state error  : " + stateNames.get(state.get()));
            return ;
        }
        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
        		"Reset | " + 
        " state :" + stateNames.get(state.get()) + 
        " | player stop | request params released .");
        if (player != null)
        {
            try
            {
                // Stop failures are only logged. The player reference is dropped either way, so a
                // new capture always creates a fresh player.
                player.stop();
            }
            catch (Exception e)
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", 
                		"Reset , exception happened : " + e.toString());
            }
            player = null;
        }
        if (request != null)
        {
            request.release();
            request = null;
        }
        releaseWorkHandler();
        setState(0);
    }

    /**
     * Holds the parameters of one capture. type is 2 for a vid request and 1 for a URL request.
     * Only vid requests carry a download proxy and a request id.
     */
    private class CaptureRequest
    {
        private Context context;
        private String url;
        private int type;
        private TVK_UserInfo userInfo;
        private TVK_PlayerVideoInfo videoInfo;
        private String definition;
        private long startPos;
        private int format;
        private IPlayManager downloadProxy;
        private boolean useProxy;
        private int requestId;

        public CaptureRequest(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPos)
        {
            this.context = context;
            // request by vid
            type = 2;
            this.userInfo = userInfo;
            this.videoInfo = videoInfo;
            this.definition = definition;
            this.startPos = startPos;
            // An empty or "auto" definition in any letter case becomes "hd"; for example, "AUTO"
            // becomes "hd".
            if (TextUtils.isEmpty(definition) || "auto".equalsIgnoreCase(definition))
                this.definition = "hd";
            if (this.userInfo == null)
                this.userInfo = new TVK_UserInfo();
            // The request format is computed from the normalized definition.
            format = CaptureSupport.getRequestFormat(this.context, this.videoInfo, this.definition);
            // May return null; captureVideoByVid reports that as error 4.
            downloadProxy = PlayManagerFactory.createPlayManager(this.videoInfo, definition);
            if (downloadProxy != null)
            {
                // useProxy is false only for a CgiPlayManager and is read only for logging.
                if (downloadProxy instanceof CgiPlayManager)
                    useProxy = false;
                else
                    useProxy = true;
                downloadProxy.setIsVip(this.userInfo.isVip());
                downloadProxy.setCookie(this.userInfo.getLoginCookie());
                downloadProxy.setOpenApi(this.userInfo.getOpenId(), getUserInfo().getAccessToken(), this.userInfo.getOauthConsumeKey(), this.userInfo.getPf());
            }
        }

        /**
         * URL requests leave downloadProxy null, so release skips stopPlay for them.
         */
        public CaptureRequest(String url, long startPos)
        {
            // request by url
            type = 1;
            this.url = url;
            this.startPos = startPos;
            userInfo = new TVK_UserInfo();
        }

        public int getType()
        {
            return type;
        }

        public TVK_UserInfo getUserInfo()
        {
            return userInfo;
        }
        public TVK_PlayerVideoInfo getVideoInfo()
        {
            return videoInfo;
        }

        public String getUrl()
        {
            return url;
        }

        public String getDefinition()
        {
            return definition;
        }

        public long getStartPos()
        {
            return startPos;
        }

        public int getFormat()
        {
            return format;
        }

        public IPlayManager getDownloadProxy()
        {
            return downloadProxy;
        }

        public boolean isUseProxy()
        {
            return useProxy;
        }

        public void setRequestId(int requestId)
        {
            this.requestId = requestId;
        }

        public int getRequestId()
        {
            return requestId;
        }

        /**
         * Stops the play under the stored id before clearing the play listener, then clears every
         * field, so any later read finds nulls and zeros.
         */
        public void release()
        {
            if (downloadProxy != null)
            {
                downloadProxy.stopPlay(getRequestId());
                downloadProxy.setPlayListener(null);
                downloadProxy = null;
            }
            context = null;
            url = null;
            userInfo = null;
            videoInfo = null;
            definition = null;
            startPos = 0L;
            format = 0;
            requestId = 0;
        }
    }

    /**
     * Handles every player event and internal message one at a time on the pooled thread, so all
     * state changes driven by events are serialized here.
     */
    private class WorkHandler extends Handler
    {
        public WorkHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // This chain only logs the stop and release messages; all real handling is in the
            // switch below.
            if (msg.what == 1000001)
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
                        "capture, msg arrives: STOP");
            }
            else if (msg.what == 1000002)
            {
                LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", 
                        "capture, msg arrives: RELEASE");
            }
            else if (msg.what != 27)
            {
            }
        	switch (msg.what)
        	{
                // play info data returned
                case 900004:
                {
                    int playId = msg.arg1;
                    VideoInfo info = (VideoInfo) msg.obj;
                    // Repeats the state, request and id checks because a stop or reset may have
                    // run between posting and handling.
                    if (state.get() != 1)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "handleOnPlayInfoData , error state :" + stateNames.get(state.get()) + ", do nothing !");
                    } else if (request == null)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                        		"handleOnPlayInfoData , request param is null now , maybe stop called or release called .");
                    } else if (request.getRequestId() != playId)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", 
                        		"handleOnPlayInfoData , CGI ID not equal , requestId:" + 
                        request.getRequestId() + ",returnId:" + playId);
                    } else if (info == null)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handleOnPlayInfoData , data is null , notify error .");
                        // Missing info is treated as play-info error 10005. Because the state is 1
                        // and the id matches, that becomes error 4 and the capture resets.
                        handlePlayInfoError(playId, 10005, "");
                    } else
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr",
                        		("process info data, state: " + stateNames.get(state.get())) + 
                        " playId: " + playId + 
                        ", data is null : " + (info == null));

                        // State 2 marks that play info was received; it lasts only until state 3
                        // below.
                        setState(2);
                        if (state.get() != 2)
                        {
                            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "captureWithGetRet error state: " + stateNames.get(state.get()));
                            return ;
                        }
                        if (request == null)
                        {
                            LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "captureWithGetRet , request param is null now , maybe stop called or release called .");
                            return ;
                        }
                        if (request.getDownloadProxy() == null)
                        {
                            LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "captureWithGetRet , download proxy is null now , may be reset by stop or release called .");
                            return ;
                        }
                        // The primary URL and the backup URLs are both built from the stored
                        // request id.
                        String url = request.getDownloadProxy().buildPlayURLMP4(request.getRequestId(), false);
                        String[] urlBackups = request.getDownloadProxy().buildPlayURLMP4Back(request.getRequestId());
                        int format = CaptureSupport.getPlayFormat(info);

                        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr",
                        		("captureWithGetRet, Open PlayerCore finally...| format=" + formatter.getName(2, format)) + 
                        " | definition :" + info.getCurDefinition().getmDefnName() + 
                        " | startPos=" + request.getStartPos() + 
                        " | ishevc=" + info.isHevc() + 
                        " | url=" + url
                        );

                        // An empty URL is reported under the request's own id. handlePlayInfoError
                        // accepts it because the state is 2, so it ends as error 4.
                        if (TextUtils.isEmpty(url)) {
                            handlePlayInfoError(request.getRequestId(), 10005, "");
                            return ;
                        }
                        // From here the vid path matches the URL path: state 3, create the player,
                        // then open it with the backup URLs as well.
                        setState(3);
                        if (!initPlayer())
                        {
                            handleError(1);
                            return ;
                        }
                        try
                        {
                            player.openPlayerByURL(url, urlBackups, request.getStartPos(), 0L);
                        }
                        catch (Exception e)
                        {
                            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "capture by vid ,open error: " + e.toString());
                            handleError(5);
                            return ;
                        }
                    }
                    break;
                }
                // play info error returned
                case 900005:
                	handlePlayInfoError(msg.arg1, msg.arg2, msg.obj);
                	break;
                // seek complete
                case 1:
                    // Seek results outside states 4 and 5 are only logged.
                    if (state.get() != 4 && state.get() != 5)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handleSeekComplete, state error: " + stateNames.get(state.get()));
                    } else
                    {
                        notifySeekComplete();
                    }
                    break;
                // player prepared
                case 2:
                	// Only a player that is preparing (state 3) can become prepared. Duplicate or
                	// late prepared events are logged and ignored.
                	if (state.get() != 3)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handlePrepared, state error: " + stateNames.get(state.get()));
                    } else
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handle prepared .");
                        setState(4);
                        synchronized (preparedListeners)
                        {
                            // With no prepared listener, start runs at once, moving to state 5.
                            // notifyPrepared takes this same lock again, which Java allows because
                            // intrinsic locks are reentrant.
                            if (preparedListeners.isEmpty())
                            {
                                LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handlePrepared, have no prepared listener , start directly . ");
                                start();
                            } else
                            {
                                notifyPrepared();
                            }
                        }
                    }
                	break;
                // buffering start / end
                case 21:
                case 22:
                    // Uses return instead of break when the state is not 5, with the same effect
                    // since nothing follows the switch.
                    if (state.get() != 5)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handleBuffering, state error: " + stateNames.get(state.get()));
                        return ;
                    }
                    if (msg.what == 21)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handleStartBuffering");
                        notifyStartBuffering();
                    } else
                    if (msg.what == 22)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handleEndOfBuffering");
                        notifyEndBuffering();
                    }
                    break;
                // player errors
                case 2000:
                case 2001:
                case 2005:
                case 2006:
                case 2007:
                case 2011:
                case 2012:
                case 2013:
                case 2041:
                case 2042:
                    handleError(5);
                    break;
                // stop requested
                case 1000001:
                {
                    // Handles the request posted by stop(), re-checking the state because a reset
                    // may have happened since it was posted.
                    if (state.get() == 0 || state.get() == 6 || state.get() == 7)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "handle stop, error state: " + stateNames.get(state.get()));
                        return ;
                    }
                    if (player == null)
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "handle stop, mediaPlayer is null !!");
                        resetState();
                    }
                    else
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handle stop , current state :" + stateNames.get(state.get()));
                        try
                        {
                            player.stop();
                        }
                        catch (Exception e)
                        {
                            LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handle stop, exception happened :" + e.toString());
                        }
                        finally
                        {
                            resetState();
                        }
                    }
                    break;
                }
                // playback complete
                case 0:
                    // Completion in an idle, complete or released state is only logged.
                    if (state.get() == 0 || state.get() == 6 || state.get() == 7)
                        LogUtil.printTag("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handleComplete, state error: " + stateNames.get(state.get()));
                    else
                    {
                        LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handle complete .");
                        // State 6 is logged, then resetState moves to state 0 and recycles this
                        // handler, so completion listeners see state 0 and may start a new
                        // capture.
                        setState(6);
                        resetState();
                        notifyCompletion();
                    }
                    break;
                // release requested
                case 1000002:
                	LogUtil.printTag("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handleRelease");
                    // Follows the same order as the synchronous release: reset, mark released,
                    // clear the listeners, release the handler, then drop the context and
                    // formatter.
                    resetState();
                    setState(7);
                    clearListeners();
                    releaseWorkHandler();
                    appContext = null;
                    formatter = null;
                	 break;
                default:
                	break;
        	}
        }

    }
}
