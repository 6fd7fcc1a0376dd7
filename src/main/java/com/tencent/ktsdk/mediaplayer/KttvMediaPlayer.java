/*
 * Adapts a TVK_IMediaPlayer to the KTTV_IMediaPlayer interface. Most methods pass straight through
 * to the wrapped player, converting KTTV user and video info with SdkInfoConverter. Each KTTV
 * listener is wrapped in a TVK listener that names this adapter as the source. Before a video is
 * opened or its definition switched, the request is given report data, codec flags, a
 * definition-source marker, pay and extend parameters and, when CommonConfigManager.sCount is 1,
 * login credentials from TvTencentSdk. The open, prepared, net-info, completion and stop paths
 * share state: the current video info drives IRS start and stop reports and wan-ip records, and
 * preview data decides when the VIP charge listener fires.
 */
package com.tencent.ktsdk.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.adcore.view.AdCoreServiceHandler;
import com.tencent.adcore.view.AdServiceListener;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.QrCodeUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.ktsdk.report.CommonConfigManager;
import com.tencent.ktsdk.report.IrsIvtDataReport;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.WanIpInfoManager;
import com.tencent.ktsdk.vipcharge.LoginExpireChecker;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.tads.main.AppAdConfig;
import com.tencent.tads.view.CommonLPTitleBar;
import com.tencent.tads.view.TadServiceHandler;

import java.util.HashMap;
import java.util.Map;

public class KttvMediaPlayer implements KTTV_IMediaPlayer
{
    /**
     * Video being played, set by openMediaPlayer and the six-argument openMediaPlayerByUrl and
     * cleared by stop; the IRS reports are skipped while it is null, and the wan-ip record then
     * uses empty vid and cid.
     */
    private KTTV_PlayerVideoInfo videoInfo;
    /**
     * Last user info given to prepareVideo, already rewritten by applyLoginInfo when that ran;
     * switchDefinition(String) reuses it together with playerVideoInfo, and stop does not clear
     * it.
     */
    private KTTV_UserInfo userInfo;
    /**
     * Last video info given to prepareVideo, the same object as videoInfo after an open, but kept
     * after stop so a later switchDefinition(String) can rebuild its parameters.
     */
    private KTTV_PlayerVideoInfo playerVideoInfo;
    /**
     * Wrapped player that receives every delegated call; nothing checks it for null, so a null
     * here makes each delegating method throw NullPointerException.
     */
    TVK_IMediaPlayer player = null;
    /**
     * Set only through setPlayerVipChargeListener and never handed to the wrapped player; the
     * net-info and completion adapters call it themselves.
     */
    OnPlayerVipChargeListener vipChargeListener = null;
    /**
     * Updated only by the net-info adapter; stop leaves it and preVideoDuration as they were.
     */
    private boolean preVideo = false; // 当前的视频是否是预览
    /**
     * Starts at 0, then holds the preview time scaled by 1000 for a preview or -1 otherwise; 0
     * after a preview response fires the charge callback at once, while a positive value defers it
     * to completion.
     */
    private long preVideoDuration = 0; // 预览视频的时长
    /**
     * Start offset of the current open, passed as the last argument of the IRS start report and
     * reset to 0 by stop.
     */
    private long startPosition = 0L;

    /**
     * True once the prepared adapter has sent an IRS start report; stop sends the matching stop
     * report only in that case and then always clears the flag.
     */
    private boolean reportStarted = false;

    /**
     * Keeps the given player as is; all state fields start empty, so nothing is reported until a
     * video is opened and prepared.
     */
    public KttvMediaPlayer(TVK_IMediaPlayer player)
    {
        this.player = player;
    }

