package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.StatService;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.http.VolleyError;
import com.tencent.qqlive.mediaplayer.utils.ExceptionUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ReportConfig;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;

public class HttpReporter
{
  public static void reportDuration(Context paramContext, int paramInt1, String paramString, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    reportDuration(paramContext, paramInt1, paramString, paramInt2, paramInt3, paramInt4, paramInt5, null);
  }

  public static void reportDuration(Context paramContext, int paramInt1, String paramString1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, String paramString2)
  {
    try
    {
      // Messages over 1002 characters are cut to 1000; those of exactly 1001 or 1002 are kept
      // whole.
      if (TextUtils.isEmpty(paramString1))
        paramString1 = "android exception  msg is null";
      else if (paramString1.length() > 1002)
        paramString1 = paramString1.substring(0, 1000);
      ReportParams localReportParams = CommonReportParams.buildCommonParams();
      localReportParams.put("module_id", paramInt1);
      localReportParams.put("conn_time", paramInt2);
      localReportParams.put("req_duration", paramInt3);
      localReportParams.put("req_url", paramString1);
      localReportParams.put("retry_times", paramInt4);
      localReportParams.put("ckey", paramString2);
      // Sent as the boss_cgi_duration event with the common device parameters plus the request
      // fields.
      StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cgi_duration", localReportParams.getProperties(), ReportConfig.getReportedInfo());
    }
    catch (Throwable localThrowable)
    {
      Logger.log("HttpReporter.java", 0, 20, "HttpReporter", "reportDuration(), " + localThrowable.toString());
    }
  }

  /**
   * A null error reports nothing. With an HTTP response the status code is the error code;
   * otherwise the code comes from the cause, and a null cause gives an empty description.
   */
  public static void reportVolleyError(int paramInt1, String paramString1, VolleyError paramVolleyError, String paramString2, int paramInt2)
  {
    if (paramVolleyError == null)
      return;
    if (paramVolleyError.networkResponse != null)
    {
      // Here the description is null, so reportException replaces it with the default message.
      reportException(TencentVideo.getApplicationContext(), paramInt1, paramVolleyError.networkResponse.statusCode, paramString1, null, null, true, paramString2, paramInt2);
      return;
    }
    Throwable localThrowable = paramVolleyError.getCause();
    int i = ExceptionUtils.getErrorCode(localThrowable);
    String str = localThrowable == null ? "" : localThrowable.toString();
    reportException(null, paramInt1, i, paramString1, str, localThrowable, true, paramString2, paramInt2);
  }

  /**
   * The error code comes from the throwable; a null throwable gives an empty description, which is
   * then replaced by the default message.
   */
  public static void reportThrowable(int paramInt1, String paramString, Throwable paramThrowable, boolean paramBoolean, int paramInt2)
  {
    int i = ExceptionUtils.getErrorCode(paramThrowable);
    String str = paramThrowable == null ? "" : paramThrowable.toString();
    reportException(null, paramInt1, i, paramString, str, paramThrowable, paramBoolean, null, paramInt2);
  }

  public static void reportException(Context paramContext, int paramInt1, int paramInt2, String paramString1, String paramString2, Throwable paramThrowable, boolean paramBoolean, String paramString3, int paramInt3)
  {
    try
    {
      // The result of this call is discarded; the event below always uses the application context,
      // whatever context is passed.
      if (paramContext == null)
        TencentVideo.getApplicationContext();
      if (TextUtils.isEmpty(paramString2))
        paramString2 = "android exception  msg is null";
      else if (paramString2.length() > 1002)
        paramString2 = paramString2.substring(0, 1000);
      ReportParams localReportParams = CommonReportParams.buildCommonParams();
      localReportParams.put("module_id", paramInt1);
      localReportParams.put("err_code", paramInt2);
      localReportParams.put("req_url", paramString1);
      localReportParams.put("exception_desc", paramString2);
      localReportParams.put("ckey", paramString3);
      localReportParams.put("retry_times", paramInt3);
      // Any failure while building or sending is caught and logged so reporting never throws to
      // the caller.
      StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cgi_exception", localReportParams.getProperties(), ReportConfig.getReportedInfo());
    }
    catch (Throwable localThrowable)
    {
      Logger.log("HttpReporter.java", 0, 20, "HttpReporter", "reportException(), " + localThrowable.toString());
    }
  }
}
