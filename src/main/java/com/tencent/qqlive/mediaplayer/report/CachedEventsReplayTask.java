/*
 * Lets ReportMgr.runTask be posted anywhere a Runnable is taken. The field keeps the manager
 * reachable until the task runs.
 */
package com.tencent.qqlive.mediaplayer.report;

/**
 * Runnable that hands control back to the owning ReportMgr so its task runs on whatever thread
 * executes this.
 */
class CachedEventsReplayTask
  implements Runnable
{
  final ReportMgr reportMgr;

  CachedEventsReplayTask(ReportMgr reportMgr)
  {
    this.reportMgr = reportMgr;
  }

  public void run()
  {
    this.reportMgr.runTask();
  }
}
