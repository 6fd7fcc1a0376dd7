/*
 * Static entry point for BI calls, where each method forwards to one static method in the impl
 * package. postEvent reaches BiEventBase.sendTypeOneEvents through BiEventSender. The session,
 * param and stub methods land in methods whose bodies are empty. Because the class extends
 * BiEventBase, that class's static send and batching helpers can also be called through it.
 */
package com.lib.analytics;

import com.lib.analytics.impl.BiEventBase;
import com.lib.analytics.impl.BiEventSender;
import com.lib.analytics.impl.BiParamStore;
import com.lib.analytics.impl.BiSessionStub;
import com.lib.analytics.impl.BiTimer;

import java.util.Map;

public class BaseBIProxy extends BiEventBase {
    static final String TAG = "BaseBIProxy";

    /**
     * The map is read entry by entry into a new request with retry count 1 and the base-info tag.
     */
    public static void postEvent(Map<String, String> map) {
        BiEventSender.sendEventMap(map);
    }

    public static void postEventStub(Map<String, String> map) {
        BiEventSender.sendEventMapStub(map);
    }

    /**
     * Both end methods do the same thing; BiTimer ignores a key that was never started.
     */
    public static void endTimer(String key) {
        BiTimer.endTimer(key);
    }

    public static void endTimerByKey(String key) {
        BiTimer.endTimer(key);
    }

    public static void start() {
        BiSessionStub.start();
    }

    public static void stop() {
        BiSessionStub.stop();
    }

    public static void putParam(String key, String path) {
        BiParamStore.putParam(key, path);
    }

    public static void putParamWithValue(String tag, String key, String value) {
        BiParamStore.putParamWithValue(tag, key, value);
    }

    public static String getParam(String key) {
        return BiParamStore.getParam(key);
    }
}
