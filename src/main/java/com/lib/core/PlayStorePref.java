/*
 * Static getter that passes straight through to CoreInitializer.getStorageManager.
 */
package com.lib.core;

import com.lib.storage.StorageManager;

/**
 * The app's storage as the player uses it (see CoreInitializer.getStorageManager).
 */
public class PlayStorePref {
    public static StorageManager getInstance() {
        return CoreInitializer.getStorageManager();
    }
}
