/*
 * Holds the timings and identity of one play attempt for the player_sdk_action event. Init time
 * runs from initStartTime (set at construction, by markInitStart or by clear) to markInitEnd, and
 * info request time runs from playStartTime to markRequestInfoEnd. report fills the identity
 * fields from the current play data and user, then sends the VOD or live JSON. BIActionManager
 * keeps one instance per sid.
 */
package com.hm.playsdk.stats;

import android.text.TextUtils;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayUtil;
import com.lib.bilog.BiLogHelper;
import com.lib.service.Logger;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class BIAction {

    /**
     * Stays -1 until the matching end mark, and is sent as -1 if it was never measured.
     */
    public long initDuration = -1;
    public long getVideoInfoDuration = -1;

    public String userId;//用户ID
    public String accountId;//账号ID
    public String playType;//点播播放类型 free/vip
    public String contentType;//视频类型 电影 or 电视剧
    public String videoSid;//视频编号sid
    public String episodeSid;//点播视频的分集sid
    public String liveSid;//直播id
    public String liveName;//直播名称
    public String sessionId;//播放过程的session
    public double playRate;//用户播放率
    public int playStatus;//播放状态
    public long avgDownloadSpeed;//平均下载速度
    public String uploadTime;//视频更新时间
    public int retryTimes;//错误重试次数
    public boolean videoInfoSent;

    public ArrayList<String> requestIds;
    /**
     * -1 means no init is being timed. markInitEnd sets it back to -1, so a second call logs an
     * error instead of measuring again.
     */
    private long initStartTime = -1;
    public long playStartTime = -1;
    public long requestEndTime = -1;

    public BIAction() {
        sessionId = UUID.randomUUID().toString();
        requestIds = new ArrayList<>();
        initStartTime = Logger.getTimeService().currentTime();
    }

    public void markInitStart() {
        initStartTime = Logger.getTimeService().currentTime();
    }

    public void setInitStartTime(long ts) {
        initStartTime = ts;
    }

    /**
     * For example, a start at 1000 and an end at 1350 give an initDuration of 350.
     */
    public void markInitEnd() {
        if (initStartTime == -1) PlayUtil.errorLog("BIAction--> error,no initDuration");
        else {
            initDuration = Logger.getTimeService().currentTime() - initStartTime;
            initStartTime = -1;
        }
    }

    public void markPlayStart() {
        playStartTime = Logger.getTimeService().currentTime();
    }

    public void setPlayStartTime(long ts) {
        playStartTime = ts;
    }

    /**
     * Only the first call counts; later calls log an error until clear resets requestEndTime. For
     * example, playStartTime 2000 and an end at 2600 give 600.
     */
    public void markRequestInfoEnd(String requestId) {
        if (requestEndTime != -1) PlayUtil.errorLog("BIAction--> error,has getRequestInfo");
        else {
            requestEndTime = Logger.getTimeService().currentTime();
            getVideoInfoDuration = requestEndTime - playStartTime;
        }
    }

    public String sourceMode = "";

    public void setSourceMode(String mode) {
        sourceMode = mode;
    }

    /** Starts the action again for a new play: a new session, and timings from now. */
    public void clear() {
        // sourceMode, liveSid and the other identity fields are kept; only timings, request ids,
        // the sent flag and the retry count are reset.
        sessionId = UUID.randomUUID().toString();
        requestIds.clear();
        videoInfoSent = false;
        initDuration = -1;
        getVideoInfoDuration = -1;
        playStartTime = -1;
        requestEndTime = -1;
        retryTimes = 0;
        initStartTime = Logger.getTimeService().currentTime();
    }

    /** Hands the action to the analytics upload, with the identity of the play it starts: its data and the user. */
    public void report() {
        PlayData data = PlayInfoCenter.getPlayData();
        if (data != null) {
            contentType = data.getContentType();
            videoSid = data.getSid();
            episodeSid = data.getVid();
            // Any non-empty product code counts as vip, and an empty or null one as free.
            playType = TextUtils.isEmpty(data.getProductCode()) ? "free" : "vip";
        }
        userId = DeviceInfo.getStoredUserId();
        accountId = DeviceInfo.getLoginAccount();
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("playSessionId", sessionId);
        params.put("sourceMode", sourceMode);
        // The live JSON is chosen whenever liveSid is set. Both builders leave the object open, so
        // the closing brace is added here.
        params.put("content", (liveSid != null ? toLiveJson() : toVodJson()) + "}");
        BiLogHelper.getInstance().logEvent("player_sdk_action", false, params);
    }

    public void addRequestId(PlaySource source) {
        requestIds.add(source.source);
    }

    /**
     * A null string field appears as "null" in quotes, while numeric fields are written unquoted.
     */
    public String toVodJson() {
        return "{ \"userId\":\"" + userId + "\", \"accountId\":\"" + accountId + "\", \"contentType\":\"" + contentType + "\", \"videoSid\":\"" + videoSid + "\", \"episodeSid\":\"" + episodeSid + "\", " +
                "\"playType\":\"" + playType + "\", \"initDuration\":" + initDuration + ", \"getVideoInfoDuration\":" + getVideoInfoDuration + ", \"playRate\":" + playRate + ", \"playStatus\":" + playStatus + ", " +
                "\"avgDownloadSpeed\":" + avgDownloadSpeed + ", \"uploadTime\":\"" + uploadTime + "\"";
    }

    /**
     * Like toVodJson, but with the live id and name in place of the content and episode fields,
     * and without playRate.
     */
    public String toLiveJson() {
        return "{ \"userId\":\"" + userId + "\", \"accountId\":\"" + accountId + "\", \"liveSid\":\"" + liveSid + "\", \"liveName\":\"" + liveName + "\", " +
                "\"playType\":\"" + playType + "\", \"initDuration\":" + initDuration + ", \"getVideoInfoDuration\":" + getVideoInfoDuration + "" +
                ", \"playStatus\":" + playStatus + ", " +
                "\"avgDownloadSpeed\":" + avgDownloadSpeed + ", \"uploadTime\":\"" + uploadTime + "\"";
    }
}
