/*
 * Reads and writes one string per key in a private SharedPreferences file whose name the caller
 * supplies.
 */
package com.galvizo.sdk.util;

import android.content.Context;

/**
 * Keeps the cookies of each host in the named shared preferences.
 */
public class CookieStore {

    public static String read(Context context, String name, String key) {
        // Returns an empty string, not null, when nothing was saved under the key.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void save(Context context, String name, String key, String cookies) {
        // apply() updates the in-memory copy at once and writes to disk later, so a read right
        // after sees the new value.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, cookies).apply();
    }
}
