/*
 * Builds an explicit intent for StartActivity that carries the request's two fields, then starts
 * it. The NEW_TASK flag lets a non-activity context, such as a service, start the activity.
 */
package com.quadarix.middleware.externalcall;

import android.content.Context;
import android.content.Intent;

import com.quadarix.android.StartActivity;

/**
 * Hands an external call to the app's start, which reads the "Data" and "ReturnMode" extras and
 * opens the page that the data names.
 */
public class ExternalCallDispatcher {

	public static void dispatch(Context context, ExternalCallRequest request) {
		Intent intent = new Intent(context, StartActivity.class);
		intent.putExtra("Data", request.getData());
		intent.putExtra("ReturnMode", request.getReturnMode());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
