/*
 * Captures the device's logcat output on a background thread and posts it in chunks to a remote
 * log endpoint. The first startUploadLogFile call starts a LogcatReader on the shared pool. The
 * reader clears logcat, then streams timestamped lines into the shared logBuffer and hands the
 * buffer to an UploadTask on the same pool each time it grows past the size limit.
 * stopUploadLogFile sets the end state and stops the reader, which then appends the end marker and
 * uploads what is left. Each upload is tagged with the file name, sid and error type last given to
 * startUploadLogFile, plus the user fields from setUserInfo.
 */
package com.lib.logservice;

import android.os.Build;
import android.util.Log;

import com.dradavex.client.DomainClient;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.RequestListener;
import com.dradavex.client.net.ResultInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogcatUploader {
	private static final String TAG = "ServiceLogcatHelper";
	private static final String LOG_BEGIN_MARKER = "MORETV_LOG_BEGIN";
	private static final String LOG_END_MARKER = "MORETV_LOG_END";
	private static final String TEXT_KEY = "text";
	private static final String FILENAME_KEY = "filename";
	private static final String UID_KEY = "uid";
	private static final String MAC_KEY = "mac";
	private static final String DEVICE_KEY = "device";
	private static final String DEVICE_ID_KEY = "deviceId";
	private static final String SID_KEY = "sid";
	private static final String TITLE_KEY = "title";
	private static final String TYPE_KEY = "type";
	private static final String APP_VERSION_KEY = "appversion";
	/**
	 * Flush threshold in characters (10240); a buffer is uploaded only once its length strictly
	 * exceeds it.
	 */
	private static final int MAX_BUFFER_SIZE = 10 * 1024;
	/**
	 * The reader occupies one of these threads for its whole run, so while it runs at most three
	 * uploads execute at once and the rest queue.
	 */
	private static final int THREAD_POOL_SIZE = 4;
	private static LogcatUploader instance;
	private static int logState = 1; //0:开始，1:空闲，2:结束
	private ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	/**
	 * Non-null means a reader has been started and not stopped; startUploadLogFile uses this to
	 * choose between starting a reader and flushing the current one.
	 */
	private LogcatReader logcatReader;
	/**
	 * Shared between the reader thread and startUploadLogFile; the reader creates it lazily and
	 * sets it back to null when a run ends.
	 */
	private StringBuffer logBuffer;
	private boolean paused = false;
	/**
	 * Tags for the next upload; startUploadLogFile overwrites them, so text already buffered is
	 * sent under whatever values are current at flush time.
	 */
	private String fileName = "";
	private int errorType;
	private String versionName = "";
	private String mac = "";
	private String userId = "";
	private String sid = "";
	private String deviceId = "";

	private LogcatUploader() {
	}

	/**
	 * Locks on the class so that concurrent first calls still create only one instance.
	 */
	public static LogcatUploader getInstance() {
		synchronized (LogcatUploader.class) {
			if (instance == null)
				instance = new LogcatUploader();
		}
		return instance;
	}

	/**
	 * Later calls while a reader runs first flush any buffer over 100 characters under the
	 * previous tags, then switch tags, so one session's text is not labelled with the next one's
	 * name.
	 */
	public void startUploadLogFile(String fileName, String sid, int errorType) {
		Log.d(TAG, "startUploadLogFile : fileName = " + fileName + " sid = " + sid + " errorType = " + errorType);
		if (logcatReader == null) {
			logcatReader = new LogcatReader();
			executor.execute(logcatReader);
		} else if (logBuffer != null && logBuffer.length() > 100) {
			uploadLog(logBuffer.toString(), this.fileName, this.sid, this.errorType);
			logBuffer.setLength(0);
		}
		this.fileName = fileName;
		this.sid = sid;
		this.errorType = errorType;
	}

	/**
	 * The end state must be set before the reader stops so that its exit path appends the end
	 * marker; clearing the reference lets the next start create a fresh reader.
	 */
	public void stopUploadLogFile() {
		Log.d(TAG, "stopUploadLogFile");
		if (logcatReader != null) {
			logState = 2;
			logcatReader.stop();
			logcatReader=null;
		}
		paused = false;
	}


	public void pauseUploadLogFile(boolean isPause) {
		Log.d(TAG, "pauseUploadLogFile : isPause = " + isPause);
		paused = isPause;
	}

	
	public void setUserInfo(String mac, String userId, String versionName, String deviceId) {
		Log.d(TAG, "setUserInfo : mac = " + mac + " userId = " + userId + " versionName = " + versionName + "deviceId = " + deviceId);
		this.mac = mac;
		this.userId = userId;
		this.versionName = versionName;
		this.deviceId = deviceId;
	}

	private void uploadLog(String text, String fileName, String sid, int state) {
		UploadTask uploadTask = new UploadTask(text, fileName, sid, state);
		executor.execute(uploadTask);
	}

	/**
	 * Strips every space from the device name, for example "tv box" becomes "tvbox", and turns the
	 * literal "<NULL>" in any case into an empty string.
	 */
	private String getDeviceModel() {
		String deviceModel = Build.DEVICE.replace(" ", "");
		if ((deviceModel == null) || deviceModel.equalsIgnoreCase("<NULL>")) {
			deviceModel = "";
		}
		return deviceModel;
	}

	/**
	 * Text and tags are captured when the task is created, while mac, deviceId and versionName are
	 * read from the outer instance when it runs.
	 */
	public class UploadTask implements Runnable {
		private String uploadUrl;
		private String content = null;
		private String fileName = null;
		private String sid = null;
		private int errorType;

		public UploadTask(String content, String fileName, String sid, int state) {
			this.uploadUrl = UrlBuilder.formatUrl(DomainUtil.getDomain("help"), "/log/logUpload", null);
			this.content = content;
			this.fileName = fileName;
			this.sid = sid;
			this.errorType = state;
		}

		/**
		 * Sends one POST with the URL-encoded text and the other fields as they are, with the type
		 * as a decimal string; the response is only logged, with no retry.
		 */
		public void run() {
			RequestInfo requestInfo = new RequestInfo();
			requestInfo.setMethod("post");
			requestInfo.setVisibleDomain(false);
			requestInfo.setScheme("http://");
			requestInfo.setResource("/kidsEduLog/uploadLog");
			requestInfo.setDomainKey("uc");
			Map<String, String> params = new HashMap();
			params.put(TEXT_KEY, URLEncoder.encode(this.content));
			params.put(MAC_KEY, mac);
			params.put(DEVICE_KEY, getDeviceModel());
			params.put(DEVICE_ID_KEY, deviceId);
			params.put(FILENAME_KEY, fileName);
			params.put(TITLE_KEY, "testTittle");
			params.put(TYPE_KEY, this.errorType + "");
			params.put(APP_VERSION_KEY, versionName);
			requestInfo.setParams(params);
			DomainClient client = new DomainClient(new RequestListener() {
				@Override
				public void onFinish(ResultInfo resultInfo) {
					Log.d(TAG, "onFinish : stateCode = " + resultInfo.getStateCode());
				}
			});
			client.request(requestInfo);
		}
	}

	public class LogcatReader implements Runnable {
		private BufferedReader logcatReader = null;
		private Process logcatProcess;
		private boolean running = false;
		private String CLEAR_COMMAND = "logcat -c";
		private String DUMP_COMMAND = "logcat -v time";

		public LogcatReader() {
		}

		/**
		 * Only clears the flag: the loop checks it after readLine returns, so a reader blocked on
		 * a quiet logcat exits only once another line arrives.
		 */
		public void stop() {
			this.running = false;
		}

		public void run() {
			this.running = true;
			int logNumber = 0;
			try {
				// Clearing first means the dump starts with lines written after this point, not
				// the backlog.
				Runtime.getRuntime().exec(this.CLEAR_COMMAND);
				logcatProcess = Runtime.getRuntime().exec(this.DUMP_COMMAND);
				logcatReader = new BufferedReader(new InputStreamReader(
						logcatProcess.getInputStream()), 1024);
				String line = null;
				while (running && ((line = logcatReader.readLine()) != null)) {
					if (!running) {
						break;
					}
					// Blank lines are neither buffered nor counted.
					if(line.length()!=0){
						logNumber++;
						if (logBuffer == null) {
							logBuffer = new StringBuffer();
							// The begin marker goes only into the first buffer after idle, since
							// later buffers are created at the flush step and skip this branch.
							if (logState == 1) {
								logState = 0;
								logBuffer.append(LOG_BEGIN_MARKER).append("\r\n");
							}
						}
						synchronized (logBuffer) {
							// While paused, lines are still read and counted but discarded, so
							// logcat keeps being drained.
							if (paused) {
								Log.d(TAG, "Log isPause : " + paused);
							} else {
								logBuffer.append(line).append("\r\n");
							}
							// Example: a 10,200-character buffer plus a 60-character line gives
							// 10,262 > 10,240, so it is uploaded and replaced by an empty buffer
							// without a marker.
							if (logBuffer.length() > MAX_BUFFER_SIZE) {
								uploadLog(logBuffer.toString(), fileName, sid, errorType);
								logBuffer = new StringBuffer();
							}
						}
					}
				}
				Log.d(TAG, "get logs num  is " + logNumber);
				// Only a stop sets state 2, so the end marker is written on a stopped run and the
				// state goes back to idle for the next begin marker.
				if (logState == 2&&logBuffer!=null) {
					logBuffer.append(LOG_END_MARKER).append("\r\n");
					logState = 1;
				}
				// Anything over 10 characters is sent as the final chunk.
				if (logBuffer != null && logBuffer.length() > 10) {
					uploadLog(logBuffer.toString(), fileName, sid, errorType);
				}
				logBuffer = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike, ending the logcat process and closing its
				// stream.
				if (logcatProcess != null) {
					logcatProcess.destroy();
					logcatProcess = null;
				}
				if (logcatReader != null) {
					try {
						logcatReader.close();
						logcatReader = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
