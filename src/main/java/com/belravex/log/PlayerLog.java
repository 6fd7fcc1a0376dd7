/*
 * Wraps Android's log for player messages: the caller's file name is the log tag, and a fixed
 * bracketed prefix starts each message. The two-argument methods and the Throwable overload of w
 * print only when the shared loglevel is high enough. The three-argument variants ignore the level
 * and add a second tag inside the prefix.
 */
package com.belravex.log;

import android.util.Log;

public class PlayerLog  {
	/**
	 * The default 4 prints d, i, w and e but not v, which needs a value above 4. Setting 0 mutes
	 * all level-checked methods.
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
		  Log.v(file, "[MoretvMid-Player ] "+msg);
	}
	public static void d(String file,String msg)
	{
	  if(loglevel>Log.DEBUG)
		 Log.d(file, "[MoretvMid-Player ] "+msg);
	}
	public static void i(String file,String msg)
	{
	  if(loglevel>Log.VERBOSE)
		 Log.i(file, "[MoretvMid-Player ] "+msg);
	}
	public static void w(String file,String msg)
	{
	  if(loglevel>1)
		 Log.w(file, "[MoretvMid-Player ] "+msg);
	}
	public static void e(String file,String msg)
	{
	  if(loglevel>0)
		 Log.e(file, "[MoretvMid-Player ] "+msg);
	}
	public static void w(String file,String msg,Throwable e)
	{
	  if(loglevel>1)
		Log.w(file, "[MoretvMid-Player ] "+"msg:"+msg+"--tr:"+e);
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
		// This ignores loglevel, so it prints even when the level-checked methods are muted.
		Log.i(file, "[MoretvMid-Player "+TAG+"] "+msg);
	}
	public static void d(String file,String TAG,String msg)
	{
		Log.d(file, "[MoretvMid-Player "+TAG+"] "+msg);
	}
	public static void e(String file,String TAG,String msg)
	{
		Log.e(file, "[MoretvMid-Player "+TAG+"] "+msg);
	}
	public static void v(String file,String TAG,String msg)
	{
		Log.v(file, "[MoretvMid-Player "+TAG+"] "+msg);
	}
	public static void w(String file,String TAG,String msg)
	{
		Log.w(file, "[MoretvMid-Player "+TAG+"] "+msg);
	}
}
