// Stand-in for the Xiri scene SDK: hands the scene-execute intents sent to this app to the listener.
package com.iflytek.xiri.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Scene {
	static final String EXECUTE = "com.iflytek.xiri2.scenes.EXECUTE";
	private final Context mContext;
	private BroadcastReceiver mReceiver;

	public Scene(Context context) {
		mContext = context;
	}

	public void init(final ISceneListener listener) {
		release();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onExecute(intent);
			}
		};
		mContext.registerReceiver(mReceiver, new IntentFilter(EXECUTE));
	}

	public void release() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
