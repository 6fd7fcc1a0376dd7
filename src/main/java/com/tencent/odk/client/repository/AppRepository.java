/*
 * Caches app and device identity for the process in static fields. App key, version and install
 * channel come from the package manifest, the device id comes from the IMEI or else the Android
 * ID, and custom uid, channel, account and the event counter are persisted through
 * PreferenceStore. init fills these fields and reconciles them with the user record kept by
 * StatController. In that record the user type is 0 on first creation, 2 after a version change,
 * and 1 once 24 hours have passed. Several getters load lazily when their value is empty, so they
 * work before init, and empty results are retried on later calls.
 */
package com.tencent.odk.client.repository;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.odk.client.keys.KeyRecord;
import com.tencent.odk.client.keys.KeyRepository;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.PreferenceStore;

import java.lang.reflect.Method;

public class AppRepository {

  private static String appKey = "";
  private static String deviceId = "";
  private static long userTimestamp = 0L;
  /**
   * Last index handed out by nextEventIndex; 0 means the persisted block start has not yet been
   * read in this process.
   */
  private static long eventIndex = 0;
  private static String customUid = "";
  private static int userType = 1;
  private static String appVersion = "";
  private static String channelKey = "mta_channel";
  private static String installChannel = "";
  private static String mid = "";
  private static String extraInfo = "";
  private static String userTag = "";
  /**
   * Cleared when the mid lookup fails, so getMid stops retrying it.
   */
  private static boolean midAvailable = true;
  /**
   * Set once the manifest has been consulted, so getInstallChannel reads channel meta-data at most
   * once per process.
   */
  private static boolean channelFallbackTried = false;
  /**
   * Last non-null IMEI read; getUserType treats a non-empty value as a logical device id.
   */
  private static String deviceIdCache = null;
  private static String androidId = "";

