/*
 * Event task that extracts the zip at the request's path, trying twice before doTask logs the
 * error and returns false.
 */
package com.lib.util.download;

import com.lib.service.Logger;
import com.lib.trans.event.http.EventTask;

import java.io.IOException;

import lib.archive.zip.extract.ZipExtractor;

/**
 * 文件解压任务
 */
public class UnzipTask extends EventTask {
    private static final String TAG = "UnZipTask";
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1004 = 1004;

    DownloadRequest request;

    /**
     * Allows one extra extraction attempt after a first IOException.
     */
    private int retryCount = 1;

    @Override
    public <Params> void inputs(Params params) {
        request = (DownloadRequest) params;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) request;
    }

    @Override
    public boolean doTask() {
        boolean isSuccess = false;
        try {
            unzipWithRetry();
            isSuccess = true;
        } catch (Exception e) {
            Logger.getInstance().logError(TAG, e.getMessage());
        }
        return isSuccess;
    }

    /**
     * The first failure triggers a second attempt while retryCount is positive; a failure there
     * propagates to doTask.
     */
    private void unzipWithRetry() throws Exception {
        try {
            unzipFile();
        } catch (IOException e) {
            if (retryCount-- > 0) {
                unzipFile();
            } else {
                Logger.getInstance().log(TAG, "unzip file failed ------> filename: " + request.getPath());
                throw new Exception("file unzip exception");
            }
        }
    }

    private void unzipFile() throws IOException {
        // Every exception is caught and logged here, then rethrown as IOException.
        try {
            String path = request.getPath();
            int mode = request.getUnzipMode();
            String unzipPath;
            // Mode 0 keeps the path up to its last slash, e.g. /a/b/res.zip gives /a/b/; a path
            // with no slash gives an empty string.
            if (mode == 0) {
                unzipPath = path.substring(0, path.lastIndexOf("/") + 1);
            } else {
                // Other modes replace every ".zip" in the path with a slash, e.g. /a/b/res.zip
                // gives /a/b/res/.
                unzipPath = path.replace(".zip", "/");
            }
            ZipExtractor unZip = new ZipExtractor(request.getPath());
            unZip.extractTo(unzipPath);
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "unzip --> " + e.getMessage());
            throw new IOException(e);
        }
    }
}
