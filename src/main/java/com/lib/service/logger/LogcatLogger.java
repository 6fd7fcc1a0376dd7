package com.lib.service.logger;

import android.text.TextUtils;
import android.util.Log;

import com.lib.service.Logger2;

public class LogcatLogger implements Logger2 {
	/**
	 * Debug output is dropped; only error calls reach logcat.
	 */
	@Override
	public void debug(String tag, String msg) {

	}

	@Override
	public void debug(String tag, String msg, Throwable t) {
	}

	@Override
	public void error(String tag, String msg) {
		// A null or empty message is replaced by a fixed text, so the log line is never blank.
		Log.e(tag, !TextUtils.isEmpty(msg) ? msg : "msg is null!");

	}

	@Override
	public void error(String tag, String msg, Throwable t) {
		Log.e(tag, !TextUtils.isEmpty(msg) ? msg : "msg is null!", t);
	}

}
