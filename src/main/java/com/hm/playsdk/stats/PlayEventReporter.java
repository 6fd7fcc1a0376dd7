/*
 * Builds and sends the player analytics events: video info, auth/parse, start play, buffer and end
 * play. Each event starts from buildBaseParams (app package, version, SDK version, net type). It
 * then adds fields from the latest PlayReport or the current BIAction, the play type, and selected
 * common and extra params from BIActionManager, and logs through BiLogHelper. Flags on the
 * record's current case (hasError, startPlayReported, buffering, paused and others) keep events
 * from going out twice and decide which pending phases reportEndSession closes first.
 */
package com.hm.playsdk.stats;

import android.content.Context;

import com.app.tools.AppNetUtil;
import com.app.tools.SystemInfo;
import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.info.PlayInfoCenter;
import com.lib.bilog.BiLogHelper;
import com.lib.util.DeviceInfo;

import java.util.Map;

public class PlayEventReporter {
    public static void reportGetVideoInfo() {
        BIAction current = BIActionManager.getInstance().getCurrentBIAction();
        // Sent once per action, and only after markPlayStart; BIAction.clear resets the sent flag.
        if (current.videoInfoSent || current.playStartTime == -1) return;
        Map<String, String> params = buildBaseParams();
        params.put(ReportParams.SOURCE_LIST, PlayInfoCenter.getPlayParams().getSourceNames());
        // The end time may still be -1 if markRequestInfoEnd was not called.
        params.put(ReportParams.START_TIME, current.playStartTime + "");
        params.put(ReportParams.END_TIME, current.requestEndTime + "");
        params.put(ReportParams.PLAY_SESSION_ID, current.sessionId);
        params.put(ReportParams.SDK_VERSION, "2.3.0");
        putPlayType(params);
        BIActionManager.getInstance().fillParams(params, new String[]{ReportKeys.VID, ReportKeys.PLAY_SESSION_ID});
        BiLogHelper.getInstance().logEvent("player_sdk_getvideoinfo", false, params);
        current.videoInfoSent = true;
    }

    /**
     * 每次解析都上报
     */
    public static void reportAuthParse() {
        // Unlike reportAuthParseOnce, this has no sent flag, so every call logs an event.
        PlayReport record = BIActionManager.getInstance().getLatestRecord();
        Map<String, String> params = buildBaseParams();
        params.putAll(record.buildParseParams());
        putPlayType(params);
        BIActionManager.getInstance().fillParams(params, new String[]{ReportKeys.VID, ReportKeys.PLAY_SESSION_ID, ReportKeys.MEMBER_TYPE});
        BIActionManager.getInstance().fillExtraParams(params, new String[]{ReportParams.LUASCRIPT, ReportParams.AUTO_VERSION, ReportParams.ADD_INFO});
        BiLogHelper.getInstance().logEvent("player_sdk_inner_outer_auth_parse", false, params);
    }

    /**
     * 每次播放上报一次
     */
    public static void reportAuthParseOnce() {
        PlayReport record = BIActionManager.getInstance().getLatestRecord();
        // hasError works as the sent flag here: it is set after logging, so a second call for the
        // same case returns early.
        if (record.currentCase().hasError) return;
        Map<String, String> params = buildBaseParams();
        params.putAll(record.buildPhraseParams());
        putPlayType(params);
        BIActionManager.getInstance().fillParams(params, new String[]{ReportKeys.VID, ReportKeys.PLAY_SESSION_ID, ReportKeys.MEMBER_TYPE});
        BIActionManager.getInstance().fillExtraParams(params, new String[]{ReportParams.LUASCRIPT, ReportParams.AUTO_VERSION, ReportParams.ADD_INFO});
        BiLogHelper.getInstance().logEvent("player_sdk_inner_outer_auth_parse", false, params);
        record.currentCase().hasError = true;
    }

    public static void reportStartPlay() {
        PlayReport record = BIActionManager.getInstance().getLatestRecord();
        // startPlayReported marks start-play as already reported, so this event goes out once per case.
        if (record.currentCase().startPlayReported) return;
        //解析未结束时，先结束解析并补报一次
        if (record.currentCase().phrasing) {
            // Closes the phase first so reportAuthParseOnce sends its phrase params before the
            // start-play event goes out.
            record.currentCase().endPhrase(true, false, "");
            reportAuthParseOnce();
        }
        Map<String, String> params = buildBaseParams();
        params.putAll(record.buildRetryParams());
        putPlayType(params);
        BIActionManager.getInstance().fillParams(params, new String[]{ReportKeys.VID, ReportKeys.PLAY_SESSION_ID, ReportKeys.MEMBER_TYPE});
        BIActionManager.getInstance().fillExtraParams(params, new String[]{ReportParams.LUASCRIPT, ReportParams.AUTO_VERSION, ReportParams.ADD_INFO});
        BiLogHelper.getInstance().logEvent("player_sdk_startplay", false, params);
        record.currentCase().startPlayReported = true;
    }

