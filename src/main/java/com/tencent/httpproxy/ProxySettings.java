/*
 * Process-wide settings of the download proxy, held in one shared instance: a service flag, user
 * data of any type, and string properties. Readers and writers may run on different threads, and
 * the volatile flag and concurrent maps make each single read or write visible without locking.
 * The user data map is also what getSessionKey passes out.
 */
package com.tencent.httpproxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Settings of the download proxy: whether it runs as a service, user data and properties. */
public class ProxySettings {
    private static final ProxySettings INSTANCE = new ProxySettings();
    private volatile boolean useService;
    private final Map<String, Object> userData = new ConcurrentHashMap<String, Object>();
    private final Map<String, String> properties = new ConcurrentHashMap<String, String>();

    public static ProxySettings getInstance() {
        return INSTANCE;
    }

    public boolean isUseService() {
        return useService;
    }

    public void setUseService(boolean useService) {
        this.useService = useService;
    }

    public void setUserData(String key, Object value) {
        // ConcurrentHashMap refuses null keys and values, so such calls are dropped silently
        // instead of throwing; setProperty follows the same rule.
        if (key != null && value != null) {
            userData.put(key, value);
        }
    }

    public Object getUserData(String key) {
        return userData.get(key);
    }

    public void setProperty(String key, String value) {
        if (key != null && value != null) {
            properties.put(key, value);
        }
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    /** The ckey library's config: the "ckey_config" user data, or "". */
    public String getCKeyConfig() {
        Object config = userData.get("ckey_config");
        // String.valueOf turns any stored object into its toString text.
        return config == null ? "" : String.valueOf(config);
    }

    /** The user data handed to the download service when this process registers with it. */
    public Map<String, Object> getSessionKey() {
        // The live map is returned, not a copy, so later setUserData calls show through to whoever
        // holds it.
        return userData;
    }
}
