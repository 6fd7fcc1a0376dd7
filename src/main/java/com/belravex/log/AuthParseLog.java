/*
 * Wraps Android's log for auth-parse messages: the caller's file name becomes the log tag, and a
 * fixed bracketed prefix starts each message. The two-argument methods and the Throwable overload
 * of w check the shared loglevel. The three-argument methods always print and put the extra tag
 * inside the prefix.
 */
package com.belravex.log;

import android.util.Log;

public class AuthParseLog  {
	/**
	 * Shared by every caller, and a higher value enables more output. For example, 5 also lets v
	 * print, while 0 stops all level-checked output.
	 */
	public static int loglevel=Log.INFO;
	/*
	 * 	Log.VERBOSE=2
		Log.DEBUG=3;
		Log.INFO=4;
		Log.WARN=5;
		Log.ERROR=6;
	 */
	public static void v(String file,String msg)
	{
	  if (loglevel>Log.INFO)
		Log.v(file, "[MoretvMid-AuthParse ] "+msg);
	}
	public static void d(String file,String msg)
	{
	  if(loglevel>Log.DEBUG)
		Log.d(file, "[MoretvMid-AuthParse ] "+msg);
	}
	public static void i(String file,String msg)
	{
	  if(loglevel>Log.VERBOSE)
		Log.i(file, "[MoretvMid-AuthParse ] "+msg);
	}
	public static void w(String file,String msg)
	{
	  if(loglevel>1)
		Log.w(file, "[MoretvMid-AuthParse ] "+msg);
	}
	public static void e(String file,String msg)
	{
	  if(loglevel>0)
		Log.e(file, "[MoretvMid-AuthParse ] "+msg);
	}
	public static void w(String file,String msg,Throwable e)
	{
	  if(loglevel>1)
		Log.w(file, "[MoretvMid-AuthParse ] "+"msg:"+msg+"--tr:"+e);
	}
	/*
	 * 	Log.VERBOSE=2
		Log.DEBUG=3;
		Log.INFO=4;
		Log.WARN=5;
		Log.ERROR=6;
	 */
	public static void i(String file,String TAG,String msg)
	{
		// There is no loglevel check here, so this prints at any level setting.
		Log.i(file, "[MoretvMid-AuthParse "+TAG+"] "+msg);
	}
	public static void d(String file,String TAG,String msg)
	{
		Log.d(file, "[MoretvMid-AuthParse "+TAG+"] "+msg);
	}
	public static void e(String file,String TAG,String msg)
	{
		Log.e(file, "[MoretvMid-AuthParse "+TAG+"] "+msg);
	}
	public static void v(String file,String TAG,String msg)
	{
		Log.v(file, "[MoretvMid-AuthParse "+TAG+"] "+msg);
	}
	public static void w(String file,String TAG,String msg)
	{
		Log.w(file, "[MoretvMid-AuthParse "+TAG+"] "+msg);
	}
}