  public static void init(Context context) {
    try {
      //init mid
      getMid(context);

      //init appKey
      if (TextUtils.isEmpty(appKey)) {
        appKey = readAppKey(context);
      }
      //init app version
      if (TextUtils.isEmpty(appVersion)) {
        appVersion = readAppVersion(context);
      }
      //init install channel
      if (TextUtils.isEmpty(installChannel)) {
        installChannel = readInstallChannel(context);
      }

      // The user record is created or refreshed only on this path, which runs only while deviceId
      // is still empty.
      if (TextUtils.isEmpty(deviceId)) {
        com.tencent.odk.client.repository.vo.UserInfo userInfo =
            StatController.getInstance(context).getUserInfo();
        String appVer = readAppVersion(context);
        // No stored record means a first run: it is saved with type 0 and marked logical only when
        // an IMEI was readable.
        if (userInfo == null) {
          //get deviceId
          boolean isLogical = false;
          deviceId = readImei(context);
          if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
          } else {
            isLogical = true;
          }
          userType = 0;
          userTimestamp = System.currentTimeMillis();
          userInfo = new com.tencent.odk.client.repository.vo.UserInfo(deviceId, userType,
              appVer, userTimestamp, isLogical);
          StatController.getInstance(context).insertUser(userInfo);
        } else {
          // A record without an IMEI retries the IMEI on each start and switches to it once
          // readable. With the Android ID fallback, the record keeps its stored id while deviceId
          // holds the Android ID.
          if (!userInfo.isLogicalDeviceId()) {
            //update deviceid
            deviceId = readImei(context);
            if (TextUtils.isEmpty(deviceId)) {
              deviceId = getAndroidId(context);
              userInfo.setLogicalDeviceId(false);
            } else {
              userInfo.setDeviceId(deviceId);
              userInfo.setLogicalDeviceId(true);
            }
          } else {
            deviceId = userInfo.getDeviceId();
            userInfo.setLogicalDeviceId(true);
          }

          // Changes made to the record above reach storage only if one of the updateUser calls
          // below runs.
          userType = userInfo.getUserType();
          userTimestamp = userInfo.getTimestamp();
          // A version mismatch, e.g. stored 1.0 against installed 1.1, marks the user as type 2
          // and restarts the 24-hour window.
          if (!TextUtils.equals(appVer, userInfo.getAppVersion())) {
            //app version changed
            userType = 2;
            userTimestamp = System.currentTimeMillis();
            userInfo.setUserType(userType);
            userInfo.setAppVersion(appVer);
            userInfo.setTimestamp(userTimestamp);
            StatController.getInstance(context).updateUser(userInfo);
          }
          long now = System.currentTimeMillis();
          // Types 0 and 2 last 24 hours from their timestamp, after which the user becomes type 1.
          // Right after a version change the timestamp is fresh, so this does not fire in the same
          // call.
          if (userType != 1 && (now - userTimestamp) > 24 * 60 * 60 * 1000L) {
            userType = 1;
            userTimestamp = System.currentTimeMillis();
            userInfo.setUserType(userType);
            userInfo.setTimestamp(userTimestamp);
            StatController.getInstance(context).updateUser(userInfo);
          }
        }
      }
    } catch (Throwable t) {
      Logger.error("user re init", t);
      ExceptionReportManager.getInstance(context).
          reportExceptionSimple(t, 1001, "UserRepository init " + t.toString());
    }
  }

  /**
   * Hands out increasing indices while writing to preferences only once per 1000, by persisting
   * the start of the next block before using it. With a stored 0, the first call stores 1000 and
   * returns 1; when the index reaches 1000 it stores 2000 and returns 1001. A restart resumes at
   * the stored block start, so indices can skip but are not reused.
   */
  public static long nextEventIndex(Context context) {

    if (eventIndex > 0) {
      // At a block boundary the next block start is persisted. Past the threshold 0 is stored
      // instead, so the next process starts again from 1.
      if (eventIndex % 1000 == 0) {
        try {
          //update
          PreferenceStore.putLong(context, "ODK_EVENT_INDEX", (eventIndex < 2147383647L) ? eventIndex + 1000 : 0L);
        }catch (Throwable e){
          Logger.error(e.getMessage(), e);
        }
      }
    } else {

      // First call in this process: resume from the persisted block start.
      eventIndex = PreferenceStore.getLong(context, "ODK_EVENT_INDEX", 0L);
      //persist the start of the next block
      PreferenceStore.putLong(context, "ODK_EVENT_INDEX", eventIndex + 1000);
    }
    eventIndex++;

    return eventIndex;
  }

  public static String getAppKey(Context context) {
    // readAppKey returns null on failure, which isEmpty treats as empty, so the manifest is read
    // again on the next call.
    if (TextUtils.isEmpty(appKey)) {
      appKey = readAppKey(context);
    }
    return appKey;
  }

  public static String getDeviceId(Context context) {
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = loadDeviceId(context);
    }
    return deviceId;
  }

  public static String getCustomUid(Context context) {
    if (TextUtils.isEmpty(customUid)) {
      // If reading the stored value throws ClassCastException, it is logged and customUid stays
      // empty.
      try {
        customUid = PreferenceStore.getString(context, "MTA_CUSTOM_UID", "");
      }catch (ClassCastException e){
        Logger.error(e.getMessage(), e);
      }
    }
    return customUid;
  }

  /**
   * Applies the same 24-hour expiry as init on every call. The record written is rebuilt from the
   * static fields, with the logical flag taken from whether an IMEI was read in this process.
   */
  public static int getUserType(Context context) {
    if (userType != 1) {
      long now = System.currentTimeMillis();
      if ((now - userTimestamp) > 24 * 60 * 60 * 1000L) {
        userType = 1;
        userTimestamp = now;
        boolean logicalDeviceId = !TextUtils.isEmpty(deviceIdCache);
        com.tencent.odk.client.repository.vo.UserInfo userInfo =
            new com.tencent.odk.client.repository.vo.UserInfo(deviceId, userType, appVersion,
                userTimestamp, logicalDeviceId);
        StatController.getInstance(context).updateUser(userInfo);
      }
    }
    return userType;
  }

  public static String getAppVersion(Context context) {
    if (TextUtils.isEmpty(appVersion)) {
      appVersion = readAppVersion(context);
    }
    return appVersion;
  }

  public static String getInstallChannel(Context context) {
    if (TextUtils.isEmpty(installChannel)) {
      installChannel = PreferenceStore.getString(context, channelKey,
          "");
    }
    // Preferences are checked first, then the manifest only once; a manifest value is kept in
    // memory but not written to preferences.
    if (TextUtils.isEmpty(installChannel) && !channelFallbackTried) {
      installChannel = readInstallChannel(context);
      channelFallbackTried = true;
      if (TextUtils.isEmpty(installChannel)) {
        Logger
            .info("installChannel can not be null or empty, please read Developer's Guide first!");
      }
    }
    return installChannel;
  }
  /**
   * Null means not yet loaded from preferences.
   */
  private static String qqAccount = null;

  /** Keeps the account that the next account event reports. */
  public static void saveAccount(String account) {
    // Null is stored as empty, so getQQAccount, which treats null as not loaded, does not reload
    // it.
    qqAccount = account == null ? "" : account;
    PreferenceStore.putString(StatController.getAppContext(), "ODK_QQ_ACCOUNT", qqAccount);
  }

  public static String getQQAccount(Context context) {
    if (qqAccount == null) {
      qqAccount = PreferenceStore.getString(context, "ODK_QQ_ACCOUNT", "");
    }
    return qqAccount;
  }

  private static long lastUpdateTime = 0L;
  public static long getLastUpdateTime(Context context) {
    return lastUpdateTime;
  }
  public static String getMid(Context context) {
    // Looks up the optional mid service by reflection. Any failure clears midAvailable, so later
    // calls return the current, empty mid without retrying.
    if (TextUtils.isEmpty(mid) && midAvailable) {
      try {
        Class midSerivce = Class.forName("com.tencent.mid.api.MidService");
        Method method = midSerivce.getDeclaredMethod("getMid", Context.class);
        mid = (String) method.invoke(midSerivce, context);
      } catch (ClassNotFoundException e) {
        Logger.warn("getMid no mid class");
        midAvailable = false;
      } catch (NoSuchMethodException e) {
        Logger.warn("getMid no getmid method");
        midAvailable = false;
      } catch (Throwable e) {
        Logger.error("getMid", e);
        midAvailable = false;
      }
    }
    return mid;
  }

  public final static void setAppKey(String _appKey) {
    appKey = _appKey;
  }

  public final static void setCustomUid(String _customUid) {
    customUid = _customUid;
  }

  /**
   * Persisted under channelKey so getInstallChannel finds it in later processes; skipped while no
   * app context is set.
   */
  public final static void setInstallChannel(String _appkeyChannel) {
    installChannel = _appkeyChannel;
    Context context = StatController.getAppContext();
    if (context != null) {
      PreferenceStore.putString(context, channelKey, _appkeyChannel);
    }
  }
  
  public final static String getUserTag(Context context) {
    return userTag;
  }

  public final static void setUserTag(String _userTag) {
    userTag = _userTag;
  }

  /**
   * Reads TA_APPKEY from application meta-data and also stores it in appKey. Returns null when the
   * key, the bundle or the package info is missing.
   */
  private static String readAppKey(Context context) {
    try {
      ApplicationInfo ai =
          context.getPackageManager().getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA);
      if (ai != null) {
        Bundle bundle = ai.metaData;
        if (bundle != null) {
          String str = bundle.getString("TA_APPKEY");
          if (str != null) {
            appKey = str;
            return str;
          }
        }
        Logger.error("Could not read APPKEY meta-data from AndroidManifest.xml");
      }
    } catch (Throwable t) {
      Logger.error("Could not read APPKEY meta-data from AndroidManifest.xml");
    }
    return null;
  }

  private static String loadDeviceId(Context context) {
    // Same IMEI-then-Android-ID order as init, but without touching the user record.
    String deviceId_imei = readImei(context);

    if (TextUtils.isEmpty(deviceId_imei)) {
        deviceId_imei = getAndroidId(context);
    }
    return deviceId_imei;
  }

  private static String readImei(Context context) {
    String imei = null;

    try {
      // Without READ_PHONE_STATE the result is null, so callers fall back to the Android ID.
      if (!checkPermission(context, "android.permission.READ_PHONE_STATE")) {
        //没有该权限,返回一个null
        Logger.warn("Could not get permission of android.permission.READ_PHONE_STATE");
      } else {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        if (imei != null) {
          deviceIdCache = imei;
        }
      }
    }catch (Throwable e){
      Logger.error("get device id error", e);
    }
    return imei;
  }

  private static boolean checkPermission(Context context, String permissionName) {
    // Starts as denied, so an exception counts as not granted.
    int code = PackageManager.PERMISSION_DENIED;
    try {
      code = context.getPackageManager().checkPermission(permissionName,
          context.getPackageName());
    }catch (Throwable e){
      Logger.error("checkPermission error", e);
    }
    return code == PackageManager.PERMISSION_GRANTED;
  }

  private static String readAppVersion(Context context) {
    String ret = "";
    try {
      ret =
          context.getPackageManager()
              .getPackageInfo(context.getPackageName(), 0).versionName;

    } catch (Throwable t) {
      Logger.error(t.getMessage(), t);
    }
    return ret;
  }

  /**
   * toString lets non-string meta-data values serve as the channel. Any failure returns an empty
   * string.
   */
  private static String readInstallChannel(Context context) {
    try {
      ApplicationInfo ai =
          context.getPackageManager().getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA);
      if (ai != null) {
        Bundle bundle = ai.metaData;
        Object installChannel = bundle.get("InstallChannel");
        if (installChannel != null) {
          return installChannel.toString();
        }
        Logger
            .info("Could not read InstallChannel meta-data from AndroidManifest.xml");
      }
    } catch (Throwable t) {
      Logger.warn("Could not read InstallChannel meta-data from AndroidManifest.xml");
    }
    return "";
  }

  public static String getPrimaryKey(Context context){
    String s = "";
    // Slot 0 of KeyRepository; an empty string when no key is stored.
    KeyRecord secondaryKey = KeyRepository.getInstance(context).getKey(0);
    return secondaryKey!=null?secondaryKey.value : s;
  }

  public static String getSecondaryKey(Context context){
    String s = "";
    // Slot 1 of KeyRepository; an empty string when no key is stored.
    KeyRecord secondaryKey = KeyRepository.getInstance(context).getKey(1);
    return secondaryKey!=null?secondaryKey.value : s;
  }

  public static String getAndroidId(Context context){
    try {
      // Only a non-null result is cached, so this returns an empty string while the Android ID is
      // unavailable and retries on the next call.
      if(TextUtils.isEmpty(androidId)) {
        String aId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (aId != null) {
          androidId = aId;
        }
      }
    }catch (Throwable e){
      Logger.warn("getAndroidId", e);
    }
    return androidId;
  }
}
