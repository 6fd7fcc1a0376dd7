/*
 * Static getter that passes straight through to CoreInitializer.getStorageManager.
 */
package com.lib.core;

import com.lib.storage.StorageManager;

/**
 * The app's storage (see CoreInitializer.getStorageManager).
 */
public class StorageInjection {
    public static StorageManager getInstance() {
        return CoreInitializer.getStorageManager();
    }
}
