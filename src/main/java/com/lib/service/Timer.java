/*
 * A clock contract. getElapsed is an offset in milliseconds that is added to
 * System.currentTimeMillis, and a Listener receives onTick calls.
 */
package com.lib.service;

/**
 * Stored under Logger.TIMER_KEY; Logger.getTimer() casts the registry entry to this type.
 */
public interface Timer extends Logger.Marker {
	public long getElapsed();

	public void addListener(Listener listener);

	static interface Listener {
		public void onTick();

	}

	/** The local clock moved by the elapsed offset. */
	default long currentTimeMillis() {
		return System.currentTimeMillis() + getElapsed();
	}
}
