/*
 * Timer task that, while holding the AudioRecorder's lock, reads the recorder's peak amplitude and
 * passes it to a listener, doing nothing once the recorder is gone.
 */
package com.tencent.adcore.utility;

import java.util.TimerTask;

class AmplitudeTask extends TimerTask {
	final AudioRecorder recorder;
	private final AudioRecorder.AmplitudeListener listener;

	AmplitudeTask(AudioRecorder recorder,
			AudioRecorder.AmplitudeListener listener) {
		this.recorder = recorder;
		this.listener = listener;
	}

	@Override
	public void run() {
		synchronized (recorder) {
			if (recorder.recorder == null) {
				return;
			}
			int amp = recorder.recorder.getMaxAmplitude();
			listener.onAmplitude(amp);
		}
	}
}
