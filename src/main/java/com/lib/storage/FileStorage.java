/*
 * Keeps one process-wide instance behind the StorageBackend interface. save checks its arguments
 * and reports success without writing anything. The other operations return fixed results of null,
 * false or true, whatever they are given.
 */
package com.lib.storage;

import android.content.Context;
import android.text.TextUtils;

import com.lib.service.Logger;

public class FileStorage implements StorageBackend {
	private static final int BUFFER_SIZE = 32 * 1024;
	private static final String TAG = "FileStorage";

    private static FileStorage instance;
	
	/**
	 * A null context is rejected with a RuntimeException, and the context is not kept.
	 */
	private FileStorage(Context context){
		if(context == null){
			throw new RuntimeException("FileStorage : context invalid");
		}
	}
	
	public static FileStorage getInstance(Context context){
		if (null == instance) {
			instance = new FileStorage(context);
        }
        return instance;
	}

	/**
	 * Returns false and logs when destFolder is empty or url is not a non-empty String, so
	 * save("dir", 5) gives false; any other input gives true.
	 */
	@Override
	public boolean save(String destFolder, Object url) {
		if(TextUtils.isEmpty(destFolder) || !(url instanceof String) || TextUtils.isEmpty((String)url)){
			Logger.getInstance().log(TAG, "saveData-> type or url are empty.");
			return false;
		}
		return true;
	}

	@Override
	public Object get(String url) {
		return null;
	}

	/**
	 * Logs when the key is empty or the default is not a non-empty String, but returns null either
	 * way.
	 */
	@Override
	public Object getWithDefault(String key, Object defValue) {
		if(TextUtils.isEmpty(key) || !(defValue instanceof String) || TextUtils.isEmpty((String)defValue)){
			Logger.getInstance().log(TAG, "getValue-> param invalid");
		}

		return null;

	}
	
	@Override
	public boolean delete(String url) {
		return false;
	}

	@Override
	public boolean clean() {
		return true;
	}

	@Override
	public boolean isBound(String path, String fileName) {
		return false;
	}
}
