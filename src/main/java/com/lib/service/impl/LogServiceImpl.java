/*
 * Sends each level to the matching android.util.Log call. info and warn are overridden, so they
 * reach Log.i and Log.w instead of the interface's debug and error fallbacks. log and b still go
 * through debug and info.
 */
package com.lib.service.impl;

import android.util.Log;

import com.lib.service.LogService;

/**
 * The app's log sink, registered under Logger.LOGGER_KEY: writes each level to logcat.
 */
public class LogServiceImpl implements LogService {
    @Override
    public void debug(String label, String message) {
        // String.valueOf turns a null message into the text "null" before logging.
        Log.d(label, String.valueOf(message));
    }

    @Override
    public void debug(String label, String content, Throwable throwable) {
        Log.d(label, String.valueOf(content), throwable);
    }

    @Override
    public void error(String label, String message) {
        Log.e(label, String.valueOf(message));
    }

    @Override
    public void error(String label, String message, Throwable throwable) {
        Log.e(label, String.valueOf(message), throwable);
    }

    @Override
    public void info(String label, String message) {
        Log.i(label, String.valueOf(message));
    }

    @Override
    public void warn(String label, String message) {
        Log.w(label, String.valueOf(message));
    }
}
