/*
 * Declares four native methods that take strings and return a string or an int status; their
 * bodies are native, not Java.
 */
package com.iflytek.xiri.lsopen;

public class LSOpen {
	public native String lsopenProcess(String inputStr, String schema);

	public native int lsopenSet(String location, String sip_id);

	public native int lsopenInit(String string);

	public native int lsopenFini();

}
