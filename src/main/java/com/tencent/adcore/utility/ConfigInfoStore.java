/*
 * Keeps the stored ad config version and timestamp in a private preferences file behind a
 * process-wide instance. Callers read and write each value on its own, with nothing tying the two
 * updates together.
 */
package com.tencent.adcore.utility;

import android.content.Context;
import android.content.SharedPreferences;

/** Version and time of the ad config last stored, kept in the app's preferences. */
public class ConfigInfoStore {
    private static volatile ConfigInfoStore instance;
    private final SharedPreferences prefs;

    private ConfigInfoStore(Context context) {
        prefs = context.getSharedPreferences("tad_config_info", Context.MODE_PRIVATE);
    }

    public static ConfigInfoStore getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking: the volatile field makes the fully built instance visible to
            // other threads. The application context is preferred so that the singleton does not
            // hold on to an activity.
            synchronized (ConfigInfoStore.class) {
                if (instance == null) {
                    instance = new ConfigInfoStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public String getVersion() {
        return prefs.getString("version", "");
    }

    public void setVersion(String version) {
        prefs.edit().putString("version", version).apply();
    }

    public long getTimestamp() {
        return prefs.getLong("timestamp", 0L);
    }

    public void setTimestamp(long timestamp) {
        prefs.edit().putLong("timestamp", timestamp).apply();
    }
}
