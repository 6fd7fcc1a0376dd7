/*
 * Resolves a playable URL for a live or on-demand video and reports it later through the
 * PlayUrlCallback given to setCallback. startPlay checks authorization and parameters, then either
 * asks LiveInfoRequest for live info (play type 1) or starts an online or offline play through a
 * VodPlayManager, returning that request's play ID. The two listener fields receive the results:
 * the live one takes the URL straight from LiveProgInfo, while the on-demand one assembles it from
 * VideoInfo fields plus query parameters. setCallback must run before startPlay, because a null
 * callback is rejected as an invalid parameter. Each listener writes the shared playUrl field and
 * clears its request field after reporting.
 */
package com.tencent.qqlive.mediaplayer.playurl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.live.LiveInfoGetter;
import com.tencent.qqlive.mediaplayer.live.LiveInfoRequest;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.logic.PlayCallback;
import com.tencent.qqlive.mediaplayer.logic.PlayInfoListener;
import com.tencent.qqlive.mediaplayer.logic.PlayParamValidator;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VodPlayManager;
import com.tencent.qqlive.mediaplayer.wrapper.AuthorizationChecker;

public class PlayUrlManager {
    /**
     * Set only on the on-demand path, to the VodPlayManager created for the latest start.
     */
    private IPlayManager playManager = null;
    private PlayCallback vodRequest = null;
    /**
     * Shared instance from LiveInfoRequest.getInstance; the live listener sets it back to null
     * once a result is handled.
     */
    private LiveInfoRequest liveRequest = null;
    private Context appContext;
    private PlayUrlCallback callback;
    /**
     * Last URL produced by whichever listener fired most recently.
     */
    private String playUrl;

    /**
     * Throws IllegalAccessException when unauthorized, and IllegalArgumentException when
     * parameters are invalid or no callback is set. The URL itself arrives asynchronously through
     * the callback.
     */
    public int startPlay(Context context, TVK_UserInfo userInfo,
                         TVK_PlayerVideoInfo videoInfo, String selectedDefinition,
                         int playID) throws IllegalAccessException {
        return doStartPlay(context, userInfo, videoInfo, selectedDefinition, playID);
    }

    public void setCallback(PlayUrlCallback callback) {
        this.callback = callback;
    }

    private int doStartPlay(Context context, TVK_UserInfo userInfo,
                            TVK_PlayerVideoInfo videoInfo, String selectedDefinition,
                            int playID) throws IllegalAccessException {
        // Authorization is checked before the parameters, so an unauthorized caller gets
        // IllegalAccessException even when the parameters are also bad.
        boolean isAuthorized = AuthorizationChecker.isAuthorized();
        if (!isAuthorized) {
            Logger.log("GetVideoInfo.java", 0,
                    10, "MediaPlayerMgr",
                    "GetVideoPlayUrl fail, because unAuthorized or authorized failed!");
            throw new IllegalAccessException("authorized failed");
        }
        // A missing callback counts as invalid input because results can only come back through
        // it.
        if (!PlayParamValidator.isValid(context, videoInfo,
                selectedDefinition, 0L) || callback == null) {
            Logger.log("GetVideoInfo.java", 0,
                    10, "MediaPlayerMgr",
                    "GetVideoPlayUrl fail, because param is invalid!");
            throw new IllegalArgumentException("param invalid");
        }

        // The application context, not the caller's, is what the on-demand start call receives.
        appContext = context.getApplicationContext();
        // An empty cid falls back to the vid, e.g. cid "" with vid "abc" sends cid "abc" to the
        // play manager.
        if (TextUtils.isEmpty(videoInfo.getCid())) {
            videoInfo.setCid(videoInfo.getVid());
        }
        Logger.log("GetVideoInfo.java", 0,
                40, "MediaPlayerMgr",
                "GetVideoPlayUrl, vid: " + videoInfo.getVid() + " lastDef: "
                        + selectedDefinition);
        String vid = videoInfo.getVid();
        int nPlayId;
        // play type 1 is live: ask the live CGI, otherwise go through the play manager
        if (1 == videoInfo.getPlayType()) {
            // The returned ID comes from the live request itself; the playID argument is not
            // passed on this path.
            liveRequest = LiveInfoRequest.getInstance(context);
            nPlayId = liveRequest.getLiveInfo(userInfo,
                    videoInfo.getVid(),
                    selectedDefinition,
                    videoInfo.getExtraRequestParamsMap());
            liveRequest.setListener(liveListener);
        } else {
            // The on-demand path wraps vodListener in a new PlayCallback and uses a fresh
            // VodPlayManager for each start.
            vodRequest = new PlayCallback(
                    vodListener);
            if (vodRequest != null) {
                VodPlayManager vodPlayManager = new VodPlayManager();
                if (vodPlayManager instanceof VodPlayManager) {
                    playManager = (IPlayManager) vodPlayManager;
                }
            }
            try {
                // The "usecacheflag" config value becomes an int, with 0 as the fallback given to
                // parseInt, e.g. "1" gives 1.
                int useCache = MessageSender.parseInt(
                        videoInfo.getConfigMapValue("usecacheflag", ""), 0);
                // The caller's playID is passed through, and vodListener receives the outcome; the
                // ID returned here becomes startPlay's result.
                nPlayId = playManager.startOnlineOrOfflinePlay(
                        appContext, playID, videoInfo.getCid(), vid, selectedDefinition,
                        videoInfo.isNeedCharge(), false, useCache, vodListener,
                        videoInfo.getProxyExtraMap(),
                        videoInfo.getExtraRequestParamsMap());
            } catch (Throwable e) {
                Logger.log("GetVideoInfo.java", 0,
                        10, "MediaPlayerMgr",
                        "GetVideoPlayUrl, download start failed, "
                                + e.toString());
                // Any Throwable from the start yields -1, and no callback is fired for it.
                nPlayId = -1;
            }
        }
        return nPlayId;
    }

