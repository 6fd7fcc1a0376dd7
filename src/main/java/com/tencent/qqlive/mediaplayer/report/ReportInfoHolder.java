/*
 * Lazily creates one shared OdkStatReportedInfo on the first synchronized getReportedInfo call and
 * returns that instance afterwards; reportEnabled is a plain static flag.
 */
package com.tencent.qqlive.mediaplayer.report;

import com.tencent.odk.player.OdkStatReportedInfo;

public class ReportInfoHolder
{
  private static OdkStatReportedInfo sharedInfo = null;
  public static boolean reportEnabled = false;

  public static synchronized OdkStatReportedInfo getReportedInfo()
  {
    if (sharedInfo == null)
    {
      sharedInfo = new OdkStatReportedInfo();
      sharedInfo.setAppKey("");
    }
    return sharedInfo;
  }
}
