/*
 * Runs one native media player inside a given container, starts playback for the current play item
 * and turns auth-parse results into playback or error messages. play or attachToViewWithMode stops
 * the player and copies the current params, info and item from PlayInfoCenter. It then builds
 * midPlayInfo and either starts the provider path in playTencentIfNeeded or asks the shared auth
 * parser to parse. The parser calls back into onAuthParseResult. On event 809 that method stores
 * the result and goes through retryPlay to setControlsVisible, which starts the parsed stream.
 * Player events return through mediaEventCallback to the inherited handler. playStream is compared
 * by reference with the current item, so callbacks for an item that has since been replaced are
 * ignored.
 */
package com.hm.playsdk.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dradavex.client.config.DomainConfig;
import com.hm.playsdk.config.PlayPrefs;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.handler.PlayerViewBase;
import com.hm.playsdk.handler.listener.PlayerCodeMapper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.stats.PlayEventReporter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.DefinitionUtil;
import com.hm.playsdk.util.PlayRequestUtil;
import com.hm.playsdk.util.PlayUtil;
import com.lib.account.MemberManager;
import com.lib.ad.play.PreAdItemStruct;
import com.lib.core.PlayStorePref;
import com.belravex.player.MoreTvPlayer;
import com.belravex.player.MoreTvPlayerStore;
import com.belravex.player.core.MediaEventCallback;
import com.belravex.player.info.PlayInfo;
import com.belravex.player.utils.M3u8TsItem;
import com.belravex.prepare.AuthParseEventCallback;
import com.belravex.prepare.AuthParsedResultInfo;
import com.belravex.prepare.auth.AuthRequestParms;
import com.belravex.prepare.parse.UrlParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreTvPlayerController extends PlayerViewBase implements AuthParseEventCallback {

    /**
     * Stays null until attachToView runs and again after release or destroyPlayer; nearly every
     * method returns early or returns a default while it is null.
     */
    protected MoreTvPlayer player = null;
    private PlayStateHolder playParams;
    private IPlayInfo playInfo;
    /**
     * Request description for the current item. It is rebuilt on retries and on the provider path,
     * and each rebuild carries the previous isFreeAd value over.
     */
    private PlayInfo midPlayInfo;
    /**
     * Set only by event 809 in onAuthParseResult and cleared at the start of every
     * attachToViewWithMode; whether it is present decides which branch setControlsVisible takes.
     */
    private AuthParsedResultInfo authParsedResult;
    /**
     * Defaults of 10000 ms and 30000 ms; updateProgress replaces them, and they are handed to
     * setPlayTimeout just before parsed or provider playback starts.
     */
    private long playTimeoutMs = 1000 * 10;
    private long parseTimeoutMs = 1000 * 30;
    /**
     * Written by setMuted and read back by isPrepared; it is applied to the player only at the
     * next attachToViewWithMode.
     */
    private boolean skipTitleTailEnabled = false;

    public MoreTvPlayerController() {
        // The listener's class body is empty, so events reach the inherited BasePlayHandler
        // behavior.
        addEventListener(new DefaultPlayerController());
    }

    private MediaEventCallback mediaEventCallback = new MediaEventCallback() {
        @Override
        public void onPlayEvent(int what, Bundle extra) {
            // After release sets handler to null, player events are dropped here; otherwise each
            // one is posted with what equal to the event code and obj holding the Bundle.
            if (handler != null) {
                Message msg = Message.obtain(handler, what, extra);
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public void attachToView(Context context, FrameLayout container, Rect initRect) {

        // A second call keeps the existing player even when the container or rect differ;
        // attachToViewWithMode calls destroyPlayer first when it needs a rebuild.
        if (player != null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("MPlayer  initPlayer  rect:").append(initRect != null ? "left:" + initRect.left + "  top:" + initRect.top
                + "  right:" + initRect.right + "  bottom:" + initRect.bottom : "is null");
        PlayUtil.criticalLog(sb.toString());
        player = MoreTvPlayerStore.getPlayer(context, container, mediaEventCallback, initRect, MoreTvPlayer.PlayerTypes.NATIVE_PLAYER);
        // A null rect maps to setBoundary(0, 0, -1, -1), the same values setVideoRect uses for
        // full screen, and the background is hidden.
        if (initRect == null) {
            player.setBoundary(0, 0, -1, -1);
        } else {
            // Converts the Rect to origin plus size, e.g. Rect(100, 50, 740, 410) becomes
            // setBoundary(100, 50, 640, 360).
            player.setBoundary(initRect.left, initRect.top, initRect.width(), initRect.height());
        }
        // Without this registration onAuthParseResult never fires; release and destroyPlayer set
        // the callback back to null.
        MoreTvPlayerStore.getAuthParser().setAuthParseEventCallback(this);

        this.container = container;
        setBackgroundVisible(initRect != null);
    }

    @Override
    public void play() {
        // Passes a null context, so this restarts playback only while a player exists; otherwise
        // attachToViewWithMode logs an error and returns.
        attachToViewWithMode(null, null, null, true);
    }

    @Override
    public void attachToViewWithMode(Context context, FrameLayout container, Rect initRect, boolean mFullScreen) {
        // A new player is built only when none exists. A null context at that point aborts before
        // any state changes.
        if (!isPlayerReady()) {
            if (context == null) {
                PlayUtil.errorLog("current player has not init , please check code");
                return;
            }
            destroyPlayer();
            attachToView(context, container, initRect);
            if(mFullScreen) {
                setVideoRect((Rect) null);
            }
        }
        // stop runs before the new snapshot so the old stream ends and loading is cleared before
        // anything else changes.
        stop();

        // With controls hidden, the video is placed in the rect held by PlayData instead of
        // keeping its current bounds.
        if (!PlayInfoCenter.getPlayParams().isShowControls()) {
            setVideoRect(PlayInfoCenter.getPlayData().getRect());
        }
        reset();

        // Cleared so setControlsVisible cannot start a parse result that belongs to the previous
        // item.
        authParsedResult = null;
        playParams = PlayInfoCenter.getPlayParams();
        playInfo = PlayInfoCenter.getPlayInfo();

        // Stored reference that setControlsVisible and onAuthParseResult compare with the current
        // item to detect stale callbacks.
        playStream = playParams.getCurrentItem();

        // The error count is passed as the last argument of buildPlayInfo; the same call recurs in
        // setControlsVisible and playTencentIfNeeded.
        int playerType = playParams.getErrorCount();
        midPlayInfo = PlayRequestUtil.buildPlayInfo(playStream, PlayInfoCenter.getRequester().isLive(), (int) playParams.getFloorPosition(), playerType);
        // isFreeAd is the negation of isNeedAd and is copied into the BI record so statistics
        // match the request.
        midPlayInfo.isFreeAd = !isNeedAd(PlayInfoCenter.getPlayData(), PlayInfoCenter.getRequester(), playStream);
        BIActionManager.getInstance().getLatestRecord().currentCase().freeAd = midPlayInfo.isFreeAd;
        PlayUtil.criticalLog("startPlay mMidPlayInfo:" + midPlayInfo.toString());
        // 更新阶段
        BIActionManager.getInstance().getLatestRecord().currentCase().beginPlay(0);

        // For VodPlayInfo, skipping is enabled only when the flag is on and the product code is
        // empty or supported by the member. For example, flag true with a non-empty unsupported
        // code gives false; other info types use the flag alone.
        if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
            boolean skip = MemberManager.getInstance().isProductSupported(PlayUtil.getCurrentProductCode());
            if (TextUtils.isEmpty(PlayUtil.getCurrentProductCode())) {
                skip = true;
            }
            player.enableSkipTitleTail(skip && skipTitleTailEnabled);
        } else {
            player.enableSkipTitleTail(skipTitleTailEnabled);
        }

        // Applies the stored scale mode through the scale-to-display mapping in setPositionFlag.
        setPositionFlag(PlayInfoCenter.getPlayParams().getScaleMode(), true);

        // With no player or no info, an error is reported and neither the provider nor the parse
        // path starts.
        if (player == null || playInfo == null) {
            reportPlayerError();
            return;
        }

        // The provider path is tried first; only when it declines does the auth parser get a
        // request.
        if (!playTencentIfNeeded()) {
            playByParse(midPlayInfo.isFreeAd);
        }
        // The three strings are empty when there is no player.
        BIActionManager.getInstance().setScriptInfo(getLuaVersion(),getDynamicVersion(),getExtraInfo());
    }

    /**
     * Starts the innerAuth phase and requests parsing; the result arrives asynchronously in
     * onAuthParseResult. Any exception is logged and swallowed, so no callback follows and nothing
     * plays.
     */
    public void playByParse(boolean isFree) {
        try {
            midPlayInfo.isFreeAd = isFree;
            BIActionManager.getInstance().getLatestRecord().currentCase().startPhrase("innerAuth");
            BIActionManager.getInstance().getLatestRecord().currentCase().setPlayId(PlayInfoCenter.getPlayParams().getCurrentItem().playId);

            AuthRequestParms authRequestParms = PlayRequestUtil.buildAuthParams(playStream, playInfo);
            MoreTvPlayerStore.getAuthParser().startAuthParse(midPlayInfo, authRequestParms);
        } catch (Exception e) {
            PlayUtil.errorLog("MPlayer playByParse error:" + e.toString());
        }
    }

    @Override
    public void reset() {
    }

    /**
     * Reads the strategy from the first item's sharedInfo only. Strategy 2 rewrites every item's
     * URL from the ad domain and the first item's fileCode. Strategy 3 merges all items into one
     * item whose URL comes from saveAdInfoToMemoryM3u8 and whose duration is the sum, e.g. 15 + 30
     * gives 45. A null or empty list, a missing sharedInfo and any other strategy return the input
     * unchanged.
     */
    private List<PreAdItemStruct> adjustAdList(List<PreAdItemStruct> adErrorItem) {
        if (adErrorItem != null && adErrorItem.size() > 0 && adErrorItem.get(0).sharedInfo != null) {
            if (adErrorItem.get(0).sharedInfo.playStrategy == 2) {
                for (PreAdItemStruct item : adErrorItem) {
                    item.creativeUrl = "http://" + DomainConfig.getDefaultDomainGetter().get("ad")
                            + "/moretv/qt/ts?fileCode=" + adErrorItem.get(0).sharedInfo.fileCode
                            + "&videoType=720P";
                }
            } else if (adErrorItem.get(0).sharedInfo.playStrategy == 3) {
                List<PreAdItemStruct> temp = new ArrayList<>();
                List<M3u8TsItem> tsItems = new ArrayList<>();
                int duration = 0;
                for (PreAdItemStruct item : adErrorItem) {
                    M3u8TsItem tsItem = new M3u8TsItem();
                    tsItem.duration = item.duration;
                    tsItem.url = item.creativeUrl;
                    tsItems.add(tsItem);
                    duration += item.duration;
                }
                PreAdItemStruct item = new PreAdItemStruct();
                item.creativeUrl = MoreTvPlayerStore.getMoreTvAgent().saveAdInfoToMemoryM3u8(tsItems);
                item.duration = duration;
                temp.add(item);
                adErrorItem = temp;
            }
        }

        return adErrorItem;
    }

    @Override
    public void setPreAd(PreAdItemStruct item) {
        // Skipped once released or in full screen. It announces PRE_AD_START, uses scale 5, which
        // setPositionFlag maps to display mode 1, and plays from position 0.
        if (PlayInfoCenter.isRelease() || PlayInfoCenter.getPlayParams().isFullscreen()) {
            return;
        }
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.PRE_AD_START));
        setPositionFlag(5, true);
        // The same getPlayTimeout value of 3000 goes into both timeout arguments.
        int retryCount = getPlayTimeout();
        player.setPlayTimeout(retryCount, retryCount);
        player.startPlayByUrl(item.creativeUrl, 0L);
    }

    @Override
    public void playPreAd(PreAdItemStruct item) {
        // Same sequence as setPreAd, with an added debug log of the URL.
        if (PlayInfoCenter.isRelease() || PlayInfoCenter.getPlayParams().isFullscreen()) {
            return;
        }
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.PRE_AD_START));
        PlayUtil.debugLog("play TVB Pre ad! url:" + item.creativeUrl);
        setPositionFlag(5, true);
        int retryCount = getPlayTimeout();
        player.setPlayTimeout(retryCount, retryCount);
        player.startPlayByUrl(item.creativeUrl, 0L);
    }

    /**
     * Passes false, so setControlsVisible keeps the current midPlayInfo instead of rebuilding it.
     */
    private void retryPlay() {
        setControlsVisible(false);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Keys go to the player's ad key handler; without a player the key is reported as not
        // consumed.
        return player != null && player.onAdKeyEvent(event.getKeyCode(), event);
    }

    @Override
    public void setControlsVisible(boolean isRetry) {
        // Starts the actual playback despite the method's name. The log runs before the guards, so
        // it is written even when nothing plays.
        PlayUtil.criticalLog("MPlayer doStartPlay retry:" + isRetry + " authParsedResultInfo:" + (authParsedResult != null ? authParsedResult.toString() : " is null!"));
        if (PlayInfoCenter.isRelease() || PlayInfoCenter.getPlayParams().isFullscreen()) {
            return;
        }
        // A null playStream or a different current item means the caller belongs to an earlier
        // item, so nothing starts.
        if (playStream == null || playStream != PlayInfoCenter.getPlayParams().getCurrentItem()) {
            return;
        }

        // The started flag is reset before the new start and the scale mode is applied again.
        PlayInfoCenter.getPlayParams().setStarted(false);
        setPositionFlag(PlayInfoCenter.getPlayParams().getScaleMode(), true);
        if (authParsedResult != null) {
            // A retry rebuilds the request with the current error count but keeps the earlier
            // free-ad decision.
            if (isRetry){
                boolean isFreeAd = midPlayInfo.isFreeAd;
                midPlayInfo = PlayRequestUtil.buildPlayInfo(playStream, PlayInfoCenter.getRequester().isLive(), (int)playParams.getFloorPosition(), playParams.getErrorCount());
                midPlayInfo.isFreeAd = isFreeAd;
            }
            // For sources accepted by this PlayUtil check, a non-empty params tag is used once as
            // the definition name; otherwise the stored preference is used.
            if (PlayUtil.isWhaleyAndMangoSource(playStream.source)) {
                String tag = PlayInfoCenter.getPlayParams().tag;
                PlayUtil.criticalLog("doStartPlay self source historyDefinitionCode:" + tag);
                if (!TextUtils.isEmpty(tag)) {
                    midPlayInfo.definition = DefinitionUtil.nameToCode(tag);
                } else {
                    midPlayInfo.definition = PlayPrefs.getPlayDefinition();
                }
            }

            PlayUtil.criticalLog("MPlayer doStartPlay mMidPlayInfo:" + midPlayInfo.toString());
            // The tag is cleared before starting, so a later start falls back to the stored
            // definition.
            PlayInfoCenter.getPlayParams().tag = "";
            player.setPlayTimeout(playTimeoutMs, parseTimeoutMs);
            player.startPlayByParse(midPlayInfo, authParsedResult.getParsedResultInfo());
        } else {
            // With no parse result, the provider path is tried. If that declines and this is a
            // retry, play() restarts the whole flow and triggers a new parse; a non-retry call
            // without a result does nothing.
            if (!playTencentIfNeeded() && isRetry) {
                play();
            }
        }
    }

    /**
     * Needs non-null playStream and midPlayInfo. The vid check reads the existing midPlayInfo
     * before the rebuild. It returns true only when PlayUtil classifies the source and the vid is
     * non-empty, and then it starts the outerAuth phase and plays through playTencentVideo.
     */
    private boolean playTencentIfNeeded() {
        boolean isTencent = PlayUtil.isTencentSource(playStream.getSource());
        if (isTencent && !TextUtils.isEmpty(midPlayInfo.vid)) {
            PlayUtil.criticalLog("MPlayer playTencentInfo!");
            boolean isFreeAd = midPlayInfo.isFreeAd;
            midPlayInfo = PlayRequestUtil.buildPlayInfo(playStream, PlayInfoCenter.getRequester().isLive(), (int) playParams.getFloorPosition(), playParams.getErrorCount());
            midPlayInfo.isFreeAd = isFreeAd;
            // The params tag is cleared here as in setControlsVisible, so a pending definition
            // name is not reused.
            PlayInfoCenter.getPlayParams().tag = "";
            BIActionManager.getInstance().getLatestRecord().currentCase().startPhrase("outerAuth");
            BIActionManager.getInstance().getLatestRecord().currentCase().setPlayId(PlayInfoCenter.getPlayParams().getCurrentItem().playId);
            player.setPlayTimeout(playTimeoutMs, parseTimeoutMs);
            player.playTencentVideo(midPlayInfo);
        }else {
            return false;
        }
        return true;
    }

    /**
     * This getter and the two below return an empty string without a player and otherwise read the
     * UrlParseHelper singleton.
     */
    public String getLuaVersion() {
        if (player == null) {
            return "";
        }
        return UrlParseHelper.getInstance().getLuaVersion();
    }

    public String getDynamicVersion() {
        if (player == null) {
            return "";
        }
        return UrlParseHelper.getInstance().getDynamicVersion();
    }

    public String getExtraInfo() {
        if (player == null) {
            return "";
        }
        return UrlParseHelper.getInstance().getExtraInfo();
    }

    @Override
    public void onAuthParseResult(AuthParsedResultInfo authParsedResultInfo) {
        // Logged before any guard, so ignored callbacks are still recorded.
        PlayUtil.criticalLog("onAuthParseResult authParsedResultInfo:" + (authParsedResultInfo != null ? authParsedResultInfo.toString() : " is null!"));
        if (PlayInfoCenter.isRelease() || PlayInfoCenter.getPlayParams().isFullscreen()) {
            return;
        }

        if (PlayInfoCenter.isRelease()) {
            return;
        }
        if (authParsedResultInfo == null) {
            return;
        }
        // A result for an item that is no longer current is dropped.
        if (playStream != PlayInfoCenter.getPlayParams().getCurrentItem()) {
            return;
        }

        // useTencentSDK 为 1 时记录腾讯的 vid 与 cid
        if (authParsedResultInfo.getParsedResultInfo() != null && authParsedResultInfo.getParsedResultInfo().getUseTencentSDK() == 1) {
            // The provider cid is stored in the item's own tag field, and the record state is
            // keyed by the item's hashCode.
            PlaySource item = PlayInfoCenter.getPlayParams().getCurrentItem();
            if (item != null) {
                item.tencentVid = authParsedResultInfo.getParsedResultInfo().getProviderVid();
                item.tag = authParsedResultInfo.getParsedResultInfo().getProviderCid();
                BIActionManager.getInstance().setRecordState(item.hashCode());
            }
        }

        // Auth code -300 is tested before any event type, so it wins whatever the event is. The
        // error code becomes "811-300", and a synchronous dispatch of event 12 decides whether the
        // source change carries the extra argument 9.
        if (-300 == authParsedResultInfo.getAuthCode()) {
            PlayBiTracker.errorCode = "811" + authParsedResultInfo.getAuthCode();
            Object result = WorkMsgCenter.getInstance().dispatchMsg(new MsgPlayEvent(12));
            if (result instanceof Boolean && ((Boolean) result)) {
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.CHANGE_SOURCE_ID, "autoSource", 9));
            } else {
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.CHANGE_SOURCE_ID, "autoSource"));
            }
        } else if (809 == authParsedResultInfo.getEventType()) {
            // The result is kept only when a player and a current item exist; retryPlay then
            // starts playback with it.
            if (player != null && PlayInfoCenter.getPlayParams().getCurrentItem() != null) {
                authParsedResult = authParsedResultInfo;
                retryPlay();
            }
        } else if (808 == authParsedResultInfo.getEventType()) {
            // With a listener, event 5 is raised with fixed codes and BIString
            // "400100_60101_2100001". Without one, the error code is "808" plus the auth code and
            // a generic play error is sent.
            if (listener != null) {
                Bundle extra = new Bundle();
                extra.putString("lastUrl", "");
                extra.putString("type", "400100");
                extra.putString("what", "60101");
                extra.putString("extra", "2100001");
                extra.putString("lastDownloadNum", "0");
                StringBuffer eventId = new StringBuffer();
                eventId.append("400100").append("_")
                        .append("60101").append("_")
                        .append("2100001");
                extra.putString("BIString", eventId.toString());
                listener.handleEvent(this, 5, extra);
            } else {
                PlayBiTracker.errorCode = "808" + authParsedResultInfo.getAuthCode();
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.ERROR_PLAY_ID, "errorparse", null));
            }
        } else if (810 == authParsedResultInfo.getEventType()) {
            // The numeric event code is stored in memory preferences before the generic play error
            // is sent.
            PlayStorePref.getInstance().saveMemoryData("key_error_code", 810);
            PlayBiTracker.errorCode = "810";
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.ERROR_PLAY_ID, "errorparse", null));
        } else if (811 == authParsedResultInfo.getEventType()) {
            // All 811 outcomes prefix the auth code with "811". A user who fails the VIP check
            // gets a completed-play message instead of an auth prompt.
            PlayBiTracker.errorCode = "811" + authParsedResultInfo.getAuthCode();
            if (!PlayUtil.userIsCanPlayVipProgram()) {
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.COMPLETE_PLAY_ID, "completePlayer", null));
                PlayStorePref.getInstance().saveMemoryData("key_error_code", 811);
                BIActionManager.getInstance().getLatestRecord().currentCase().endPhrase(
                        false, false, authParsedResultInfo.getAuthCode() + "");
                PlayEventReporter.reportAuthParseOnce();
            } else {
                // Only the listed codes lead to the member-auth flow; any other code falls through
                // to the generic play error. Event types outside 808 to 811, with a code other
                // than -300, cause no action.
                switch (authParsedResultInfo.getAuthCode()) {
                    case -501:
                    case -400:
                    case -303:
                    case -301:
                    case -18:
                    case 102:
                    case 105:
                    case 106:
                    case 108:
                    case 506:
                    case 507:
                    case 666:
                    case 888:
                        authFailed(authParsedResultInfo);
                        break;
                    default:
                        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.ERROR_PLAY_ID, "errorparse", null));
                        break;
                }
            }
        }
    }

    /**
     * Sends controller message 22 with memberAuthType 5 and the auth code, then does the same
     * bookkeeping as the non-VIP 811 path: saves the code, ends the phase as failed and reports
     * once.
     */
    private void authFailed(AuthParsedResultInfo authParsedResultInfo) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("memberAuthType", 5);
        data.put("authCode", authParsedResultInfo.getAuthCode());
        MsgControllerWithObj vipMsg = new MsgControllerWithObj(22,
                "memberAuth", data);
        WorkMsgCenter.getInstance().sendMsg(vipMsg);
        PlayStorePref.getInstance().saveMemoryData("key_error_code", 811);
        BIActionManager.getInstance().getLatestRecord().currentCase().endPhrase(
                false,
                false,
                authParsedResultInfo.getAuthCode() + "");
        PlayEventReporter.reportAuthParseOnce();
    }

    public boolean isPlayerReady() {
        return player != null;
    }

    /** PlayerControl asks through pause() whether the player is built and ready. */
    @Override
    public boolean pause() {
        // Nothing is paused here; setPlayState(false, …) does the pausing.
        return isPlayerReady();
    }

    @Override
    public void setPlayState(boolean isPlay, boolean fromAuth) {
        // Resuming first places the video in the PlayData rect when controls are hidden. Pausing
        // from auth on the TENCENT_PLAYER type uses pauseWithoutAD, and every other pause uses
        // pause.
        if (player == null) {
            return;
        }
        PlayUtil.criticalLog("MPlayer", "setPauseStatus isPlay = " + isPlay + " withAd = " + fromAuth);
        if (isPlay) {
            if (!PlayInfoCenter.getPlayParams().isShowControls()) {
                setVideoRect(PlayInfoCenter.getPlayData().getRect());
            }
            player.resume();
        } else {
            if (fromAuth && player.getType() == MoreTvPlayer.PlayerTypes.TENCENT_PLAYER) {
                player.pauseWithoutAD();
            } else {
                player.pause();
            }
        }
    }

    @Override
    public void stop() {
        PlayUtil.criticalLog("MPlayer", "stopPlay");
        reset();
        // Any exception from the params lookup is ignored so that player.stop still runs.
        try {
            PlayInfoCenter.getPlayParams().setLoading(false);
        } catch (Exception e) {
        }

        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void setDefinitionName(String definitionName) {
        if (player == null) {
            return;
        }
        PlayUtil.criticalLog("MPlayer switchVideoDefinition definitionCode:" + definitionName);
        // The definition switch is recorded and the play phase restarts before the name is
        // converted to a code for the player.
        BIActionManager.getInstance().getLatestRecord().switchDefinition(definitionName);
        BIActionManager.getInstance().getLatestRecord().currentCase().beginPlay(0);
        player.switchDefinition(DefinitionUtil.nameToCode(definitionName));
    }

    @Override
    public void updateProgress(long playTimeout, long parseTimeout) {
        // Only stores the values; they take effect at the next parsed or provider start.
        this.playTimeoutMs = playTimeout;
        this.parseTimeoutMs = parseTimeout;
    }

    @Override
    public void setDefinition(int index) {
        if (player == null) {
            return;
        }
        // The index is treated as seconds and converted to milliseconds, e.g. 90 becomes
        // seekTo(90000).
        player.seekTo(index * 1000);
    }

    @Override
    public void setVideoRect(Rect rect) {
        if (player == null) {
            return;
        }
        // A null rect means full bounds with the background hidden; a real rect shows the
        // background behind the smaller video.
        if (rect == null) {
            player.setBoundary(0, 0, -1, -1);
            setBackgroundVisible(false);
        } else {
            player.setBoundary(rect.left, rect.top, rect.width(), rect.height());
            setBackgroundVisible(true);
        }
    }

    @Override
    public long getCurrentPosition() {
        // Returns the player's speed value, or 0 without a player.
        return player != null ? player.getSpeed() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        // Returns the skip-title flag set by setMuted.
        return skipTitleTailEnabled;
    }

    @Override
    public int getPlayMode() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        // Maps the player's display mode back to a scale mode, the inverse of setPositionFlag: 2
        // gives 2, 3 gives 3, 5 gives 1, and any other mode gives 0. Display mode 1 returns the
        // params scale, or the stored preference when there are no params, so the pre-ad scale 5
        // is not reported back.
        int scaleMode = 0;
        if (player != null) {
            // 播放器显示模式转换为缩放模式
            switch (player.getDisplayMode()) {
                case 1:
                    scaleMode = PlayInfoCenter.getPlayParams() != null ? PlayInfoCenter.getPlayParams().getScaleMode() : PlayPrefs.getPlayScale();
                    break;

                case 2:
                    scaleMode = 2;
                    break;

                case 3:
                    scaleMode = 3;
                    break;

                case 5:
                    scaleMode = 1;
                    break;
            }
        }
        return scaleMode;
    }

    @Override
    public int getVideoHeight() {
        // The cast binds before the division, so the time is truncated to whole seconds, e.g.
        // 61999 gives 61.
        return player == null ? 0 : (int) player.getCurrentTime() / 1000;
    }

    @Override
    public int getBufferPercent() {
        // Rounds instead of truncating, and halves go to the even neighbour: 61999 gives 62, 2500
        // gives 2 and 3500 gives 4.
        return player == null ? 0 : (int) Math.rint(player.getCurrentTime() / 1000.0);
    }

    @Override
    public int getDuration() {
        // Total time in whole seconds, truncated as in getVideoHeight.
        return player == null ? 0 : (int) player.getTotalTime() / 1000;
    }

    @Override
    public boolean isFullScreen() {
        // True whenever PlayData exists and holds a non-null rect.
        return getFullScreenRect() != null;
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        if (player == null) {
            PlayUtil.errorLog("player is null,can not changge to full screen,return");
            return;
        }
        // Leaving full screen restores the PlayData rect; without one, the bounds stay as they
        // are.
        if (isFullScreen) {
            setVideoRect((Rect) null);
        } else {
            if (getFullScreenRect() != null) {
                setVideoRect(getFullScreenRect());
            }
        }
    }


    @Override
    public boolean onKeyWithCode(int keyCode, KeyEvent event) {
        // Uses the supplied keyCode instead of the code carried by the event.
        return player != null && player.onAdKeyEvent(keyCode, event);
    }

    @Override
    public void setSpeedMode(int code, boolean show) {
        if (player != null) {
            // The code is converted into a player type and the show flag is ignored.
            player.switchType(PlayRequestUtil.toPlayerType(code));
        }
    }

    @Override
    public boolean isAdPlaying() {
        // Reports general playback, not ads in particular.
        return isPlaying();
    }

    @Override
    public void release() {
        if (player == null) {
            return;
        }
        PlayUtil.criticalLog("MPlayer  releasePlayer  ");

        // The player is destroyed first, then every snapshot field is cleared. A null handler
        // makes later player events drop silently, the container views are removed and the parse
        // callback is unregistered.
        player.destroy();
        player = null;
        mediaEventCallback = null;
        midPlayInfo = null;
        playInfo = null;
        authParsedResult = null;
        playParams = null;
        playStream = null;
        handler = null;
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        MoreTvPlayerStore.getAuthParser().setAuthParseEventCallback(null);
    }

    @Override
    public void destroyPlayer() {
        if (player == null) {
            return;
        }
        PlayUtil.criticalLog("MPlayer  destroy  ");
        // Unlike release, this keeps the snapshot fields, handler and container, so
        // attachToViewWithMode can rebuild into the same container.
        player.destroy();
        player = null;
        MoreTvPlayerStore.getAuthParser().setAuthParseEventCallback(null);
    }

    @Override
    public int getDefinitionIndex() {
        return 0;
    }

    private Rect getFullScreenRect() {
        // Null when there is no PlayData, which isFullScreen and setFullScreen rely on.
        return PlayInfoCenter.getPlayData() == null ? null : PlayInfoCenter.getPlayData().getRect();
    }

    @Override
    public PlayerCodeMapper getLastMessage() {
        return CodeMapper.getInstance();
    }

    /**
     * Also stores the flag that isPrepared returns; the player receives it at the next
     * attachToViewWithMode.
     */
    @Override
    public void setMuted(boolean skipTitleTail) {
        // 设置是否跳过片头片尾
        skipTitleTailEnabled = skipTitleTail;
    }

    @Override
    public void setPositionFlag(int scale, boolean fullscreen) {
        if (player == null) {
            return;
        }
        // Scale 1 maps to display 5, 2 to 2, 3 to 3 and 5 to 1. Any other value keeps 0, e.g.
        // scale 4 gives setDisplayMode(0, fullscreen).
        int displayMode = 0;
        PlayUtil.criticalLog("MPlayer setChangeScale scale:" + scale);
        // 缩放模式转换为播放器显示模式
        switch (scale) {
            case 1:
                displayMode = 5;
                break;

            case 2:
                displayMode = 2;
                break;

            case 3:
                displayMode = 3;
                break;

            case 5:
                displayMode = 1;
                break;
        }
        player.setDisplayMode(displayMode, fullscreen);
    }

    /**
     * Fixed 3000 used for pre-ad playback; public and non-final, so a subclass can override it.
     */
    public int getPlayTimeout() {
        return 3000;
    }

    private boolean isNeedAd(PlayData playData, IPlayInfoRequest requester, PlaySource item) {
        boolean isNeedAd;
        // A per-item needAd flag forces ads without consulting PlayUtil.
        if (item.needAd) {
            PlayUtil.criticalLog("url need ad,return true");
            isNeedAd = true;
        } else {
            String contentType = requester.getContentType();
            // In MODE_CYCLE the content type is replaced by "carousel" before PlayUtil decides
            // from it and the item source.
            isNeedAd = PlayUtil.isNeedPlayTencentAd(PlayDefine.PlayMode.MODE_CYCLE == playData.getPlayMode() ? "carousel" : contentType, item.source);
            PlayUtil.criticalLog("server is needAd :" + isNeedAd);
        }
        return isNeedAd;
    }

}
