package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;

import java.util.Map;

public final class BossCmdLoopReport extends QualityReportBase
{
  private LoopState loopState;

  public BossCmdLoopReport(Context paramContext)
  {
    super(paramContext, "boss_cmd_loop_quality");
    this.loopState = new LoopState();
  }

  protected synchronized void fillReportParams(ReportParams paramReportParams)
  {
    super.fillReportParams(paramReportParams);
    paramReportParams.put("report_type", 0);
    paramReportParams.put("vid", this.loopState.vid);
  }

  public synchronized void onPlayerEvent(int paramInt1, int paramInt2, int paramInt3, String paramString, Object paramObject)
  {
    try
    {
      switch (paramInt1)
      {
      case 201:
        // On event 201 the vid from the map replaces the stored one; the current vid is kept when
        // the key is absent.
        this.loopState.vid = MessageSender.optValue((Map)paramObject, "vid", this.loopState.vid);
        break;
      default:
        break;
      }
      // The base class sees every event after the loop state is updated, so a vid from this event
      // is already stored before the base handles it.
      super.onPlayerEvent(paramInt1, paramInt2, paramInt3, paramString, paramObject);
    }
    catch (Exception localException)
    {
      Logger.printException("BossCmdLoopReport", localException);
    }
  }

  private static class LoopState
  {
    private String vid;
  }
}
