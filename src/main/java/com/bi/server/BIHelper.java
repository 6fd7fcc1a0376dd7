/*
 * Static facade that forwards every call to the BIManager singleton, giving in-process callers the
 * same operations that BIService exposes over binder. init must be called with a context before
 * posting events or touching config storage, because BIManager sets up its database, network
 * receiver and schedulers there and later calls read that context.
 */
package com.bi.server;

import android.content.Context;
import android.os.IBinder;

public class BIHelper {

    public static void init(Context context) {
        BIManager.getInstance().init(context);
    }

    /**
     * Posts a one-off event; key, strategy, output, format and data pass through unchanged.
     */
    public static void postBI(String key, int strategy, int output, int format, String data) {
        BIManager.getInstance().postBI(key, strategy, output, format, data);
    }

    /**
     * Beat variant: the binder identifies the calling client, and the timestamp is handed on with
     * the other values to BIManager.postBeatBI.
     */
    public static void postBeatBI(IBinder binder, String key, int strategy, int output, int format, long timestamp,
            String data) {
        BIManager.getInstance().postBeatBI(binder, key, strategy, output, format, timestamp, data);
    }

    public static void addHttpHeader(String key, String value) {
        BIManager.getInstance().addHttpHeader(key, value);
    }

    /**
     * Only replaces the device id held in the config store with newDeviceId; no stored rows are
     * removed.
     */
    public static void deleteConfigStore(String newDeviceId) {
        BIManager.getInstance().getConfigStore().setDeviceId(newDeviceId);
    }

    public static void putConfigValue(String configName, String configKey, String configValue) {
        BIManager.getInstance().putConfigValue(configName, configKey, configValue);
    }

    public static void removeConfigValue(String configName, String configKey) {
        BIManager.getInstance().removeConfigValue(configName, configKey);
    }

    public static void clearConfig(String configName) {
        BIManager.getInstance().clearConfig(configName);
    }

    public static void clearAll() {
        BIManager.getInstance().clearAll();
    }

    public static String getConfig(String configName) {
        return BIManager.getInstance().getConfig(configName);
    }

    public static void initConfig(boolean isUseDomain, boolean isUseNetConfigServer, String biServer, String
            testBiServer){
        BIManager.getInstance().initConfig(isUseDomain, isUseNetConfigServer, biServer, testBiServer);
    }

    /**
     * Like initConfig, but also takes a session id, config URL, channel and config name, each
     * ignored when empty.
     */
    public static void initConfigFull(boolean isUseDomain, boolean isUseNetConfigServer, String biServer, String
            testBiServer, String sessionId, String configUrl, String channel, String biConfigName){
        BIManager.getInstance().initConfigFull(isUseDomain, isUseNetConfigServer, biServer, testBiServer, sessionId, configUrl, channel, biConfigName);
    }
}
