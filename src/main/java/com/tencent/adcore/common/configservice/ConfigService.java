/*
 * Declares a keyed configuration source. It has typed getters that each take a fallback value, a
 * version and update time, a per-key refresh, and listeners told of errors with a file path and of
 * integer changes.
 */
package com.tencent.adcore.common.configservice;

public interface ConfigService {

    String getVersion();

    long getUpdateTime();

    boolean getBoolean(String key, boolean def);

    void refreshKey(String key);

    double getDouble(String key, double def);

    int getInt(String key, int def);

    long getLong(String key, long def);

    String getString(String key, String def);

    void addListener(ConfigListener listener);
    
    public interface ConfigListener {
        void onError(Throwable error, String filePath);

        void onIntChanged(String key, int value);
    }

}
