/*
 * Reads and writes long and string values in the application's default SharedPreferences, caching
 * that instance in a static field after the first lookup. Every key is rewritten as "ODK" + key +
 * the ConfigRepository suffix for the context. A getter and a setter therefore see the same entry
 * only while that suffix stays the same.
 */
package com.tencent.odk.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tencent.odk.client.repository.ConfigRepository;

public class PreferenceStore {
	private static SharedPreferences prefs = null;
	
	/**
	 * Synchronized so that concurrent first calls look up the instance only once. If the lookup
	 * throws, the error is logged, prefs stays null, and the next call retries.
	 */
	static synchronized SharedPreferences getSharedPrefs(final Context context) {
		if (prefs == null) {
			try {
				prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
			} catch (final Exception e) {
				Logger.warn("SharedPreferences", e);
			}
		}
		return prefs;
	}
	
	public static long getLong(final Context ctx, String key, final long dflt) {
		key = "ODK" + key + ConfigRepository.getSuffix(ctx);
		return getSharedPrefs(ctx).getLong(key, dflt);
	}

	public static void putLong(final Context ctx, String key, final long value) {
		key = "ODK" + key + ConfigRepository.getSuffix(ctx);
		final SharedPreferences.Editor edit = getSharedPrefs(ctx).edit();
		edit.putLong(key, value);
		// commit() writes synchronously and blocks until the value is stored.
		edit.commit();
	}
	
	public static String getString(final Context ctx, String key, final String dflt) {
		key = "ODK" + key + ConfigRepository.getSuffix(ctx);
		return getSharedPrefs(ctx).getString(key, dflt);
	}
	
	public static void putString(final Context ctx, String key, final String value) {
		key = "ODK" + key + ConfigRepository.getSuffix(ctx);
		final SharedPreferences.Editor edit = getSharedPrefs(ctx).edit();
		edit.putString(key, value);
		edit.commit();
	}
}
