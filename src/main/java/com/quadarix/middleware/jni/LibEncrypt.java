/*
 * Static wrapper around a native getKey function in the "moretv" library, loaded once at class
 * initialization.
 */
package com.quadarix.middleware.jni;

public class LibEncrypt { 
	 
	public static String getKey(String url, String path) { 
		return nativeGetKey(url,path);
	} 
	
	private static native String nativeGetKey(String url,String path); 
	
	static
	{
		System.loadLibrary("moretv");
	}
	
}
