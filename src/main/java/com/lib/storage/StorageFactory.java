/*
 * Maps a storage type constant from StorageManager to the matching backend singleton. Only the
 * context is read from the config, and the type comes from each call.
 */
package com.lib.storage;

import com.lib.tc.storage.provider.DbServiceStorage;
import com.lib.tc.storage.provider.ProgramInfoStorage;
import com.lib.tc.storage.provider.SqliteStorage;

public class StorageFactory {
	public static final String TAG = StorageFactory.class.getSimpleName();
	private final StorageConfig config;

	public StorageFactory(StorageConfig config) {
		this.config = config;
	}

	/**
	 * 根据类型返回对应的存储实现，未知类型返回 null
	 */
	public synchronized StorageBackend getStorage(int type) {
		StorageBackend storage = null;
		// An unknown type, such as 0 or 9, leaves storage null. Every branch except TYPE_MEMORY
		// calls config.getContext(), so a null config throws NullPointerException there.
		switch (type) {
			case StorageManager.TYPE_MEMORY:
				storage = MemoryStorage.getInstance();
				break;
			case StorageManager.TYPE_SHARED_PREFERENCE:
				storage = SharedPreferenceStorage.getInstance(config.getContext());
				break;
			case StorageManager.TYPE_FILE:
				storage = FileStorage.getInstance(config.getContext());
				break;
			case StorageManager.TYPE_SQLITE:
				storage = SqliteStorage.getInstance(config.getContext());
				break;
			case StorageManager.TYPE_PROVIDER:
				storage = DbServiceStorage.getInstance(config.getContext());
				break;
			case StorageManager.TYPE_PROVIDER_ALT:
				storage = ProgramInfoStorage.getInstance(config.getContext());
				break;
		}
		return storage;
	}

}
