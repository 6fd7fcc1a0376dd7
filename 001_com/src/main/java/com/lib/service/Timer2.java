package com.lib.service;

/**
 * Stored under Logger.TIMER_KEY; Logger.getTimer() casts the registry entry to this type.
 */
public interface Timer2 extends Logger.Marker {
	public long getElapsed();

	public void addListener(Listener listener);

	static interface Listener {
		public void onTick();

	}
}
