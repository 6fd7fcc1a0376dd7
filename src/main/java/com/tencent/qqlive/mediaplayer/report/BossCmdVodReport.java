/*
 * On-demand playback quality report sent under "boss_cmd_vod". onPlayerEvent copies values from
 * each event's Map payload into per-session fields (start and exit positions, duration, format,
 * vid, speed ratio and a seek history) and then hands the event to the base class.
 * fillReportParams later writes those fields into the report, and resetState clears them for the
 * next session. All three methods are synchronized on the instance, so event handling and report
 * building never interleave.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;

import java.util.Map;

public final class BossCmdVodReport extends QualityReportBase
{
  private BossCmdVodReport.VodState vodState = new BossCmdVodReport.VodState();
  /**
   * -1 means no seek has happened yet in this session. Until then, startPosition stands in as the
   * position before a seek.
   */
  private long lastSeekEnd = -1L;
  private long startPosition = 0L;

  public BossCmdVodReport(Context context)
  {
    super(context, "boss_cmd_vod");
  }

  /**
   * Restores each per-session field to its initial value, including the two kept outside VodState.
   */
  protected synchronized void resetState()
  {
    this.vodState = new BossCmdVodReport.VodState();
    super.resetState();
    this.lastSeekEnd = -1L;
    this.startPosition = 0L;
  }

  protected synchronized void fillReportParams(ReportParams params)
  {
    super.fillReportParams(params);
    params.put("playno", 0);
    params.put("vodf", this.vodState.formatId);
    params.put("vtime", this.vodState.videoDuration);
    params.put("use_dlna", this.vodState.useDlna ? 1 : 0);
    params.put("vid", this.vodState.vid);
    params.put("play_source", this.vodState.playSource);
    params.put("seek_record", this.vodState.seekRecord);
    // With no seek record this is startPosition. Otherwise it is the end of the latest seek: a
    // start of 5000 followed by one seek ending at 30000 gives 30000.
    params.put("last_preview_span", TextUtils.isEmpty(this.vodState.seekRecord) ? this.startPosition : this.lastSeekEnd < 0L ? this.startPosition : this.lastSeekEnd);
    // Falls back to startPosition until an exit position above zero has been recorded.
    params.put("exit_time", this.vodState.exitTime > 0L ? this.vodState.exitTime : this.startPosition);
    params.put("speed_ratio", this.vodState.speedRatio);
  }

  public synchronized void onPlayerEvent(int msgId, int param1, int param2, String msg, Object obj)
  {
    try
    {
      switch (msgId)
      {
      case 5:
        this.startPosition = MessageSender.optValue((Map)obj, "startposition", this.startPosition);
        break;
      case 16:
        this.vodState.exitTime = MessageSender.optValue((Map)obj, "currentposition", this.vodState.exitTime);
        break;
      case 102:
        this.vodState.videoDuration = MessageSender.optValue((Map)obj, "duration", this.vodState.videoDuration);
        break;
      case 107:
        if (obj != null)
        {
          String switchDefn = (String)((Map)obj).get("switchDefn");
          // A definition switch returns here, so neither the exit-time update nor the base
          // onPlayerEvent call runs for that event.
          if ((!TextUtils.isEmpty(switchDefn)) && (switchDefn.equalsIgnoreCase("true")))
            return;
        }
        // not a definition switch: falls through and records the exit position
      case 108:
      case 113:
        this.vodState.exitTime = MessageSender.optValue((Map)obj, "currentposition", this.vodState.exitTime);
        break;
      case 109:
        long seekStartTime = MessageSender.optValue((Map)obj, "pstime", 0L);
        long seekEndTime = MessageSender.optValue((Map)obj, "seeketime", 0L);
        // Entries are joined with "|". A start of 5000, then a seek from 10000 to 30000, then one
        // from 40000 to 20000 gives "5000-10000-30000|30000-40000-20000".
        if (!TextUtils.isEmpty(this.vodState.seekRecord))
          this.vodState.seekRecord = this.vodState.seekRecord + "|";
        else
          this.vodState.seekRecord = "";
        // each entry: "<previous position>-<seek start>-<seek end>"
        this.vodState.seekRecord = this.vodState.seekRecord + String.valueOf(this.lastSeekEnd == -1L ? this.startPosition : this.lastSeekEnd) + "-" + String.valueOf(seekStartTime) + "-" + String.valueOf(seekEndTime);
        // Stored so the next entry and last_preview_span both start from where this seek landed.
        this.lastSeekEnd = seekEndTime;
        break;
      case 201:
        this.vodState.formatId = MessageSender.optValue((Map)obj, "videoformatid", this.vodState.formatId);
        this.vodState.vid = MessageSender.optValue((Map)obj, "vid", this.vodState.vid);
        break;
      case 4000:
        this.vodState.speedRatio = MessageSender.optValue((Map)obj, "speed_ratio", this.vodState.speedRatio);
        break;
      default:
        break;
      }
      // The base class receives the event after the fields above are updated and before the
      // play-type mapping below.
      super.onPlayerEvent(msgId, param1, param2, msg, obj);
      switch (msgId)
      {
      case 12:
        // Only a TVK_PlayerVideoInfo payload sets play_source. Play types not listed here, such as
        // 6, map to 0.
        if (obj instanceof TVK_PlayerVideoInfo)
        {
          int playSource = 0;
          switch (((TVK_PlayerVideoInfo)obj).getPlayType())
          {
          case 1:
            playSource = 3;
            break;
          case 2:
            playSource = 1;
            break;
          case 3:
            playSource = 2;
            break;
          case 4:
            playSource = 4;
            break;
          case 5:
            playSource = 6;
            break;
          case 7:
            playSource = 7;
            break;
          case 8:
            playSource = 8;
            break;
          default:
            break;
          }
          this.vodState.playSource = playSource;
        }
        break;
      default:
        break;
      }
    }
    catch (Exception e)
    {
      Logger.printException("BossCmdVodReport", e);
    }
  }

  private static class VodState
  {
    private int formatId;
    private long videoDuration;
    private boolean useDlna;
    private String vid;
    private int playSource;
    private String seekRecord;
    private long exitTime;
    private String speedRatio;
  }
}
