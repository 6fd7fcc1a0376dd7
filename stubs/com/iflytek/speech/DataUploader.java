// Stand-in for the MSC speech SDK's lexicon upload: the words go to a file of this app, one per flag.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

public class DataUploader {

	/** True once a login has succeeded. */
	public boolean isAvaible() {
		return SpeechUser.getUser().getParams() != null;
	}

	/** Writes data to files/msc_<flag>.txt and reports the outcome on the main thread. */
	public void uploadData(Context context, final SpeechListener listener, String flag, String params,
			byte[] data) {
		SpeechError error = null;
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "msc_" + flag + ".txt"));
			out.write(data);
			out.close();
		} catch (Exception e) {
			error = new SpeechError(10114, String.valueOf(e.getMessage()));
		}
		final SpeechError result = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onEnd(result);
			}
		});
	}
}
