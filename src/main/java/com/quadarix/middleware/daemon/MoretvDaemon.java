/*
 * Bound service that creates the DaemonBinder in onCreate and returns that same object to every
 * client from onBind. The binder is held in a static field, so all bindings in the process share
 * one instance.
 */
package com.quadarix.middleware.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MoretvDaemon extends Service
{
	private static String logTag = "MoretvDaemon";
	
	private static DaemonBinder daemonHandle;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		if (daemonHandle == null)
			Log.v(logTag, "Acme daemon servie handle is null.");
		else
			Log.v(logTag, "Acme daemon servie handle is not null.");
		return daemonHandle;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		daemonHandle = DaemonBinder.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
}
