/*
 * Declares only a private logging tag, with no methods or state.
 */
package com.belravex.player.utils;

public class HttpUtils{
	
	private static final String TAG = "HttpUtils";
}
