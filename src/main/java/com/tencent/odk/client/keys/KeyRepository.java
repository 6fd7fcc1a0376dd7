/*
 * Keeps one process-wide KeyRepository that reads and writes id keys as strings in
 * PreferenceStore, under names built from the slot number. getInstance must run before getKey or
 * putKey. Nothing is cached, so every read goes to the store and sees the last putKey.
 */
package com.tencent.odk.client.keys;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.utils.PreferenceStore;

/** The id keys kept in the analytics preferences, by slot (0 the device id, 1 the business id). */
public class KeyRepository {
    private static volatile KeyRepository instance;
    private final Context context;

    private KeyRepository(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field builds one instance. It keeps the application
     * context when there is one, and ignores the context passed in later calls.
     */
    public static KeyRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (KeyRepository.class) {
                if (instance == null) {
                    instance = new KeyRepository(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /** The key in the slot, or null when none is stored. */
    public KeyRecord getKey(int index) {
        // Slot 1 reads the preference "ODK_KEY_1". A missing value and a stored "" both come back
        // as null.
        String value = PreferenceStore.getString(context, "ODK_KEY_" + index, "");
        return TextUtils.isEmpty(value) ? null : new KeyRecord(index, value);
    }

    public void putKey(int index, String value) {
        PreferenceStore.putString(context, "ODK_KEY_" + index, value);
    }
}
