package com.lib.service;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Logger {
	public static final int  TIMER_KEY  = 1;
	public static final int  LOGGER_KEY = 2;

	/**
	 * Marker for objects kept in the registry.
	 */
	public interface Marker {

	}

	/**
	 * A concurrent map, so entries can be put and read from different threads. Each key holds one
	 * entry, and a later put replaces it.
	 */
	private static Map<Integer, Marker> registry = new ConcurrentHashMap<>();

	public static Marker getListener(int key){
		return registry.get(key);
	}
	public static void putListener(int key, Marker listener) {
		registry.put(key, listener);
	}


	/**
	 * Returns null if nothing is registered. Throws ClassCastException if the entry is not a
	 * Timer.
	 */
	public static Timer getTimer(){
		return (Timer)registry.get(TIMER_KEY);
	}

	public static LogService getLogger(){
		return (LogService)registry.get(LOGGER_KEY);
	}


	private static final Logger INSTANCE = new Logger();

	/** Stands in for the time service until one is registered under TIMER_KEY: the local clock. */
	private static final TimeService LOCAL_TIME = new TimeService() {
		@Override
		public void addListener(TickListener listener) {
		}

		@Override
		public long getCurrentTime() {
			return System.currentTimeMillis();
		}
	};

	/** Puts a service into the registry under its key, replacing an earlier one. */
	public static void register(int key, Marker service) {
		putListener(key, service);
	}

	/** The facade whose log calls go to the registered LogService, or to logcat before one is. */
	public static Logger getInstance() {
		return INSTANCE;
	}

	public static LogService getLog() {
		return getLogger();
	}

	public static LogService getLogService() {
		return getLogger();
	}

	/** The registered time service, or the local clock while none is registered. */
	public static TimeService getTimeService() {
		Marker marker = registry.get(TIMER_KEY);
		return marker instanceof TimeService ? (TimeService) marker : LOCAL_TIME;
	}

	public static TimeService getTimeProvider() {
		return getTimeService();
	}

	public static TimeService getClock() {
		return getTimeService();
	}

	public void log(String message) {
		log("Logger", message);
	}

	public void log(String tag, String message) {
		LogService logger = getLogger();
		if (logger != null) {
			logger.log(tag, message);
		} else {
			Log.d(tag, String.valueOf(message));
		}
	}

	public void log(String tag, String message, Throwable throwable) {
		debug(tag, message, throwable);
	}

	public void debug(String tag, String message) {
		LogService logger = getLogger();
		if (logger != null) {
			logger.debug(tag, message);
		} else {
			Log.d(tag, String.valueOf(message));
		}
	}

	public void debug(String tag, String message, Throwable throwable) {
		LogService logger = getLogger();
		if (logger != null) {
			logger.debug(tag, message, throwable);
		} else {
			Log.d(tag, String.valueOf(message), throwable);
		}
	}

	public void d(String tag, String message) {
		debug(tag, message);
	}

	public void info(String tag, String message) {
		LogService logger = getLogger();
		if (logger != null) {
			logger.info(tag, message);
		} else {
			Log.i(tag, String.valueOf(message));
		}
	}

	public void i(String tag, String message) {
		info(tag, message);
	}

	/** Records a detail under a tag; save and remove mark the two ends of a detail load. */
	public void save(String tag, String message) {
		info(tag, message);
	}

	public void remove(String tag, String message) {
		info(tag, message);
	}

	public void warn(String tag, String message) {
		LogService logger = getLogger();
		if (logger != null) {
			logger.warn(tag, message);
		} else {
			Log.w(tag, String.valueOf(message));
		}
	}

	public void warn(String tag, String message, Throwable throwable) {
		error(tag, message, throwable);
	}

	public void warning(String tag, String message) {
		warn(tag, message);
	}

	public void error(String tag, String message) {
		LogService logger = getLogger();
		if (logger != null) {
			logger.error(tag, message);
		} else {
			Log.e(tag, String.valueOf(message));
		}
	}

	public void error(String tag, String message, Throwable throwable) {
		LogService logger = getLogger();
		if (logger != null) {
			logger.error(tag, message, throwable);
		} else {
			Log.e(tag, String.valueOf(message), throwable);
		}
	}

	public void logError(String tag, String message) {
		error(tag, message);
	}

	/** The time of the registered time service (server-corrected once synced). */
	public long getCurrentTime() {
		return getTimeService().getCurrentTime();
	}

	public long currentTime() {
		return getCurrentTime();
	}

	public long getServerTime() {
		return getCurrentTime();
	}
}
