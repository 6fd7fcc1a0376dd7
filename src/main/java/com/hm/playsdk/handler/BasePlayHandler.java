/*
 * Turns numeric player event codes into calls on overridable hooks. Those hooks update the shared
 * play state from PlayInfoCenter, record stages on the current case of the latest BI record, send
 * reports and post messages through the WorkMsgCenter singleton. handleEvent is the single entry
 * point: each recognised code calls one hook or helper, and an unrecognised code returns false.
 * Several hooks branch on the started flag of the shared PlayStateHolder. Codes 16, 23 and 24 to
 * 27 change that flag, so the order in which codes arrive changes how later pause, definition-list
 * and time events are handled.
 */
package com.hm.playsdk.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerData;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.handler.listener.PlayEventListener;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.stats.PlayEventReporter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.core.CoreInitializer;

import java.util.HashMap;

/**
 * 播放事件处理基类
 *
 */
public abstract class BasePlayHandler implements PlayEventListener {

    /**
     * 处理具体播放事件
     *
     * @param control 播放控制接口
     * @param code    事件码
     * @param params  事件参数
     * @return true: 事件被处理; false 事件未被处理
     */
    @Override
    public boolean handleEvent(PlayerControl control, int code, Bundle params) {
        // Starts as handled; only the default branch clears it.
        boolean isHandled = true;
        switch (code) {
            case 1:
                onPrepare();
                break;
            case 2:
                onStartPlay(control);
                break;
            case 3:
                onPauseOrResume(true);
                break;
            case 4:
                onPauseOrResume(false);
                break;
            case 5:
                onPlayerError(control, params);
                break;
            case 6:
                onParseError(control, params);
                break;
            case 7:
                onPlayComplete(control);
                break;
            case 8:
                onCustomEvent(params);
                break;
            case 9:
                onPauseEvent();
                break;
            case 10:
                onStop();
                break;
            case 12:
            case 13:
                // Codes 12 and 13 share this branch, and code 12 is passed on as success. With no
                // bundle, authCode stays 0.
                int authCode = 0;
                if (params != null) {
                    authCode = params.getInt("authCode");
                }

                PlayUtil.debugLog("authCode:" + authCode);
                onAuthResult(12 == code, authCode);
                break;
            case 14:
                onDefinitionList(params);
                break;
            case 16:
                onFinishAd();
                break;
            case 17:
                onExitMovie(control, params);
                break;
            case 20:
                onTrailerStatus(control, params);
                break;
            case 23:
                onExitMovie(control);
                break;
            case 24:
                // Codes 24, 25 and 26 differ only in their flags. Code 24 marks the play as not
                // started and hides the watermark, 25 marks it started and hides it, and 26 marks
                // it not started and asks for the watermark view.
                updatePlayState(false, true);
                break;
            case 25:
                updatePlayState(true, false);
                break;
            case 26:
                updatePlayState(false, false);
                break;
            case 27:
                applyPlayFlag(true);
                break;
            case 28:
                onWaterMaskPosition(params);
                break;
            case 29:
                // Code 29 forwards the raw bundle as an error-play message, without the BI marking
                // and reporting that onPlayerError does.
                WorkMsgCenter.getInstance().sendMsg(
                        new MsgControllerWithObj(CommandIds.ERROR_PLAY_ID, "errorplay", params));
                break;
            case 31:
                showWaterMask(true);
                break;
            case 32:
                onRefreshTime(control, params);
                break;
            default:
                // Unknown codes are left for other listeners by returning false.
                isHandled = false;
        }
        return isHandled;
    }

    /**
     * Stores the started flag on the shared state, then hides the watermark when playback has
     * started or is in the pre-play stage. Otherwise it posts the watermark view request through
     * showWaterMask(true). For example, (false, true) gives not started with the watermark hidden.
     */
    private void updatePlayState(boolean isStarted, boolean isOnPrePlay) {
        PlayStateHolder playSate = PlayInfoCenter.getPlayParams();
        playSate.setStarted(isStarted);

        if (isStarted || isOnPrePlay) {
            ViewMessageSender.showWatermask(false, null);
        } else {
            showWaterMask(true);
        }
    }

    /**
     * With false, this only clears the flag and leaves the watermark alone; the only call here
     * passes true.
     */
    private void applyPlayFlag(boolean isStarted) {
        PlayStateHolder playSate = PlayInfoCenter.getPlayParams();
        playSate.setStarted(isStarted);

        if (isStarted) {
            ViewMessageSender.showWatermask(false, null);
        }
    }

