/*
 * Broadcast receiver that packs the intent's "Data" string and "ReturnMode" int into an
 * ExternalCallRequest and hands it to ExternalCallDispatcher. A missing "Data" extra falls back to
 * "page=index", and a missing "ReturnMode" to 0.
 */
package com.quadarix.middleware.externalcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * ExternalCall入口处理，数据打包，dispatcher分发
 * 
 */
public class ExternalCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ExternalCall", "ExternalCall receiver");

		String data = "";
		int returnMode = 0;

		if (intent.getStringExtra("Data") == null)
			data = "page=index"; // 如果没数据缺省主页
		else
			data = intent.getStringExtra("Data");

		returnMode = intent.getIntExtra("ReturnMode", 0);

		ExternalCallRequest request = new ExternalCallRequest(); // 封装data,returnMode

		request.setData(data);
		request.setReturnMode(returnMode);

		ExternalCallDispatcher.dispatch(context, request); // 处理data
	}
}
