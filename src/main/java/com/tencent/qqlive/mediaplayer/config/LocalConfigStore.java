/*
 * Reads and writes two strings in one private SharedPreferences file; each read returns "" when
 * nothing has been saved.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

/** The last fetched player and ad configs, kept in the app's preferences for the next start. */
public class LocalConfigStore {
    private static final String PREFS = "tvk_local_config";

    public static String readAdConfig(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("ad_config", "");
    }

    public static void saveAdConfig(Context context, String config) {
        // apply updates memory at once and writes to disk in the background, so a read in the same
        // process sees the new value straight away.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("ad_config", config).apply();
    }

    public static String readPlayerConfig(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("player_config", "");
    }

    public static void savePlayerConfig(Context context, String config) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("player_config", config).apply();
    }
}
