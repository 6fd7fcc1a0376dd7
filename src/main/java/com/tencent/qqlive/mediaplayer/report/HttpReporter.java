/*
 * Sends network-request metrics as custom key-value events through StatService. Durations go under
 * "boss_cgi_duration" and failures under "boss_cgi_exception". Each report starts from
 * CommonReportParams, caps the long text field, and swallows any Throwable into the log so
 * reporting never fails the caller. reportVolleyError and reportThrowable turn their inputs into
 * an error code and description before handing off to reportException.
 */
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
  /**
   * Same as the full overload, with ckey passed as null.
   */
  public static void reportDuration(Context context, int moduleId, String url, int connTime, int reqDuration, int retryTimes, int paramInt5)
  {
    reportDuration(context, moduleId, url, connTime, reqDuration, retryTimes, paramInt5, null);
  }

  public static void reportDuration(Context context, int moduleId, String url, int connTime, int reqDuration, int retryTimes, int paramInt5, String ckey)
  {
    try
    {
      // An empty or null URL becomes a placeholder message. A URL over 1002 characters is cut to
      // 1000, so lengths of 1001 or 1002 pass through unchanged.
      if (TextUtils.isEmpty(url))
        url = "android exception  msg is null";
      else if (url.length() > 1002)
        url = url.substring(0, 1000);
      ReportParams reportParams = CommonReportParams.buildCommonParams();
      reportParams.put("module_id", moduleId);
      reportParams.put("conn_time", connTime);
      reportParams.put("req_duration", reqDuration);
      reportParams.put("req_url", url);
      reportParams.put("retry_times", retryTimes);
      reportParams.put("ckey", ckey);
      // The event is always sent with the application context, whatever context was passed in.
      StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cgi_duration", reportParams.getProperties(), ReportConfig.getReportedInfo());
    }
    catch (Throwable e)
    {
      Logger.log("HttpReporter.java", 0, 20, "HttpReporter", "reportDuration(), " + e.toString());
    }
  }

  public static void reportVolleyError(int moduleId, String url, VolleyError error, String ckey, int retryTimes)
  {
    // A null error sends nothing.
    if (error == null)
      return;
    // When the server answered, its HTTP status code becomes err_code. Otherwise the code is
    // derived from the underlying cause below.
    if (error.networkResponse != null)
    {
      // Here the description is null, so reportException replaces it with the default message.
      reportException(TencentVideo.getApplicationContext(), moduleId, error.networkResponse.statusCode, url, null, null, true, ckey, retryTimes);
      return;
    }
    Throwable cause = error.getCause();
    int errCode = ExceptionUtils.getErrorCode(cause);
    String description = cause == null ? "" : cause.toString();
    reportException(null, moduleId, errCode, url, description, cause, true, ckey, retryTimes);
  }

  /**
   * A null throwable gives an empty description, which reportException then replaces with the
   * placeholder message.
   */
  public static void reportThrowable(int moduleId, String url, Throwable throwable, boolean paramBoolean, int retryTimes)
  {
    int errCode = ExceptionUtils.getErrorCode(throwable);
    String description = throwable == null ? "" : throwable.toString();
    reportException(null, moduleId, errCode, url, description, throwable, paramBoolean, null, retryTimes);
  }

  public static void reportException(Context context, int moduleId, int errCode, String url, String description, Throwable throwable, boolean paramBoolean, String ckey, int retryTimes)
  {
    try
    {
      if (context == null)
        TencentVideo.getApplicationContext();
      // Uses the same placeholder and 1002/1000 length rule as the URL in reportDuration.
      if (TextUtils.isEmpty(description))
        description = "android exception  msg is null";
      else if (description.length() > 1002)
        description = description.substring(0, 1000);
      ReportParams reportParams = CommonReportParams.buildCommonParams();
      reportParams.put("module_id", moduleId);
      reportParams.put("err_code", errCode);
      reportParams.put("req_url", url);
      reportParams.put("exception_desc", description);
      reportParams.put("ckey", ckey);
      reportParams.put("retry_times", retryTimes);
      StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cgi_exception", reportParams.getProperties(), ReportConfig.getReportedInfo());
    }
    catch (Throwable e)
    {
      Logger.log("HttpReporter.java", 0, 20, "HttpReporter", "reportException(), " + e.toString());
    }
  }
}
