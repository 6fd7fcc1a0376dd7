/*
 * Stores key-value pairs in the app's private SharedPreferences file. The typed put or get call is
 * picked from the runtime class of the value or the default, and only Boolean, Float, Integer,
 * Long and String are handled.
 */
package com.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceStorage implements StorageBackend {
	private static final String PREFERENCE_NAME = "sharePreferenceInfo";
	private static SharedPreferenceStorage instance = null;
    private SharedPreferences preferences = null;

    private SharedPreferenceStorage(Context context) {
        // Only the context from the first getInstance call opens the file; contexts passed on
        // later calls are ignored.
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferenceStorage getInstance(Context context) {
        if (null == instance) {
            instance = new SharedPreferenceStorage(context);
        }
        return instance;
    }



	@Override
	public boolean save(String key, Object value) {
		// Any other value type, including null or Double, writes nothing and returns false. Each
		// supported type commits its own editor synchronously.
		boolean rtn = false;
		if (value instanceof Boolean) {
			rtn = preferences.edit().putBoolean(key, (Boolean)value).commit();
		}
		else if (value instanceof Float) {
			rtn = preferences.edit().putFloat(key, (Float)value).commit();
		} else if (value instanceof Integer) {
			rtn = preferences.edit().putInt(key, (Integer)value).commit();
		} else if (value instanceof Long) {
			rtn = preferences.edit().putLong(key, (Long)value).commit();
		} else if (value instanceof String) {
			rtn = preferences.edit().putString(key, (String)value).commit();
		}
		
		return rtn;
	}

	@Override
	public Object get(String key) {
		return null;
	}

	@Override
	public Object getWithDefault(String key, Object defValue) {
		// The default's class chooses the getter. A key stored as Integer and read with a Long
		// default makes SharedPreferences throw ClassCastException. A null or unsupported default
		// returns null.
		Object value = null;
		if (defValue instanceof Boolean) {
			value = preferences.getBoolean(key, (Boolean)defValue);
		} else if (defValue instanceof Float) {
			value = preferences.getFloat(key, (Float)defValue);
		} else if (defValue instanceof Integer) {
			value = preferences.getInt(key, (Integer)defValue);
		} else if (defValue instanceof Long) {
			value = preferences.getLong(key, (Long)defValue);
		} else if (defValue instanceof String) {
			value = preferences.getString(key, (String)defValue);
		}
		return value;
	}
	
	@Override
	public boolean delete(String key) {
		return preferences.edit().remove(key).commit();
	}

	@Override
	public boolean clean() {
		return preferences.edit().clear().commit();
	}

	@Override
	public boolean isBound(String tableName, String recordName) {
		return false;
	}
}
