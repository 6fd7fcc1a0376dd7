/*
 * Collects live-playback quality statistics from player events and sends them as custom key-value
 * events through StatService. onPlayerEvent runs on the caller's thread. It records a few timings
 * itself, starts a dedicated report thread the first time a play-type-1 video opens, and forwards
 * most later events to ReportHandler with a fixed offset added to the id. ReportHandler updates
 * the shared ReportData and the phase and timing fields. It calls sendReport on event 268435559,
 * on a repeating 60-second timer, and on the stop or error ids, then releases the thread. Both
 * threads write the stats object, while lock guards thread creation, posting and release.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.odk.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.plugin.SubtitleEventListener;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ReportConfig;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeatureReporter
  implements SubtitleEventListener {
  /**
   * Created once by onPlayerEvent on event 12 and quit when the handler releases; handler posts
   * onto its looper.
   */
  private HandlerThread reportThread;
  private Handler handler;
  private Context context;
  /**
   * The report thread replaces this at message 1, but onPlayerEvent also writes some of its fields
   * directly from the caller's thread.
   */
  private ReportData stats = new ReportData();
  /**
   * 1 from a play-start message until the loading-end message, 2 otherwise; loading time is
   * measured only while it is 1.
   */
  private int playPhase = 2;
  private long playStartTime = 0L;
  /**
   * 1 while a stall is open (after buffer start, before buffer end), 2 otherwise.
   */
  private int bufferPhase = 2;
  private long bufferStartTime = 0L;
  /**
   * Whatever the name says, 1 means an interval has been open since pauseStartTime, and its length
   * is added to playDuration when it closes; 2 means no interval is open.
   */
  private int pauseState = 2;
  private long pauseStartTime = 0L;
  /**
   * Once true, ReportHandler ignores every message and onPlayerEvent stops posting.
   */
  private boolean released = false;
  /**
   * Never reset, so one reporter creates at most one report thread in its lifetime.
   */
  private boolean threadStarted = false;
  private Object lock = new Object();

  /**
   * Stamped by event 202 and read by event 1 to derive urlRequestTime.
   */
  private long urlRequestStartTime = 0L;
  /**
   * Optional; without a provider every report carries downspeed 0.
   */
  private FeatureReporter.SpeedProvider speedProvider = null;

  public FeatureReporter(Context context) {
    this.context = context;
  }

  /**
   * Clears only the per-window counters after a report, so identity and stream fields carry into
   * the next report.
   */
  private void resetCounters() {
    this.stats.playDuration = 0L;
    this.stats.blockTime = 0;
    this.stats.blockCount = 0;
    this.stats.errorCode = "0";
  }

  /**
   * Chooses 50 in TV mode and 10 otherwise, and passes that number with the code to the format.
   */
  private String formatFullErrorCode(String errorCode) {
    return CaptureSupport.isTvMode ? String.format("", new Object[]{Integer.valueOf(50), errorCode}) : String.format("", new Object[]{Integer.valueOf(10), errorCode});
  }

  /**
   * Copies the common parameters, adds every ReportData field, and sends them as one event. It is
   * only called from ReportHandler, so it runs on the report thread.
   */
  private void sendReport(int cmd, String errorCode) {
    boolean isTv = CaptureSupport.isTvMode;
    ReportParams commonParams = CommonReportParams.buildCommonParams();
    ReportParams params = new ReportParams(commonParams.getProperties());
    params.put("cmd", cmd);
    // Post-increment, so a session's first report carries seq 0, the next 1, and so on.
    params.put("seq", this.stats.seq++);
    params.put("switch", this.stats.previousVid);
    params.put("livepid", this.stats.livePid);
    params.put("viewid", this.stats.machineId);
    params.put("playtime", this.stats.playTime);
    params.put("isuserpay", this.stats.isPay);
    params.put("ispay", this.stats.needPay);
    params.put("devtype", isTv ? 9 : 2);
    // Cellular classes take priority. 4G gives 4, 3G gives 3, 2G gives 2, WiFi gives 1, Ethernet
    // gives 100, and anything else gives 0.
    int mobileNetClass = DeviceInfo.getNetworkType(this.context);
    int networkType = DeviceInfo.getNetworkType(this.context);
    int netType = 0;
    if (DeviceInfo.NET_4G == mobileNetClass) {
      netType = 4;
    } else if (DeviceInfo.NET_3G == mobileNetClass) {
      netType = 3;
    } else if (DeviceInfo.NET_2G == mobileNetClass) {
      netType = 2;
    } else if (networkType == DeviceInfo.NET_WIFI) {
      netType = 1;
    } else if (networkType == DeviceInfo.NET_ETHERNET) {
      netType = 100;
    }
    params.put("nettype", netType);
    params.put("freetype", this.stats.freeType);
    params.put("fplayerver", this.stats.playerVersion);
    params.put("guid", this.stats.guid);
    params.put("playno", this.stats.playNo);
    params.put("progid", this.stats.vid);
    params.put("", this.stats.uin);
    params.put("wx_openid", this.stats.wxOpenId);
    params.put("", this.stats.formatTypeB);
    params.put("", this.stats.formatTypeA);
    params.put("dsip", this.stats.dsIp);
    params.put("durl", this.stats.streamUrl);
    params.put("appver", this.stats.appVersion);

    params.put("", CaptureSupport.getPlatform());
    params.put("use_p2p", this.stats.useP2p);
    params.put("blockcount", this.stats.blockCount);
    // Capped at 60000, so a window with 75000 ms of stalls reports 60000.
    params.put("blocktime", this.stats.blockTime > 60000 ? 60000 : this.stats.blockTime);
    params.put("errorcode", this.stats.errorCode);
    params.put("recnncount", 0);
    // Milliseconds become whole seconds: 61500 reports as 61.
    params.put("prdlength", this.stats.playDuration / 1000L);
    params.put("loadingtime", this.stats.loadingTime);
    // Scaled by 1000 and truncated: 2.5 reports as 2500.
    params.put("playad", (int) (this.stats.adPlayDuration * 1000.0F));
    params.put("geturltime", this.stats.urlRequestTime);
    params.put("lookback", this.stats.lookback ? 1 : 0);
    params.put("app_package", this.stats.appPackage);
    params.put("retry_type", this.stats.retryType);
    if (!TextUtils.isEmpty(TencentVideo.getExtraInfo())) {
      params.put("extraInfo", TencentVideo.getExtraInfo());
    }
    // Adds host-supplied pairs on top of the fixed keys, skipping any entry whose key or value is
    // empty.
    Map<String, String> reportInfoMap = TencentVideo.getReportInfoMap();
    if (reportInfoMap != null) {
      Iterator<Map.Entry<String, String>> iterator = reportInfoMap.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<?, ?> entry = iterator.next();
        if ((TextUtils.isEmpty((CharSequence) entry.getKey())) || (TextUtils.isEmpty((CharSequence) entry.getValue()))) {
          continue;
        }
        params.put((String) entry.getKey(), (String) entry.getValue());
      }
    }

    int downSpeed = 0;
    // maxSpeed keeps the highest sample seen across reports: samples 300, 800, 500 report maxspeed
    // 300, 800, 800.
    if (this.speedProvider != null)
      downSpeed = this.speedProvider.getDownSpeed();
    if (downSpeed > this.stats.maxSpeed)
      this.stats.maxSpeed = downSpeed;
    params.put("downspeed", downSpeed);
    params.put("maxspeed", this.stats.maxSpeed);
    params.put("get_stream_data_duration", this.stats.streamDataDuration);
    params.put("get_sync_frame_duration", this.stats.syncFrameDuration);

    params.put("cnntime", this.stats.connectTime);
    // A null, empty or "0" code reports "0"; any other code goes through formatFullErrorCode.
    if (!TextUtils.isEmpty(errorCode)) {
      if (!errorCode.equalsIgnoreCase("0"))
        params.put("fullecode", formatFullErrorCode(errorCode));
      else
        params.put("fullecode", "0");
    } else {
      params.put("fullecode", "0");
    }

    params.put("xserverip", "");
    params.put("clientip", "");

    // live_type is a bit set: bit 4 encoding format, bits 3/2 extra type, bit 1 and bit 0 stream flags
    int encFlag = this.stats.encFormat == 2 ? 1 : 0;
    int extraFlag = this.stats.extraType == 1 ? 1 : 0;
    int notExtraFlag = extraFlag == 1 ? 0 : 1;
    int liveType = (encFlag << 4) + (notExtraFlag << 3) + (extraFlag << 2);
    liveType += ((this.stats.audioEnhanced ? 1 : 0) << 1) + (this.stats.dolbyEnabled ? 1 : 0);
    params.put("live_type", String.valueOf(liveType));

    Properties properties = params.getProperties();
    // A StatService failure is only logged; the event log line below is still written.
    try {
      StatService.trackCustomKVEvent(this.context, "boss_cmd_player_hit_tap_process", properties, ReportConfig.getReportedInfo());
    } catch (Exception e) {
      Logger.logException("LivePlayerQualityReport", e);
    }
    Logger.log("LivePlayerQualityReport.java", 0, 40, "LivePlayerQualityReport", "NEW LIVE Event Msg ==> (" + properties.toString() + ")");
  }

  /**
   * Runs on the player's thread. It handles a few events here and posts the rest to the report
   * thread, but only after that thread exists and before it is released.
   */
  @Override
  public void onPlayerEvent(int event, int arg1, int arg2, String extra, Object data) {
    switch (event) {
      case 12:
        TVK_PlayerVideoInfo videoInfo = (TVK_PlayerVideoInfo) data;
        // Other play types never start the thread, so their events are all dropped. The lock stops
        // two concurrent open events from starting two threads.
        if (videoInfo.getPlayType() == 1)
          synchronized (this.lock) {
            if (!this.threadStarted) {
              this.reportThread = new HandlerThread("TVK_LivePlayerQualityReport");
              this.reportThread.start();
              this.handler = new ReportHandler(this.reportThread.getLooper());
              // Message 1 is queued before any forwarded event can be, so the fresh ReportData
              // exists before those events are handled.
              this.handler.obtainMessage(1, 0, 0, videoInfo).sendToTarget();
              this.threadStarted = true;
            }
          }
        // The open event itself is not forwarded.
        return;
      case 1:
        // Elapsed ms since the last event 202; for example, 202 at 5000 and 1 at 5320 give 320.
        // With no earlier 202, the start is 0 and the full uptime is stored.
        this.stats.urlRequestTime = (SystemClock.elapsedRealtime() - this.urlRequestStartTime);
        break;
      case 107:
        // A definition-switch 107 returns here, so it is not forwarded.
        if (data != null) {
          String switchDefn = (String) ((Map) data).get("switchDefn");
          if ((!TextUtils.isEmpty(switchDefn)) && (switchDefn.equalsIgnoreCase("true")))
            return;
        }
        break;
      case 15:
        if (data != null)
          this.stats.playNo = ((String) data);
        break;
      case 202:
        // Only stamps the time; event 202 is not forwarded.
        this.urlRequestStartTime = SystemClock.elapsedRealtime();
        return;
      case 5600:
        // Keeps the first positive connect time and ignores later ones.
        if (this.stats.connectTime <= 0)
          this.stats.connectTime = arg1;
        break;
      case 5602:
        this.stats.streamDataDuration = arg1;
        break;
      case 5601:
        this.stats.syncFrameDuration = arg1;
        break;
    }
    // player events reach the report thread with this offset added to their id
    synchronized (this.lock) {
      if ((this.threadStarted) && (!this.released))
        this.handler.obtainMessage(268435456 + event, arg1, arg2, data).sendToTarget();
    }
  }

  public void setSpeedProvider(FeatureReporter.SpeedProvider speedProvider) {
    this.speedProvider = speedProvider;
  }

  public static abstract interface SpeedProvider {
    public abstract int getDownSpeed();
  }

  @SuppressLint({"HandlerLeak"})
  private class ReportHandler extends Handler {
    ReportHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      String p2pParam;
      if (!FeatureReporter.this.released)
        switch (msg.what) {
          case 1:
            if ((msg.obj == null) || (!(msg.obj instanceof TVK_PlayerVideoInfo)))
              break;
            // Starts a clean session and carries over only playNo.
            FeatureReporter.ReportData newData = new FeatureReporter.ReportData();
            newData.playNo = FeatureReporter.this.stats.playNo;
            FeatureReporter.this.stats = null;
            FeatureReporter.this.stats = newData;
            // Each identity field falls back to the global config only when empty.
            if (TextUtils.isEmpty(FeatureReporter.this.stats.guid))
              FeatureReporter.this.stats.guid = TencentVideo.getStaGuid();
            if (TextUtils.isEmpty(FeatureReporter.this.stats.playerVersion))
              FeatureReporter.this.stats.playerVersion = CaptureSupport.getPlayerVersion();
            if (TextUtils.isEmpty(FeatureReporter.this.stats.appVersion))
              FeatureReporter.this.stats.appVersion = DeviceInfo.getAppVersion(FeatureReporter.this.context);
            if (TextUtils.isEmpty(FeatureReporter.this.stats.appPackage))
              FeatureReporter.this.stats.appPackage = TencentVideo.getPackageName();
            TVK_PlayerVideoInfo videoInfo = (TVK_PlayerVideoInfo) msg.obj;
            FeatureReporter.this.stats.vid = videoInfo.getVid();
            // livepid and machineid are copied when present, and any playbacktime key marks the
            // session as lookback.
            if (videoInfo.getExtraRequestParamsMap() != null) {
              Map<String,String> extraParams = videoInfo.getExtraRequestParamsMap();
              if (extraParams.containsKey("livepid"))
                FeatureReporter.this.stats.livePid = extraParams.get("livepid");
              if (extraParams.containsKey("machineid"))
                FeatureReporter.this.stats.machineId = extraParams.get("machineid");
              if (extraParams.containsKey("playbacktime")) {
                FeatureReporter.this.stats.lookback = true;
              }
            }
            break;
          // Event 1 forwarded; it carries the programme info that fills the stream fields.
          case 268435457:
            if ((msg.obj == null) || (!(msg.obj instanceof LiveProgInfo)))
              break;
            LiveProgInfo progInfo = (LiveProgInfo) msg.obj;
            FeatureReporter.this.stats.playTime = progInfo.getPlayTime();
            FeatureReporter.this.stats.streamUrl = progInfo.getStreamUrl();
            FeatureReporter.this.stats.needPay = progInfo.getNeedPay();
            FeatureReporter.this.stats.isPay = progInfo.getIsPay();
            FeatureReporter.this.stats.encFormat = progInfo.getEncodeFormat();
            // URL parsing runs only for a non-empty stream URL. Any exception from the patterns is
            // logged and leaves earlier vid and dsIp values.
            if (!TextUtils.isEmpty(FeatureReporter.this.stats.streamUrl)) {
              FeatureReporter.this.stats.formatTypeA = MessageSender.getUrlParam(FeatureReporter.this.stats.streamUrl, "");
              FeatureReporter.this.stats.formatTypeB = MessageSender.getUrlParam(FeatureReporter.this.stats.streamUrl, "");
              try {
                Matcher matcher = Pattern.compile("").matcher(FeatureReporter.this.stats.streamUrl);
                if (matcher.find())
                  FeatureReporter.this.stats.vid = matcher.group(1);
                matcher = Pattern.compile("").matcher(FeatureReporter.this.stats.streamUrl);
                if (matcher.find()) {
                  FeatureReporter.this.stats.dsIp = matcher.group();
                }
              } catch (Exception e) {
                Logger.log("", 0, 20, "LivePlayerQualityReport", "setLiveProgInfo" + e.toString());
              }
            }
            // An empty P2P parameter leaves useP2p at its previous value.
            p2pParam = progInfo.getP2pParam();
            if (!TextUtils.isEmpty(p2pParam))
              if (MessageSender.isP2pEnabled(p2pParam))
                FeatureReporter.this.stats.useP2p = 1;
              else
                FeatureReporter.this.stats.useP2p = 0;
            break;
          // Event 11 forwarded: QQ logins set uin, WX logins set wxOpenId, and other login types
          // change neither.
          case 268435467:
            if ((msg.obj == null) || (!(msg.obj instanceof TVK_UserInfo)))
              break;
            TVK_UserInfo userInfo = (TVK_UserInfo) msg.obj;
            if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == userInfo.getLogintype())
              FeatureReporter.this.stats.uin = userInfo.getUin();
            else if (TVK_UserInfo.LOGINTYPE.LOGIN_WX == userInfo.getLogintype())
              FeatureReporter.this.stats.wxOpenId = userInfo.getWx_openID();
            // unicomtype 0, 1 and 2 map to 10, 11 and 12; other or unparseable values (parsed as
            // -1) give 0. telcom gives 20 only when unicomtype is missing or empty.
            if (TencentVideo.mFreeNetFlowRequestMap != null) {
              String unicomType = TencentVideo.mFreeNetFlowRequestMap.get("unicomtype");
              if (unicomType != null && !TextUtils.isEmpty(unicomType)) {
                int freeType;
                switch (MessageSender.parseInt(unicomType, -1)) {
                  case 0:
                    freeType = 10;
                    break;
                  case 1:
                    freeType = 11;
                    break;
                  case 2:
                    freeType = 12;
                    break;
                  default:
                    freeType = 0;
                    break;
                }
                FeatureReporter.this.stats.freeType = freeType;
              } else {
                String telcom = TencentVideo.mFreeNetFlowRequestMap.get("telcom");
                if (telcom != null && !TextUtils.isEmpty(telcom))
                  FeatureReporter.this.stats.freeType = 20;
              }
            }
            break;
          // Loading end: valid only after a play-start message, and it reads optional dolby, audio
          // and encoding flags.
          case 268435558:
            if ((msg.obj == null) || (!(msg.obj instanceof Map)))
              break;
            Map<String,Object> loadingParams = (Map) msg.obj;
            if (FeatureReporter.this.playPhase == 2)
              break;
            long endTime = MessageSender.getLong(loadingParams, "etime", 0L);
            FeatureReporter.this.stats.dolbyEnabled = MessageSender.getBoolean(loadingParams, "dolby", FeatureReporter.this.stats.dolbyEnabled);
            FeatureReporter.this.stats.audioEnhanced = MessageSender.getBoolean(loadingParams, "", FeatureReporter.this.stats.audioEnhanced);
            FeatureReporter.this.stats.encFormat = MessageSender.getInt(loadingParams, "encformat", FeatureReporter.this.stats.encFormat);
            FeatureReporter.this.playPhase = 2;
            // Example: stime 1000 and etime 1800 give loadingTime 800.
            FeatureReporter.this.stats.loadingTime = (endTime - FeatureReporter.this.playStartTime);
            break;
          case 268440766:
            if ((msg.obj == null) || (!(msg.obj instanceof Map)))
              break;
            Map<String,Object> bufferStartParams = (Map) msg.obj;
            // A repeated start while a stall is open is ignored, so blockCount counts each stall
            // once.
            if (FeatureReporter.this.bufferPhase == 1)
              break;
            // A missing stime keeps the previous bufferStartTime.
            FeatureReporter.this.bufferStartTime = MessageSender.getLong(bufferStartParams, "stime", FeatureReporter.this.bufferStartTime);
            FeatureReporter.this.stats.blockCount += 1;
            FeatureReporter.this.bufferPhase = 1;
            break;
          case 268440767:
            if ((msg.obj == null) || (!(msg.obj instanceof Map)))
              break;
            Map<String,Object> bufferEndParams = (Map) msg.obj;
            if (FeatureReporter.this.bufferPhase == 2)
              break;
            FeatureReporter.this.bufferPhase = 2;
            long bufferEndTime = MessageSender.getLong(bufferEndParams, "etime", 0L);
            // A missing or zero etime falls back to the current uptime.
            if (bufferEndTime == 0L)
              bufferEndTime = SystemClock.elapsedRealtime();
            FeatureReporter.ReportData bufferData = FeatureReporter.this.stats;
            // Example: a start at 5000 and an end at 5750 add 750 ms to blockTime, truncated to
            // int.
            bufferData.blockTime = ((int) (bufferData.blockTime + (bufferEndTime - FeatureReporter.this.bufferStartTime)));
            break;
          case 268436056:
            if ((msg.obj == null) || (!(msg.obj instanceof Map)))
              break;
            Map<String,Object> playStartParams = (Map) msg.obj;
            // A repeated play start is ignored, so playStartTime keeps the first stamp.
            if (FeatureReporter.this.playPhase == 1)
              break;
            FeatureReporter.this.playStartTime = MessageSender.getLong(playStartParams, "stime", FeatureReporter.this.playStartTime);
            FeatureReporter.this.playPhase = 1;
            break;
          case 268435461:
            if ((msg.obj == null) || (!(msg.obj instanceof Map)))
              break;
            Map<String,Object> retryParams = (Map) msg.obj;
            FeatureReporter.this.stats.retryType = (MessageSender.getBoolean(retryParams, "", false) ? 1 : 0);
            break;
          case 268435560:
            // Closes the open interval; with none open it does nothing.
            if (FeatureReporter.this.pauseState == 2)
              break;
            long stopElapsed = SystemClock.elapsedRealtime() - FeatureReporter.this.pauseStartTime;
            // Elapsed time is added only when it is positive and a start was recorded.
            if ((stopElapsed > 0L) && (FeatureReporter.this.pauseStartTime > 0L)) {
              FeatureReporter.ReportData stopData = FeatureReporter.this.stats;
              stopData.playDuration += stopElapsed;
            }
            FeatureReporter.this.pauseStartTime = 0L;
            FeatureReporter.this.pauseState = 2;
            break;
          case 268435561:
            // Opens an interval unless one is already open, so the first stamp is kept.
            if (FeatureReporter.this.pauseState != 1) {
              FeatureReporter.this.pauseStartTime = SystemClock.elapsedRealtime();
              FeatureReporter.this.pauseState = 1;
            }
            break;
          case 268435959:
            if ((msg.obj == null) || (!(msg.obj instanceof Map)))
              break;
            Map<String,Object> adParams = (Map) msg.obj;
            FeatureReporter.this.stats.adPlayDuration = MessageSender.getFloat(adParams, "playduration", 0.0F);
            break;
          case 268436256:
            // The current vid becomes the "switch" value in later reports.
            FeatureReporter.this.stats.previousVid = FeatureReporter.this.stats.vid;
            break;
          case 268435559:
            // Opens a play interval, reports cmd 205 with the counters so far, starts the
            // 60-second timer, then clears the counters for the next window.
            if (FeatureReporter.this.pauseState != 1) {
              FeatureReporter.this.pauseStartTime = SystemClock.elapsedRealtime();
              FeatureReporter.this.pauseState = 1;
            }
            FeatureReporter.this.sendReport(205, "0");
            FeatureReporter.this.handler.sendEmptyMessageDelayed(3, 60000L);
            FeatureReporter.this.resetCounters();
            FeatureReporter.this.stats.adPlayDuration = 0.0F;
            FeatureReporter.this.stats.blockTime = 0;
            FeatureReporter.this.stats.blockCount = 0;
            FeatureReporter.this.stats.errorCode = "0";
            break;
          // The 60-second timer: it closes the interval so the report includes play time up to now
          // (opened at 10000, fired at 70000, gives 60000 ms and prdlength 60).
          case 3:
            if (FeatureReporter.this.pauseState != 2) {
              long timerElapsed = SystemClock.elapsedRealtime() - FeatureReporter.this.pauseStartTime;
              if ((timerElapsed > 0L) && (FeatureReporter.this.pauseStartTime > 0L)) {
                FeatureReporter.ReportData timerData = FeatureReporter.this.stats;
                timerData.playDuration += timerElapsed;
              }
              FeatureReporter.this.pauseStartTime = 0L;
              FeatureReporter.this.pauseState = 2;
            }
            FeatureReporter.this.sendReport(263, "0");
            // Reschedules itself, so reports repeat every minute until release clears the queue.
            FeatureReporter.this.handler.sendEmptyMessageDelayed(3, 60000L);
            FeatureReporter.this.resetCounters();
            // Reopens the interval so the next window counts from this report.
            if (FeatureReporter.this.pauseState != 1) {
              FeatureReporter.this.pauseStartTime = SystemClock.elapsedRealtime();
              FeatureReporter.this.pauseState = 1;
            }
            break;
          // These ids close the open interval without sending a report.
          case 268436356:
          case 268440759:
          case 268440857:
          case 268440761:
            if (FeatureReporter.this.pauseState != 2) {
              long stateElapsed = SystemClock.elapsedRealtime() - FeatureReporter.this.pauseStartTime;
              if ((stateElapsed > 0L) && (FeatureReporter.this.pauseStartTime > 0L)) {
                FeatureReporter.ReportData stateData = FeatureReporter.this.stats;
                stateData.playDuration += stateElapsed;
              }
              FeatureReporter.this.pauseStartTime = 0L;
              FeatureReporter.this.pauseState = 2;
            }
            break;
          // These ids open an interval if none is open.
          case 268436357:
          case 268440760:
          case 268440858:
            if (FeatureReporter.this.pauseState != 1) {
              FeatureReporter.this.pauseStartTime = SystemClock.elapsedRealtime();
              FeatureReporter.this.pauseState = 1;
            }
            break;
          // Stop or error ids close the interval and send a final report before the fall-through
          // releases the thread.
          case 268435563:
          case 268435564:
          case 268435569:
            if (FeatureReporter.this.pauseState != 2) {
              long errorElapsed = SystemClock.elapsedRealtime() - FeatureReporter.this.pauseStartTime;
              if ((errorElapsed > 0L) && (FeatureReporter.this.pauseStartTime > 0L)) {
                FeatureReporter.ReportData errorData = FeatureReporter.this.stats;
                errorData.playDuration += errorElapsed;
              }
              FeatureReporter.this.pauseStartTime = 0L;
              FeatureReporter.this.pauseState = 2;
            }
            // A non-Map payload is treated as an empty map, which reports cmd 263 with no code.
            Map<String,Object> errorParams = (msg.obj instanceof Map) ? (Map) msg.obj : new HashMap<String,Object>();
            String code = "";
            int reportCmd = 263;
            // A "code" key (case-insensitive) switches the report to cmd 150 and supplies the
            // code.
            for (Map.Entry<String,Object> entry : errorParams.entrySet()) {
              if (TextUtils.isEmpty((CharSequence) entry.getKey()))
                continue;
              if (!entry.getKey().equalsIgnoreCase("code"))
                continue;
              code = (String) entry.getValue();
              reportCmd = 150;
            }
            // A "0" code leaves the stored errorCode unchanged.
            if (!code.equalsIgnoreCase("0")) {
              FeatureReporter.this.stats.errorCode = code;
            }
            FeatureReporter.this.sendReport(reportCmd, code);
            // falls through: the final report is followed by releasing the report thread
          case 2:
            FeatureReporter.this.released = true;
            // Runs under the same lock as onPlayerEvent's post, so no message is posted after the
            // queue is cleared; clearing it also ends the timer chain.
            synchronized (FeatureReporter.this.lock) {
              FeatureReporter.this.reportThread.quit();
              FeatureReporter.this.handler.removeCallbacksAndMessages(null);
            }
            break;
        }
    }
  }

  /**
   * Per-session values sent by sendReport; message 1 replaces the whole object.
   */
  private static class ReportData {
    private String uin = "";
    private String vid = "";
    private String previousVid = "";
    private String livePid = "";
    private String machineId = "";
    private String playNo = "";
    private String playerVersion = "";
    private String appVersion = "";
    private String appPackage = "";
    private String guid = "";
    private String wxOpenId = "";
    private int useP2p = 0;
    private int seq = 0;
    private String dsIp = "";
    private long urlRequestTime = 0L;
    private int extraCounter = 0;
    private String errorCode = "0";
    private String streamUrl = "";
    private long playTime = 0L;
    private int needPay = 0;
    private int isPay = 0;
    private int connectTime = 0;
    private String formatTypeA = "";
    private String formatTypeB = "";
    private int freeType = 0;
    private int streamDataDuration = 0;
    private int syncFrameDuration = 0;
    private int retryType = 0;
    private boolean lookback = false;
    private int encFormat = 2;
    private int extraType = 0;
    private int blockCount = 0;
    private int blockTime = 0;
    private long playDuration = 0L;
    private int spareCounter = 0;
    private int maxSpeed = 0;
    private float adPlayDuration = 0.0F;
    private long loadingTime = 0L;
    private boolean audioEnhanced = false;
    private boolean dolbyEnabled = false;
  }
}
