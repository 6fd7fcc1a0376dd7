/*
 * Sends messages to Android's log under one fixed tag, with the caller's tag in brackets at the
 * start of the text. One shared level decides which methods print.
 */
package com.belravex.log;

import android.util.Log;

public class AgentLog {
	public static int loglevel=Log.INFO;
	/*
	 * 	Log.VERBOSE=2
		Log.DEBUG=3;
		Log.INFO=4;
		Log.WARN=5;
		Log.ERROR=6;
	 */
	public static void v(String TAG,String msg)
	{
		// A higher loglevel prints more. At the default 4, v stays off because it needs more than
		// 4, while d, i, w and e print. A level of 0 silences every method.
		if (loglevel>Log.INFO)
		  Log.v("MoretvAgent", "["+TAG+"] "+msg);
	}
	public static void d(String TAG,String msg)
	{
		if (loglevel>Log.DEBUG)
		  Log.d("MoretvAgent", "["+TAG+"] "+msg);
	}
	public static void i(String TAG,String msg)
	{
		if (loglevel>Log.VERBOSE)
		  Log.i("MoretvAgent", "["+TAG+"] "+msg);
	}
	public static void w(String TAG,String msg)
	{
		if (loglevel>1)
		  Log.w("MoretvAgent", "["+TAG+"] "+msg);
	}
	public static void e(String TAG,String msg)
	{
		if (loglevel>0)
		  Log.e("MoretvAgent", "["+TAG+"] "+msg);
	}
	public static void w(String TAG,String msg,Throwable e)
	{
		if (loglevel>1)
		  Log.w("MoretvAgent", "["+TAG+"] "+msg+"Throwable "+e);
	}
}