    /**
     * On success with a non-empty URL, the LiveProgInfo itself is passed as the net info; an empty
     * URL is reported as error type 104 with the server's return code. A null liveInfo reports
     * nothing and leaves liveRequest set.
     */
    LiveInfoGetter.OnLiveInfoListener liveListener = new LiveInfoGetter.OnLiveInfoListener() {
        @Override
        public void onGetLiveInfoSucceed(int playID, LiveProgInfo liveInfo) {
            if (liveInfo != null) {
                playUrl = liveInfo.getPlayUrl();
                if (TextUtils.isEmpty(playUrl)) {
                    Logger.log("GetVideoInfo.java", 0, 10, "MediaPlayerMgr",
                            "onGetLiveInfoSucceed url is null ");
                    if (callback != null) {
                        callback.onGetUrlFailed(playID, 104, liveInfo.getRetCode(), null);
                    }
                } else if (callback != null) {
                    callback.onGetUrlSucceed(playID, playUrl, liveInfo);
                }
                liveRequest = null;
            }
        }

        @Override
        public void onGetLiveInfoFailed(int playID, LiveProgInfo liveInfo) {
            Logger.log("GetVideoInfo.java", 0, 40,
                    "MediaPlayerMgr",
                    "GetVideoPlayUrl onGetLiveInfoFailed(mPlayID=%d)");
            // Live failures always use error type 104 together with the return code carried in
            // liveInfo.
            if (callback != null) {
                callback.onGetUrlFailed(playID, 104,
                        liveInfo.getRetCode(), null);
            }
            liveRequest = null;
        }
    };

    PlayInfoListener vodListener = new PlayInfoListener() {
        @Override
        public void onPlayInfoData(int playID, VideoInfo vinfo) {
            Uri.Builder builder;
            // For HLS, only a hlskey parameter is added, read from the first refer URL's HLS node.
            // A key that is empty or the literal "empty" is sent with an empty value, e.g.
            // "...?hlskey=".
            if (vinfo.isHls()) {
                builder = Uri.parse(vinfo.getHlsUrl()).buildUpon();
                String hlsKey = ((VideoInfo.ReferUrl) vinfo.getReferUrls().get(0)).getHlsNode().getHlsKey();
                if (TextUtils.isEmpty(hlsKey) || "empty".equals(hlsKey)) {
                    builder.appendQueryParameter("hlskey", "");
                } else {
                    builder.appendQueryParameter("hlskey",
                            ((VideoInfo.ReferUrl) vinfo.getReferUrls().get(0)).getHlsNode().getHlsKey());
                }
            } else {
                // For non-HLS streams, the file name is appended directly to the CDN URL. Then
                // platform, br, fmt (the current definition's name, or empty when there is none),
                // vkey and level are added, and sha only when non-empty.
                builder = Uri.parse(vinfo.getCdnUrl() + vinfo.getFileName()).buildUpon();
                builder.appendQueryParameter("platform",
                        CaptureSupport.getPlatform());
                builder.appendQueryParameter("br",
                        vinfo.getBitrate());
                builder.appendQueryParameter("fmt",
                        vinfo.getCurDefinition() == null ? "" : vinfo
                                .getCurDefinition().getmDefn());
                builder.appendQueryParameter("vkey", vinfo.getVkey());
                builder.appendQueryParameter("level", vinfo.getLevel());
                if (!TextUtils.isEmpty(vinfo.getSha())) {
                    builder.appendQueryParameter("sha", vinfo.getSha());
                }
            }
            // Both branches end with the same sdtfrom and guid parameters, appended after the
            // branch-specific ones.
            builder.appendQueryParameter("sdtfrom", CaptureSupport.getSdtfrom());
            builder.appendQueryParameter("guid",
                    TencentVideo.getStaGuid());
            playUrl = builder.toString();
            if (TextUtils.isEmpty(playUrl)) {
                Logger.log("GetVideoInfo.java", 0, 10, "MediaPlayerMgr",
                        "GetVideoPlayUrl url is null");
                if (callback != null) {
                    // On-demand problems use error type 101, here paired with the VideoInfo's own
                    // error code.
                    callback.onGetUrlFailed(playID, 101, vinfo.getErrorCode(), null);
                }
            }
            // The VideoInfo is handed back as the net info alongside the built URL.
            if (callback != null) {
                callback.onGetUrlSucceed(playID, playUrl, vinfo);
            }
            vodRequest = null;
        }

        @Override
        public void onPlayInfoError(int playID, int errorCode, Object vinfoxml) {
            Logger.log("GetVideoInfo.java", 0, 40, "MediaPlayerMgr",
                    "GetVideoPlayUrl onPlayInfoError"
                            + "errorCode : " + errorCode + "vinfoxml"
                            + vinfoxml);
            // The vinfoxml object is only logged; the callback receives the numeric code and a
            // null paramObject.
            if (callback != null) {
                callback.onGetUrlFailed(playID, 101,
                        errorCode, null);
            }
            vodRequest = null;
        }
    };


}