    /**
     * Mutates playerInfo and info in place, so it must run before SdkInfoConverter converts them
     * for the wrapped player; both objects are then stored for switchDefinition(String).
     */
    private void prepareVideo(KTTV_UserInfo info, KTTV_PlayerVideoInfo playerInfo, String definition)
    {
        // Receives the user info before any login rewrite below, even when it is null.
        PlayerUtils.setPlayUserInfo(info);
        if(playerInfo != null){
            // 手动拼接 extraInfo参数
            String extraInfo = KtcpMtaSdk.getPlayerReportString("", "", "", playerInfo.getOtherParams("vod_loop_flag"));
            Map<String, String> reportInfoMap = playerInfo.getReportInfoMap();
            // A null result leaves the report map untouched; otherwise a missing map is created
            // and stored back, and the value is cut to at most 2048 characters under the key
            // extraInfo.
            if (extraInfo != null) {
                if (reportInfoMap == null) {
                    reportInfoMap = new HashMap<String, String>();
                }
                reportInfoMap.put("extraInfo", PlayerUtils.truncate(extraInfo, 2048));
                playerInfo.setReportInfoMap(reportInfoMap);
            }
            // 把hevclv为31的移动到sysplayer_hevc_cap
            Map<String, String> reqMap = playerInfo.getExtraRequestParamsMap();
            // hevclv is removed from the request parameters whatever its value, so only a value of
            // "31" (any case) survives, as the config flag; a value such as "21" is simply
            // dropped.
            if (reqMap != null) {
                String hevcValue = reqMap.get("hevclv");
                if ("31".equalsIgnoreCase(hevcValue)) {
                    playerInfo.addConfigMap("sysplayer_hevc_cap","1");
                }
                reqMap.remove("hevclv");
            }
            // Independently of hevclv, 4K support sets the same flag, so either condition is
            // enough.
            if(CommonShellAPI.getmInstance().isSupport4K()) {
                playerInfo.addConfigMap("sysplayer_hevc_cap","1");
            }
            // A blank or "auto" definition (any case) counts as the default source "1"; any other
            // value, such as "hd", marks a user choice "3", while switchDefinition uses "2".
            if(!TextUtils.isEmpty(definition) && !"auto".equalsIgnoreCase(definition)) {
                playerInfo.addExtraRequestParamsMap("defnsrc","3"); // 用户选择
            } else {
                playerInfo.addExtraRequestParamsMap("defnsrc","1"); // 默认
            }
            // The version is appended as a decimal string through string concatenation.
            playerInfo.addExtraRequestParamsMap("incver",""+ PlayerUtils.getVinfoIncVer());
        }
        // These two calls and the login step run even when playerInfo is null, and the null second
        // argument is passed as is.
        PlayerUtils.setPlayExtendParam(playerInfo, null);
        PlayerUtils.applyDefPayParams(playerInfo, null);
        // Login credentials are rewritten only when CommonConfigManager.sCount equals exactly 1;
        // any other count leaves the caller's cookie and openApi untouched.
        if (CommonConfigManager.sCount == 1) {
            applyLoginInfo(info);
        }
        // Stored after all edits, so switchDefinition(String) later reuses the already prepared
        // objects.
        userInfo = info;
        playerVideoInfo = playerInfo;
    }

    /**
     * Overwrites the login fields of info with the SDK's own session, chosen by
     * TvTencentSdk.getKtLogin(): "qq" sets an openApi with platform "qzone", "wx" builds a
     * six-pair cookie, and anything else, null included, builds a three-pair vu cookie. Values
     * passed in by the caller never reach the player; only the openApi and a masked cookie are
     * logged. A null info does nothing.
     */
    private static void applyLoginInfo(KTTV_UserInfo info) {
        if (info != null) {
            String cookie = info.getLoginCookie();
            String openApi = "openId:"+info.getOpenId()+",appid:"+info.getOauthConsumeKey()+",pf:"+info.getPf();
            // The cookie itself is never logged; a non-empty one shows as three asterisks.
            TVCommonLog.i("KTTV_IMediaPlayerInstance", "### openMediaPlayer userCookie:" + (TextUtils.isEmpty(cookie) ? "" : "***"));
            TVCommonLog.i("KTTV_IMediaPlayerInstance", "### openMediaPlayer userOpenApi:" + openApi);
            // Cleared before the branch, so the qq path ends with an empty cookie and the other
            // paths with an empty openApi.
            info.setLoginCookie("");
            info.setOpenApi("", "", "", "");
            String ktLogin = TvTencentSdk.getmInstance().getKtLogin();
            if ("qq".equalsIgnoreCase(ktLogin)) {
                info.setLogintype(KTTV_UserInfo.LOGINTYPE.LOGIN_QQ);
                info.setOpenApi(TvTencentSdk.getmInstance().getOpenId(), TvTencentSdk.getmInstance().getAccessToken(), TvTencentSdk.getmInstance().getAppid(), "qzone");
                // Rebuilt after setOpenApi so the log shows the values now held by info.
                openApi = "openId:"+info.getOpenId()+",appid:"+info.getOauthConsumeKey()+",pf:"+info.getPf();
                TVCommonLog.i("KTTV_IMediaPlayerInstance", "### openMediaPlayer openApi:" + openApi);
            } else if ("wx".equalsIgnoreCase(ktLogin)) {
                info.setLogintype(KTTV_UserInfo.LOGINTYPE.LOGIN_WX);
                // For user id U, session S, open id O, app id A and token T the cookie becomes
                // vuserid=U;vusession=S;main_login=wx;openid=O;appid=A;access_token=T.
                StringBuilder sb = new StringBuilder("");
                sb.append("vuserid=").append(TvTencentSdk.getmInstance().getVuserId());
                sb.append(";vusession=").append(TvTencentSdk.getmInstance().getVuSession());
                sb.append(";main_login=").append("wx");
                sb.append(";openid=").append(TvTencentSdk.getmInstance().getOpenId());
                sb.append(";appid=").append(CommonShellAPI.getmInstance().getWXAppid());
                sb.append(";access_token=").append(TvTencentSdk.getmInstance().getAccessToken());
                TVCommonLog.i("KTTV_IMediaPlayerInstance", "### openMediaPlayer wx cookie:***");
                info.setLoginCookie(sb.toString());
            } else {
                info.setLogintype(KTTV_UserInfo.LOGINTYPE.OTHERS);
                // Gives vuserid=U;vusession=S;main_login=vu for user id U and session S, with no
                // open id or token.
                String vuFormat = "vuserid=" + TvTencentSdk.getmInstance().getVuserId() + ";" +
                        "vusession=" + TvTencentSdk.getmInstance().getVuSession() + ";" +
                        "main_login=" + "vu";
                TVCommonLog.i("KTTV_IMediaPlayerInstance", "### openMediaPlayer cookie:***");
                info.setLoginCookie(vuFormat);
                TVCommonLog.i("KTTV_IMediaPlayerInstance", "### openMediaPlayer Cookie:***");
            }
        }
    }

