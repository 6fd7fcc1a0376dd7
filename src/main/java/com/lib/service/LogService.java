/*
 * A logging contract with four required methods: two debug and two error. info, log and b fall
 * back to debug, and warn falls back to error, so an implementation must supply only those four.
 */
package com.lib.service;

/**
 * Logging sink stored in Logger's registry under LOGGER_KEY and returned by Logger.getLogger().
 */
public interface LogService extends Logger.Marker {
	public void debug(String label, String message);

	public void debug(String label, String content, Throwable throwable);
	
	public void error(String label, String message);

	public void error(String label, String message, Throwable throwable);



	default void info(String label, String message) {
		debug(label, message);
	}

	default void log(String label, String message) {
		debug(label, message);
	}

	default void warn(String label, String message) {
		error(label, message);
	}

	/** Short name of info (b). */
	default void b(String label, String message) {
		info(label, message);
	}
}
