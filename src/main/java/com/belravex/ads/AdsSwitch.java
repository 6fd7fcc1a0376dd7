/*
 * Keeps the ads on/off flag as one boolean in a private preferences file, behind a lazily created
 * singleton. init must run with a non-null context first: until then isSupport is false and
 * switching on or off does nothing.
 */
package com.belravex.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether ads are switched on, kept in the app's preferences.
 */
public class AdsSwitch {
    private static final String PREFS = "ads_switch";
    private static final String KEY_ON = "ads_on";
    private static AdsSwitch instance;
    private SharedPreferences prefs;

    public static synchronized AdsSwitch getInstance() {
        if (instance == null) {
            instance = new AdsSwitch();
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    /** Switching is possible once the switch has its storage. */
    public boolean isSupport() {
        return prefs != null;
    }

    public void switchOffAds() {
        set(false);
    }

    public void switchOnAds() {
        set(true);
    }

    private void set(boolean on) {
        if (prefs != null) {
            // apply writes to disk in the background, while the in-memory preferences see the
            // change at once.
            prefs.edit().putBoolean(KEY_ON, on).apply();
        }
    }
}
