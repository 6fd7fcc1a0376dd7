/*
 * Holds splash timing stamps as public static fields that other code sets at each stage, and logs
 * the gaps between them in one debug report. Every field starts at 0, so a stage that never
 * recorded a time shows up as a huge or negative gap.
 */
package com.tencent.tads.utility;

import com.tencent.adcore.utility.AdLog;

public class SplashTimeAnalysis
{
  /**
   * Units follow whatever clock the setters use; the report only subtracts them.
   */
  public static long activityOpenTime = 0L;
  public static long appOpenTime = 0L;
  public static long cpmReselectDoneTime = 0L;
  public static long cpmRequestEndTime = 0L;
  public static long cpmRequestStartTime = 0L;
  public static long imageDecodeEndTime = 0L;
  public static long imageDecodeStartTime = 0L;
  public static long imagePreDecodeEndTime = 0L;
  public static long imagePreDecodeStartTime = 0L;
  public static long onStartCallbackTime = 0L;
  public static long requestSplashTime = 0L;
  public static long splashRenderDoneTime = 0L;
  public static long splashShowTime = 0L;
  public static long splashStartCallTime = 0L;
  public static long splashStartDoneTime = 0L;
  public static long videoAnimCallbackTime = 0L;
  public static long videoAnimRequestTime = 0L;

  public static void logCostReport()
  {
    // The first block runs from app open through splash start, activity open, requestSplash,
    // onStart (order selection including the real-time CPM request), the video animation and the
    // show call, then the CPM request and reselection. The second block compares render completion
    // with the show call, activity open and app open, then adds the pre-decode and decode spans.
    // Example: appOpenTime 1000 and splashStartCallTime 1250 print 250 on the first line.
    AdLog.debug("CostAnalysis", new StringBuffer().append("***************************************\n").append("闪屏start调用与app打开时间差: " + (splashStartCallTime - appOpenTime) + "\n").append("闪屏start花费时间: " + (splashStartDoneTime - splashStartCallTime) + "\n").append("Activity打开与app打开时间差: " + (activityOpenTime - appOpenTime) + "\n").append("闪屏requestSplash调用与Activity打开时间差: " + (requestSplashTime - activityOpenTime) + "\n").append("闪屏onStart回调与requestSplash时间差（选单耗时，包含CPM实时请求）: " + (onStartCallbackTime - requestSplashTime) + "\n").append("请求视频动画与视频动画回调结束时间差: " + (videoAnimCallbackTime - videoAnimRequestTime) + "\n").append("闪屏展示调用与onStart回调时间差: " + (splashShowTime - onStartCallbackTime) + "\n").append("CPM实时请求耗时: " + (cpmRequestEndTime - cpmRequestStartTime) + "\n").append("CPM实时请求返回后重新选单耗时: " + (cpmReselectDoneTime - cpmRequestEndTime) + "\n").append("***************************************\n").append("闪屏图片完成展示与闪屏展示调用时间差（闪屏渲染耗时）: " + (splashRenderDoneTime - splashShowTime) + "\n").append("闪屏图片完成展示与Activity打开时间差: " + (splashRenderDoneTime - activityOpenTime) + "\n").append("闪屏图片完成展示与app打开时间差: " + (splashRenderDoneTime - appOpenTime) + "\n").append("闪屏图片预解码耗时: " + (imagePreDecodeEndTime - imagePreDecodeStartTime) + "\n").append("闪屏图片实际解码耗时: " + (imageDecodeEndTime - imageDecodeStartTime) + "\n").append("***************************************\n").toString());
    reset();
  }

  private static void reset()
  {
  }
}
