/*
 * Plain holder that pairs a string key with a value of any type.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

public class CacheEntry {
	public String key;
	public Object value;
}
