/*
 * Loop-playback quality report sent under "boss_cmd_loop_quality". It keeps the video id from
 * event 201 and adds it, with report_type 0, to the base report parameters.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;

import java.util.Map;

public final class BossCmdLoopReport extends QualityReportBase
{
  /**
   * Holds the per-session vid. No reset override is shown here, so it keeps its value across
   * sessions.
   */
  private LoopState loopState;

  public BossCmdLoopReport(Context context)
  {
    super(context, "boss_cmd_loop_quality");
    this.loopState = new LoopState();
  }

  protected synchronized void fillReportParams(ReportParams params)
  {
    super.fillReportParams(params);
    params.put("report_type", 0);
    params.put("vid", this.loopState.vid);
  }

  public synchronized void onPlayerEvent(int msgId, int param1, int param2, String msg, Object obj)
  {
    try
    {
      switch (msgId)
      {
      case 201:
        // The current vid is passed as the fallback. A payload that is not a Map throws on the
        // cast, and the exception is only logged, so the base call below is skipped.
        this.loopState.vid = MessageSender.optValue((Map)obj, "vid", this.loopState.vid);
        break;
      default:
        break;
      }
      super.onPlayerEvent(msgId, param1, param2, msg, obj);
    }
    catch (Exception e)
    {
      Logger.printException("BossCmdLoopReport", e);
    }
  }

  private static class LoopState
  {
    private String vid;
  }
}
