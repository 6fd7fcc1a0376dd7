/*
 * Forwards a message and its type to the XiriView singleton for the stored context, looking that
 * instance up anew on every call.
 */
package com.iflytek.xiri;

import android.content.Context;

import com.iflytek.xiri.inside.tv.XiriView;

/**
 * Spoken/on-screen reply of a handler; the type is the one XiriView.feedback takes (0 error,
 * 1 and 3 dialog, 2 short, 4 notice).
 */
public class Feedback {
	/**
	 * Named value for the dialog type; TVManager passes it for multi-line list replies.
	 */
	public static final int Dialog = 3;
	private final Context mContext;

	public Feedback(Context context) {
		mContext = context;
	}

	public void feedback(String msg, int type) {
		XiriView.getInstance(mContext).feedback(msg, type);
	}
}
