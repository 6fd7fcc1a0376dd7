package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;

public final class BossCmdLiveReport extends QualityReportBase
{
  public BossCmdLiveReport(Context paramContext)
  {
    super(paramContext, "boss_cmd_live");
  }

  protected synchronized void fillReportParams(ReportParams paramReportParams)
  {
    super.fillReportParams(paramReportParams);
    paramReportParams.put("report_type", 0);
  }

  /**
   * Exceptions from the base handler are logged here rather than thrown back to the player event
   * source.
   */
  public synchronized void onPlayerEvent(int paramInt1, int paramInt2, int paramInt3, String paramString, Object paramObject)
  {
    try
    {
      super.onPlayerEvent(paramInt1, paramInt2, paramInt3, paramString, paramObject);
      return;
    }
    catch (Exception localException)
    {
      Logger.printException("BossCmdLiveReport", localException);
    }
  }
}
