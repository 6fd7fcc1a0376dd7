package com.tencent.tads.utility;

import com.tencent.adcore.utility.AdLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class TadTestHelper
{
  public static String getTestSplashResponse()
  {
    int i = AdDebugPrefs.getSplashType();
    AdLog.debug("TadTestHelper", "getTestSplashResponse invoked: splashType = " + i);
    if (i < 0)
      return "";
    JSONObject localJSONObject1 = new JSONObject();
    try
    {
      localJSONObject1.put("ret", 0);
      JSONArray localJSONArray1 = new JSONArray();
      JSONObject localJSONObject2 = new JSONObject();
      localJSONObject2.put("channel", com.tencent.adcore.utility.AdCoreSetting.channel);
      JSONObject localJSONObject3 = new JSONObject();
      localJSONObject3.put("rot", "112639210");
      localJSONObject3.put("loc", "KBS_APP_Splash");
      localJSONObject2.put("splash", localJSONObject3);
      localJSONArray1.put(localJSONObject2);
      localJSONObject1.put("index", localJSONArray1);
      localJSONArray1 = new JSONArray();
      localJSONObject2 = new JSONObject();
      localJSONObject2.put("oid", 112639210);
      localJSONObject2.put("cid", 111371280);
      localJSONObject2.put("resource_url0", "http://static.example/website/201612/KBS_APP_Splash_cf181334031e40cca88fabe6431f4101_0.jpg?md5=68f7001fb8127dfd3ada679f12e6bb0f");
      localJSONObject2.put("sub_type", i);
      localJSONObject2.put("timelife", 5);
      localJSONObject2.put("full_screen_click", "1");
      localJSONObject2.put("icon", "跳过广告");
      localJSONObject2.put("url", "http://landing.example/lab/InputTest/index2.html");
      if (i == 2)
      {
        localJSONObject2.put("resource_url1", "http://static.example/website/201611/shhs_ANS_20161125150654128.zip?md5=6a6847f175f594203b74a467d0da3da2");
        localJSONObject2.put("h5_timelife", 5);
      }
      else if (i == 1)
      {
        localJSONObject2.put("video", "j02008fj4a3");
        localJSONObject2.put("video_timelife", 5);
      }
      localJSONArray1.put(localJSONObject2);
      localJSONObject1.put("order", localJSONArray1);
    }
    catch (Throwable localThrowable)
    {
      return "";
    }
    return localJSONObject1.toString();
  }
}
