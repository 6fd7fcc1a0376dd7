package com.lib.service;

/**
 * Logging sink stored in Logger's registry under LOGGER_KEY and returned by Logger.getLogger().
 */
public interface Logger2 extends Logger.Marker {
	public void debug(String label, String message);

	public void debug(String label, String content, Throwable throwable);
	
	public void error(String label, String message);

	public void error(String label, String message, Throwable throwable);


}
