/*
 * Exposes the version, the platform and a numeric channel id as static constants computed once,
 * when the class loads.
 */
package com.tencent.tads.utility;

import com.tencent.adcore.data.BaseParam;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.DeviceInfo;

public class TadParam extends BaseParam
{
  public static final String setting = AdCoreSetting.getVersion();
  public static final String deviceInfo = DeviceInfo.getPlatform();
  public static final int chid = parseChid(AdCoreSetting.getAppId());

  private static int parseChid(String appId)
  {
    try
    {
      // Example: app id "123" gives 123; a null or non-numeric id throws, so chid becomes -1.
      return Integer.valueOf(appId).intValue();
    }
    catch (Exception e)
    {
      AdLog.error("TadParam", "chid convert error.", e);
    }
    return -1;
  }
}