    /**
     * The parameters userInfo and playerVideoInfo shadow the fields of the same names;
     * prepareVideo edits them before conversion, so the wrapped player sees the rewritten login
     * data and the added parameters.
     */
    @Override
    public void openMediaPlayer(Context context, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo playerVideoInfo, String definition, long startPos, long userData)
    {
        prepareVideo(userInfo, playerVideoInfo, definition);
        // Set before the open call so the prepared adapter, which runs later, has the vid, cid and
        // offset for the IRS start report.
        videoInfo = playerVideoInfo;
        startPosition = startPos;
        // The ad configuration takes its channel from UniSDKShell before each open.
        AppAdConfig.getInstance().setAppChannel(UniSDKShell.getmInstance().getPT());
        player.openMediaPlayer(context, SdkInfoConverter.toTvkUserInfo(userInfo), SdkInfoConverter.toTvkPlayerVideoInfo(playerVideoInfo), definition, startPos, userData);
    }

    @Override
    public void openMediaPlayerByUrl(Context context, String videoUrl, long startPos, long userData)
    {
        // Passes the URL straight through; unlike the six-argument form it prepares no parameters
        // and sets none of the stored fields.
        player.openMediaPlayerByUrl(context, videoUrl, startPos, userData);
    }

    @Override
    public void openMediaPlayerByUrl(Context context, String videoUrl, long startPos, long userData, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo playerVideoInfo)
    {
        // Same preparation as openMediaPlayer but with an empty definition, so defnsrc is always
        // "1" here.
        prepareVideo(userInfo, playerVideoInfo, "");
        videoInfo = playerVideoInfo;
        startPosition = startPos;
        AppAdConfig.getInstance().setAppChannel(UniSDKShell.getmInstance().getPT());
        player.openMediaPlayerByUrl(context, videoUrl, startPos, userData, SdkInfoConverter.toTvkUserInfo(userInfo), SdkInfoConverter.toTvkPlayerVideoInfo(playerVideoInfo));
    }

    @Override
    public void updatePlayerVideoView(KTTV_IVideoViewBase playerView)
    {
        // Accepts only VideoViewWrapper instances: any other KTTV_IVideoViewBase fails the cast
        // with ClassCastException, and null fails on the videoView access.
        VideoViewWrapper videoViewWrapper = (VideoViewWrapper) playerView;
        player.updatePlayerVideoView(videoViewWrapper.videoView);
    }

    @Override
    public void updateUserInfo(KTTV_UserInfo mUserInfo)
    {
        // Converts and forwards only; the stored userInfo used by switchDefinition(String) is not
        // updated.
        player.updateUserInfo(SdkInfoConverter.toTvkUserInfo(mUserInfo));
    }