    protected void onPrepare() {
        WorkMsgCenter.getInstance().sendMsg(
                new MsgPlayEvent(MsgPlayEvent.PLAY_PREPARED));
    }

    /**
     * In fullscreen, a live requester stops the player and any other play is set to not autoplay
     * and not fullscreen. The BI start stage, the start message, the ad-tip message and the start
     * report happen only outside fullscreen.
     */
    protected void onStartPlay(PlayerControl control) {

        if (PlayInfoCenter.getPlayParams().isFullscreen()) {
            // getRequester may be null, so the live check needs the null guard first.
            if (PlayInfoCenter.getRequester() != null &&
                    PlayInfoCenter.getRequester().isLive()) {
                control.stop();
            } else {
                control.setPlayState(false, false);
            }
        } else {

            // Closes the start-play stage of the current case, passing the adFinished flag from
            // the shared state.
            BIActionManager.getInstance().getLatestRecord().currentCase()
                    .endStartPlay(PlayInfoCenter.getPlayParams().adFinished);
            WorkMsgCenter.getInstance().sendMsg(
                    new MsgControllerWithObj(CommandIds.START_PLAY_ID, "onStartPlay", null));
            WorkMsgCenter.getInstance().sendMsg(
                    new MsgControllerData(0, "tips", "tagadtip", null));
            PlayEventReporter.reportStartPlay();
        }
    }

    /**
     * Before playback has started, isPause opens the start-play stage, and otherwise the buffer
     * stage is closed at the floored position and buffering is reported. After start, only the
     * loading tip changes: it is shown when isPause is true and hidden when false.
     */
    protected void onPauseOrResume(boolean isPause) {
        if (!PlayInfoCenter.getPlayParams().isStarted()) {
            if (isPause) {
                BIActionManager.getInstance().getLatestRecord()
                        .currentCase().startPlay();
            } else {
                BIActionManager.getInstance().getLatestRecord()
                        .currentCase().endBuffer((int) PlayInfoCenter.getPlayParams().getFloorPosition(), false);
                PlayEventReporter.reportBuffer(false);
            }
        }
        if (isPause) {
            ViewMessageSender.showLoadingTip(true);
        } else {
            ViewMessageSender.showLoadingTipWith(false, 0);
        }


    }

