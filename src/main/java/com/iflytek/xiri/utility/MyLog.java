/*
 * Wraps android.util.Log so that debug and info output can be silenced together while errors
 * always log.
 */
package com.iflytek.xiri.utility;

import android.util.Log;

/**
 * Log wrapper of the voice module; debug and info lines are written only while the flag is on.
 */
public class MyLog {
	/**
	 * Read once when the class loads, so a later change to the "xiri" log level takes effect only
	 * in a new process.
	 */
	private static boolean sLogOn = Log.isLoggable("xiri", Log.DEBUG);

	public static String getLogFlag() {
		return sLogOn ? "on" : "off";
	}

	public static void logD(String tag, String msg) {
		if (sLogOn)
			Log.d(tag, String.valueOf(msg));
	}

	public static void logI(String tag, String msg) {
		if (sLogOn)
			Log.i(tag, String.valueOf(msg));
	}

	public static void logE(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