    @Override
    public void setDisPlay(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void setVideoScaleParam(int orientation, int curVideoWidth, float scaleRatio)
    {
        player.setVideoScaleParam(orientation, curVideoWidth, scaleRatio);
    }

    @Override
    public void setXYaxis(int xyaxis) {
        player.setXYaxis(xyaxis);
    }

    @Override
    public void setPlaySpeedRatio(float speedRatio) {
        player.setPlaySpeedRatio(speedRatio);
    }

    @Override
    public void onClickPause() {
        player.onClickPause();
    }

    @Override
    public void onClickPause(ViewGroup viewGroup) {
        player.onClickPause(viewGroup);
    }

    @Override
    public void start()
    {
        player.start();
    }

    @Override
    public void pause()
    {
        player.pause();
    }

    /**
     * Takes position and length from the wrapped player before stopping it, sends the IRS stop
     * report if a start report went out, then clears the per-video state so the next open starts
     * fresh.
     */
    @Override
    public void stop()
    {
        TVCommonLog.i("KTTV_IMediaPlayerInstance", "###stop");
        // Despite its name, duration holds the current playback position and totalPlayTime the
        // total length; both are read before player.stop() so the report reflects the session
        // being stopped.
        long duration = player.getCurrentPostion();
        long totalPlayTime = player.getDuration();
        player.stop();
        // 启动，结束irs上报
        if (videoInfo != null) {
            TVCommonLog.i("KTTV_IMediaPlayerInstance", "IRS stop report., cid: " + videoInfo.getCid() + ", vid: " + videoInfo.getVid() + ", position: " + duration + ", isReportStart: " + reportStarted);
            if (reportStarted) {
                // Arguments go as vid, cid, total length, position.
                IrsIvtDataReport.getInstance().reportStopPlayer(videoInfo.getVid(), videoInfo.getCid(), totalPlayTime, duration);
            }
            videoInfo = null;
            startPosition = 0;
        }
        // Reset even when videoInfo was null, so a later stop without a new prepared callback
        // sends no report.
        reportStarted = false;
    }

    @Override
    public void switchDefinition(String definition)
    {
        // With both stored objects present the switch goes through the three-argument path, so the
        // parameters from the last open are refreshed with defnsrc "2"; otherwise only the
        // definition string is forwarded.
        if(this.userInfo != null && this.playerVideoInfo != null) {
            switchDefinition(this.userInfo, this.playerVideoInfo, definition);
        } else {
            player.switchDefinition(definition);
        }
    }

    @Override
    public void switchDefinition(KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo playerVideoInfo, String definition)
    {
        // Unlike prepareVideo, this path neither rebuilds extraInfo nor handles hevclv, and
        // credentials are applied only when playerVideoInfo is non-null; a null playerVideoInfo
        // skips all edits and is converted and forwarded as is.
        if (playerVideoInfo != null) {
            if (CommonShellAPI.getmInstance().isSupport4K()) {
                playerVideoInfo.addConfigMap("sysplayer_hevc_cap", "1");
            }
            // "2" marks a definition switch, as against "1" and "3" set in prepareVideo.
            playerVideoInfo.addExtraRequestParamsMap("defnsrc", "2");
            playerVideoInfo.addExtraRequestParamsMap("incver", ""+ PlayerUtils.getVinfoIncVer());
            // 额外参数
            PlayerUtils.setPlayExtendParam(playerVideoInfo, null);
            // 支付参数
            PlayerUtils.applyDefPayParams(playerVideoInfo, null);
            if (CommonConfigManager.sCount == 1) {
                applyLoginInfo(userInfo);
            }
        }
        // Conversion runs after the edits, so the wrapped player receives the updated parameters
        // and credentials.
        player.switchDefinition(SdkInfoConverter.toTvkUserInfo(userInfo), SdkInfoConverter.toTvkPlayerVideoInfo(playerVideoInfo), definition);
    }

    @Override
    public void release()
    {
        // Unlike stop, sends no IRS report and leaves the stored video state in place.
        player.release();
    }

    @Override
    public void skipAd()
    {
        player.skipAd();
    }

    @Override
    public void seekTo(int msec)
    {
        player.seekTo(msec);
    }

    @Override
    public void subtitleOpen() {

    }

    @Override
    public void subtitleClose() {

    }

    @Override
    public boolean setOutputMute(boolean bEnable) {
        return player.setOutputMute(bEnable);
    }

    @Override
    public boolean getOutputMute() {
        return player.getOutputMute();
    }

    @Override
    public void setLoopback(boolean bLoopback) {
        player.setLoopback(bLoopback);
    }

    @Override
    public void onSkipAdResult(boolean b) {
        player.onSkipAdResult(b);
    }

    @Override
    public int captureImageInTime(int width, int height) throws IllegalAccessException {
        // Returns the wrapped player's result unchanged and lets its IllegalAccessException
        // propagate.
        return player.captureImageInTime(width, height);
    }

    @Override
    public int getBufferPercent()
    {
        return player.getBufferPercent();
    }

    @Override
    public long getDuration()
    {
        return player.getDuration();
    }

    @Override
    public int getDownloadSpeed(int userData)
    {
        return player.getDownloadSpeed(userData);
    }

    @Override
    public long getCurrentPostion()
    {
        return player.getCurrentPostion();
    }

    @Override
    public long getAdCurrentPosition() {
        return player.getAdCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public long getPlayedTime()
    {
        return player.getPlayedTime();
    }

    @Override
    public boolean isADRunning()
    {
        return player.isADRunning();
    }

    @Override
    public boolean isPlayingAD() {
        return player.isPlayingAD();
    }

    @Override
    public boolean isPlaying()
    {
        return player.isPlaying();
    }

    @Override
    public boolean isPauseing() {
        return player.isPauseing();
    }

    @Override
    public boolean isContinuePlaying()
    {
        return player.isContinuePlaying();
    }

    @Override
    public boolean isAdMidPagePresent()  {
        return player.isAdMidPagePresent();
    }

    @Override
    public boolean isNeedPlayPostrollAd() {
        return player.isNeedPlayPostrollAd();
    }

    @Override
    public String getStreamDumpInfo() {
        return player.getStreamDumpInfo();
    }

    @Override
    public void removeAdMidPagePresent() {
        player.removeAdMidPagePresent();
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent motionEvent) {
        return player.onTouchEvent(view, motionEvent);
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        return player.onKeyEvent(keyEvent);
    }

    @Override
    public void setTcpTimeOut(int connectTimeout, int readTimeout) {
        player.setTcpTimeOut(connectTimeout, readTimeout);
    }

    @Override
    public void setOnPreAdListener(final OnPreAdListener l)
    {
        // The listener setters from here to setOnVideoSizeChangedListener share one shape: null
        // clears the wrapped player's listener, otherwise a new TVK adapter forwards each callback
        // to l with this wrapper in place of the TVK player argument, so callers only see the KTTV
        // interface.
        if (l == null) {
            player.setOnPreAdListener(null);
        } else {
            TVK_IMediaPlayer.OnPreAdListener preAdListener = new TVK_IMediaPlayer.OnPreAdListener() {
                @Override
                public void onPreAdPreparing(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onPreAdPreparing(KttvMediaPlayer.this);
                }

                @Override
                public void onPreAdPrepared(TVK_IMediaPlayer tvk_iMediaPlayer, long duration) {
                    l.onPreAdPrepared(KttvMediaPlayer.this, duration);
                }
            };
            player.setOnPreAdListener(preAdListener);
        }
    }

    @Override
    public void setOnMidAdListener(final OnMidAdListener l)
    {
        if (l == null) {
            player.setOnMidAdListener(null);
        } else {
            TVK_IMediaPlayer.OnMidAdListener midAdListener = new TVK_IMediaPlayer.OnMidAdListener() {
                @Override
                public void onMidAdStartCountdown(TVK_IMediaPlayer tvk_iMediaPlayer, long duration, long wallClockPassed) {
                    l.onMidAdStartCountdown(KttvMediaPlayer.this, duration, wallClockPassed);
                }

                @Override
                public void onMidAdPlayCompleted(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onMidAdPlayCompleted(KttvMediaPlayer.this);
                }

                @Override
                public void onMidAdEndCountdown(TVK_IMediaPlayer tvk_iMediaPlayer, long duration) {
                    l.onMidAdEndCountdown(KttvMediaPlayer.this, duration);
                }

                @Override
                public void onMidAdCountdown(TVK_IMediaPlayer tvk_iMediaPlayer, long leftCountdown) {
                    l.onMidAdCountdown(KttvMediaPlayer.this, leftCountdown);
                }

                @Override
                public boolean onMidAdRequest(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    // The boolean answer from l goes back to the wrapped player unchanged.
                    return l.onMidAdRequest(KttvMediaPlayer.this);
                }
            };

            player.setOnMidAdListener(midAdListener);
        }
    }

    @Override
    public void setOnPostrollAdListener(final OnPostrollAdListener l)
    {
        if (l == null) {
            player.setOnPostrollAdListener(null);
        } else {
            TVK_IMediaPlayer.OnPostrollAdListener postrollAdListener = new TVK_IMediaPlayer.OnPostrollAdListener() {
                @Override
                public void onPostrollAdPreparing(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onPostrollAdPreparing(KttvMediaPlayer.this);
                }

                @Override
                public void onPostrollAdPrepared(TVK_IMediaPlayer tvk_iMediaPlayer, long duration) {
                    l.onPostrollAdPrepared(KttvMediaPlayer.this, duration);
                }
            };
            player.setOnPostrollAdListener(postrollAdListener);
        }
    }

    @Override
    public void setOnAdClickedListener(final OnAdClickedListener l) {
        if (l == null){
            player.setOnAdClickedListener(null);
        } else {
            TVK_IMediaPlayer.OnAdClickedListener adClickListener = new TVK_IMediaPlayer.OnAdClickedListener() {
                @Override
                public void onLandingViewClosed(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onLandingViewClosed(KttvMediaPlayer.this);
                }

                @Override
                public void onAdReturnClick(TVK_IMediaPlayer tvk_iMediaPlayer) {

                }

                @Override
                public void onAdWarnerTipClick(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onAdWarnerTipClick(KttvMediaPlayer.this);
                }

                @Override
                public void onAdSkipClick(TVK_IMediaPlayer tvk_iMediaPlayer, boolean b) {
                    l.onAdSkipClick(KttvMediaPlayer.this, b);
                }

                @Override
                public void onAdFullScreenClick(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onAdFullScreenClick(KttvMediaPlayer.this);
                }

                @Override
                public void onAdExitFullScreenClick(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onAdExitFullScreenClick(KttvMediaPlayer.this);
                }
            };
            player.setOnAdClickedListener(adClickListener);
        }
    }

    @Override
    public void setOnVideoPreparingListener(final OnVideoPreparingListener l)
    {
        if (l == null) {
            player.setOnVideoPreparingListener(null);
        } else {
            TVK_IMediaPlayer.OnVideoPreparingListener videoPreparingListener = new TVK_IMediaPlayer.OnVideoPreparingListener() {
                @Override
                public void onVideoPreparing(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onVideoPreparing(KttvMediaPlayer.this);
                }
            };

            player.setOnVideoPreparingListener(videoPreparingListener);
        }
    }

    @Override
    public void setOnVideoPreparedListener(final OnVideoPreparedListener l)
    {
        if (l == null) {
            player.setOnVideoPreparedListener(null);
        } else {
            // Besides forwarding, starts the IRS report after the caller's own handler runs; the
            // report needs videoInfo, so it is skipped for opens that did not set it.
            TVK_IMediaPlayer.OnVideoPreparedListener listener = new TVK_IMediaPlayer.OnVideoPreparedListener() {
                @Override
                public void onVideoPrepared(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onVideoPrepared(KttvMediaPlayer.this);
                    // 启动irs接口
                    if (videoInfo != null) {
                        TVCommonLog.i("KTTV_IMediaPlayerInstance", "IRS start report. cid: "+videoInfo.getCid()+", vid: "+videoInfo.getVid());
                        // Sends vid, cid, 0 and the start offset of the open; an open at startPos
                        // 30000 reports 30000.
                        IrsIvtDataReport.getInstance().reportStartPlayer(videoInfo.getVid(), videoInfo.getCid(), 0, startPosition);
                        // Tells stop that a matching stop report is due.
                        reportStarted = true;
                    }
                }
            };

            player.setOnVideoPreparedListener(listener);
        }
    }

    @Override
    public void setOnNetVideoInfoListener(final OnNetVideoInfoListener l)
    {
        if (l == null) {
            player.setOnNetVideoInfoListener(null);
        } else {
            TVK_IMediaPlayer.OnNetVideoInfoListener listener = new TVK_IMediaPlayer.OnNetVideoInfoListener() {
                @Override
                public void onNetVideoInfo(TVK_IMediaPlayer tvk_iMediaPlayer, TVK_NetVideoInfo tvk_netVideoInfo) {
                    // The caller gets the converted info first; preview state, the charge callback
                    // and the wan-ip record follow in that order.
                    l.onNetVideoInfo(KttvMediaPlayer.this, SdkInfoConverter.toKttvNetVideoInfo(tvk_netVideoInfo));
                    // Only st equal to 8 counts as a preview; any other st, or a null info, clears
                    // preVideo and sets the duration to -1.
                    if (tvk_netVideoInfo != null && tvk_netVideoInfo.getSt() == 8) {
                        // 预览视频
                        preVideo = true;
                        // Multiplied by 1000L as a long, so a pre-play time of 6 gives 6000
                        // without int overflow.
                        preVideoDuration = tvk_netVideoInfo.getPrePlayTime()*1000L;
                    } else {
                        // 非预览视频
                        preVideo = false;
                        preVideoDuration = -1;
                    }
                    TVCommonLog.i("KTTV_IMediaPlayerInstance", "### onNetVideoInfo mIsPreVideo:" + preVideo + ", mPreVideoDuration:" + preVideoDuration);
                    // A preview with zero pre-play time fires the charge callback right away; a
                    // positive time waits for the completion adapter instead.
                    if (preVideo && preVideoDuration == 0 && vipChargeListener != null) {
                        TVCommonLog.i("KTTV_IMediaPlayerInstance", "### onNetVideoInfo onPlayerVipCharge");
                        vipChargeListener.onPlayerVipCharge(KttvMediaPlayer.this);
                    }

                    // 记录wanip相关信息
                    String vid = "";
                    String cid = "";
                    if (videoInfo != null) {
                        vid = videoInfo.getVid();
                        cid = videoInfo.getCid();
                    }
                    WanIpInfoManager.recordVideoInfo(tvk_netVideoInfo, vid, cid);

                }
            };
            player.setOnNetVideoInfoListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener l)
    {
        if (l == null) {
            player.setOnCompletionListener(null);
        } else {
            TVK_IMediaPlayer.OnCompletionListener listener = new TVK_IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    // Completion is forwarded first; the charge callback then fires only for a
                    // preview with a positive duration, so the zero-duration case already handled
                    // by the net-info adapter is not charged twice.
                    l.onCompletion(KttvMediaPlayer.this);

                    if (preVideo && preVideoDuration > 0 && vipChargeListener != null) {
                        TVCommonLog.i("KTTV_IMediaPlayerInstance", "### onCompletion onPlayerVipCharge");
                        vipChargeListener.onPlayerVipCharge(KttvMediaPlayer.this);
                    }
                }
            };
            player.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setOnPermissionTimeoutListener(final OnPermissionTimeoutListener l) {
        if (l == null) {
            player.setOnPermissionTimeoutListener(null);
        } else {
            TVK_IMediaPlayer.OnPermissionTimeoutListener listener = new TVK_IMediaPlayer.OnPermissionTimeoutListener() {
                @Override
                public void onPermissionTimeout(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onPermissionTimeout(KttvMediaPlayer.this);
                }
            };
            player.setOnPermissionTimeoutListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener l)
    {
        if (l == null) {
            player.setOnSeekCompleteListener(null);
        } else {
            TVK_IMediaPlayer.OnSeekCompleteListener listener = new TVK_IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    l.onSeekComplete(KttvMediaPlayer.this);
                }
            };
            player.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setOnCaptureImageListener(final OnCaptureImageListener l) {
        if (l == null) {
            player.setOnCaptureImageListener(null);
        } else {
            TVK_IMediaPlayer.OnCaptureImageListener listener = new TVK_IMediaPlayer.OnCaptureImageListener() {
                @Override
                public void onCaptureImageSucceed(TVK_IMediaPlayer tvk_iMediaPlayer, int width, int height, int index, Bitmap bitmap) {
                    l.onCaptureImageSucceed(KttvMediaPlayer.this, width, height, index, bitmap);
                }

                @Override
                public void onCaptureImageFailed(TVK_IMediaPlayer tvk_iMediaPlayer, int index, int errType) {
                    l.onCaptureImageFailed(KttvMediaPlayer.this, index, errType);
                }
            };
            player.setOnCaptureImageListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(final OnErrorListener l)
    {
        if (l == null) {
            player.setOnErrorListener(null);
        } else {
            TVK_IMediaPlayer.OnErrorListener listener = new TVK_IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(TVK_IMediaPlayer tvk_iMediaPlayer, int model, int what, int errCode, String errMsg, Object objExt) {
                    // Logs model and what, may restart the login-expiry check, then returns the
                    // answer of l unchanged.
                    TVCommonLog.i("KTTV_IMediaPlayerInstance", "### onError model:" + model + ", what:" + what);
                    // 已登录时，部分错误模块触发登录过期检查
                    if ((model == 50101 ||
                            model == 50111 ||
                            model == 50131 ||
                            model == 50151)
                            && !TextUtils.isEmpty(CommonShellAPI.getmInstance().getKtLogin())) {
                        // Only the four listed model values trigger this, and only while
                        // getKtLogin() is non-empty; the check is stopped first and then started
                        // again with 5000L.
                        LoginExpireChecker.stopLoginExpireCheck();
                        LoginExpireChecker.startLoginExpireCheck(5000L);
                    }
                    return l != null ? l.onError(KttvMediaPlayer.this, model, what, errCode, errMsg, objExt) : false;
                }
            };
            player.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(final OnInfoListener l)
    {
        if (l == null) {
            player.setOnInfoListener(null);
        } else {
            TVK_IMediaPlayer.OnInfoListener listener = new TVK_IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(TVK_IMediaPlayer tvk_iMediaPlayer, int what, Object o) {
                    return l.onInfo(KttvMediaPlayer.this, what ,o);
                }
            };
            player.setOnInfoListener(listener);
        }
    }

    @Override
    public void setOnGetUserInfoListener(final OnGetUserInfoListener l)
    {
        if (l == null) {
            player.setOnGetUserInfoListener(null);
        } else {
            TVK_IMediaPlayer.OnGetUserInfoListener listener = new TVK_IMediaPlayer.OnGetUserInfoListener() {
                @Override
                public TVK_UserInfo onGetUserInfo(TVK_IMediaPlayer tvk_iMediaPlayer) {
                    // Whatever l returns, null included, is converted before it reaches the
                    // wrapped player; it does not pass through applyLoginInfo.
                    KTTV_UserInfo info = l.onGetUserInfo(KttvMediaPlayer.this);
                    return SdkInfoConverter.toTvkUserInfo(info);
                }
            };

            player.setOnGetUserInfoListener(listener);
        }
    }

    @Override
    public void setOnLogoPositonlistener(final OnLogoPositonlistener l)
    {
        if (l == null) {
            player.setOnLogoPositonlistener(null);
        } else {
            TVK_IMediaPlayer.OnLogoPositonlistener listener = new TVK_IMediaPlayer.OnLogoPositonlistener() {
                @Override
                public void onOriginalLogoPosition(TVK_IMediaPlayer tvk_iMediaPlayer, int x, int y, int h, int w, boolean isShow) {
                    l.onOriginalLogoPosition(KttvMediaPlayer.this, x, y, h, w, isShow);
                }

                @Override
                public void onLogoPosition(TVK_IMediaPlayer tvk_iMediaPlayer, int x, int y, int h, int w, boolean isShow) {
                    l.onLogoPosition(KttvMediaPlayer.this, x, y, h, w, isShow);
                }
            };

            player.setOnLogoPositonlistener(listener);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l)
    {
        if (l == null) {
            player.setOnVideoSizeChangedListener(null);
        } else {
            TVK_IMediaPlayer.OnVideoSizeChangedListener listener = new TVK_IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(TVK_IMediaPlayer tvk_iMediaPlayer, int width, int height) {
                    l.onVideoSizeChanged(KttvMediaPlayer.this, width, height);
                }
            };

            player.setOnVideoSizeChangedListener(listener);
        }
    }

    @Override
    public void setNextLoopVideoInfo(KTTV_PlayerVideoInfo nextVideoInfo, String definition)
    {
        // The next video info is only converted; it gets none of prepareVideo's parameter edits
        // and does not change videoInfo.
        player.setNextLoopVideoInfo(SdkInfoConverter.toTvkPlayerVideoInfo(nextVideoInfo), definition);
    }

    @Override
    public void setPlayerVipChargeListener(final OnPlayerVipChargeListener l)
    {
        // Takes effect at the next net-info or completion callback; null turns charge callbacks
        // off, since both adapters check it.
        vipChargeListener = l;
    }

    @Override
    public void setKttvAdServiceHandler(final KttvAdServiceHandler handler) {
        // Only status updates and QR code drawing do work here; the other services return false or
        // null or do nothing, so permission, dialog, share, login and intent requests from the ad
        // side go unmet. The handler is set on the shared AppAdConfig instance, not on this
        // player.
        TadServiceHandler tadServiceHandler = new TadServiceHandler() {
            @Override
            public boolean checkPermission(Context context, String permission) {
                return false;
            }

            @Override
            public void requestPermission(Activity activity, String s, AdServiceListener adServiceListener) {
            }

            @Override
            public void showProgressBar(Activity activity, AdServiceListener adServiceListener) {
            }

            @Override
            public void hideProgressBar(Activity activity) {
            }

            @Override
            public void pauseActivity(Activity activity) {
            }

            @Override
            public void resumeActivity(Activity activity) {
            }

            @Override
            public boolean handleIntentUri(Context context, String s) {
                return false;
            }

            @Override
            public CommonLPTitleBar customTitleBar(Context context) {
                return null;
            }

            @Override
            public void scanQRCode(Activity activity, AdServiceListener adServiceListener) {
            }

            @Override
            public boolean showCustomDialog(Activity activity, String s, String s1, DialogInterface.OnClickListener onClickListener, String s2, DialogInterface.OnClickListener onClickListener1, DialogInterface.OnCancelListener onCancelListener) {
                return false;
            }

            @Override
            public void showLoginPanel(Activity activity, String pageId, String extraInfo) {
            }

            @Override
            public void shareToWXFriend(final Activity activity, final String iconUrl, final String title, final String desc,
                                        final String url, final AdServiceListener callback) {
            }

            @Override
            public void shareToWXTimeLine(final Activity activity, final String iconUrl, final String title,
                                          final String desc, final String url, final AdServiceListener callback) {
            }

            @Override
            public void showSharePanel(final Activity activity, final String iconUrl, final String title,
                                       final String desc, final String url, final boolean showQRCode,
                                       final AdServiceListener callback) {
            }

            @Override
            public Object getExtendInfo(String key) {
                return null;
            }

            @Override
            public String createUriFromVid(String vid) {
                return null;
            }

            @Override
            public AdCoreServiceHandler.LoadingService generateAdLoadingService() {
                return null;
            }

            @Override
            public void registerLoginStatusListener(AdServiceListener adServiceListener) {
            }

            @Override
            public void unregisterLoginStatusListener(AdServiceListener adServiceListener) {
            }

            @Override
            public String fetchMid(Context context) {
                return null;
            }

            @Override
            public String getLoginStatus() {
                return null;
            }

            @Override
            public void onTadStatusUpdate(String status) {
                TVCommonLog.i("KTTV_IMediaPlayerInstance", "setKttvAdServiceHandler-->onTadStatusUpdate, status: "+status);
                // handler may be null, and the update is then only logged.
                if (handler != null) {
                    handler.onTadStatusUpdate(status);
                }
            }

            @Override
            public void gotoGooglePlay(Activity activity, String url) {
            }

            @Override
            public Bitmap generateQRCode(int width, int height, int margin, String url) {
                // Width, height, margin and url pass straight to QrCodeUtils, and its bitmap is
                // returned as is.
                return QrCodeUtils.createQrCode(width, height, margin, url);
            }

        };
        AppAdConfig.getInstance().setAdServiceHandler(tadServiceHandler);
    }
}
