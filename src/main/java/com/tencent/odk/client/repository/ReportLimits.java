/*
 * Holds reporting limits, the report strategy and per-event rules, loaded from a JSON config that
 * StatController caches and the server refreshes. init applies the cached copy once and then
 * schedules SynConfigTask, whose SynConfigCallback feeds the reply back through applyConfig. Both
 * paths hold the ReportLimits class lock. The getters for the md5, the strategy and the rules call
 * init first, while the plain limit getters return current values or defaults.
 */
package com.tencent.odk.client.repository;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.vo.EventHandleType;
import com.tencent.odk.client.repository.vo.EventRule;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.ScheduledPool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportLimits {

  private static String configMd5 = "";
  private static OdkStatReportStrategy reportStrategy = OdkStatReportStrategy.INSTANT;
  /**
   * Event name to EventRule. It is a ConcurrentHashMap so it can be cleared and refilled while
   * other threads read it.
   */
  private static Map eventRules = new ConcurrentHashMap();
  /**
   * Volatile so the unlocked first check in init sees a completed initialization.
   */
  private static volatile boolean initialized = false;
  private static int eventMaxSize = 15360;//default 15k
  private static int reportInterval = 3 * 1000;
  private static int batchSize = 100;//default 100
  private static int sessionTimeout  = 1 * 1000;
  /** A database job taking longer than this many ms is reported as slow. */
  private static long maxConsumeMillis = 5 * 1000;
  /** No more events are taken for sending while this many are in flight. */
  private static int maxSendingCount = 1000;
  private ReportLimits() {
  }




  /**
   * The md5 field identifies a config, and an empty or unchanged md5 ends processing. A positive
   * now marks a fresh server reply to be saved; init passes -1 for the copy that is already
   * cached.
   */
  public static void applyConfig(Context context, String newSystemConfig, long now) {
    JSONObject config = null;
    try {
      config = new JSONObject(newSystemConfig);
      String newConfigMd5 = config.optString("md5");
      if (TextUtils.isEmpty(newConfigMd5)) {
        return;
      }
      if(TextUtils.equals(newConfigMd5, configMd5)){
        return;
      }
      // The md5 is recorded before the body is validated, so a config with an unsupported version
      // still counts as seen.
      configMd5 = newConfigMd5;
      if (now > 0) {
        saveConfig(context, config, configMd5);
      }

      String ct = config.optString("ct");
      if (TextUtils.isEmpty(ct)) {
        return;
      }
      // The settings are a JSON string nested under ct, and only client config version 1.0 is
      // accepted.
      JSONObject server = new JSONObject(ct);
      String remoteV = server.optString("c");
      if (TextUtils.isEmpty(remoteV)) {
        Logger.info("config version is null");
        return;
      }
      if (!"1.0".equals(remoteV)) {
        Logger.warn("client support config version is 1.0 , not support server config version : "
            + remoteV);
        return;
      }
      // fus set to 1 gates both the session timeout and the report strategy below.
      boolean hasMore = server.optInt("fus") == 1;
      //malformed values are ignored
      try{
        // optInt gives 0 for missing keys, and each setter keeps its current value for
        // out-of-range input. For example, el 20000 lies outside 12288..15360 and leaves
        // eventMaxSize unchanged.
        setEventMaxSize(server.optInt("el"));
        setReportInterval(server.optInt("sqt"));
        setBatchSize(server.optInt("msc"));
        if(server.has("esu")){
          StatConfig.setStatisticsEventReportEnabled(server.optInt("esu")==1 ? true : false);
          StatConfig.setStatisticsCycle(server.optInt("suc"));
          if(server.has("sp")){
            StatConfig.setStatisticsScale(server.optInt("sp"));
          }
        }
        if (hasMore) {
          ReportLimits.setSessionTimeout(server.optInt("cc"));
        }
        StatConfig.setMaxBatchReportCount(server.optInt("bsn"));
      }catch (Exception e){

      }


      if (hasMore) {
        int reportSpeed = server.optInt("t1");
        // t1 codes 0 to 3 select a strategy; any other code keeps the current one.
        switch (reportSpeed) {
          case 0:
            setReportStrategy(null, OdkStatReportStrategy.INSTANT);
            break;
          case 1:
            setReportStrategy(null, OdkStatReportStrategy.APP_LAUNCH);
            break;
          case 2:
            setReportStrategy(null, OdkStatReportStrategy.ONLY_WIFI);
            break;
          case 3:
            setReportStrategy(null, OdkStatReportStrategy.BATCH);
            break;
        }
      }
      // A present v array replaces all rules. Rejected entries are skipped, and a later entry with
      // the same name replaces an earlier one. A non-object entry throws to the outer catch,
      // leaving the rules added so far.
      JSONArray array = server.optJSONArray("v");
      if (array != null) {
        eventRules.clear();
        for (int i = 0, size = array.length(); i < size; i++) {
          EventRule eventRule = parseEventRule(array, i);
          if (eventRule != null) {
            eventRules.put(eventRule.getEventName(), eventRule);
          }
        }
      }

    } catch (Throwable e) {
      Logger.error(e.getMessage(), e);
    }
  }

  /**
   * Returns null when e is empty, when the m code is unknown (a missing m gives -1), or when an
   * ENDSWITH rule lacks f or l. A PERCENT rule without p gets 0.
   */
  public static EventRule parseEventRule(JSONArray array, int index)
      throws JSONException {
    JSONObject item = array.getJSONObject(index);
    EventRule eventRule = new EventRule();
    String key = item.optString("e");
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    eventRule.setEventName(key);

    EventHandleType handleType = EventHandleType.fromCode(item.optInt("m", -1));
    if (handleType == null) {
      return null;
    }
    eventRule.setHandleType(handleType);
    switch (handleType) {
      case PERCENT:
        int percent = item.optInt("p");
        eventRule.setPercent(percent);
        break;
      case ENDSWITH:
        String f = item.optString("f");
        if (TextUtils.isEmpty(f)) {
          return null;
        }
        eventRule.setFirstValue(f);
        String l = item.optString("l");
        if (TextUtils.isEmpty(l)) {
          return null;
        }
        eventRule.setLastValue(l);
        break;
      default:
        break;
    }
    return eventRule;
  }



  /**
   * Double-checked: the cached config is fetched outside the lock and the flag is checked again
   * inside it. initialized is set even after an exception, so init does not retry in this process.
   */
  public static void init(Context context) {
    if (initialized) {
      return;
    }
    String cameFromServer = StatController.getInstance(context).getCachedConfig();
    Logger.error("System config:"+cameFromServer);
    synchronized (ReportLimits.class) {
      if (initialized) {
        return;
      }
      try {
        if (!TextUtils.isEmpty(cameFromServer)) {
          applyConfig(context, cameFromServer, -1L);
        }
        syncConfigWithServer(context);
      } catch (Throwable t) {
        Logger.error("sys re init", t);
        ExceptionReportManager.getInstance(context).
            reportExceptionSimple(t, 1001, "SystemConfigRepository init " + t.toString());
      }
      initialized = true;
    }
  }



  /**
   * Sends the app key, the current md5, the SDK and app versions and the client config version.
   * Sending happens later on ScheduledPool's data task executor.
   */
  private static void syncConfigWithServer(Context context) {
    try {
      JSONObject json = new JSONObject();
      json.put("ky", StatConfig.getAppKey(context));
      json.put("cfg", configMd5);
      json.put("sv", "5.1.9.008");
      String appVer = StatConfig.getAppVersion();
      if (TextUtils.isEmpty(appVer)) {
        // Falls back to the manifest version when StatConfig has none.
        json.put("av", AppRepository.getAppVersion(context));
      } else {
        json.put("av", appVer);
      }
      json.put("cv", "1.0");//client config version
      String str = json.toString();
      ScheduledPool.executeDataTask(new SynConfigTask(str, context));
    } catch (Exception e) {
      Logger.warn("synConfigWithServer", e);
      ExceptionReportManager.getInstance(context).
          reportExceptionSimple(e, 1001, "synConfigWithServer " + e.toString());
    }
  }




  public static void saveConfig(Context context, JSONObject config, String newMd5) {
    StatController.getInstance(context).
        saveConfig(config.toString(), newMd5);
  }

  public static String getConfig(Context context) {
    init(context);
    return configMd5;
  }

  public static OdkStatReportStrategy getReportStrategy(Context context) {
    init(context);
    return reportStrategy;
  }

  /**
   * The context is not used. Enum values outside the four listed are logged and ignored.
   */
  public static void setReportStrategy(Context context, OdkStatReportStrategy strategy) {
    switch (strategy) {
      case INSTANT:
      case BATCH:
      case APP_LAUNCH:
      case ONLY_WIFI:
        Logger.debug("setReportStrategy : "+strategy);
        reportStrategy = strategy;
        break;
      default:
        Logger.info("not support ReportStrategy : "
            + strategy);
        return;
    }
  }

  public static Map getEventRules(Context context) {
    init(context);
    return eventRules;
  }

  public static int getEventMaxSize() {
    return eventMaxSize ;
  }
  public static void setEventMaxSize(int size) {
    // Accepts 12*1024 through 15*1024 inclusive; anything else keeps the current size.
    if (size >= 12*1024 && size <= 15*1024) {
      eventMaxSize = size;
    }
  }

  public static int getReportInterval() {
    return reportInterval ;
  }
  public static void setReportInterval(int interval) {
    if (interval > 0) {
      reportInterval = interval;
    }
  }

  public static int getBatchSize() {
    return batchSize ;
  }
  public static void setBatchSize(int bs) {
    // Accepts 100 through 10000 inclusive.
    if (bs >= 100 && bs <= 10*1000) {
      batchSize = bs;
    }
  }

  public static long getSessionTimeout() {
    return sessionTimeout ;
  }

  public static void setSessionTimeout(int outOfLine) {
    // Accepts 100 through 3000 inclusive; the getter widens the value to long.
    if (outOfLine >= 100 && outOfLine <= 3000) {
      sessionTimeout = outOfLine;
    }
  }

  public static long getMaxConsumeMillis() {
    return maxConsumeMillis;
  }

  public static int getMaxSendingCount() {
    return maxSendingCount;
  }
}
