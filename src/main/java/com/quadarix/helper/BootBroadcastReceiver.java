/*
 * Reacts to a broadcast by loading AppConfig and SystemUtil and clearing the launch state to 0. If
 * SystemUtil already reports ready, it launches the package at once. Otherwise it resets the
 * attempt count and starts a 5000 ms ChosenHolder timer, handing it a listener that holds this
 * receiver.
 */
package com.quadarix.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadarix.b.ChosenHolder;
import com.quadarix.b.ChosenListener;

public class BootBroadcastReceiver extends BroadcastReceiver {

	private Context context = null;
	ChosenHolder timer = null;
	int attempts = 0;

	private ChosenListener timerListener = new BootTimerListener(this);

	final void launchMoretv() {
		// The launch goes ahead only when AppConfig has one pending, and state 1 is recorded
		// before the activity starts.
		if (!AppConfig.getInstance().isLaunchPending())
			return;
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.quadarix.android");
		AppConfig.getInstance().setLaunchState(1);
		context.startActivity(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is kept in a field because launchMoretv reads it from there instead of
		// taking a parameter.
		this.context = context;
		AppConfig.getInstance().init(context);
		AppConfig.getInstance().setLaunchState(0);
		SystemUtil.getInstance().init(context);

		if (SystemUtil.getInstance().isReady()) {
			launchMoretv();
		} else {
			attempts = 0;
			timer = new ChosenHolder();
			
			timer.start(5000, timerListener);
		}

	}
}
