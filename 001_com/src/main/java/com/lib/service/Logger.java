package com.lib.service;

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
	 * Timer2.
	 */
	public static Timer2 getTimer(){
		return (Timer2)registry.get(TIMER_KEY);
	}

	public static Logger2 getLogger(){
		return (Logger2)registry.get(LOGGER_KEY);
	}

}
