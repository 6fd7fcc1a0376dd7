/*
 * Holds shared mutable settings, including the agent port that MoreTvPlayerStore starts on.
 */
package com.belravex.player;

public class PlayerConfigure {
	public static boolean debug = false;
	
	/**
	 * agent service port
	 */
	public static int HTTPSERVER_PORT_AGENT = 12581;
}
