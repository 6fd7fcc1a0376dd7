/*
 * Forwards debug messages to Android's Log.d, but only while ISDEBUG is true.
 */
package com.belravex.server;

public class LogDug {
	
	private static final boolean ISDEBUG = false;
	
	public static void d(String tag, String msg){
		
		if(ISDEBUG){
			android.util.Log.d(tag, msg);
		}
	}
}
