/*
 * Keeps key-value pairs in one HashMap shared by every caller of the single instance, so the data
 * lasts only as long as the process.
 */
package com.lib.storage;

import java.util.HashMap;
import java.util.Map;

public class MemoryStorage implements StorageBackend{
	private static MemoryStorage instance = null;
    private Map<String, Object> dataMap = new HashMap<String, Object>();

    private MemoryStorage() {
    }

    public static MemoryStorage getInstance() {
        if (null == instance) {
            instance = new MemoryStorage();
        }
        return instance;
    }

	@Override
	public boolean save(String key, Object value) {
		// Overwrites any earlier value stored under the same key.
		dataMap.put(key, value);
		return true;
	}

	@Override
	public Object get(String key) {
		return dataMap.get(key);
	}

	@Override
	public Object getWithDefault(String key, Object defValue) {
		// A key saved with a null value reads as defValue, the same as a missing key.
		return (null != get(key)) ? get(key) : defValue;
	}

	@Override
	public boolean delete(String key) {
		dataMap.remove(key);
		return true;
	}

	@Override
	public boolean clean() {
		dataMap.clear();
		return true;
	}

	@Override
	public boolean isBound(String tableName, String recordName) {
		return false;
	}
}
