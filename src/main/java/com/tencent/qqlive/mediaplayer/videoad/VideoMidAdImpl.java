/*
 * Plays a mid-roll ad over a host video view and reports its progress to a MidAdListener.
 * loadMidAd builds an AdRequest from the video, user and config data and hands it to AdView.
 * adListener.onReceiveAd then picks joint or single play, resolves URLs (optionally through the
 * download proxy) and starts a player built by createPlayer. Player events go through
 * playerCallback onto PlayerHandler, which runs on a private HandlerThread: it moves AdState to
 * PREPARED, starts the 200 ms countdown, advances single items on completion and turns player
 * errors into listener callbacks. The surface callbacks save the position, release the player, and
 * later rebuild it or repeat the request. reset() is the shared teardown for errors, completion,
 * skips and closeVideo; it nulls handler, so nothing more is scheduled and a later loadMidAd
 * returns early.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdCountView;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.AdView.SkipCause;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.capture.CaptureCallbacks;
import com.tencent.qqlive.mediaplayer.capture.CaptureFactory;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak.PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerCallbackAdapter;
import com.tencent.qqlive.mediaplayer.player.PlayerFactory;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller for a mid-roll ad inside a host video view. It requests ad data through AdView, plays
 * it on its own player and reports progress to MidAdListener. Playback runs in one of two modes.
 * Joint mode plays one combined URL (adUrl). Single mode plays adItems one after another, tracked
 * by playIndex. Progress follows AdState from NONE to CGIING, CGIED, PREPARING, PREPARED, PLAYING
 * and finally DONE.
 */
public class VideoMidAdImpl implements MidAdController {
    private static final String TAG = "VideoMidAdImpl.java";

    /**
     * Set by setListener and cleared by release(). Every callback site checks it for null, because
     * release() can run while player or AdView events are still arriving.
     */
    MidAdListener listener;

    /**
     * Created in the constructor, set to null only by release(), and rebuilt by loadMidAd when it
     * is null. reset() leaves it set, so the callbacks that run after reset() can still query it.
     */
    private AdView adView;

    private Context context;

    /**
     * The container that receives adVideoView and, in the prepared path, countView. reset() sets
     * it to null, so no count view can be attached after teardown.
     */
    private IVideoViewBase hostView;

    /**
     * The surface view the ad player renders into. Its callback drives surface-loss recovery. It
     * is cleared only inside the task that reset() posts, after it has been detached from its
     * parent.
     */
    private IVideoViewBase adVideoView;

    /**
     * Replaced on every createPlayer call. It is released and set to null by skips, closeVideo,
     * forced skips and surface loss. reset() does not release it, so the error branches in
     * PlayerHandler can still read its error code after reset().
     */
    private IPlayerBase mediaPlayer;

    /**
     * Starts true, but onReceiveAd switches to single play unless every joint-play condition
     * holds. Read it only after ad data has arrived.
     */
    private boolean isJointPlay = true; // 是否拼接多段广告播放

    /**
     * Written in onSurfaceDestory only while the state is PLAYING. It is the start position passed
     * to play() when the player is rebuilt in onSurfaceCreated. In joint mode it is the position
     * in the combined stream; in single mode it is the position within adItems[playIndex].
     */
    private long lastPlayPosition;

    /**
     * Started in the constructor and quit by reset() or release(). Quitting its looper discards
     * any pending countdown ticks and delayed replays.
     */
    private HandlerThread handlerThread = null;

    /**
     * Receives player events, countdown ticks and the delayed replays from onSurfaceCreated and
     * startPlayback. It is null when the thread failed to start or after reset(), and several
     * entry points treat null as closed.
     */
    private PlayerHandler handler;

    /**
     * Combined URL used only in joint mode. onReceiveAd builds it from the ad items, optionally
     * merged with proxy URL infos.
     */
    private String adUrl;

    /**
     * Proxy task id returned by StartPlayByUrl in the branch that rewrites the first item to an
     * MP4 URL.
     */
    private int proxyTaskId = -1;

    /**
     * Exists only when CaptureSupport.adCountViewEnabled is set. Without it, countdown values go
     * to listener.onCountdown instead of being drawn here.
     */
    private AdCountView countView;

    /**
     * Marks a player rebuilt after a surface loss or reload. The prepared event then takes the
     * full prepare path even for a later single item. It is cleared just before onAdPrepared and
     * is one of the two inputs to isPendingPlay.
     */
    private boolean needPlayOnResume = false;

    /**
     * Set when startAd moves PREPARED to PLAYING and cleared in reset().
     */
    private boolean isAdStarted = false;

    /**
     * Countdown in milliseconds, set from config in loadMidAd and reduced by 200 on each
     * CountdownTask tick. A value of zero or less means the ad time is up.
     */
    long remainingTime = 0;

    /**
     * Set by pauseOnSurfaceDestroy. While set, CountdownTask stops without rescheduling and the
     * delayed replay in onSurfaceCreated is dropped. resumeCountdown and startPlayback clear it.
     */
    private boolean isPausedBySurface = false;

    private String requestId; // 请求时生成的唯一标识

    /**
     * True once onReceiveAd has received a non-null array. onSurfaceDestory uses it to choose
     * between flagging a full reload (no data yet) and saving the position to resume.
     */
    private boolean hasAdData = false;

    /**
     * Set when the prepared event found no ready surface. onSurfaceCreated consumes it by
     * replaying after REBUILD_INTERVAL.
     */
    private boolean needPlayOnSurface = false;

    /**
     * Set by onSurfaceDestory and cleared in onSurfaceCreated. While set, both doPlay methods
     * return at once, the countdown stops, and reportPlayPosition reports 0.
     */
    private boolean isSurfaceDestroyed = false;

    /**
     * Set when the surface is lost before ad data arrived. onSurfaceCreated then repeats the whole
     * loadMidAd instead of resuming a player.
     */
    private boolean needReloadUrl = false;

    /**
     * index, videoInfo, userInfo and format keep the arguments of the last loadMidAd, so
     * onSurfaceCreated can repeat exactly the same request after a surface loss.
     */
    private int index;

    private TVK_PlayerVideoInfo videoInfo;

    private TVK_UserInfo userInfo;

    private String format;

    /**
     * Sum of getDuration() over all received items. It is reset to 0 on each onReceiveAd and on
     * release().
     */
    long adTotalDuration = 0; // 广告总时长

    // surface重建后延迟回调的时间
    private static final long REBUILD_INTERVAL = 200;

    /**
     * Lower bound shown by the countdown. Any remainingTime below this is displayed as this value,
     * so 600 shows as 1000.
     */
    private static final long HIDE_COUNTDOWN_VIEW_INTERVAL = 1000;

    /**
     * Only moves forward within one load. DONE is final for the instance: reset() sets it and
     * nulls handler, so loadMidAd returns before it can set CGIING again. Both doPlay methods and
     * onReceiveAd treat DONE as closed.
     */
    public enum AdState {
        AD_STATE_NONE, // 未请求广告

        AD_STATE_CGIING, // 广告请求中

        AD_STATE_CGIED, // cgi返回广告数据

        AD_STATE_PREPARING, // 广告播放器准备中

        AD_STATE_PREPARED, // 广告播放器准备完成,等待外面start

        AD_STATE_PLAYING, // 广告播放器已start

        AD_STATE_DONE
        // 广告结束
    }

    /**
     * Read and written from the caller's thread, the handler thread and AdView callbacks. Only
     * closeVideo and onReceiveAd lock the instance while changing it.
     */
    private AdState state = AdState.AD_STATE_NONE;

    /**
     * Set by onFailed for codes 101 and 200.
     */
    private boolean hasFatalError = false;

    /**
     * Set when the response has exactly one item and that item is streaming. It forces single play
     * and is cleared by reset().
     */
    private boolean isStreamingAd = false;

    /**
     * Adds the ad video view to the host when the host is a ViewGroup. If the handler thread
     * cannot start, the constructor returns early with handler, adView and countView unset.
     * loadMidAd then returns at its handler check.
     */
    public VideoMidAdImpl(Context context, IVideoViewBase hostView) {
        // Keeps the application context for the player and capture calls. The context handed to
        // AdView is looked up separately below from the ad view itself.
        this.context = context.getApplicationContext();
        this.hostView = hostView;

        // 根据平台版本创建VideoView
        if (Build.VERSION.SDK_INT < 14) {
            adVideoView = TVK_SDKMgr.getProxyFactory().createVideoView(this.context, false, true);
        } else {
            adVideoView = TVK_SDKMgr.getProxyFactory().createVideoView_Scroll(this.context);
        }
        // The callback is registered before the view is added to the host, so the first surface
        // creation and destruction already reach videoViewCallBack.
        adVideoView.addViewCallBack(videoViewCallBack);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;

        // A host that is not a ViewGroup never receives the ad view, but construction continues.
        if (this.hostView instanceof ViewGroup) {
            ((ViewGroup) this.hostView).addView((View) adVideoView, flp);
        }

        // HandlerThread creation or start failure is swallowed. The instance then stays without
        // handler, and loadMidAd becomes a no-op.
        try {
            handlerThread = new HandlerThread("TVK_VideoMidAdImpl");
            handlerThread.start();
        } catch (Throwable t) {
            return;
        }

        // PlayerHandler is bound to the new thread's looper, so every player event and countdown
        // tick is serialized on that one thread.
        handler = new PlayerHandler(handlerThread.getLooper());

        // AdView needs a view-based context when one is available. Otherwise it falls back to the
        // application context.
        Context videoContext = adVideoView != null ? MessageSender.getViewContext((View) adVideoView) : null;
        videoContext = videoContext != null ? videoContext : TencentVideo.getApplicationContext();

        adView = new AdView(videoContext);
        adView.setAdListener(adListener);

        // countView is built from the constructor's context argument, not the application context
        // stored above.
        if (CaptureSupport.adCountViewEnabled) {
            countView = new AdCountView(context);
        }
    }

