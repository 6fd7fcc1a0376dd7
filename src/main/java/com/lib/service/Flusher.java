/*
 * Declares a single flush callback with no arguments or result.
 */
package com.lib.service;

public interface Flusher {
	public void flush();
}
