/*
 * Holds HTTP settings for requests: two three-entry timeout tables in milliseconds, a user-agent
 * string built once when the class loads, and a helper that appends guid, platform and newplatform
 * query parameters when the URL lacks them.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUrlHelper
{
  public static final int[] connectTimeouts = { 3000, 3000, 6000 };
  public static final int[] readTimeouts = { 6000, 6000, 9000 };
  /**
   * Evaluated once at class initialization, so a later change to the app version is not reflected
   * here.
   */
  private static String userAgentBase = "qqlive4Android/" + DeviceInfo.getAppVersion(TencentVideo.getApplicationContext()) + "  Dalvik (Android " + Build.VERSION.RELEASE + ";" + Build.MODEL + ")";
  public static String userAgent = userAgentBase;

  public static String appendCommonParams(String url)
  {
    if (!TextUtils.isEmpty(url))
    {
      StringBuilder builder = new StringBuilder(url);
      if (!url.contains("?"))
        builder.append("?");
      if (!url.contains("guid="))
        try
        {
          builder.append("&guid=").append(URLEncoder.encode(TencentVideo.getStaGuid(), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
          Logger.printException("HttpHelper", e);
        }
      // This substring check also matches "newplatform", so a URL that already has newplatform
      // gets neither parameter added.
      if (!url.contains("platform"))
        builder.append("&platform=").append(CaptureSupport.getPlatform());
      if (!url.contains("newplatform"))
        builder.append("&newplatform=").append(CaptureSupport.getPlatform());
      url = builder.toString();
    }
    return url;
  }
}
