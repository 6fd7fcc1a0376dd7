// Stand-in for the Xiri scene SDK: hands the scene-execute intents sent to this app to the listener, and
// answers the voice assistant's query for the scene on top with the listener's scene text (a broadcast
// QUERY_RESULT: the text, this app's package, this scene's hash and the query's token; the stand-in's own form).
package com.iflytek.xiri.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Scene {
	static final String EXECUTE = "com.iflytek.xiri2.scenes.EXECUTE";
	static final String QUERY = "com.iflytek.xiri2.topActivity.QUERY";
	public static final String QUERY_RESULT = "com.iflytek.xiri2.scenes.QUERY_RESULT";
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
				if (QUERY.equals(intent.getAction())) {
					mContext.sendBroadcast(new Intent(QUERY_RESULT).putExtra("_text", listener.onQuery())
							.putExtra("_pkgname", mContext.getPackageName())
							.putExtra("_objhash", String.valueOf(System.identityHashCode(Scene.this)))
							.putExtra("_token", intent.getIntExtra("_token", 0)));
				} else {
					listener.onExecute(intent);
				}
			}
		};
		IntentFilter filter = new IntentFilter(EXECUTE);
		filter.addAction(QUERY);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void release() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
