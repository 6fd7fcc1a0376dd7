// Stand-in for the MSC speech SDK's login: the cloud account is not rebuilt, a login with an appid is accepted.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {
	private static final SpeechUser sUser = new SpeechUser();
	private String mParams;

	public static SpeechUser getUser() {
		return sUser;
	}

	/** Answers on the main thread; params is the "key=value,..." login string. */
	public void login(Context context, String user, String password, final String params,
			final SpeechListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (params != null && params.matches("(.*,)?appid=[^,]+(,.*)?")) {
					mParams = params;
					listener.onEnd(null);
				} else {
					listener.onEnd(new SpeechError(10106, "invalid login parameters"));
				}
			}
		});
	}

	String getParams() {
		return mParams;
	}
}