    /**
     * 上报缓冲
     *
     * @param match 为 true 时只在缓冲中才结束缓冲并上报
     */
    public static void reportBuffer(boolean match) {
        PlayReport record = BIActionManager.getInstance().getLatestRecord();
        // With match true, nothing is sent unless the case is buffering, and the buffer is first
        // ended at the play position cut to an int (125000.7 becomes 125000). With match false,
        // the event is sent as it stands, without ending a buffer.
        if (match && !record.currentCase().buffering) return;
        if (match) record.currentCase().endBuffer((int) PlayInfoCenter.getPlayParams().getFloorPosition(), true);
        Map<String, String> params = buildBaseParams();
        params.putAll(record.buildStartPlayParams());

        putPlayType(params);
        BIActionManager.getInstance().fillParams(params, new String[]{ReportKeys.VID, ReportKeys.PLAY_SESSION_ID});
        BiLogHelper.getInstance().logEvent("player_sdk_buffer", false, params);
    }

    public static void reportCurrentEnd() {
        PlayReport record = BIActionManager.getInstance().getLatestRecord();
        reportEndSession(record);
    }

    public static void reportEndSession(PlayReport record) {
        // Returns at once for a paused case; paused is set below, so each case sends its end
        // events at most once.
        if (record.currentCase().paused) return;
        // Pending buffer, parse and phrase phases are ended and reported, in this order, before
        // the end event.
        reportBuffer(true);

        if (record.currentCase().parsing) {
            record.currentCase().endParse(true);
            reportAuthParse();
        }
        if (record.currentCase().phrasing) {
            record.currentCase().endPhrase(false, true, "");
            reportAuthParseOnce();
        }
        // A switchStart of -1 means play never began switching, so no end or start event is sent
        // and the case is not marked paused.
        if (record.currentCase().switchStart != -1) {
            // The play end is fixed at the current floored position only if it was not set
            // earlier.
            if (record.currentCase().playEnd == -1)
                record.currentCase().endPlayCheck((int) PlayInfoCenter.getPlayParams().getFloorPosition());
            // A started case sends endplay; one that never started sends its start-play event
            // instead, unless that was already sent.
            if (record.currentCase().started) {
                Map<String, String> params = buildBaseParams();
                params.putAll(record.buildEndPlayParams());
                putPlayType(params);
                BIActionManager.getInstance().fillParams(params, new String[]{ReportKeys.VID, ReportKeys.PLAY_SESSION_ID});
                BIActionManager.getInstance().fillExtraParams(params, new String[]{ReportParams.LUASCRIPT, ReportParams.AUTO_VERSION, ReportParams.ADD_INFO});
                BiLogHelper.getInstance().logEvent("player_sdk_endplay", false, params);
            } else if (!record.currentCase().startPlayReported) {
                reportStartPlay();
            }
            record.currentCase().paused = true;
            // Start play is marked as sent in both branches, so a later reportStartPlay for this
            // case does nothing.
            record.currentCase().startPlayReported = true;
        }
    }

    private static void putPlayType(Map<String, String> params) {
        // Defaults to VOD when there is no requester.
        String type = PlayInfoCenter.getRequester() == null ?
                ReportValues.VOD : (PlayInfoCenter.getRequester().isLive() ? ReportValues.LIVE : ReportValues.VOD);
        params.put(ReportParams.PLAY_TYPE, type);
    }

    private static Map<String, String> buildBaseParams() {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        String appPacked = PlaySDK.getContext().getPackageName();
        String appVersion = SystemInfo.getVersionCode(PlaySDK.getContext()) + "";
        params.put(ReportParams.APP_PACKAGE, appPacked);
        params.put(ReportParams.APP_VERSION, appVersion);
        params.put(ReportParams.SDK_VERSION, "2.3.0");
        params.put(ReportParams.NET_TYPE, getNetType());
        return params;
    }

    public static String getNetType() {
        Context context = DeviceInfo.getAppContext();
        // Without an app context the type is 0 and is reported as wired; -1 maps to no network, 1
        // to wifi, and every other value to wired.
        int type = context != null ? AppNetUtil.getNetworkType(context) : 0;
        String netType = ReportValues.WIRED;
        switch (type) {
            case -1: {
                netType = ReportValues.NO_NET;
                break;
            }
            case 1: {
                netType = ReportValues.WIFI;
                break;
            }
        }
        return netType;
    }
}
