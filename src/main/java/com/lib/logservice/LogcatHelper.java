/*
 * A singleton that forwards each call to LogcatUploader's singleton, adding only the fixed name
 * used by enableUpload. Repeated or out-of-order calls behave as the uploader decides.
 */
package com.lib.logservice;

/**
 * Logcat upload under the names the feedback page and the start use; LogcatUploader does the work.
 */
public class LogcatHelper {
    /** The file name the always-on upload (setting "allTimeLogcat") sends under. */
    private static final String ALL_TIME_FILE_NAME = "allTimeLogcat";
    private static final LogcatHelper INSTANCE = new LogcatHelper();

    public static LogcatHelper getInstance() {
        return INSTANCE;
    }

    /** Starts reading logcat and sending it under the file name, sid and error type. */
    public void uploadLog(String fileName, String sid, int errorType) {
        LogcatUploader.getInstance().startUploadLogFile(fileName, sid, errorType);
    }

    /** Sends logcat all the time the app runs. */
    public void enableUpload() {
        // The same as uploadLog with the fixed name, an empty sid and error type 0.
        uploadLog(ALL_TIME_FILE_NAME, "", 0);
    }

    public void pauseUpload(boolean pause) {
        LogcatUploader.getInstance().pauseUploadLogFile(pause);
    }

    public void stopUpload() {
        LogcatUploader.getInstance().stopUploadLogFile();
    }
}
