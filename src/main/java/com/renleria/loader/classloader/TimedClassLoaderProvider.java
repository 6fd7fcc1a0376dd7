/*
 * Decorates another ClassLoaderProvider, writing a debug log line with the wall-clock time in
 * milliseconds just before and just after the delegate builds its loader. Subtracting the two
 * logged values gives roughly how long loader creation took.
 */
package com.renleria.loader.classloader;

import android.util.Log;

public class TimedClassLoaderProvider implements ClassLoaderProvider {

	final static String TAG = "LoaderProxy";
	ClassLoaderProvider delegate;

	public TimedClassLoaderProvider(ClassLoaderProvider delegate) {
		this.delegate = delegate;
	}

	private void logBefore() {
		Log.d(TAG, "before: " + System.currentTimeMillis());
	}

	private void logAfter() {
		Log.d(TAG, "after: " + System.currentTimeMillis());
	}

	@Override
	public ClassLoader createClassLoader(ClassLoader parent, String dexPath, String optimizedDirectory, String librarySearchPath) {
		logBefore();
		// The delegate's result, including null, is passed through unchanged; an exception from
		// the delegate skips the "after" line.
		ClassLoader dexClassLoader = delegate.createClassLoader(parent, dexPath, optimizedDirectory, librarySearchPath);
		logAfter();
		return dexClassLoader;
	}
}