    @Override
    public void updateUserInfo(TVK_UserInfo userInfo) {
        this.userInfo = userInfo;
        Logger.log(TAG, 0, 40, "MediaPlayerMgr", "updateUserInfo, uin: " + userInfo.getUin()
                + ", vip: " + userInfo.isVip());
    }

    @Override
    public void loadMidAd(int index, TVK_PlayerVideoInfo videoInfo, String defn, TVK_UserInfo userInfo) {
        this.index = index;
        this.videoInfo = videoInfo;
        this.format = defn;
        this.userInfo = userInfo;

        // These flags are cleared before the handler check, so they are cleared even when the call
        // returns early. onSurfaceCreated relies on that when it sets needPlayOnResume only after
        // this call.
        needPlayOnSurface = false;
        isSurfaceDestroyed = false;
        hasAdData = false;
        needReloadUrl = false;
        needPlayOnResume = false;

        // A missing handler means the thread never started or reset() already ran. Without
        // videoInfo there is nothing to request. Either way no request is sent and state is
        // unchanged.
        if (handler == null || videoInfo == null) {
            return;
        }

        String vid = videoInfo.getVid();
        String cid = videoInfo.getCid();
        // When cid equals vid, an empty cid is sent. The config lookup below still uses the
        // original cid.
        if (vid != null && vid.equals(cid)) {
            cid = "";
        }

        MediaPlayerConfigBak.AdConfig adConfig = MediaPlayerConfigBak.getAdConfig(videoInfo.getCid());

        Logger.log(TAG, 0, 40, "MediaPlayerMgr", "loadMidAd, vid: " + vid + " cid: " + cid + ", index:"
                + index + ", uin: " + this.userInfo.getUin() + ", isVip: " + this.userInfo.isVip() + ", def: " + defn);

        // Leaving NONE here is what lets onReceiveAd accept the response. onReceiveAd drops data
        // that arrives in NONE or DONE.
        state = AdState.AD_STATE_CGIING;

        AdDataParser.setVideoInfo(videoInfo);

        // 广告倒计时时长，配置单位为秒
        remainingTime = adConfig.adTimeoutG * 1000;

        AdRequest adRequest = new AdRequest(vid, cid, 4);
        adRequest.setZCIndex(this.index);
        adRequest.setUin(this.userInfo.getUin());

        // With an access token, the cookie is built from the OAuth fields and the login cookie is
        // appended after ';' when present. Without a token, only the login cookie is sent.
        if (!TextUtils.isEmpty(this.userInfo.getAccessToken())) {
            // Example: openid o, token t, consumer key k, pf p and login cookie c give
            // "openid=o;access_token=t;oauth_consumer_key=k;pf=p;c".
            String cookie = "openid=" + this.userInfo.getOpenId() + ";access_token=" + this.userInfo.getAccessToken()
                    + ";oauth_consumer_key=" + this.userInfo.getOauthConsumeKey() + ";pf=" + this.userInfo.getPf();

            if (!TextUtils.isEmpty(this.userInfo.getLoginCookie())) {
                cookie = cookie + ";" + this.userInfo.getLoginCookie();
            }

            adRequest.setLoginCookie(cookie);
        } else {
            adRequest.setLoginCookie(this.userInfo.getLoginCookie());
        }
        adRequest.setFmt(defn);
        adRequest.setMid(AdDataParser.getMid(context));
        adRequest.setSdtfrom(CaptureSupport.getSdtFrom());
        adRequest.setPlatform(CaptureSupport.getPlatform());
        adRequest.setGuid(TencentVideo.getStaGuid());

        // May be null. It is then passed as null unless the free-data merge below creates a map.
        Map<String, String> requestInfoMap = videoInfo.getAdRequestParamMap();

        // Free-data request parameters are merged only when all three conditions hold. A new map
        // is created if the video gave none.
        if (!TextUtils.isEmpty(TencentVideo.mOriginalUpc)) {
            if (null != TencentVideo.mFreeNetFlowRequestMap) {
                if (DeviceInfo.isFreeNetFlow(context)) {
                    if (null == requestInfoMap) {
                        requestInfoMap = new HashMap<>();
                    }
                    // putAll overwrites any video-supplied parameter with the same key by the
                    // free-data value.
                    requestInfoMap.putAll(TencentVideo.mFreeNetFlowRequestMap);
                }
            }
        }
        adRequest.setRequestInfoMap(requestInfoMap);
        adRequest.setAppInfoMap(videoInfo.getAdParamsMap());
        adRequest.setReportInfoMap(videoInfo.getAdReportInfoMap());

        // Both adEnable and adFlagJ must be set for NORMAL mode. Otherwise the request goes out in
        // CONTROL mode with no live or cache hints.
        if (adConfig.adEnable && adConfig.adFlagJ) {
            adRequest.setPlayMode("NORMAL");// 设置可播放模式

            // PlayType 1: 直播; 3、4: 缓存播放
            if (1 == videoInfo.getPlayType()) {
                adRequest.setLive(1);
            } else if (3 == videoInfo.getPlayType() || 4 == videoInfo.getPlayType()) {
                adRequest.setCache(true);
                // The recorded duration is sent only when the proxy is enabled and a play manager
                // exists. Otherwise the request is marked as cached without a duration.
                if (PlayerConfig.use_proxy.get() && FactoryManager.getPlayManager() != null) {
                    adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, defn));
                }
            } else {
                // For other play types, a proxy offline record for this vid and definition still
                // marks the request as cached and sends the recorded duration.
                if (PlayerConfig.use_proxy.get() && FactoryManager.getPlayManager() != null) {
                    if (FactoryManager.getPlayManager().isOfflineRecord(videoInfo.getVid(), defn)) {
                        adRequest.setCache(true);
                        adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, defn));
                    }
                }
            }
        } else {
            adRequest.setPlayMode("CONTROL");
        }

        // User level sent as pu. 0 means neither token nor cookie, 2 means VIP, 1 means any other
        // logged-in user.
        if (TextUtils.isEmpty(this.userInfo.getAccessToken()) && TextUtils.isEmpty(this.userInfo.getLoginCookie()))
            adRequest.setPu(0);
        else if (this.userInfo.isVip())
            adRequest.setPu(2);
        else
            adRequest.setPu(1);

        // adView can be null only after release(). It is rebuilt here the same way the constructor
        // builds it.
        if (adView == null) {
            Context videoContext = adVideoView != null ? MessageSender.getViewContext((View) adVideoView) : null;
            videoContext = videoContext != null ? videoContext : TencentVideo.getApplicationContext();
            adView = new AdView(videoContext);
            adView.setAdListener(adListener);
        }
        // The listener is set again even on an AdView built just above, so every load uses this
        // instance's adListener.
        adView.setAdListener(adListener);
        // The result is handled in adListener: onReceiveAd for data or no ad, onFailed for request
        // errors.
        adView.loadAd(adRequest);

        // Read after loadAd so it matches the request just sent.
        requestId = adRequest.getRequestId();
    }

    @Override
    public long getAdDuration() {
        return adTotalDuration;
    }

    @Override
    public void setListener(MidAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendCommand(Object param) {
        if (mediaPlayer != null) {
            mediaPlayer.sendCommand(param);
        }
    }

    @Override
    public void startAd() {
        Logger.log(TAG, 0, 40, "MediaPlayerMgr", "startAd, mIsRequestPause: " + isRequestPaused);

        if (state == AdState.AD_STATE_PREPARED) {
            if (adView == null || mediaPlayer == null) {
                Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                        "startAd, mAdView or mMediaPlayer is null");
                return;
            }

            if (adView.hasLandingView()) {
                Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                        "startAd, have midPage, return");
                return;
            }

            // State moves to PLAYING even when isRequestPaused keeps the player from starting. A
            // later onResumeApplied then starts it, and pauseAd and captureImage already accept
            // the state.
            state = AdState.AD_STATE_PLAYING;
            isAdStarted = true;

            // 将adView依附于显示广告视频的View上
            if (adView != null) {
                if (adVideoView != null && adVideoView instanceof ViewGroup) {
                    // AdView is attached onto the ad video view, not the host, so it is removed
                    // together with adVideoView in reset().
                    adView.attachTo((ViewGroup) adVideoView);
                    // The background change is a view operation. It is posted when the caller is
                    // off the main thread.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        ScheduledExecutor.post(new Runnable() {
                            public void run() {
                                try {
                                    ((ViewGroup) adVideoView).setBackgroundColor(Color.BLACK);
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        ((ViewGroup) adVideoView).setBackgroundColor(Color.BLACK);
                    }
                } else {
                    Logger.log(TAG, 0, 10, "MediaPlayerMgr", "Dispview is error");
                }
            }

            try {
                // mediaPlayer is checked again here, since the earlier check could be followed by
                // a release on another thread.
                if (mediaPlayer != null && !isRequestPaused) {
                    mediaPlayer.start();
                }
            } catch (Exception ex) {
                Logger.logException("MediaPlayerMgr", ex);
            }

        } else if (state == AdState.AD_STATE_PLAYING) {
            // In PLAYING, a player released by a surface loss or skip leaves nothing to resume.
            if (mediaPlayer == null) {
                Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                        "resumeAd, state error or mediaPlayer is null, state: " + state);
                return;
            }

            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "resumeAd, mIsRequestPause:" + isRequestPaused);

            // A null adView is treated the same as an open landing page, and no resume happens.
            if (adView == null || adView.hasLandingView()) {
                Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                        "resumeAd, have midPage, return");
                return;
            }

            try {
                if (!isRequestPaused) {
                    mediaPlayer.start();
                }
            } catch (Exception ex) {
                Logger.logException("MediaPlayerMgr", ex);
            }
        } else {
            Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                    "resumeAd, state error or mediaPlayer is null, state: " + state);
        }
    }

    @Override
    public void pauseAd() {
        // Only pauses the player. The state stays PLAYING, so a later startAd takes its resume
        // branch.
        Logger.log(TAG, 0, 40, "MediaPlayerMgr", "pauseAd");
        if (state != AdState.AD_STATE_PLAYING || mediaPlayer == null) {
            Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                    "pauseAd, state error or mediaPlayer is null");
            return;
        }

        try {
            mediaPlayer.pause();
        } catch (Exception ex) {
            Logger.logException("MediaPlayerMgr", ex);
        }
    }

    /**
     * Player events are forwarded to handler, so handleMessage runs on the TVK_VideoMidAdImpl
     * thread, not the caller's.
     */
    private IPlayerBase.PlayerCallback playerCallback = new PlayerCallbackAdapter() {
        @Override
        public void onPlayerEvent(int event, int param1, int param2, Object obj) {
            MessageSender.sendMessage(handler, event, param1, param2, obj);
        }
    };

    @SuppressLint("HandlerLeak")
    private class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Prepared event. Joint mode and the first single item, or a resumed one, go
                // through the full prepare path: inform AdView, show the countdown and notify the
                // listener. Later single items are started at once to keep playback continuous.
                case 2:
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "Ad PLAYER_PREPARED arrives: " + msg.what);

                    if (adView == null) {
                        Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                                "Ad PLAYER_PREPARED  adView is NULL");
                        // The return leaves the state at PREPARING, so startAd cannot proceed for
                        // this ad.
                        return;
                    }

                    try {
                        if (isJointPlay) {
                            // Joint mode sees exactly one prepared event per player, because the
                            // combined URL holds every item.
                            adView.informAdPrepared();

                            // needPlayOnResume is cleared only when the countdown still has time.
                            // The surface check below clears it again before onAdPrepared.
                            if (remainingTime > 0) {
                                needPlayOnResume = false;
                                if (countView != null && CaptureSupport.adCountViewEnabled) {
                                    // The shown value never drops below
                                    // HIDE_COUNTDOWN_VIEW_INTERVAL. For example, remainingTime 600
                                    // shows 1000, and 4200 shows 4200.
                                    countView
                                            .setCountDown(remainingTime < HIDE_COUNTDOWN_VIEW_INTERVAL ? (int) HIDE_COUNTDOWN_VIEW_INTERVAL
                                                    : (int) remainingTime);
                                    if (hostView instanceof ViewGroup) {
                                        countView.attachTo((ViewGroup) hostView);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onCountdown(remainingTime < HIDE_COUNTDOWN_VIEW_INTERVAL ? HIDE_COUNTDOWN_VIEW_INTERVAL
                                                : (int) remainingTime);
                                    }
                                }
                            }
                            // PREPARED is set before the surface check, so the state is already
                            // correct when onSurfaceCreated replays the play.
                            state = AdState.AD_STATE_PREPARED;
                            // With no listener, state still becomes PREPARED, but no countdown is
                            // scheduled and nobody is told to call startAd.
                            if (listener != null) {
                                // If the surface is not ready, the state stays PREPARED and
                                // needPlayOnSurface is set. onSurfaceCreated then calls doPlay
                                // again after REBUILD_INTERVAL. onAdPrepared is not sent here.
                                if (adVideoView != null && !adVideoView.isSurfaceReady()) {
                                    Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                                            "Ad PLAYER_PREPARED, surface not ready: ");
                                    needPlayOnSurface = true;
                                    return;
                                }
                                needPlayOnResume = false;
                                // The listener gets the remaining countdown in ms and the total ad
                                // duration, and is expected to call startAd to move to PLAYING.
                                listener.onAdPrepared(remainingTime, adTotalDuration);

                                // If the countdown is already over, the listener is told at once.
                                // Otherwise the 200 ms tick loop starts.
                                if (remainingTime <= 0) {
                                    if (countView != null && CaptureSupport.adCountViewEnabled) {
                                        countView.close();
                                    }
                                    if (listener != null) {
                                        listener.onCountdownFinished();
                                    }
                                } else {
                                    // Starts the 200 ms tick loop on handler. Each CountdownTask
                                    // run posts the next tick itself.
                                    scheduleCountdown();
                                }
                            }
                            return;
                        }

                        // playIndex 0 is the first item. needPlayOnResume marks a player rebuilt
                        // after a surface loss.
                        if (playIndex == 0 || needPlayOnResume) {
                            // Same steps as the joint branch, applied to the first single item or
                            // to a player rebuilt after a surface loss.
                            adView.informAdPrepared();

                            if (remainingTime > 0) {
                                needPlayOnResume = false;
                                if (countView != null && CaptureSupport.adCountViewEnabled) {
                                    countView
                                            .setCountDown(remainingTime < HIDE_COUNTDOWN_VIEW_INTERVAL ? (int) HIDE_COUNTDOWN_VIEW_INTERVAL
                                                    : (int) remainingTime);
                                    if (hostView instanceof ViewGroup) {
                                        countView.attachTo((ViewGroup) hostView);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onCountdown(remainingTime < HIDE_COUNTDOWN_VIEW_INTERVAL ? HIDE_COUNTDOWN_VIEW_INTERVAL
                                                : (int) remainingTime);
                                    }
                                }
                            }
                            state = AdState.AD_STATE_PREPARED;
                            if (listener != null) {
                                if (adVideoView != null && !adVideoView.isSurfaceReady()) {
                                    Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                                            "Ad PLAYER_PREPARED, surface not ready: ");
                                    needPlayOnSurface = true;
                                    return;
                                }
                                needPlayOnResume = false;
                                listener.onAdPrepared(remainingTime, adTotalDuration);
                                if (remainingTime <= 0) {
                                    if (countView != null && CaptureSupport.adCountViewEnabled) {
                                        countView.close();
                                    }
                                    if (listener != null) {
                                        listener.onCountdownFinished();
                                    }
                                } else {
                                    scheduleCountdown();
                                }
                            }
                        } else {
                            // Later items were already announced with the first one. They start at
                            // once, with no onAdPrepared and no new countdown, and the running
                            // countdown continues.
                            if (mediaPlayer != null) {
                                try {
                                    mediaPlayer.start();
                                    // The state is set after start() returns, so a throwing start
                                    // leaves it at PREPARING until reset() sets DONE.
                                    state = AdState.AD_STATE_PLAYING;
                                } catch (Exception ex) {
                                    Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                                            "Ad start exception! " + ex.toString());

                                    int adPlayedDuration = 0;
                                    if (adView != null) {
                                        adPlayedDuration = adView.getAdPlayedDuration();
                                        adView.informAdSkipped(SkipCause.PLAY_FAILED);
                                    }
                                    // A start failure skips the whole ad. The played duration is
                                    // read before reset() and reported with code 2012.
                                    reset();
                                    if (listener != null) {
                                        listener.onAdError(2012, adPlayedDuration);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger.logException("MediaPlayerMgr", ex);
                    }
                    break;
                // Only logged. It does not change state or end the ad.
                case 4:
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "Ad PLAYER_BASE_PERMISSION_TIMEOUT arrives: " + msg.what);
                    break;
                case 0:
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "Ad PLAYER_COMPLETE arrives: " + msg.what);
                    // Completion in joint mode ends the ad, because the single combined URL holds
                    // every item.
                    if (isJointPlay) {
                        // The played duration is read from AdView before informAdFinished and
                        // reset(), and is then passed to onAdEnded.
                        int adPlayedDuration = 0;
                        if (adView != null) {
                            adPlayedDuration = adView.getAdPlayedDuration();
                            adView.informAdFinished();
                        }
                        reset();
                        if (listener != null) {
                            listener.onAdEnded(adPlayedDuration);
                        }
                        return;
                    }

                    // In single mode, completion moves to the next item. When playIndex reaches
                    // adItems.size(), every item has played and the ad ends.
                    playIndex++;
                    // Example with three items: completions move playIndex 0→1 and 1→2, each
                    // followed by a new play, and the third makes it 3, which equals the size, so
                    // the ad ends.
                    if (playIndex == adItems.size()) {
                        int adPlayedDuration = 0;
                        if (adView != null) {
                            adPlayedDuration = adView.getAdPlayedDuration();
                            adView.informAdFinished();
                        }
                        reset();
                        if (listener != null) {
                            listener.onAdEnded(adPlayedDuration);
                        }
                    } else {
                        // doPlayForSinglePlay creates a new player for the next item. Its prepared
                        // event takes the direct-start branch, because playIndex is above 0.
                        doPlayForSinglePlay();
                    }
                    break;
                case 1:
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "Ad PLAYER_SEEK_COMPLETED arrives: " + msg.what);
                    break;
                case 3:
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "Ad PLAYER_SIZE_CHANGE arrives: " + msg.what);
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "Ad Info arrives: " + msg.what);
                    break;
                case 26:
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "Ad PLAYER_INFO_NOMORE_DATA arrive, ");
                    break;
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1008:
                case 1009:
                case 1010:
                case 1011:
                case 1012:
                case 1013:
                case 1014:
                case 1016:
                case 2000:
                case 2001:
                case 2005:
                case 2006:
                case 2007:
                case 2011:
                case 2012:
                case 2013:
                case 2041:
                // Every listed code ends the whole ad, including in single mode with items still
                // left. None of them moves on to the next item.
                case 2042: {
                    Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                            "Ad Err arrives: " + msg.what);
                    // Without an AdView, the error is reported with played duration 0. The
                    // player's error code is read after reset(), which keeps mediaPlayer.
                    if (adView == null) {
                        Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                                "Ad Err arrives: " + msg.what + ", adView is null");

                        reset();
                        if (listener != null) {
                            int playerErrCode = 0;
                            if (mediaPlayer != null) {
                                playerErrCode = mediaPlayer.getErrorCode();
                            }
                            listener.onAdError(playerErrCode, 0);
                        }
                        return;
                    }
                    // Read before informAdSkipped and reset() so the reported duration covers what
                    // actually played.
                    int adPlayedDuration = adView.getAdPlayedDuration();
                    try {
                        // 卡顿类错误按PLAY_STUCK上报
                        if (2042 != msg.what
                                && 2041 != msg.what
                                && 1011 != msg.what
                                && 1010 != msg.what
                                && 1009 != msg.what
                                && 1016 != msg.what) {
                            adView.informAdSkipped(SkipCause.PLAY_FAILED);
                        } else {
                            adView.informAdSkipped(SkipCause.PLAY_STUCK);
                        }
                    } catch (Exception e) {
                    }
                    // reset() runs before the callback, so the listener already sees state DONE.
                    // mediaPlayer is still present here, so its error code can be read.
                    reset();
                    if (listener != null) {
                        int playerErrCode = 0;
                        if (mediaPlayer != null) {
                            playerErrCode = mediaPlayer.getErrorCode();
                        }
                        try {
                            listener.onAdError(playerErrCode, adPlayedDuration);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                // Unlisted events are only logged and never change state.
                default:
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "Ad other msg arrives: " + msg.what);
                    break;
            }
        }
    }

    @Override
    public void release() {
        if (adView != null) {
            adView.setAdListener(null);
            adView = null;
        }
        adTotalDuration = 0;
        listener = null;
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        context = null;
    }

    @Override
    public void pauseOnSurfaceDestroy() {
        Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                "CloseAdVideoBySurfaceDestroy");
        try {
            isPausedBySurface = true;

            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "CloseAdVideoBySurfaceDestroy， pause exception:" + e.toString());
        }
    }

    @Override
    public void closeVideo() {
        // Uses the same lock as onReceiveAd, so a response that arrives concurrently is handled
        // either fully before this close or after it, when it sees DONE and returns.
        synchronized (this) {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "CloseVideo");
            // Only an ad that was requested and not yet finished is reported as USER_RETURN and
            // has its player released. reset() below runs in every state.
            if (state != AdState.AD_STATE_DONE && state != AdState.AD_STATE_NONE) {
                state = AdState.AD_STATE_DONE;

                if (adView != null) {
                    adView.informAdSkipped(SkipCause.USER_RETURN);
                }

                if (countView != null && CaptureSupport.adCountViewEnabled) {
                    countView.close();
                }

                if (mediaPlayer == null) {
                    Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                            "CloseAd, mMediaPlayer is null");
                } else {
                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (Exception e) {
                        Logger.logException("MediaPlayerMgr", e);
                        reset();
                    }
                }
            }

            reset();
        }
    }

    @Override
    public void skipAd() {
        Logger.log(TAG, 0, 40, "MediaPlayerMgr", "SkipAd ");
        if (state != AdState.AD_STATE_DONE && state != AdState.AD_STATE_NONE) {
            state = AdState.AD_STATE_DONE;

            if (adView != null) {
                adView.informAdSkipped(SkipCause.USER_SKIP);
            }

            if (countView != null) {
                countView.close();
            }

            if (mediaPlayer == null) {
                Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                        "SkipAd, mMediaPlayer is null");
            } else {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
            }
        }

        reset();
    }

    /**
     * Final teardown. It stops proxy download tasks, removes the ad view on ScheduledExecutor and
     * quits the handler thread. handler and hostView end up null, so loadMidAd returns early after
     * this and scheduleCountdown does nothing. mediaPlayer is not released here.
     */
    private void reset() {
        Logger.log(TAG, 0, 40, "MediaPlayerMgr", "MidAd reset");

        // 停止广告下载任务
        if (urlInfos != null) {
            // Each proxy task started for the ad URLs is stopped by the play id extracted from its
            // URL.
            for (AdDataParser.AdUrlInfo adUrlInfo : urlInfos) {
                if (FactoryManager.getPlayManager() != null) {
                    FactoryManager.getPlayManager().stopPlay(MessageSender.getPlayIdFromUrl(adUrlInfo.getUrl(), 0));
                }
            }
        }

        // 清除广告下载器的listener
        if (FactoryManager.getPlayManager() != null) {
            FactoryManager.getPlayManager().setAdvDownloadListener(null);
        }

        // View removal is posted rather than done in place, because reset() is called from the
        // handler thread and from listener callbacks. adVideoView is cleared only inside the
        // posted task.
        ScheduledExecutor.post(new Runnable() {
            public void run() {
                if (adVideoView != null && adVideoView instanceof ViewGroup && ((View) adVideoView).getParent() != null) {
                    adVideoView.removeViewCallBack(videoViewCallBack);
                    ((ViewGroup) adVideoView).removeAllViews();
                    ((ViewGroup) ((View) adVideoView).getParent()).removeView((View) adVideoView);
                    adVideoView = null;
                }
            }
        });

        // DONE makes the doPlay methods, onReceiveAd and reportPlayPosition treat the ad as
        // finished from here on.
        state = AdState.AD_STATE_DONE;
        isAdStarted = false;

        isStreamingAd = false;
        // Quitting the looper discards pending messages, so queued countdown ticks and delayed
        // replays do not run after reset.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        // With handler null, scheduleCountdown does nothing and loadMidAd returns at its first
        // check.
        handler = null;
        hostView = null;
    }

    /**
     * Builds a new player for each play call. Low-end devices default to the self player, and
     * adPlayerTypeV can override that choice. All other devices always use the system player.
     */
    private void createPlayer() throws Exception {
        final int SYSTEM_PLAYER = 1;
        final int SELF_PLAYER = 2;
        final int SELF_PLAYER_H = 3;

        int adPlayerType = SYSTEM_PLAYER;
        if (CaptureSupport.isLowEndDevice(context)) {
            adPlayerType = SELF_PLAYER;
            // Example on a low-end device: "system" gives the system player, "soft_self" gives the
            // self player with hardware decode forced, and any other value keeps the self player.
            if ("system".equalsIgnoreCase(MediaPlayerConfigBak.AdConfigHolder.defaultAdConfig.adPlayerTypeV)) {
                adPlayerType = SYSTEM_PLAYER;
            } else if ("self".equalsIgnoreCase(MediaPlayerConfigBak.AdConfigHolder.defaultAdConfig.adPlayerTypeV)) {
                adPlayerType = SELF_PLAYER;
            } else if ("soft_self".equalsIgnoreCase(MediaPlayerConfigBak.AdConfigHolder.defaultAdConfig.adPlayerTypeV)) {
                adPlayerType = SELF_PLAYER_H;
            }
        }

        if (SYSTEM_PLAYER == adPlayerType) {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "createPlayer, create system player");
            // For the system player, hardware decode is forced when is_ad_use_ha is off.
            mediaPlayer = PlayerFactory.createSystemPlayer(context, playerCallback, adVideoView);
            if (!PlayerConfig.is_ad_use_ha.get()) {
                mediaPlayer.setHardwareDecode(true);
            }
        } else if (SELF_PLAYER_H == adPlayerType) {
            mediaPlayer = PlayerFactory.createSelfPlayer(context, playerCallback, adVideoView);
            mediaPlayer.setHardwareDecode(true);
        } else {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "createPlayer, create self player");
            mediaPlayer = PlayerFactory.createSelfPlayer(context, playerCallback, adVideoView);
        }

        // Needs videoInfo from loadMidAd. The config is looked up by the original cid, as in
        // loadMidAd.
        MediaPlayerConfigBak.AdConfig adConfig = MediaPlayerConfigBak.getAdConfig(videoInfo.getCid());
        // The player is given adTotalDuration in milliseconds, from the sum computed in
        // onReceiveAd.
        if (adTotalDuration >= 0 && PlayerConfig.vinfo_duration_enable.get()) {
            mediaPlayer.setVinfoDuration(adTotalDuration);
        }
        mediaPlayer.setParam(14, PlayerConfig.buffer_pool_ad.get());
        // adRetryZ is in seconds. For example, 3 becomes 3000 ms.
        mediaPlayer.setParam(45, adConfig.adRetryZ * 1000,
                adConfig.adMode, 0L);
        mediaPlayer.setParam(44, adConfig.adRetryZ * 1000);
        mediaPlayer.setParam(3, 99);
        // Buffering times come from config in seconds and are passed as milliseconds.
        mediaPlayer.setParam(1,
                0, PlayerConfig.min_buffering_time.get() * 1000, 0L);
        mediaPlayer.setParam(2,
                0, PlayerConfig.max_buffering_time.get() * 1000, 0L);
        mediaPlayer.setParam(6, PlayerConfig.ad_primary_url_retry_times.get()); // 设置主url重试次数
        mediaPlayer.setParam(7, PlayerConfig.ad_bak_url_retry_times.get()); // 设置备url重试次数
        mediaPlayer.setParam(8, PlayerConfig.ad_max_retry_times_once.get());
        // The seek buffer parameter is sent only when the configured size is positive. Zero or
        // less keeps the player's own default.
        if (PlayerConfig.least_buffer_size_for_seeking.get() > 0) {
            mediaPlayer.setParam(21,
                    PlayerConfig.least_buffer_size_for_seeking.get());
        }
        if (PlayerConfig.hls_keep_alive.get()) {
            mediaPlayer.setParam(31, 1);
        }
        if (PlayerConfig.is_calculate_sample_diff.get()) {
            mediaPlayer.setParam(40, 1);
        }
        // Applies to all player types, so it can force hardware decode on a player already set up
        // above.
        if (!PlayerConfig.is_mid_ad_use_ha.get()) {
            mediaPlayer.setHardwareDecode(true);
        }

        // Mute and volume are stored in fields and applied again here, because each play path
        // creates a new player that would otherwise start unmuted at full volume.
        if (isMuted == true) {
            mediaPlayer.setMuted(isMuted);
        }

        if (volume != 1) {
            mediaPlayer.setVolume(volume);
        }
    }

    private void doPlayForSinglePlay() {
        // Plays adItems[playIndex]. After reset() (state DONE) it does nothing. While the surface
        // is gone it also does nothing, and onSurfaceCreated resumes playback. An out-of-range
        // index or an empty URL ends the ad with code 2012.
        if (state == AdState.AD_STATE_DONE) {
            Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                    "doPlayForSinglePlay, is closed");
            return;
        }

        // 视频surface销毁时不播，等surface再次创建
        if (isSurfaceDestroyed) {
            Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                    "doPlayForSinglePlay, surface destory, don't play");
            return;
        }

        // Valid indexes are 0 to size-1. A null list falls into the error branch.
        if (adItems != null && playIndex <= adItems.size() - 1) {
            try {
                Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                        "doPlayForSinglePlay, Ad doPlay");
                // PREPARING is set before the URL check, so even a failing item passes through
                // PREPARING before reset() sets DONE.
                state = AdState.AD_STATE_PREPARING;

                if (TextUtils.isEmpty(adItems.get(playIndex).getUrl())) {
                    throw new Exception("url is NULL");
                }

                // Failures while resetting an earlier player are ignored, since createPlayer
                // replaces it anyway.
                try {
                    // On the first item mediaPlayer may still be null. Whatever this call throws
                    // is swallowed before createPlayer builds the new player.
                    mediaPlayer.reset();
                } catch (Exception e) {
                }

                createPlayer();

                // Each item starts at position 0. Its prepared event then arrives on
                // PlayerHandler.
                mediaPlayer.play(adItems.get(playIndex).getUrl(), null, 0L, 0L);
            } catch (Exception ex) {
                Logger.logException("MediaPlayerMgr", ex);
                Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                        "doPlayForSinglePlay, exception happed " + ex.toString());

                int adPlayedDuration = 0;
                // Every failure here ends the whole ad with code 2012. The played duration comes
                // from AdView before reset().
                if (adView != null) {
                    adPlayedDuration = adView.getAdPlayedDuration();
                    adView.informAdSkipped(SkipCause.PLAY_FAILED);
                }

                reset();
                if (listener != null) {
                    listener.onAdError(2012, adPlayedDuration);
                }
            }
        } else {
            // Also reached when adItems is null, for example when playback is resumed before any
            // items were built.
            Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                    "doPlayForSinglePlay, index error, cur:" + playIndex);

            int adPlayedDuration = 0;
            if (adView != null) {
                adPlayedDuration = adView.getAdPlayedDuration();
                adView.informAdSkipped(SkipCause.PLAY_FAILED);
            }

            reset();
            if (listener != null) {
                listener.onAdError(2012, adPlayedDuration);
            }
        }
    }

    private void doPlayForJointPlay() {
        // Joint-mode counterpart of doPlayForSinglePlay, playing the single adUrl from position 0.
        if (state == AdState.AD_STATE_DONE) {
            Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                    "doPlayForJointPlay, is closed");
            return;
        }

        // 视频surface销毁时不播，等surface再次创建
        if (isSurfaceDestroyed) {
            Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                    "doPlayForJointPlay, surface destory, don't play");
            return;
        }

        try {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "doPlayForJointPlay, Ad doPlay");
            // PREPARING is set before the URL check, so a failure here still passes through it
            // before reset() sets DONE.
            state = AdState.AD_STATE_PREPARING;

            if (TextUtils.isEmpty(adUrl)) {
                throw new Exception("url is NULL");
            }

            try {
                mediaPlayer.reset();
            } catch (Exception e) {
            }

            createPlayer();

            // Plays the combined URL from 0. A single prepared event and a single completion then
            // cover all items.
            mediaPlayer.play(adUrl, null, 0L, 0L);
        } catch (Exception ex) {
            Logger.logException("MediaPlayerMgr", ex);
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "doPlayForJointPlay, exception happed " + ex.toString());

            int adPlayedDuration = 0;
            if (adView != null) {
                adPlayedDuration = adView.getAdPlayedDuration();
                adView.informAdSkipped(SkipCause.PLAY_FAILED);
            }

            reset();
            if (listener != null) {
                listener.onAdError(2012, adPlayedDuration);
            }
        }
    }

    /**
     * Receives surface life-cycle events from adVideoView. Together with the isSurfaceDestroyed,
     * needPlayOnSurface and needReloadUrl flags, it pauses and rebuilds playback around surface
     * loss.
     */
    private IVideoViewBase.IVideoViewCallBack videoViewCallBack = new IVideoViewBase.IVideoViewCallBack() {
        /**
         * surface创建时回调
         */
        @Override
        public void onSurfaceCreated(Object holder) {
            // Two recovery paths. needPlayOnSurface replays a player that reached prepared before
            // the surface existed. isSurfaceDestroyed rebuilds after a surface loss: it reloads if
            // data had not arrived, or otherwise resumes from lastPlayPosition.
            try {
                if (needPlayOnSurface) {
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "dealOnSurfaceCreate, NeedOpenPlayerOnCreated, doplay");
                    needPlayOnSurface = false;

                    try {
                        // The replay waits REBUILD_INTERVAL, 200 ms, after surface creation. It is
                        // dropped if pauseOnSurfaceDestroy ran in the meantime.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (isPausedBySurface) {
                                    return;
                                }

                                if (isJointPlay) {
                                    doPlayForJointPlay();
                                } else {
                                    doPlayForSinglePlay();
                                }
                            }
                        }, REBUILD_INTERVAL);
                    } catch (Exception e) {
                        Logger.logException("MediaPlayerMgr", e);
                    }

                    // The countdown restarts at once, not after the replay delay. The tick still
                    // returns immediately while isPausedBySurface is set.
                    scheduleCountdown();
                } else if (isSurfaceDestroyed) {
                    isSurfaceDestroyed = false;

                    if (CaptureSupport.adCountViewEnabled) {
                        // onSurfaceDestory closes the count view, so a new one is created here.
                        countView = new AdCountView(context);
                    }
                    // needReloadUrl is set when the surface died before ad data arrived. The whole
                    // request is sent again. needPlayOnResume is set afterwards because loadMidAd
                    // clears it.
                    if (needReloadUrl) {
                        Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                                "dealOnSurfaceCreate, ContinuePlay, need get url");
                        // Repeats the last request with the saved arguments. loadMidAd clears
                        // needReloadUrl and the other surface flags on the way.
                        loadMidAd(index, videoInfo, format, userInfo);
                        needPlayOnResume = true;
                    } else {
                        Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                                "dealOnSurfaceCreate, ContinuePlay, need continue play, startPosition: "
                                        + lastPlayPosition);

                        // needPlayOnResume makes the prepared event take the full prepare path,
                        // even for a single item with playIndex above 0.
                        needPlayOnResume = true;
                        // PREPARING puts the rebuilt player back into the prepare cycle. Its
                        // prepared event then calls onAdPrepared again with the remaining time.
                        state = AdState.AD_STATE_PREPARING;

                        try {
                            // The old player was released in onSurfaceDestory, so a new one is
                            // built here with the stored mute and volume.
                            createPlayer();

                            if (isJointPlay) {
                                // For example, with lastPlayPosition 5000, joint playback restarts
                                // 5 s into the combined stream.
                                mediaPlayer.play(adUrl, null, lastPlayPosition, 0L);
                            } else {
                                // Single mode resumes the current item only. lastPlayPosition is
                                // the offset within adItems[playIndex], not within the whole ad.
                                mediaPlayer.play(adItems.get(playIndex).getUrl(), null,
                                        lastPlayPosition, 0L);
                            }
                        } catch (Exception ex) {
                            Logger.logException("MediaPlayerMgr", ex);
                            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                                    "dealOnSurfaceCreate, ContinuePlay, exception happed "
                                            + ex.toString());

                            int adPlayedDuration = 0;
                            if (adView != null) {
                                adPlayedDuration = adView.getAdPlayedDuration();
                                adView.informAdSkipped(SkipCause.PLAY_FAILED);
                            }

                            reset();
                            if (listener != null) {
                                listener.onAdError(2012, adPlayedDuration);
                            }
                        }
                    }
                } else {
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "dealOnSurfaceCreate, ContinuePlay, do nothing");
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onSurfaceChanged(Object arg0) {
        }

        /**
         * surface销毁时回调
         */
        @Override
        public void onSurfaceDestory(Object holder) {
            // Sets isSurfaceDestroyed, which stops the countdown and doPlay. When ad data exists,
            // the player is released and its position saved for the rebuild. Without data, only a
            // reload is flagged.
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "OnSurfaceDestory");

            // Set first, so a countdown tick or doPlay call running on another thread stops even
            // if the release below throws.
            isSurfaceDestroyed = true;
            if (!hasAdData) {
                needReloadUrl = true;
            } else {
                try {
                    if (countView != null && CaptureSupport.adCountViewEnabled) {
                        countView.close();
                    }

                    // 记录播放位置，surface重建后从该位置继续播放
                    if (state == AdState.AD_STATE_PLAYING) {
                        // In any other state the previous value is kept, so a player lost while
                        // PREPARED resumes from the last recorded position, which is 0 if none was
                        // recorded yet.
                        lastPlayPosition = mediaPlayer.getPosition();
                    }
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "CloseAdVideoBySurfaceDestroy， mLastPlayPosition: " + lastPlayPosition);

                    if (mediaPlayer != null) {
                        // pauseAd is a no-op unless the state is PLAYING. The player is released
                        // either way, and the state is left unchanged for the rebuild.
                        pauseAd();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (Exception ex) {
                    Logger.logException("MediaPlayerMgr", ex);
                }
            }
        }

        @Override
        public void onVideoViewSize(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight) {
        }
    };

    /**
     * Receives AdView callbacks on AdView's own thread. It turns responses into playback, forwards
     * UI events to the listener, and handles skips and landing pages.
     */
    private AdListener adListener = new AdListener() {
        // 广告数据到来的回调，这里调用广告拼接或者独立播放的接口
        @Override
        public void onReceiveAd(AdVideoItem[] array, int errcode) {
            // Locked on this instance, the same lock closeVideo uses. Data arriving after
            // closeVideo or reset() (state DONE), or before any load (NONE), is dropped.
            synchronized (VideoMidAdImpl.this) {
                if (adView == null || state == AdState.AD_STATE_DONE || state == AdState.AD_STATE_NONE) {
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "onReceiveAd state error, state: " + String.valueOf(state));
                    return;
                }

                // A null array means no ad. It is reported as a normal end with duration 0, not as
                // an error.
                if (array == null) {
                    Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                            "onReceiveAd, array is null");
                    if (adView != null) {
                        adView.close();
                        adView.informAdSkipped(SkipCause.OTHER_REASON);
                    }

                    reset();
                    if (listener != null) {
                        listener.onAdEnded(0);
                    }
                } else {
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "onReceiveAd, type: " + errcode + ", itmes: " + array.length
                                    + ", isWarner: " + adView.isWarnerVideo());

                    hasAdData = true;
                    // Reset before summing, so a repeated response replaces the total instead of
                    // adding to it.
                    adTotalDuration = 0;

                    ArrayList<String> list = new ArrayList<String>();
                    boolean isAllCache = true;
                    // Only the first URL of each item goes to onAdDataReady. Every item is assumed
                    // to have at least one URL. isAllCache stays true only if every item is
                    // cached.
                    for (int i = 0, length = array.length; i < length; i++) {
                        // Example: items of 5000, 10000 and 15000 ms give adTotalDuration 30000,
                        // the value later passed to onAdDataReady, onAdPrepared and
                        // setVinfoDuration.
                        adTotalDuration += ((AdVideoItem) array[i]).getDuration();
                        list.add(((AdVideoItem) array[i]).getUrlList().get(0));
                        if (!((AdVideoItem) array[i]).isCache()) {
                            isAllCache = false;
                        }
                    }

                    // A single streaming item forces single play below.
                    if (array.length == 1 && ((AdVideoItem) array[0]).isStreaming()) {
                        isStreamingAd = true;
                    }

                    MediaPlayerConfigBak.AdConfig adConfig = MediaPlayerConfigBak.getAdConfig(videoInfo.getCid());
                    // Joint play needs all four: adPlayerTypeV "self", a low-end device,
                    // AdConfig.defaultEnabled, and an ad that is not streaming.
                    if (!MediaPlayerConfigBak.AdConfigHolder.defaultAdConfig.adPlayerTypeV.equalsIgnoreCase("self")
                            || !CaptureSupport.isLowEndDevice(context)
                            || !MediaPlayerConfigBak.AdConfig.defaultEnabled || isStreamingAd) {
                        // Nothing in this class sets isJointPlay back to true, so once single play
                        // is chosen it stays for this instance.
                        isJointPlay = false;
                    }

                    if (listener != null) {
                        // The listener gets the first URL of every item and the total duration
                        // before any player is created.
                        listener.onAdDataReady(list, adTotalDuration, 0);
                    }
                    // CGIED is set just before a doPlay method, which moves the state on to
                    // PREPARING.
                    state = AdState.AD_STATE_CGIED;

                    try {
                        // Playback goes through the local download proxy only when some item is
                        // not cached, adFlagC2 and use_proxy are on, P2P exists, and the device is
                        // not in TV mode.
                        if (!isAllCache && adConfig.adFlagC2 && PlayerConfig.use_proxy.get()
                                && FactoryManager.getPlayManager() != null
                                && FactoryManager.getPlayManager().isExistP2P() && !CaptureSupport.isTvMode) {
                            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                                    "use download local proxy ");

                            if (CaptureSupport.isTvMode && isStreamingAd
                                    && FactoryManager.getPlayManager() != null) {
                                Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                                        "TV & HLS");
                                FactoryManager.getPlayManager().setCookie(userInfo.getLoginCookie());
                                FactoryManager.getPlayManager().pushEvent(6);
                                adItems = AdDataParser.toPlayItems(array);

                                proxyTaskId = FactoryManager.getPlayManager().StartPlayByUrl(0, 3, 2, "",
                                        "", 0, false, TencentVideo.getStaGuid(), 0, 0, adItems.get(0).getUrl());
                                // If the proxy returns a non-empty MP4 URL, the first item plays
                                // from it. Otherwise it keeps its original URL.
                                String mp4Url = FactoryManager.getPlayManager().buildPlayURLMP4(proxyTaskId, false);
                                if (!TextUtils.isEmpty(mp4Url)) {
                                    adItems.get(0).setUrl(mp4Url);
                                }

                                doPlayForSinglePlay();
                            } else if (FactoryManager.getPlayManager() != null) {
                                FactoryManager.getPlayManager().setCookie(userInfo.getLoginCookie());
                                FactoryManager.getPlayManager().pushEvent(6);

                                String request = AdDataParser.buildRequestString(array);
                                // The proxy is given one request string for all items. Its
                                // response, when non-empty, supplies the per-item URL infos used
                                // to rewrite the play URLs.
                                String response = FactoryManager.getPlayManager().startAdvPlay(request);

                                // An empty proxy response falls back to URLs built from the ad
                                // items alone. Otherwise urlInfos is kept so reset() can stop
                                // those proxy tasks.
                                if (isJointPlay) {
                                    if (TextUtils.isEmpty(response)) {
                                        adUrl = AdDataParser.buildAdUrl(array);
                                    } else {
                                        urlInfos = AdDataParser.parseUrlInfos(response);
                                        adUrl = AdDataParser.buildAdUrl(array, urlInfos);
                                    }

                                    doPlayForJointPlay();
                                } else {
                                    if (TextUtils.isEmpty(response)) {
                                        adItems = AdDataParser.toPlayItems(array);

                                        doPlayForSinglePlay();
                                    } else {
                                        urlInfos = AdDataParser.parseUrlInfos(response);
                                        adItems = AdDataParser.toPlayItems(array, urlInfos);

                                        doPlayForSinglePlay();
                                    }
                                }
                            }
                        } else {
                            if (isJointPlay) {
                                adUrl = AdDataParser.buildAdUrl(array);

                                doPlayForJointPlay();
                            } else {
                                adItems = AdDataParser.toPlayItems(array);

                                doPlayForSinglePlay();
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                                "onReceiveAd, pack Exception");
                        if (adView != null) {
                            adView.informAdSkipped(SkipCause.PLAY_FAILED);
                        }
                        if (listener != null) {
                            listener.onAdError(999, 0);
                        }
                        reset();
                    }
                }
            }
        }

        @Override
        public void onFailed(ErrorCode errcode) {
            Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                    "onFailed, errcode: " + errcode.getCode() + " msg: " + errcode.getMsg());

            // Codes 101 and 200 set hasFatalError. The second argument of onAdError is true only
            // for 200.
            if (errcode.getCode() == 101
                    || errcode.getCode() == 200) {
                hasFatalError = true;
            }

            reset();
            if (listener != null) {
                listener.onAdError(errcode.getCode(), errcode.getCode() == 200 ? true
                        : false);
            }
        }

        @Override
        public void onReceiveAdSelector(int nCurrentAdSelector) {
        }

        @Override
        public void onSeekAd(int nProgress) {
        }

        @Override
        public void onVolumnChange(float volume) {
            // Goes through setVolume, so the value is applied to the current player and kept for
            // players created later.
            setVolume(volume);
        }

        @Override
        public Object onCustomCommand(String strCommand, Object obj) {
            // AdView's custom commands are answered by the listener. null is returned when there
            // is none.
            return (listener != null) ? listener.onCustomCommand(strCommand, obj) : null;
        }

        @Override
        public int getDevice() {
            return DeviceInfo.getDeviceType();
        }

        @Override
        public void onFullScreenClicked() {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "onFullScreenClicked");
            if (listener != null) {
                listener.onFullScreenClick();
            }
        }

        @Override
        public void onLandingViewClosed() {
            if (mediaPlayer == null) {
                Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                        "onLandingViewClosed, mediaPlayer is null");
                return;
            }

            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "onLandingViewClosed, mIsRequestPause: " + isRequestPaused);
            try {
                if (!isRequestPaused) {
                    mediaPlayer.start();
                }
            } catch (Exception ex) {
                Logger.logException("MediaPlayerMgr", ex);
            }
            if (listener != null) {
                listener.onMidPageClosed();
            }
        }

        @Override
        public void onLandingViewPresented() {
        }

        @Override
        public void onLandingViewWillPresent() {
            if (listener != null) {
                listener.onMidPageShow();
            }

            if (mediaPlayer == null) {
                Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                        "onLandingViewWillPresent, mediaPlayer is null");
                return;
            }

            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "onLandingViewWillPresent,");
            try {
                mediaPlayer.pause();
            } catch (Exception ex) {
                Logger.logException("MediaPlayerMgr", ex);
            }
        }

        @Override
        public void onPauseApplied() {
            Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                    "onPauseAdApplied ");
            isRequestPaused = true;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
            }
        }

        @Override
        public void onReturnClicked() {
            if (context != null && context.getResources() != null
                    && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                        "onReturnClicked ORIENTATION_LANDSCAPE, exit fullscreen");
                if (listener != null) {
                    listener.onExitFullScreen();
                }
            } else {
                Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                        "onReturnClicked, return");
                int adPlayedDuration = 0;
                try {
                    adPlayedDuration = adView.getAdPlayedDuration();
                } catch (Exception ex) {
                    Logger.logException("MediaPlayerMgr", ex);
                } finally {
                    if (listener != null) {
                        listener.onReturnClick(adPlayedDuration);
                    }
                }
            }
        }

        @Override
        public void onResumeApplied() {
            Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                    "onResumeAdApplied ");
            isRequestPaused = false;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.start();
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
            }
        }

        @Override
        public void onSkipAdClicked() {
            if (adView == null) {
                Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                        "onSkipAdClicked adview is null");
                return;
            }

            MediaPlayerConfigBak.AdConfig adConfig = MediaPlayerConfigBak.getAdConfig(videoInfo.getCid());
            if (adConfig == null) {
                Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                        "onSkipAdClicked, config is null ");
                return;
            }

            final int videoDuration = adView.getVideoDuration();

            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "onSkipAdClicked, videoDuration: " + videoDuration + " isWarnerVideo: "
                            + adView.isWarnerVideo() + "minvideosize_skip: " + adConfig.adLevelV);

            final int playedDuration = adView.getAdPlayedDuration();
            // Example: with adLevelV 30, a video duration of 20 is skippable and one of 45 is not.
            final boolean isSkipped = videoDuration < adConfig.adLevelV;

            // Not skippable: the listener is told, and playback continues.
            if (!isSkipped) {
                if (listener != null) {
                    listener.onAdSkip(playedDuration, isSkipped, adView.isWarnerVideo());
                }
            } else {
                if (adView != null && adView.isWarnerVideo()
                        && adConfig.adFlagY) {
                    if (listener != null) {
                        listener.onAdSkip(playedDuration, false, adView.isWarnerVideo());
                    }
                } else {
                    adView.informAdSkipped(SkipCause.USER_SKIP);

                    try {
                        // Pause and release are attempted separately, so a failing pause does not
                        // prevent the release.
                        mediaPlayer.pause();
                    } catch (Exception ex) {
                    }

                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (Exception e) {
                        Logger.logException("MediaPlayerMgr", e);
                    } finally {
                        // reset() and the skip notice run in finally, so the ad ends even when
                        // release throws. adView is not nulled by reset(), so it can still be
                        // queried here.
                        reset();
                        if (listener != null) {
                            listener.onAdSkip(playedDuration, isSkipped, adView.isWarnerVideo());
                        }
                    }
                }
            }
        }

        @Override
        public void onWarnerTipClick() {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "onWarnerTipClick ");
            if (listener != null) {
                listener.onWarnerTipClick();
            }
        }

        @Override
        public void onGetTickerInfoList(List<AdTickerInfo> tickerInfoList) {
        }

        @Override
        public int reportPlayPosition() {
            int totalposition = 0;
            if (state == AdState.AD_STATE_DONE || isSurfaceDestroyed) {
                return totalposition;
            } else {
                if (isJointPlay) {
                    if (mediaPlayer != null) {
                        totalposition = (int) mediaPlayer.getPosition();
                    }
                } else {
                    for (int i = 0; i < playIndex; i++) {
                        totalposition += adItems.get(i).getDuration();
                    }

                    // The current player position is counted only while PLAYING, so a next item
                    // still preparing adds nothing.
                    if (mediaPlayer != null && state == AdState.AD_STATE_PLAYING) {
                        totalposition += (int) mediaPlayer.getPosition();
                    }
                }

                return totalposition;
            }
        }

        @Override
        public void onForceSkipAd(boolean isSkippedNext) {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "onForceSkipAd: skipAll: " + isSkippedNext);

            if (isSkippedNext) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }

                if (adView != null) {
                    adView.close();
                    adView.informAdSkipped(SkipCause.FORCE_SKIP);
                }
                reset();
                if (listener != null) {
                    listener.onAdEnded(0);
                }
            } else {
                if (isJointPlay) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.stop();
                        } catch (Exception e) {
                            Logger.logException("MediaPlayerMgr", e);
                        }
                    }
                } else {
                    playIndex++;

                    if (playIndex == adItems.size()) {
                        int adPlayedDuration = 0;
                        if (adView != null) {
                            adPlayedDuration = adView.getAdPlayedDuration();
                            adView.informAdFinished();
                        }
                        reset();
                        if (listener != null) {
                            listener.onAdEnded(adPlayedDuration);
                        }
                    } else {
                        doPlayForSinglePlay();
                    }
                }
            }
        }

        @Override
        public void onIvbDestoryed() {
        }
    };

    /**
     * Index into adItems of the item now playing. It is used only in single mode and rises by one
     * on completion or forced skip.
     */
    private int playIndex;

    /**
     * Built in onReceiveAd and used only in single mode. It is indexed by playIndex in doPlay, the
     * position sums and captureImage.
     */
    private List<AdPlayItem> adItems;

    /**
     * Proxy URL infos from the last startAdvPlay response. reset() stops each of their proxy
     * tasks.
     */
    private ArrayList<AdDataParser.AdUrlInfo> urlInfos;

    /**
     * One shared Runnable, so each scheduleCountdown call queues another run of the same tick.
     */
    private Runnable countdownTask = new CountdownTask();

    @Override
    public boolean isAdTimeUp() {
        return remainingTime <= 0;
    }

    @Override
    public void resumeCountdown() {
        if (!isPausedBySurface) {
            return;
        }

        isPausedBySurface = false;

        if (remainingTime > 0) {
            scheduleCountdown();
        }
    }

    /**
     * Countdown tick, run every 200 ms on handler. While the surface is destroyed or paused it
     * stops without rescheduling, and callers restart it. At zero it closes the view and tells the
     * listener once.
     */
    private class CountdownTask implements Runnable {
        public void run() {
            if (isSurfaceDestroyed || isPausedBySurface) {
                return;
            }

            // Example: 1000 becomes 800, which is still displayed as 1000; the tick after that
            // makes it 600, then 400, and so on.
            remainingTime -= 200;

            // Once time reaches 0 or less, no further tick is scheduled, so onCountdownFinished is
            // sent once per run of the countdown.
            if (remainingTime <= 0) {
                if (countView != null && CaptureSupport.adCountViewEnabled) {
                    countView.close();
                }

                if (listener != null) {
                    listener.onCountdownFinished();
                }
            } else {
                if (countView != null && CaptureSupport.adCountViewEnabled) {
                    try {
                        countView
                                .setCountDown(remainingTime < HIDE_COUNTDOWN_VIEW_INTERVAL ? (int) HIDE_COUNTDOWN_VIEW_INTERVAL
                                        : (int) remainingTime);
                    } catch (Exception e) {
                    }
                } else {
                    if (listener != null) {
                        listener.onCountdown(remainingTime < HIDE_COUNTDOWN_VIEW_INTERVAL ? HIDE_COUNTDOWN_VIEW_INTERVAL
                                : (int) remainingTime);
                    }
                }

                scheduleCountdown();
            }
        }
    }

    private void scheduleCountdown() {
        // After reset(), handler is null and no further ticks are scheduled.
        if (handler != null) {
            handler.postDelayed(countdownTask, 200);
        }
    }

    @Override
    public void startPlayback() {
        isPausedBySurface = false;

        if (mediaPlayer != null && !isSurfaceDestroyed) {
            if (isAdTimeUp()) {
                Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                        "OnSurfaceCreate, start mediaplayer directly");
                try {
                    // handler may be null after reset(). That exception is caught only in this
                    // time-up branch.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            needPlayOnResume = true;
                            if (listener != null) {
                                needPlayOnResume = false;
                                listener.onAdPrepared(0, adTotalDuration);
                                listener.onCountdownFinished();
                            }
                        }
                    }, REBUILD_INTERVAL);
                } catch (Exception ex) {
                    Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                            "OnSurfaceCreate, start exception");
                }
            } else {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            needPlayOnResume = false;
                            listener.onAdPrepared(remainingTime, adTotalDuration);
                        }
                    }
                }, REBUILD_INTERVAL);

                scheduleCountdown();
            }
        }
    }

    @Override
    public boolean isMidPagePresent() {
        if (adView == null) {
            Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                    "Ad IsAdMidPagePresent adview is null");
            return false;
        }

        return adView.hasLandingView();
    }

    @Override
    public void removeMidPage() {
        if (adView == null) {
            Logger.log(TAG, 0, 20, "MediaPlayerMgr",
                    "Ad RemoveAdMidPage adview is null");
            return;
        }

        if (adView.hasLandingView()) {
            adView.closeLandingView();

            try {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            } catch (Exception ex) {
                Logger.logException("MediaPlayerMgr", ex);
            }
        }
    }

    @Override
    public boolean isPendingPlay() {
        return needPlayOnResume || isSurfaceDestroyed;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPaused() {
        try {
            return (mediaPlayer == null || state == AdState.AD_STATE_DONE
                    || state == AdState.AD_STATE_NONE) ? false : mediaPlayer
                    .isPaused();
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public long getCurrentPosition() {
        int totalposition;
        if (isJointPlay) {
            return mediaPlayer != null ? mediaPlayer.getPosition() : 0L;
        } else {
            totalposition = 0;
            for (int i = 0; i < playIndex; i++) {
                totalposition += adItems.get(i).getDuration();
            }
            totalposition += (mediaPlayer != null ? (int) mediaPlayer.getPosition() : 0);
            return totalposition;
        }
    }

    /**
     * Forwards capture results to the listener. Results that arrive after release() cleared the
     * listener are only logged.
     */
    CaptureCallbacks.CaptureListener captureListener = new CaptureCallbacks.CaptureListener() {

        @Override
        public void onCaptureSucceed(int captureId, long position, int width, int height, Bitmap bitmap, int type) {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "onCaptureSucceed , width: " + width + " height: " + height);
            if (listener != null) {
                listener.onCaptureSucceed(captureId, position, width, height, bitmap, type);
            }
        }

        @Override
        public void onCaptureFailed(int captureId, int erroCode) {
            Logger.log(TAG, 0, 10, "MediaPlayerMgr",
                    "onCaptureFailed , errCode: " + erroCode);
            if (listener != null) {
                listener.onCaptureFailed(captureId, erroCode);
            }
        }
    };

    @Override
    public int captureImage(int width, int height) throws IllegalAccessException {
        if (state != AdState.AD_STATE_PLAYING || mediaPlayer == null) {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "CaptureImageInTime, mediaplayer is not running");
            throw new IllegalStateException("ad mediaplayer is not running");
        }

        long position = mediaPlayer.getPosition();
        Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                "CaptureImageInTime, width:" + width + " height:" + height + " position: " + position);

        if (width <= 0 || height <= 0) {
            width = mediaPlayer.getVideoWidth();
            height = mediaPlayer.getVideoHeight();
        }

        // Captures from the URL now playing: the combined URL in joint mode, or the current item's
        // URL in single mode.
        String videoUrl = isJointPlay ? adUrl : adItems.get(playIndex).getUrl();
        CaptureCallbacks captureCallbacks = CaptureFactory.create(context);
        if (captureCallbacks == null) {
            throw new IllegalAccessException("Device not support");
        }

        View videoView = this.adVideoView != null ? this.adVideoView.getCurrentDisplayView() : null;
        int captureId = captureCallbacks.startCapture(captureListener, videoView, videoUrl, 99, position, width,
                height, PlayerConfig.post_seek_search_range.get());
        // A negative capture id means the capture could not start and is reported as
        // IllegalAccessException. Otherwise the id is returned for matching the listener
        // callbacks.
        if (captureId < 0) {
            throw new IllegalAccessException("Create capture image class failed");
        }
        return captureId;
    }

    /**
     * Set by onPauseApplied and cleared by onResumeApplied. While set, startAd and
     * onLandingViewClosed do not start the player.
     */
    private boolean isRequestPaused = false;

    @Override
    public boolean isWarnerVideo() {
        return adView != null ? adView.isWarnerVideo() : false;
    }

    /**
     * Kept so createPlayer can apply it to each new player.
     */
    private boolean isMuted = false;

    @Override
    public boolean setMuted(boolean b) {
        isMuted = b;
        if (mediaPlayer != null) {
            mediaPlayer.setMuted(b);
        }
        return true;
    }

    /**
     * 1.0 is the default. createPlayer calls setVolume only when the value differs from it.
     */
    private float volume = 1.0f;

    @Override
    public void setVolume(float f) {
        volume = f;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume);
        }
    }

    @Override
    public void updateVideoView(IVideoViewBase videoView) {
        if (state == AdState.AD_STATE_PLAYING && adView != null && adVideoView != null
                && adVideoView instanceof ViewGroup) {
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) (ViewGroup) adView.getParent()).removeView(adView);
                }
                adView.attachTo((ViewGroup) adVideoView);
            } catch (Exception e) {
            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.setVideoView(videoView);
        }
    }

    @Override
    public void applyInstantUIStrategy(Map<String, Object> arg0) {
        if (adView != null) {
            adView.triggerInstantUIStrategy(arg0);
        }
    }

    @Override
    public void setEnableClick(boolean enabled) {
        if (adView != null) {
            adView.setEnableClick(enabled);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean ret = false;
        Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                "onKeyEvent");
        if (adView != null) {
            ret = adView.onKeyEvent(e);
        } else {
            Logger.log(TAG, 0, 40, "MediaPlayerMgr",
                    "mAdView is null");
        }
        return ret;
    }

}
