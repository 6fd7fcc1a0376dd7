/*
 * Broadcast receiver that starts BackgroundService each time it fires, but only while
 * MiddlewareConfig.bootStartEnabled is true; otherwise it does nothing.
 */
package com.quadarix.middleware.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadarix.middleware.config.MiddlewareConfig;

public class BootBroadcastReciver extends BroadcastReceiver { 
	@Override 
	public void onReceive(Context context, Intent intent) { 
		if(MiddlewareConfig.bootStartEnabled){
		Log.i("BootBroadcastReciver","BootBroadcastReciver -->onReceive"); 
		 
		Intent intent2 = new Intent(); 
		
		// An explicit class target, so BackgroundService needs no intent filter to be started.
		intent2.setClass(context, BackgroundService.class); 
		
		context.startService(intent2); 
		}
	} 
}
