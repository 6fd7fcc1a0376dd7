/*
 * Records microphone audio through a MediaRecorder to a path or file descriptor, with optional
 * amplitude polling on a Timer. start either only prepares (directlyStart false) or prepares if
 * needed and then starts. stop tears everything down. Both are synchronized on the instance, the
 * same lock AmplitudeTask takes, so a poll never reads a recorder that stop is releasing.
 */
package com.tencent.adcore.utility;

import android.media.MediaRecorder;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.util.Timer;

public class AudioRecorder {

	public static class RecordParams {
		public String path;
		public FileDescriptor fileDescriptor;
		/**
		 * Applied only when positive; -1 leaves the recorder's default rate.
		 */
		public int samplingRate = -1;
		public int outputFormat = MediaRecorder.OutputFormat.AAC_ADTS;
		public int audioEncoder = MediaRecorder.AudioEncoder.AAC;
		public int intervalMs = 150;
	}

	public interface AmplitudeListener {
		void onAmplitude(int amplitude);
	}

	MediaRecorder recorder = null;
	private Timer timer;
	private boolean started = false;
	private boolean prepared = false;
	private int intervalMs = 100;

	/**
	 * 开始录制
	 *
	 * @param params
	 * @param directlyStart
	 *            录制前需要调用prepare，传false，自己控制开始时间
	 * @param listener
	 *            振幅监听
	 * @throws Exception
	 */
	public synchronized void start(RecordParams params,
			AmplitudeListener listener, boolean directlyStart) throws Exception {
		AdLog.debug(
				getClass().getName(),
				"start record:directlyStart[" + directlyStart + "]isPrepared["
						+ prepared + "]");
		// Two-step use: start(params, l, false) only prepares, then start(x, l, true) starts the
		// prepared recorder. A second prepare-only call throws "already prepared".
		if (started) {
			throw new Exception("recorder is already started");
		}
		if (directlyStart && recorder != null && !prepared) {
			throw new Exception("recorder is not prepared");
		}
		if (!directlyStart && prepared) {
			throw new Exception("recorder is already prepared");
		}
		// params are read only when a new recorder is built, so they are ignored when starting one
		// that is already prepared.
		if (recorder == null) {
			if (params == null
					|| (params.fileDescriptor == null && TextUtils
							.isEmpty(params.path))) {
				throw new Exception("record param is null");
			}

			AdLog.debug(getClass().getName(), "start record:1");
			recorder = new MediaRecorder();
			// MediaRecorder needs the source set before the output format, and the format before
			// the encoder and prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(params.outputFormat);
			recorder.setAudioEncoder(params.audioEncoder);
			if (params.samplingRate > 0) {
				recorder.setAudioSamplingRate(params.samplingRate);
			}
			if (params.fileDescriptor != null) {
				recorder.setOutputFile(params.fileDescriptor);
			} else {
				recorder.setOutputFile(params.path);
			}
			intervalMs = params.intervalMs;

			AdLog.debug(getClass().getName(), "start record:2");
			recorder.prepare();
			AdLog.debug(getClass().getName(), "start record:3");
			prepared = true;
		}
		if (directlyStart) {
			recorder.start();
			AdLog.debug(getClass().getName(), "start record:4");
			started = true;

			if (listener != null) {
				startAmplitudePolling(listener, intervalMs);
			}
		}
		AdLog.debug(getClass().getName(), "start record done");
	}

	/**
	 * 结束录制
	 */
	public synchronized void stop() {
		// The flags are cleared first, and reset and release run in finally, so the native
		// recorder is freed even when stop throws. Nulling the field lets the next start build a
		// fresh recorder and makes AmplitudeTask return early.
		started = false;
		prepared = false;
		cancelPolling();
		if (recorder != null) {
			try {
				recorder.stop();
				AdLog.debug(getClass().getName(), "stop record");
			} catch (Exception ex) {
				AdLog.error(getClass().getName(), ex);
			} finally {
				recorder.reset();
				recorder.release();
			}
		}
		recorder = null;
	}

	public void startAmplitudePolling(AmplitudeListener listener, long interval) {
		timer = new Timer();
		AmplitudeTask action = new AmplitudeTask(this, listener);
		// The first sample comes after 50 ms, then one every interval ms.
		timer.schedule(action, 50, interval);
	}

	/**
	 * 取消timer任务
	 */
	public void cancelPolling() {
		if (timer != null)
			timer.cancel();
	}

}
