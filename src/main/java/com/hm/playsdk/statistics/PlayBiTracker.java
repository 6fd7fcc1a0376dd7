/*
 * Builds BI log events for playback and player UI actions and sends them through BiLogHelper.
 * reportPlayEvent and reportExit take the on-demand path when the current play info is a
 * VodPlayInfo and the live path otherwise. Both paths share startTime and startPlayed to pair each
 * "startplay" with one later event and measure its duration. Public static fields such as alg,
 * biz, errorCode and the subject values are set by callers beforehand and copied into events.
 * Parameters mostly come from BIActionManager.fillParams, with missing keys sent as empty strings.
 */
package com.hm.playsdk.statistics;

import android.os.SystemClock;
import android.text.TextUtils;

import com.hm.playsdk.config.PlayPrefs;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.viewModule.menu.model.MenuConstants;
import com.lib.bilog.BiLogHelper;
import com.lib.bilog.PageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * BI 信息管理类
 */
public class PlayBiTracker {
    private final static String tag = "PlayBIHelper";

    public static final String subjectSid = "subject_sid";
    public static final String subjectStatus = "subject_status";
    public static final String subjectOriginStatus = "subject_origin_status";
    public static final String mainSubject = "main_subject";
    public static final String courseSid = "course_sid";

    private static final String eventPlayBack = "play_back";
    private static final String eventPlay = "play";
    private static final String eventLive = "live";
    private static final String eventListPop = "list_pop";
    private static final String eventListChange = "list_change";
    private static final String eventListClick = "list_click";
    private static final String eventTelecontrollerClick = "telecontroller_button_click";
    private static final String eventPlaySeek = "play_seek";

    /**
     * Holds the uptimeMillis of the latest "startplay". Durations are computed as (now -
     * startTime) / 1000 in whole seconds, so a start at 10000 and an end at 75900 give 65.
     */
    public static long startTime = 0;
    /**
     * Errorcode is sent only with a live "playerror" event, and is empty for every other live
     * event.
     */
    public static String errorCode = "";

    /**
     * These two values are read only by reportMenuButtonClick.
     */
    public static String channelType = "";
    public static String pageIdentify = "";

    // 广告追踪的alg值
    public static String alg = "";
    // 广告追踪的biz值
    public static String biz = "";

    /**
     * These values are added to every on-demand play event that passes the start/end pairing
     * check.
     */
    public static String courseSidValue = "";
    public static String subjectSidValue = "";
    public static String subjectStatusValue = "";
    public static String subjectOriginStatusValue = "";

    // 视频SID
    private static String videoSid = "";

    // 标志，是否已经统计start play
    private static boolean startPlayed = false;

    /**
     * 返回打点
     */
    public static void reportPlayBack(String event, String linkValue, String locationIndex, String algValue, String bizValue, String sidList,
                                      String accessArea, String linkType) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        IPlayInfo pi = PlayInfoCenter.getPlayInfo();
        // When there is no play info, nothing is logged and the top page is left unchanged.
        if (pi == null) {
            return;
        }

        String vsid = pi.getSid();
        if (pi instanceof CyclePlayInfo) {
            CyclePlayInfo info1 = (CyclePlayInfo) pi;
            // A cycle play reports the sid of the item now playing, and falls back to the play
            // info's own sid when there is none.
            if (info1.curPlayItem != null) {
                vsid = info1.curPlayItem.sid;
            }
        }
        params.put("video_sid", vsid);

        params.put("event", event);
        params.put("location_index", locationIndex);
        params.put("sid_list", sidList);
        params.put("alg", algValue);
        params.put("biz", bizValue);
        params.put("link_type", linkType);
        params.put("link_value", linkValue);
        BiLogHelper.getInstance().logEvent(eventPlayBack, false, params);

