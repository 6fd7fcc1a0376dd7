/*
 * Collects quality data for one playback from player events and sends it once as a custom
 * key-value event through StatService. onPlayerEvent updates a PlayerReportState and two
 * elapsed-time timers, fillReportParams turns that state into ReportParams, and the completion
 * events 107, 108 and 113 send the report on the shared executor. Event 12 resets the state for a
 * new playback. Event 16 snapshots the params into a static ReportCache keyed by the report stage,
 * and event 901 and the completion events remove that entry again. The first instance built also
 * replays every cached entry under its own event name.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.odk.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.plugin.SubtitleEventListener;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ReportCache;
import com.tencent.qqlive.mediaplayer.utils.ReportConfig;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public  abstract   class  QualityReportBase implements  SubtitleEventListener{
    private Context context = null;
    /**
     * Guards the single final report of a playback; resetState clears it.
     */
    private Boolean reported = false;
    PlayerReportState reportState = new PlayerReportState();
    private Map<String, String> reportInfo = null;
    private String eventName = null;
    /**
     * Guards the event 16 snapshot; only event 901 clears it, and resetState leaves it as it is.
     */
    private boolean reportSent=false;

    /**
     * Start of the open ad segment in elapsedRealtime milliseconds; 0 means no segment is open.
     */
    private long adStartTime = 0;
    /**
     * Start of the open play segment in elapsedRealtime milliseconds; 0 means no segment is open.
     */
    private long playStartTime = 0;

    /**
     * Shared by all instances and created by the first constructor under the class lock.
     */
    static ReportCache reportCache = null;
    /**
     * Static, so the cached entries are replayed at most once while this class stays loaded.
     */
    private static boolean cacheFlushed = false;

    /**
     * Creates the shared cache once under the class lock, then queues a task that takes the same
     * lock, replays every non-null cached Properties set through reportEvent and sets cacheFlushed
     * so later instances skip the replay. Replayed entries are sent under this instance's
     * eventName. A failure reading the cache is logged and the flag is still set.
     */
    public  QualityReportBase(Context context,final  String  eventName){
        this.context = context;
        synchronized (QualityReportBase.class){
            if(reportCache == null)
                reportCache = new ReportCache(context, "PlayerQualityReportBase");

        }
        this.eventName = eventName;

        ScheduledExecutor.executor.execute(new Runnable(){
            public  void  run(){
                synchronized (QualityReportBase.class){

                    // 只在第一次调用时，发送缓存的事件
                    if(cacheFlushed == false)
                    {
                        ArrayList<Properties>  list = null;
                        try{
                            list = (ArrayList<Properties>)reportCache.getAll();
                        }catch(Exception e) {
                            Logger.logException("PlayerQualityReportBase", e);
                        }

                        if(list != null)
                        {
                            for (int i=0;i<list.size();i++)
                            {
                                Properties  properties = list.get(i);
                                if(properties != null)
                                {
                                    reportEvent(QualityReportBase.this.context, QualityReportBase.this.eventName, properties);
                                }
                            }
                        }

                        cacheFlushed = true;

                    }
                }
            }
        });
    }

    /**
     * Per-playback values that fillReportParams writes out. adPlayStep starts at 50 and event 503
     * sets it to 60. reportStage is the cache key and is the one field that survives resetState.
     */
    private static class PlayerReportState{
        private String uin;
        private String vuserId;
        private int loginType;
        private String wxOpenId;
        private int payType;
        private int playStatus;
        private int hotVideoFlag;
        private Boolean isVip;
        private String albumId;
        private long playTime;
        private boolean adCalled;
        private long adDuration;
        private long adPlayTime;
        private int adPlayStep = 50;
        String reportStage;

    }


    /**
     * Starts a new playback record but carries reportStage over, so the cache key set by event 15
     * still applies; reportSent is not touched.
     */
    protected void resetState(){
        String  reportStage = reportState.reportStage;
        reportState = new PlayerReportState();
        reportState.reportStage = reportStage;

        reported = false;
        reportInfo = null;
        adStartTime = 0;
        playStartTime = 0;
    }

    /**
     * Writes the user, device, app and timing fields from reportState and from process-wide
     * getters. Album id and biz type are added only when non-empty. The entries from the video's
     * report-info map are added last, skipping any with a null key or value.
     */
    protected void fillReportParams(ReportParams  params){
        params.put("qq",	reportState.uin);
        params.put("sta_guid",	TencentVideo.getStaGuid());
        if (null!=DeviceInfo.getGuid(TencentVideo.getApplicationContext()))
            params.put("guid",DeviceInfo.getGuid(TencentVideo.getApplicationContext()));
        if(!TextUtils.isEmpty(CaptureSupport.getBizType())){
            params.put("biz_type",	CaptureSupport.getBizType());}
        params.put("app_ver", CaptureSupport.getVersion());
        params.put("th3_app",DeviceInfo.getThirdAppName(TencentVideo.getApplicationContext()));
        params.put("player_ver", CaptureSupport.getVersion());
        if(!TextUtils.isEmpty(String.valueOf(DeviceInfo.getMarketId(TencentVideo.getApplicationContext()))))
            params.put("market_id", String.valueOf(DeviceInfo.getMarketId(TencentVideo.getApplicationContext())));
        params.put("hot_play_flag", reportState.hotVideoFlag);
        if(!TextUtils.isEmpty(reportState.albumId)){
            params.put("ablum",	reportState.albumId);}
        params.put("openid",	reportState.wxOpenId);
        params.put("play",	reportState.playTime);
        params.put("play_status", reportState.playStatus);
        params.put("adcall", reportState.adCalled ? 1 : 0);
        params.put("ad_time", reportState.adDuration);
        params.put("ad_play_time", reportState.adPlayTime);
        params.put("ad_play_step", reportState.adPlayStep);

        params.put("vuserid", reportState.vuserId);
        // isVip is a Boolean that only event 11 sets, so it is reported as 0 if no user info
        // arrived before filling.
        params.put("is_vip", Boolean.TRUE.equals(reportState.isVip) ? 1 : 0);
        params.put("pay_type", reportState.payType);
        params.put("realEventTime",System.currentTimeMillis());

        params.put("main_login",reportState.loginType);


        //上报div变量字段参数
        if(null != reportInfo && reportInfo.size()>0){
            for(Map.Entry<String, String> e: reportInfo.entrySet()){
                String key = e.getKey();
                String value = e.getValue();
                if( null != key && null != value)
                    params.put(key,value);
            }
        }
    }

    /**
     * Sends one event through StatService with the config's reported info. A send failure is
     * logged, and the content is logged either way.
     */
    final void reportEvent(final  Context context, final  String  eventName, final   Properties  properties) {

        try {
            StatService.trackCustomKVEvent(context, eventName, properties, ReportConfig.getReportedInfo());
        } catch (Exception e) {
            Logger.logException("PlayerQualityReportBase", e);
        }

        Logger.log("PlayerQualityReportBase.java", 0, 40, "PlayerQualityReportBase", "PlayerQuality, Cmd:" + eventName
                + ", Msg Content =>{" + properties.toString() + "}");
    }


    /**
     * Removes the cache entry for the given stage on the executor, so a playback that completed or
     * got event 901 is not replayed by a later first instance.
     */
    private void cacheEvent(final  String  event)
    {
        ScheduledExecutor.executor.execute(new Runnable(){
            public  void  run(){
                reportCache.remove(event);
            }
        });

    }

    /**
     * Adds the open ad segment to adPlayTime and closes it; with adStartTime 0 nothing changes.
     * For example, a start of 10000 ms and a current time of 12500 ms add 2500 ms.
     */
    private void accumulateAdTime(){
        if (adStartTime > 0) {
            reportState.adPlayTime += SystemClock.elapsedRealtime() - adStartTime;
            adStartTime = 0;
        }
    }

    /**
     * Same scheme as the ad timer: for example, a play segment opened at 40000 ms and closed at
     * 43500 ms adds 3500 ms to playTime and resets playStartTime to 0.
     */
    private void accumulatePlayTime(){
        if (playStartTime > 0) {
            reportState.playTime += SystemClock.elapsedRealtime() - playStartTime;
            playStartTime = 0;
        }
    }

    /**
     * The whole handler is gated by the is_use_new_vod_report config value; when it is false,
     * every event is ignored.
     */
    @Override
    public  void onPlayerEvent(int msgId, int param1, int param2, String msg, Object obj){
        if (MediaPlayerConfigBak.PlayerConfig.is_use_new_vod_report.getValue())//使用新报表上报
        {
            Logger.log("PlayerQualityReportBase.java", 0, 40, "PlayerQualityReportBase", "MsgID:" + msgId);
            switch (msgId) {
                case 1:
                    if (obj instanceof LiveProgInfo) {
                        LiveProgInfo info = (LiveProgInfo) obj;
                        int isPay = info.getIsPay();
                        int needPay = info.getNeedPay();
                        // For example, isPay 0 with needPay 1 gives 1, isPay 1 with needPay 1
                        // gives 2, and any case where needPay is not 1 gives 0.
                        reportState.payType =
                                (isPay == 0 && 1 == needPay ?  1 :
                                        (1 == isPay && 1 == needPay ?  2 :
                                                0));
                    }
                    break;

                case 5:
                    reportState.hotVideoFlag = MessageSender.getInt((Map) obj, "hotvideoflag", reportState.hotVideoFlag);
                    break;

                case	11:
                    if (obj instanceof TVK_UserInfo) {
                        TVK_UserInfo info = (TVK_UserInfo) obj;
                        reportState.uin = info.getUin();
                        reportState.vuserId = info.getVuserId();
                        reportState.wxOpenId = info.getWx_openID();
                        reportState.isVip = info.isVip();
                        // QQ login maps to 1, WX login to 2, and any other type to 0.
                        reportState.loginType =
                                (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == info.getLogintype() ?  1 :
                                        (TVK_UserInfo.LOGINTYPE.LOGIN_WX == info.getLogintype() ?  2 :
                                                0));
                    }
                    break;

                case	12:
                    // Event 12 starts a new video: the state is reset first, then the album id is
                    // kept only when the cid is non-empty and differs from the vid.
                    resetState();
                    if(obj != null && obj instanceof TVK_PlayerVideoInfo) {
                        TVK_PlayerVideoInfo info = (TVK_PlayerVideoInfo) obj;

                        if (!TextUtils.isEmpty(info.getCid()) && !info.getCid().equals(info.getVid())) {
                            reportState.albumId = info.getCid();
                        }
                        reportInfo = info.getReportInfoMap();
                    }
                    break;
                case	15:
                    if (obj != null) {
                        // The stage string becomes the cache key used by events 16, 901 and the
                        // completion events.
                        reportState.reportStage = (String)obj;
                    }
                    break;

                // 缓存当前上报数据，只做一次
                case 16:
                    if(!reportSent){
                        // When a play segment is open, it is closed into playTime and then
                        // reopened at once, so the snapshot includes time played so far and the
                        // timer keeps running.
                        boolean playing = playStartTime > 0;
                        accumulatePlayTime();
                        if (playing) {
                            playStartTime = SystemClock.elapsedRealtime();
                        }
                        final ReportParams params = new ReportParams();
                        fillReportParams(params);

                        // The network and device fields are added on the executor just before the
                        // params are stored under the stage key.
                        ScheduledExecutor.executor.execute(new Runnable(){
                            public  void  run() {
                                params.put("net_type",	DeviceInfo.getNetType(TencentVideo.getApplicationContext()));
                                params.put("network_type",	DeviceInfo.getNetworkType(TencentVideo.getApplicationContext()));
                                params.put("os_ver",	Build.VERSION.RELEASE);
                                params.put("dev_model",	Build.MODEL);

                                reportCache.put(reportState.reportStage, params.getProperties());
                            }
                        });
                        // Set right away, so repeated 16 events do nothing until event 901 re-arms
                        // the snapshot.
                        reportSent = true;
                    }
                    break;

                case	301:
                    reportState.adDuration = MessageSender.getLong((Map) obj, "adduration", reportState.adDuration);
                    break;

                case	201:
                    reportState.payType = MessageSender.getInt((Map) obj, "paytype", reportState.payType);
                    break;

                case	103:
                    reportState.playStatus = MessageSender.getInt((Map)obj,"playstatus",reportState.playStatus);
                    // Every status change adds the time of any open segment and restarts the play
                    // timer.
                    accumulatePlayTime();
                    playStartTime = SystemClock.elapsedRealtime(); // 播放状态改变，认为播放开始
                    break;

                case 300:
                    reportState.adCalled = true;
                    break;

                case 107:
                    // A completion that marks a definition switch ("switchDefn" equal to "true")
                    // returns with no timing or report; any other 107 falls through to the same
                    // path as 108 and 113.
                    if (obj != null) {
                        Map<String, String> m = (Map<String, String>) obj;
                        String switchResult = m.get("switchDefn");
                        if (!TextUtils.isEmpty(switchResult) && switchResult.equalsIgnoreCase("true")) {
                            return;
                        }
                    }
                case 108:
                case 113:
                    // 累计时长并上报一次
                    accumulateAdTime();
                    accumulatePlayTime();
                    // The cache entry is removed on every completion, even when the report was
                    // already sent.
                    cacheEvent(reportState.reportStage);
                    // Only the first completion since the last reset sends; later ones only add
                    // time.
                    if(!reported){
                        reported = true;
                        final ReportParams params = new ReportParams();
                        fillReportParams(params);
                        // Captured into finals so the executor task sends with this instance's
                        // context and event name.
                        final Context ctx = context;
                        final String name = eventName;

                        ScheduledExecutor.executor.execute(new Runnable(){
                            public  void  run() {
                                params.put("net_type",	DeviceInfo.getNetType(TencentVideo.getApplicationContext()));
                                params.put("network_type",	DeviceInfo.getNetworkType(TencentVideo.getApplicationContext()));
                                params.put("os_ver",	Build.VERSION.RELEASE);
                                params.put("dev_model",	Build.MODEL);

                                reportEvent(ctx, name, params.getProperties());
                            }
                        });
                    }
                    break;

                case	104:
                    // Closes the play segment without starting a new one.
                    accumulatePlayTime();
                    break;
                case	105:
                    // Opens a new play segment without first adding any segment that is already
                    // open.
                    playStartTime = SystemClock.elapsedRealtime();
                    break;
                case 901:
                    // Re-arms the event 16 snapshot and drops the stage's cached entry.
                    reportSent = false;

                    cacheEvent(reportState.reportStage);
                    break ;
                case 900:
                    // Closes both timers without sending anything.
                    accumulateAdTime();
                    accumulatePlayTime();
                    break;
                case	502:
                    adStartTime = SystemClock.elapsedRealtime();
                    break;
                case	503:
                    accumulateAdTime();
                    // Closes the ad segment and raises the reported ad step from its default of 50
                    // to 60.
                    reportState.adPlayStep = 60;
                    break;
                default:
                    break;
            }
        }
    }
}