    /**
     * Reads BIString with Bundle.get, so any value type is turned into text by String.valueOf. A
     * non-empty code is saved under key_error_code in memory storage and in
     * PlayBiTracker.errorCode before the error is marked and the end reported.
     */
    protected void onPlayerError(PlayerControl control, Bundle params) {
        String errorCode = null;
        if (params != null) {
            PlayUtil.errorLog("onPlayerError:" + params.toString());
            errorCode = String.valueOf(params.get("BIString"));
        }

        if (!TextUtils.isEmpty(errorCode)) {
            CoreInitializer.getStorageManager().saveMemoryData("key_error_code", errorCode);
            PlayBiTracker.errorCode = errorCode;
        }
        BIActionManager.getInstance().getLatestRecord()
                .currentCase().markPlayError(errorCode);
        PlayEventReporter.reportCurrentEnd();

        // The current case decides the next step. It either marks the current item as failed and
        // calls control.play(), or posts an error-play message carrying the bundle.
        if (BIActionManager.getInstance().getLatestRecord().currentCase().playNextOnError) {
            PlayInfoCenter.getPlayParams().getCurrentItem().playFailed = true;
            control.play();
        } else {
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.ERROR_PLAY_ID,
                    "errorplay", params));
        }
    }

    /**
     * Follows the same steps as onPlayerError, with three differences. BIString is read with
     * getString and only null is skipped, so an empty code is still stored. It reports auth and
     * parse rather than the current end, and the error message carries no bundle.
     */
    protected void onParseError(PlayerControl control, Bundle params) {
        String errorCode = null;
        if (params != null) {
            PlayUtil.errorLog("onParseError:" + params.toString());
            errorCode = params.getString("BIString");
        }

        if (null != errorCode) {
            CoreInitializer.getStorageManager().saveMemoryData("key_error_code", errorCode);
            PlayBiTracker.errorCode = errorCode;
        }
        BIActionManager.getInstance().getLatestRecord()
                .currentCase().markParseError(errorCode);
        PlayEventReporter.reportAuthParse();
        if (BIActionManager.getInstance().getLatestRecord().currentCase().playNextOnError) {
            PlayInfoCenter.getPlayParams().getCurrentItem().playFailed = true;
            control.play();
        } else {

            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.ERROR_PLAY_ID,
                    "errorparse", null));
        }
    }

    /**
     * Closes the play stage at the floored position and reports the end before posting the
     * complete-play message.
     */
    protected void onPlayComplete(PlayerControl control) {
        BIActionManager.getInstance().getLatestRecord()
                .currentCase().endPlay((int) PlayInfoCenter.getPlayParams().getFloorPosition());
        PlayEventReporter.reportCurrentEnd();
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.COMPLETE_PLAY_ID,
                "completePlayer", null));
    }

    /**
     * Codes 8, 9 and 10 reach these empty hooks; subclasses override them to react.
     */
    protected void onCustomEvent(Bundle params) {
    }

    protected void onPauseEvent() {
    }

    protected void onStop() {
    }

    /**
     * Handles code 23. When play state exists, it marks the play as started and posts
     * PRE_AD_START, then hides the view. When the play info is a CyclePlayInfo, the hide message
     * also carries the exitmovie tag.
     */
    protected void onExitMovie(PlayerControl control) {
        PlayStateHolder playSate = PlayInfoCenter.getPlayParams();
        if (playSate != null) {
            playSate.setStarted(true);
            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.PRE_AD_START));
        }
        if (PlayInfoCenter.getPlayInfo() instanceof CyclePlayInfo) {
            // 播放器退出
            WorkMsgCenter.getInstance().sendMsg(
                    new MsgController(MsgController.hideView, "exitmovie"));
        } else {
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.hideView));
        }

    }

    /**
     * Clears the started flag, so the started-dependent hooks above treat playback as not yet
     * started, and shows the loading tip.
     */
    protected void onResumePlay() {
        PlayStateHolder playSate = PlayInfoCenter.getPlayParams();
        if (playSate != null) {
            playSate.setStarted(false);
        }
        ViewMessageSender.showLoadingTip(true);

    }

    /**
     * Closes the parse stage and reports it only before start, so lists that arrive later just
     * post messages. The prepared event is posted even when params is null; the change-definition
     * message needs the bundle.
     */
    protected void onDefinitionList(Bundle params) {
        if (!PlayInfoCenter.getPlayParams().isStarted()) {
            BIActionManager.getInstance().getLatestRecord()
                    .currentCase().endParse(false);
            PlayEventReporter.reportAuthParse();
        }

        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.DEFINITIONLIST_PREPARED));
        if (params != null) {
            PlayUtil.criticalLog("onGetDefinationList params:" + params.toString());
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.CHANGE_DEFINITION_ID,
                    "getDifitionList", params));
        }
    }

    /**
     * Hides the watermark and marks playback as started, so later pause and time events take their
     * after-start paths.
     */
    protected void onFinishAd() {
        ViewMessageSender.showWatermask(false, null);
        PlayInfoCenter.getPlayParams().setStarted(true);

    }

    /**
     * Handles code 17. In fullscreen it sets not-autoplay and fullscreen. Otherwise it forwards
     * the bundle as an ad-status message, and does nothing when the bundle is null.
     */
    protected void onExitMovie(PlayerControl control, Bundle params) {
        if (PlayInfoCenter.getPlayParams().isFullscreen()) {
            control.setPlayState(false, true);
        } else {
            if (params != null) {
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.AD_STATUS_ID,
                        "tencentADStatus", params));
            }
        }
    }

    /**
     * Stores trailerTime as the seek position. When the source check in PlayUtil passes for the
     * current item and control is present, the player is destroyed, the phase is closed and
     * reported, and complete-play is posted before the early return. Otherwise autoPlay may be
     * turned off and adFinished is set before the same close and report. A null bundle does
     * nothing at all.
     */
    protected void onTrailerStatus(PlayerControl control, Bundle params) {
        if (params != null) {
            PlayUtil.criticalLog("onTrailerStatus params:" + params.toString());

            PlayStateHolder playSate = PlayInfoCenter.getPlayParams();
            if (playSate != null) {
                playSate.seekPosition = params.getLong("trailerTime");
                if (playSate.getCurrentItem() != null
                        && PlayUtil.isTencentSource(playSate.getCurrentItem().getSource()) && control != null) {
                    // 腾讯云的视屏试看退出播放器，走退出播放器流程
                    control.destroyPlayer();
                    BIActionManager.getInstance().getLatestRecord()
                            .currentCase().endPhrase(false, false, "");
                    PlayEventReporter.reportAuthParseOnce();

                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.COMPLETE_PLAY_ID,
                            "completePlayer", null));

                    return;
                } else {
                    // A missing trailerReplay key counts as true, so autoPlay is turned off by
                    // default.
                    boolean isReplay = params.getBoolean("trailerReplay", true);
                    if (isReplay) {
                        playSate.autoPlay = false;
                    }
                    playSate.adFinished = true;
                }
            }
            BIActionManager.getInstance().getLatestRecord()
                    .currentCase().endPhrase(false, false, "");
            PlayEventReporter.reportAuthParseOnce();

        }

    }

    /**
     * 解析水印相关参数
     *
     * @param params
     */
    protected void onWaterMaskPosition(Bundle params) {
        if (params == null) {
            return;
        }


        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.WATER_MASK_ID,
                "onGetWaterMaskPosition", params));
    }

    /**
     * Posts the watermark-view message carrying the flag. Every caller in this class passes true;
     * hiding goes through ViewMessageSender.showWatermask(false, null).
     */
    private void showWaterMask(boolean isShow) {
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.WATER_MASK_ID,
                "makeWaterMaskView", isShow));
    }


    /**
     * Times are used only for a non-live requester or for cycle play mode. Both time and totaltime
     * must be non-negative; getLong returns 0 for a missing key, which passes. Before start,
     * milliseconds become seconds: time 65500 gives position 65.5f, and totaltime 5400500 gives
     * duration 5400 by integer division. The refresh message is sent whenever play state exists,
     * whether or not playback has started.
     */
    private void onRefreshTime(PlayerControl control, Bundle params) {
        if (params == null) {
            return;
        }

        IPlayInfoRequest request = PlayInfoCenter.getRequester();
        PlayData data = PlayInfoCenter.getPlayData();
        if ((request != null && !PlayInfoCenter.getRequester().isLive())
                || (data != null && data.getPlayMode() == PlayDefine.PlayMode.MODE_CYCLE)) {

            long current = params.getLong("time");

            long duration = params.getLong("totaltime");
            if (duration >= 0 && current >= 0) {
                PlayStateHolder playerState = PlayInfoCenter.getPlayParams();
                // 播放尚未开始时，更新播放位置与总时长
                if (playerState != null) {
                    if (!playerState.isStarted()) {
                        playerState.setPosition(current / 1000f);
                        playerState.setTotalDuration(duration / 1000);
                    }

                    WorkMsgCenter.getInstance().sendMsg(
                            new MsgControllerWithObj(CommandIds.TIME_ID, "refreshTime"));
                }

            } else {
                PlayUtil.criticalLog("get time was wrong,donot update progress");
            }

        }
    }

    /**
     * 播放鉴权结果
     *
     * @param isSuccess
     * @param authCode
     */
    public void onAuthResult(boolean isSuccess, int authCode) {
        // Closes the auth phase with the success flag and the code as text, then reports it. The
        // snmPlayAuth map sets authResult to 1 on success and playType to 1 on failure, so success
        // gives authResult 1 and playType 0.
        PlayUtil.criticalLog("onAuthResult : " + isSuccess + " - " + authCode);
        BIActionManager.getInstance().getLatestRecord()
                .currentCase().endPhrase(isSuccess, false, authCode + "");
        PlayEventReporter.reportAuthParseOnce();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("authResult", String.valueOf(isSuccess ? 1 : 0));
        map.put("playType", String.valueOf((isSuccess == false) ? 1 : 0));
        WorkMsgCenter.getInstance().sendMsg(
                new MsgControllerWithObj(22,
                        "snmPlayAuth", map));

        // On failure it also posts the memberAuth map and a controller message with 5. It then
        // stores the code under key_error_code and as text in PlayBiTracker.errorCode.
        if (!isSuccess) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("memberAuthType", 5);
            params.put("authCode", authCode);
            MsgControllerWithObj msg = new MsgControllerWithObj(22, "memberAuth", params);
            WorkMsgCenter.getInstance().sendMsg(msg);
            WorkMsgCenter.getInstance().sendMsg(new MsgController(1, Integer.valueOf(5)));

            CoreInitializer.getStorageManager().saveMemoryData("key_error_code", authCode);

            PlayBiTracker.errorCode = authCode + "";

        }


    }
}
