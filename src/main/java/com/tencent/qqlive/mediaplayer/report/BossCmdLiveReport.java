/*
 * Live-playback quality report sent under the key "boss_cmd_live". It adds a fixed report_type of
 * 0 to the base parameters and passes every player event to the base class, logging any exception
 * instead of throwing it.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;

public final class BossCmdLiveReport extends QualityReportBase
{
  public BossCmdLiveReport(Context context)
  {
    super(context, "boss_cmd_live");
  }

  protected synchronized void fillReportParams(ReportParams params)
  {
    super.fillReportParams(params);
    params.put("report_type", 0);
  }

  public synchronized void onPlayerEvent(int msgId, int param1, int param2, String msg, Object obj)
  {
    try
    {
      super.onPlayerEvent(msgId, param1, param2, msg, obj);
      return;
    }
    catch (Exception e)
    {
      Logger.printException("BossCmdLiveReport", e);
    }
  }
}