        // Copies the link details onto the top BI page after logging.
        setBiParams(accessArea, linkType, linkValue, locationIndex);

    }

    /**
     * 统一入口点
     *
     * @param linkValue 当前事件
     */
    public static void reportPlayEvent(String linkValue) {

        try {
            if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
                reportVodPlay(linkValue);
            } else {
                reportLivePlay(linkValue);
            }

        } catch (Exception e) {
            // Exceptions from either path are printed and swallowed, so callers never see them.
            e.printStackTrace();
        }


    }

    /**
     * 退出打点
     */
    public static void reportExit(String userexit) {
        String eventVod = "userExit";
        String eventLive = "userexit";
        // Exit reasons map to event names that are spelled differently for on-demand and live. For
        // example, "neterrorexit" maps to "errorexit" on both, and "playendexit" maps to "selfend"
        // on-demand and "playend" live. An unknown reason keeps the defaults, "userExit" and
        // "userexit".
        if ("errorexit".equals(userexit) || "checkvipbackexit".equals(userexit) ||
                "neterrorexit".equals(userexit) || "expiredexit".equals(userexit)
                || "snmauthfaildexit".equals(userexit) || "playauthfaildexitwithtoseecomplete".equals(userexit)
                || "playauthfaildexitwithnotosee".equals(userexit) || "nocopyrightexit".equals(userexit)) {
            eventVod = "errorexit";
            eventLive = "errorexit";

        } else if ("userexit".equals(userexit) || "adexit".equals(userexit)
                || "backexit".equals(userexit) || "backtokidsexit".equals(userexit)) {
            eventVod = "userexit";
            eventLive = "userexit";

        } else if ("playendexit".equals(userexit)) {
            eventVod = "selfend";
            eventLive = "playend";

        }


        if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
            reportPlayEvent(eventVod);

        } else {
            reportPlayEvent(eventLive);
        }
    }

    /**
     * 点播播放BI打点
     *
     * @param eventType 当前事件
     */
    public static void reportVodPlay(String eventType) {
        PlayStateHolder holder = PlayInfoCenter.getPlayParams();
        if (holder == null) {
            return;
        }

        // A "startplay" is accepted only while the holder is pending and not yet started, and
        // other events skip that test. Every event also needs a current item and a requester.
        if (!(holder.isPending() && !holder.isStarted()) && "startplay".equals(eventType)) {
            return;
        } else if (holder.getCurrentItem() == null) {
            return;
        } else if (PlayInfoCenter.getRequester() == null) {
            return;
        }

        Map<String, String> params = BiLogHelper.getInstance().createParams();
        Map<String, String> m = new HashMap<String, String>();
        String[] keys = {"eid", "sid", "vid", "sid_title", "eid_title",
                "play_type", "member_type", "sid_content_type", "video_contenttype"
        };
        BIActionManager.getInstance().fillParams(m, keys);
        params.put("event", eventType);
        videoSid = m.containsKey("video_sid") ? m.get("video_sid") : "";
        params.put("video_sid", videoSid);
        // The video content type is sent under both content_type and vid_content_type.
        params.put("content_type", m.containsKey("video_contenttype") ? m.get("video_contenttype") : "");
        params.put("sid", m.containsKey("sid") ? m.get("sid") : "");

        params.put("sid_title", m.containsKey("sid_title") ? m.get("sid_title") : "");
        params.put("sid_content_type", m.containsKey("sid_content_type") ? m.get("sid_content_type") : "");
        params.put("eid", m.containsKey("eid") ? m.get("eid") : "");

        params.put("eid_title", m.containsKey("eid_title") ? m.get("eid_title") : "");

        params.put("vid_content_type", m.containsKey("video_contenttype") ? m.get("video_contenttype") : "");
        params.put("vid", m.containsKey("vid") ? m.get("vid") : "");
        params.put("play_type", m.containsKey("play_type") ? m.get("play_type") : "");

        if ("startplay".equals(eventType)) {
            // The clock is restarted before the duplicate check, so a dropped repeated "startplay"
            // still resets the duration baseline.
            startTime = SystemClock.uptimeMillis();
            params.put("duration", "");
            if (startPlayed) {
                return;
            }
            startPlayed = true;
        } else {
            // This is the time in whole seconds since the last "startplay", even when the event is
            // then dropped for lacking a start.
            params.put("duration", String.valueOf((SystemClock.uptimeMillis() - startTime) / 1000));
            if (!startPlayed) {
                return;
            }
            startPlayed = false;
        }

        // The shared static values are added only after the pairing check has passed.
        params.put("display_id", PlayInfoCenter.getDisPlayID());

        params.put("alg", alg);
        params.put("biz", biz);

        params.put("log_uuid", PlayPrefs.getBiPlayUuid());
        params.put(courseSid, courseSidValue);
        params.put(subjectSid, subjectSidValue);
        params.put(subjectStatus, subjectStatusValue);
        params.put(subjectOriginStatus, subjectOriginStatusValue);

        BiLogHelper.getInstance().logEvent(eventPlay, true, params);
    }

    /**
     * 直播播放BI打点
     */
    public static void reportLivePlay(String eventType) {

        PlayStateHolder holder = PlayInfoCenter.getPlayParams();
        if (holder == null) {
            return;
        }

        // This uses the same entry gate as reportVodPlay.
        if (!(holder.isPending() && !holder.isStarted()) && "startplay".equals(eventType)) {
            return;
        } else if (holder.getCurrentItem() == null) {
            return;
        } else if (PlayInfoCenter.getRequester() == null) {
            return;
        }

        Map<String, String> params = BiLogHelper.getInstance().createParams();
        Map<String, String> m = new HashMap<String, String>();
        String[] keys = {"video_sid", "live_type"};
        BIActionManager.getInstance().fillParams(m, keys);
        videoSid = m.containsKey("video_sid") ? m.get("video_sid") : "";
        String.valueOf(BIActionManager.getInstance().getCommonParam("video_name"));
        // Live events send the looked-up video_sid under the key "sid".
        params.put("sid", videoSid);
        params.put("source_type", m.containsKey("live_type") ? m.get("live_type") : "");
        params.put("event", eventType);
        // The start/end pairing works as in reportVodPlay and shares the same flag and clock.
        if ("startplay".equals(eventType)) {
            startTime = SystemClock.uptimeMillis();
            params.put("duration", "");
            if (startPlayed) {
                return;
            }
            startPlayed = true;
        } else {
            params.put("duration", String.valueOf((SystemClock.uptimeMillis() - startTime) / 1000));
            if (!startPlayed) {
                return;
            }
            startPlayed = false;
        }

        if ("playerror".equals(eventType)) {
            params.put("error_code", errorCode);
        } else {
            params.put("error_code", "");
        }
        BiLogHelper.getInstance().logEvent(eventLive, true, params);
    }

    /**
     * 定制弹出List打点
     */

    public static void reportListPop(String event, String focus_tab) {
        Map<String, String> map = BiLogHelper.getInstance().createParams();
        Map<String, String> m = new HashMap<String, String>();
        String[] keys = {"video_sid"};
        BIActionManager.getInstance().fillParams(m, keys);
        map.put("sid", m.containsKey("video_sid") ? m.get("video_sid") : "");
        map.put("event", event);
        map.put("focus_tab", focus_tab);
        BiLogHelper.getInstance().logEvent(eventListPop, false, map);
    }

    /**
     * 定制切换List打点
     */
    public static void reportListChange(String event) {
        Map<String, String> map = BiLogHelper.getInstance().createParams();
        Map<String, String> m = new HashMap<String, String>();
        String[] keys = {"video_sid"};
        BIActionManager.getInstance().fillParams(m, keys);
        map.put("sid", m.containsKey("video_sid") ? m.get("video_sid") : "");
        if (!TextUtils.isEmpty(event)) {
            //event 标识 剧集：selected 片段：titbits  画质：clarity 片源:video_source 画面调节:picture_ratio  更多:more
            if (MenuConstants.EPISODE_TITLE.equals(event) || MenuConstants.PLAY_LIST_TITLE.equals(event)) {
                map.put("tab", "selected");
            } else if (MenuConstants.HIGHLIGHT_TITLE.equals(event)) {
                map.put("tab", "titbits");
            } else if (MenuConstants.VIDEO_SOURCE_TITLE.equals(event)) {
                map.put("tab", "video_source");
            } else if (MenuConstants.CLARITY_TITLE.equals(event)) {
                map.put("tab", "clarity");
            } else if (MenuConstants.ASPECT_RATIO_TITLE.equals(event)) {
                map.put("tab", "picture_ratio");
            } else if (MenuConstants.MORE_TITLE.equals(event)) {
                map.put("tab", "more");
            }
        }
        BiLogHelper.getInstance().logEvent(eventListChange, false, map);
    }

    /**
     * 定制List点击打点
     */
    public static void reportListClick(String event, String list_tab) {
        Map<String, String> map = BiLogHelper.getInstance().createParams();
        Map<String, String> m = new HashMap<String, String>();
        String[] keys = {"video_sid"};
        BIActionManager.getInstance().fillParams(m, keys);
        map.put("sid", m.containsKey("video_sid") ? m.get("video_sid") : "");
        map.put("option", event);
        map.put("list_tab", list_tab);
        BiLogHelper.getInstance().logEvent(eventListClick, false, map);
    }

    /**
     * 按遥控器菜单键打点
     */
    public static void reportMenuButtonClick() {
        Map<String, String> map = BiLogHelper.getInstance().createParams();
        // The page reported is whichever page BiLogHelper currently has on top.
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
        map.put("button", "menu");
        map.put("channel_type", channelType);
        map.put("page_identify", pageIdentify);
        BiLogHelper.getInstance().logEvent(eventTelecontrollerClick, true, map);
    }

    /**
     * 快进、快退打点
     */
    public static void reportSeek(long position) {
        if (PlayInfoCenter.getPlayParams() == null)
            return;
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        Map<String, String> m = new HashMap<String, String>();
        String[] keys = {"video_sid"};
        BIActionManager.getInstance().fillParams(m, keys);
        long start = PlayInfoCenter.getPlayParams().getFloorPosition();
        long end = position;
        // The floor position is compared with the target: start 120 and position 60 give "exit",
        // while an equal or later position gives "enter".
        params.put("event", start > end ? "exit" : "enter");
        params.put("video_sid", m.containsKey("video_sid") ? m.get("video_sid") : "");
        params.put("video_duration", "" + (PlayInfoCenter.getPlayParams().getTotalDuration() * 1000L));
        // Both positions are multiplied by 1000, so 120 is sent as "120000".
        params.put("start_time", start * 1000L + "");
        params.put("end_time", end * 1000L + "");
        BiLogHelper.getInstance().logEvent(eventPlaySeek, false, params);
    }

    /**
     * 设置当前页面的BI参数
     */
    private static void setBiParams(String accessArea, String linkType, String linkValue, String locationIndex) {
        PageInfo pageInfo = BiLogHelper.getInstance().getTopPage();
        // When no page is on top, the link details are discarded.
        if (pageInfo != null) {
            pageInfo.accessArea = accessArea;
            pageInfo.locationIndex = locationIndex;
            pageInfo.linkType = linkType;
            pageInfo.linkValue = linkValue;
        }
    }
}
