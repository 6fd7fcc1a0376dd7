package com.lib.util;

/**
 * Stamps a data key as just updated in CacheTimeManager, so readers see it as fresh.
 */
public class DataChangeNotifier {
    private static final DataChangeNotifier INSTANCE = new DataChangeNotifier();

    public static DataChangeNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyDataChanged(String key) {
        CacheTimeManager.getInstance().markUpdated(key);
    }
}
