/*
 * Wraps the storage manager from CoreInitializer in static helpers for three stores:
 * shared-preference values that persist, in-memory values, and string values saved in
 * KeyValueCache together with the time they were written. The generic getters cast without
 * checking. If the caller asks for the wrong type, a ClassCastException is thrown where the caller
 * uses the result.
 */
package com.lib.util;

import com.lib.core.CoreInitializer;
import com.lib.account2.KeyValueCache;
import com.lib.storage.StorageManager;

public class StorageUtil {
    public static <T> T getPersistent(String key, T defaultValue) {
        return (T) CoreInitializer.getStorageManager().getSharedPreferenceData(key, defaultValue, StorageManager.TYPE_SHARED_PREFERENCE);
    }

    public static void putPersistent(String key, Object value) {
        CoreInitializer.getStorageManager().saveSharedPreferenceData(key, value, StorageManager.TYPE_SHARED_PREFERENCE);
    }

    public static void removePersistent(String key) {
        CoreInitializer.getStorageManager().deleteSharedPreferenceData(key, StorageManager.TYPE_SHARED_PREFERENCE);
    }

    public static <T> T getMemory(String key) {
        return (T) CoreInitializer.getStorageManager().getMemoryData(key);
    }

    /**
     * Reads the value and then deletes it, so a second pop of the same key finds nothing stored.
     */
    public static <T> T popMemory(String key) {
        Object ret = CoreInitializer.getStorageManager().getMemoryData(key);
        removeMemory(key);
        return (T) ret;
    }

    public static void putMemory(String key, Object value) {
        CoreInitializer.getStorageManager().saveMemoryData(key, value);
    }

    public static void removeMemory(String key) {
        CoreInitializer.getStorageManager().deleteMemoryData(key);
    }

    public static void putTimedValue(String key, String value) {
        KeyValueCache.KeyValueEntry keyValueEntry = new KeyValueCache.KeyValueEntry();
        keyValueEntry.key = key;
        keyValueEntry.value = value;
        // Stamps the entry with the current time in milliseconds; getTimedValue returns the value
        // without looking at this time.
        keyValueEntry.date = System.currentTimeMillis();
        KeyValueCache.getInstance().save(keyValueEntry);
    }

    public static String getTimedValue(String key) {
        KeyValueCache.KeyValueEntry keyValueEntry = KeyValueCache.getInstance().getByKey(key);
        if (keyValueEntry != null) {
            return keyValueEntry.value;
        }
        // A missing key yields an empty string, not null.
        return "";
    }
}
