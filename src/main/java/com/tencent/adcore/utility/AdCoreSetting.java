/*
 * Holds SDK-wide settings in static fields: the app id as a string and a number, plus the APP
 * category and enabled flag that setAppId derives from that id.
 */
package com.tencent.adcore.utility;

/**
 * 该类主要用于AdCore的一些全局配置
 * 
 */
public class AdCoreSetting {

  public enum APP {
    VIDEO, // 视频版
    MUSIC,
    NEWS, // 新闻版
    TV, // 电视版
    WECHAT, // 微信版
    WUTUOBANG,
    OTHER
    // 其他
  }

  /**
   * Defaults in effect until setAppId is called.
   */
  private static String appId = "9997"; // app ID
  private static int appIdNum = 9997; // app ID
  public static String channel = "";
  private static APP app = APP.VIDEO;
  private static boolean enabled = true;

  public static String sdkName = "APP_AD_SDK";

  /**
   * 配置app ID，并据此确定应用类型
   */
  public static final void setAppId(String AppId) {
    // A non-numeric id leaves appIdInt at 0, which selects VIDEO while appIdNum keeps its old
    // value. "905" clears enabled and selects TV (905 ≥ 200), and "101" falls to OTHER. This
    // method never sets enabled back to true.
    int appIdInt = 0;
    appId = AppId;

    if (AdCoreUtils.isNumeric(AppId)) {
      appIdInt = Integer.parseInt(AppId);
      appIdNum = appIdInt;
    
    }

    if (appIdInt >= 900) {
      enabled = false;
    }
    if (appIdInt == 100 || appIdInt == 103 || appIdInt == 112 || appIdInt >= 200) {
      app = APP.TV;
    } else {
      switch (appIdInt) {
        case 0:
          app = APP.VIDEO;
          break;
        case 1:
          app = APP.MUSIC;
          break;
        case 2:
          app = APP.NEWS;
          break;
        case 3:
          app = APP.WECHAT;
          break;
        case 4:
          app = APP.WUTUOBANG;
          break;
        default:
          app = APP.OTHER;
      }
    }
  }

  public static String getVersion() {
    return "180309";
  }

  /** The channel id sent with ad requests: the app id, as in DeviceInfo's "chid". */
  public static String getChid() {
    return appId;
  }

  public static final String getAppId() {
    return appId;
  }

  public static final int getAppIdNum() {
    return appIdNum;
  }

  public static final APP getApp() {
    return app;
  }

  /**
   * One flag turns on both AdLog debug output and log output.
   */
  public static final void setDebugMode(boolean isDebug) {
    AdLog.setDebug(isDebug);
    AdLog.setLogEnable(isDebug);
  }

  public static boolean isEnabled() {
    return enabled;
  }
}
