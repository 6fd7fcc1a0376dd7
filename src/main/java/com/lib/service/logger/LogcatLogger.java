/*
 * Implements LogService by writing error messages to Android logcat, with or without a throwable,
 * and replaces a null or empty message with a fixed notice.
 */
package com.lib.service.logger;

import android.text.TextUtils;
import android.util.Log;

import com.lib.service.LogService;

public class LogcatLogger implements LogService {
	@Override
	public void debug(String tag, String msg) {

	}

	@Override
	public void debug(String tag, String msg, Throwable t) {
	}

	@Override
	public void error(String tag, String msg) {
		Log.e(tag, !TextUtils.isEmpty(msg) ? msg : "msg is null!");

	}

	@Override
	public void error(String tag, String msg, Throwable t) {
		Log.e(tag, !TextUtils.isEmpty(msg) ? msg : "msg is null!", t);
	}

}
