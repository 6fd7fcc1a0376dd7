/*
 * Keeps the last Toast so that each show cancels it before making and showing the next one; the
 * context is fixed at construction.
 */
package com.iflytek.innerxiriview;

import android.content.Context;
import android.widget.Toast;

/** A short toast reused for each message, so a new text replaces the one on screen. */
public class MyToast {
	private final Context mContext;
	private Toast mToast;

	public MyToast(Context context) {
		mContext = context;
	}

	public void show(String text) {
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
