/*
 * Builds a test splash-ad JSON response, an index of channels plus a list of orders, from the
 * debug splash type; with no type set it returns the empty string.
 */
package com.tencent.tads.utility;

import com.tencent.adcore.utility.AdLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class TadTestHelper
{
  public static String getTestSplashResponse()
  {
    int splashType = AdDebugPrefs.getSplashType();
    AdLog.debug("TadTestHelper", "getTestSplashResponse invoked: splashType = " + splashType);
    // AdDebugPrefs gives -1 when unset, so only types 0 and up build a response.
    if (splashType < 0)
      return "";
    JSONObject response = new JSONObject();
    try
    {
      response.put("ret", 0);
      JSONArray array = new JSONArray();
      JSONObject item = new JSONObject();
      item.put("channel", com.tencent.adcore.utility.AdCoreSetting.channel);
      JSONObject splash = new JSONObject();
      // rot holds the same number as the order's oid below, tying the channel's splash slot to
      // that order.
      splash.put("rot", "112639210");
      splash.put("loc", "KBS_APP_Splash");
      item.put("splash", splash);
      array.put(item);
      response.put("index", array);
      array = new JSONArray();
      item = new JSONObject();
      item.put("oid", 112639210);
      item.put("cid", 111371280);
      item.put("resource_url0", "http://static.example/website/201612/KBS_APP_Splash_cf181334031e40cca88fabe6431f4101_0.jpg?md5=68f7001fb8127dfd3ada679f12e6bb0f");
      // sub_type is the debug type itself; types 2 and 1 add their own resources below, and any
      // other value leaves only the image.
      item.put("sub_type", splashType);
      item.put("timelife", 5);
      item.put("full_screen_click", "1");
      item.put("icon", "跳过广告");
      item.put("url", "http://landing.example/lab/InputTest/index2.html");
      if (splashType == 2)
      {
        item.put("resource_url1", "http://static.example/website/201611/shhs_ANS_20161125150654128.zip?md5=6a6847f175f594203b74a467d0da3da2");
        item.put("h5_timelife", 5);
      }
      else if (splashType == 1)
      {
        item.put("video", "j02008fj4a3");
        item.put("video_timelife", 5);
      }
      array.put(item);
      response.put("order", array);
    }
    catch (Throwable t)
    {
      // A JSON failure also returns the empty string, the same result as having no debug type.
      return "";
    }
    return response.toString();
  }
}
