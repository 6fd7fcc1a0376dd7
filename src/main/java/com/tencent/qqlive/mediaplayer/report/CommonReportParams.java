/*
 * Builds a new parameter set of device identifiers, app and player versions, account ids, OS
 * details, a timestamp and the app package. HttpReporter starts each of its reports from this set
 * and then adds its own request-specific keys.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.os.Build;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;

public class CommonReportParams
{
  /**
   * Each call returns a new ReportParams, so keys a caller adds never leak into another report.
   * Every value is read at call time.
   */
  public static ReportParams buildCommonParams()
  {
    ReportParams params = new ReportParams();
    params.put("imei", DeviceInfo.getImei(TencentVideo.getApplicationContext()));
    params.put("imsi", DeviceInfo.getImsi(TencentVideo.getApplicationContext()));
    params.put("mac", DeviceInfo.getMac(TencentVideo.getApplicationContext()));
    params.put("mcc", String.valueOf(DeviceInfo.getMcc(TencentVideo.getApplicationContext())));
    params.put("mnc", String.valueOf(DeviceInfo.getMnc(TencentVideo.getApplicationContext())));
    params.put("app_ver", DeviceInfo.getAppVersion(TencentVideo.getApplicationContext()));
    params.put("play_ver", CaptureSupport.getPlayerVersion());
    params.put("devid", DeviceInfo.getDeviceId(TencentVideo.getApplicationContext()));
    params.put("biz_type", CaptureSupport.getBizType());
    params.put("qq", TencentVideo.getQQ());
    params.put("openid", TencentVideo.getWxOpenID());
    // devtype is a fixed 2 here rather than a value read from the device.
    params.put("devtype", 2);
    params.put("os_ver", DeviceInfo.getOsVersion());
    params.put("os_ver_int", Build.VERSION.SDK_INT);
    // The wall-clock time in milliseconds when the parameters were built, not when the event is
    // sent.
    params.put("current_time", System.currentTimeMillis());
    params.put("guid", TencentVideo.getStaGuid());
    params.put("extraInfo", TencentVideo.getExtraInfo());
    params.put("app_package", TencentVideo.getPackageName());
    return params;
  }
}
