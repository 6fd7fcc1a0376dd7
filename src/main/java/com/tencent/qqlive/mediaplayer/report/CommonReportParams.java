package com.tencent.qqlive.mediaplayer.report;

import android.os.Build;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;

public class CommonReportParams
{
  /**
   * A new map of device, app, account and time fields on every call, so current_time is the moment
   * of building.
   */
  public static ReportParams buildCommonParams()
  {
    ReportParams localReportParams = new ReportParams();
    localReportParams.put("imei", DeviceInfo.getImei(TencentVideo.getApplicationContext()));
    localReportParams.put("imsi", DeviceInfo.getImsi(TencentVideo.getApplicationContext()));
    localReportParams.put("mac", DeviceInfo.getMac(TencentVideo.getApplicationContext()));
    localReportParams.put("mcc", String.valueOf(DeviceInfo.getMcc(TencentVideo.getApplicationContext())));
    localReportParams.put("mnc", String.valueOf(DeviceInfo.getMnc(TencentVideo.getApplicationContext())));
    localReportParams.put("app_ver", DeviceInfo.getAppVersion(TencentVideo.getApplicationContext()));
    localReportParams.put("play_ver", CaptureSupport.getPlayerVersion());
    localReportParams.put("devid", DeviceInfo.getDeviceId(TencentVideo.getApplicationContext()));
    localReportParams.put("biz_type", CaptureSupport.getBizType());
    localReportParams.put("qq", TencentVideo.getQQ());
    localReportParams.put("openid", TencentVideo.getWxOpenID());
    // Device type is always sent as the fixed value 2.
    localReportParams.put("devtype", 2);
    localReportParams.put("os_ver", DeviceInfo.getOsVersion());
    // Both a version string and the numeric SDK level are sent so either form can be used on the
    // receiving side.
    localReportParams.put("os_ver_int", Build.VERSION.SDK_INT);
    localReportParams.put("current_time", System.currentTimeMillis());
    localReportParams.put("guid", TencentVideo.getStaGuid());
    localReportParams.put("extraInfo", TencentVideo.getExtraInfo());
    localReportParams.put("app_package", TencentVideo.getPackageName());
    return localReportParams;
  }
}
