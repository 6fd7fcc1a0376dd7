/*
 * Static facade through which an app drives statistics: most entry points check the global switch
 * in StatConfig and, when it is on, forward their arguments to the StatController obtained for the
 * given context. init stores the app key and install channel in StatConfig before obtaining the
 * controller, and initCompleted asks that controller whether it has started. Separately, the class
 * keeps an in-memory table of common key-value sets that callers set and read by event id.
 */
package com.tencent.odk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.service.dispatch.StatController;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class StatService {
    /**
     * Maps an event id to its common Properties. It is a ConcurrentHashMap created in the static
     * initializer, and such a map rejects null keys and values, so the accessors screen out empty
     * ids and empty sets before touching it.
     */
    private static volatile Map commonKeyValues;

    /**
     * 请务必保证此方法与onPause形成配对
     */
    public static void onResume(Context context) {
        // When the switch is off the controller is not even looked up, so the call never reaches
        // it; the forwarding methods below follow the same pattern.
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).onResume(context);
        }
    }

    /**
     * 根据onResume的调用情况配对调用
     */
    public static void onPause(Context context) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).onPause(context);
        }
    }


    public static void testSpeed(Context context) {
    }

    public static void testSpeed(Context context, Map params) {
    }

    public static void reportGameUser(Context context, StatGameUser user) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).reportGameUser(context, user);
        }
    }

    public static void trackBeginPage(Context context, String pageName) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).trackBeginPage(context, pageName, null);
        }
    }

    public static void trackEndPage(Context context, String pageName) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).trackEndPage(context, pageName, null);
        }
    }

    public static void trackBeginPage(Context context, String pageName, Map keysAndValues) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).trackBeginPage(context, pageName, keysAndValues);
        }
    }

    public static void trackEndPage(Context context, String pageName, Map keysAndValues) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).trackEndPage(context, pageName, keysAndValues);
        }
    }


    public static void stopSession() {
    }


    public static void startNewSession(Context context) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).startNewSession(context);
        }
    }


    public static void setEnvAttributes(Context context, Map attributes) {

    }


    public static void reportQQ(Context context, String qqNum) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).reportQQNumber(context, qqNum);
        }
    }

    public static void reportAccount(Context context, StatAccount account) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).reportAccount(context, account);
        }
    }

    @Deprecated
    public static boolean startStatService(Context context, String frontiaID, String skey) {
        // The skey argument is ignored and the install channel is passed as null.
        return init(context, frontiaID, null);
    }

    @Deprecated
    public static boolean startStatService(Context context, String frontiaID, String skey,
            String installChannel) {
        return init(context, frontiaID, installChannel);
    }

    /**
     * Always returns true, whatever StatConfig or the controller do with the values; the switch is
     * not consulted.
     */
    public static boolean init(Context context, String appId, String installChannel) {
        StatConfig.setAppKey(appId);
        StatConfig.setInstallChannel(installChannel);
        StatController.getInstance(context);
        return true;
    }

    public static boolean init(Context context) {
        // Both the app key and the install channel are handed to StatConfig as null.
        return init(context, null, null);
    }


    public static boolean initCompleted(Context context) {
        // Ignores the switch and reports the controller's own started state.
        return StatController.getInstance(context).isStarted();
    }

    public static void reportError(Context context, String errorInfo) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).reportError(context, errorInfo);
        }
    }

    public static void reportException(Context context, Throwable t) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).reportException(context, t);
        }
    }

    public static void reportCrash(Context context, Throwable t, Thread thread) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).reportCrash(context, t, thread);
        }
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        if (StatConfig.isEnableStatService()) {
            // A one-shot custom event is sent as an end event that carries the string args and no
            // properties. For example, trackCustomEvent(ctx, "click", "a", "b") forwards args
            // ["a","b"] and kv null.
            StatController.getInstance(context).trackEndEvent(context, eventId, args, null);
        }
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties kv) {
        if (StatConfig.isEnableStatService()) {
            // Same end-event path with the roles swapped: args is null and the properties are kv.
            StatController.getInstance(context).trackEndEvent(context, eventId, null, kv);
        }
    }

    /** As trackCustomKVEvent, filed under the app key of the given report info ("app_key"). */
    public static void trackCustomKVEvent(Context context, String eventId, Properties kv,
                                          com.tencent.odk.player.OdkStatReportedInfo info) {
        // A null kv is replaced by a new Properties; otherwise the caller's own object is changed
        // in place, so after the call it holds app_key, replacing any earlier value. For kv {a=1}
        // and an info whose app key is k, kv becomes {a=1, app_key=k}; a null info or an empty app
        // key leaves it untouched. The switch is checked in the delegated call.
        Properties props = kv == null ? new Properties() : kv;
        if (info != null && !TextUtils.isEmpty(info.getAppKey())) {
            props.setProperty("app_key", info.getAppKey());
        }
        trackCustomKVEvent(context, eventId, props);
    }

    public static void trackCustomKVTimeIntervalEvent(Context context,
        int intervalTimes, String eventId, Properties kv) {
        if (StatConfig.isEnableStatService()) {
            // intervalTimes is passed through to the controller unchanged.
            StatController.getInstance(context).trackTimeIntervalEvent(context,
                intervalTimes, eventId, kv);
        }
    }

    public static void trackCustomBeginEvent(Context context, String eventId, String... args) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).trackBeginEvent(context, eventId, args, null);
        }
    }

    public static void trackCustomEndEvent(Context context, String eventId, String... args) {
        // 结束事件不检查统计开关
        StatController.getInstance(context).trackEndEvent(context, eventId, args, null);
    }

    public static void trackCustomBeginKVEvent(Context context, String eventId, Properties kv) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).trackBeginEvent(context, eventId, null, kv);
        }
    }

    public static void trackCustomEndKVEvent(Context context, String eventId, Properties kv) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).trackEndEvent(context, eventId, null, kv);
        }
    }

    public static void reportAppMonitorStat(Context context, StatAppMonitor appMonitor) {
        if (StatConfig.isEnableStatService()) {
            StatController.getInstance(context).reportAppMonitorStat(context, appMonitor);
        }
    }

    /**
     * 插入通用的key-value备append使用，传入空的kv时移除该事件的通用kv
     * <p>
     * 
     * @param eventId 事件id
     * @param commonKVs 结构型kv参数
     */
    public static void setCommonKeyValueForKVEvent(String eventId, Properties commonKVs) {
        // An empty or null event id is ignored. The caller's Properties object itself is stored,
        // so later edits to it are seen by getCommonKeyValueForKVEvent. A null or empty set
        // removes the entry instead, which also keeps nulls out of the map.
        if (!TextUtils.isEmpty(eventId)) {
            if (commonKVs == null || commonKVs.size() == 0) {
                commonKeyValues.remove(eventId);
            } else {
                commonKeyValues.put(eventId, commonKVs);
            }
        }
    }

    /**
     * 获取通用的key-value对,注意拿出来的有可能是null
     * <p>
     * 
     * @param eventId 事件id
     * 
     */
    public static Properties getCommonKeyValueForKVEvent(String eventId) {
        // An empty id yields a fresh empty Properties, while an unknown id yields null from the
        // map lookup.
        if (TextUtils.isEmpty(eventId)) {
            return new Properties();
        }

        return (Properties) commonKeyValues.get(eventId);
    }

    /**
     * 将内存中所有事件提交
     */

    public static void commitAllEventsInMem(Context context, OdkCommitEventCallback callback) {
        // Only registers the callback on the controller, without checking the switch.
        StatController.getInstance(context).setCommitCallback(callback);
    }

    public static String getSdkVersion() {
        return "5.1.9.008";
    }


    static {
        // The map exists from class load, so both accessors work before init is called.
        commonKeyValues = new ConcurrentHashMap();
    }
}
