/*
 * Event task that gets a file to the request's path, either by reusing a cached copy or by
 * downloading it. With useCache set, an existing non-empty file whose md5 matches is accepted as
 * is. Otherwise the url is fetched over HTTP into path + ".tmp", its md5 is checked, and the temp
 * file is renamed to path. Any failure becomes a DownloadException, which doTask turns into one
 * retry before reporting false.
 */
package com.lib.util.download;

import android.text.TextUtils;

import com.lib.io.Md5Utils;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpRequestTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.HttpTaskResult;

import java.io.File;
import java.io.IOException;

/**
 * 一般的下载任务,可做md5校验
 */
public class ResourceDownloadTask extends EventTask {
    public static final String TAG = "resourceDownLoadCheck";

    private DownloadRequest request;
    /**
     * Allows one retry, so at most two attempts per task instance.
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
        boolean result = false;
        if (request != null) {
            try {
                downloadFile();
                result = true;
            } catch (DownloadException e) {
                // Post-decrement: with retryCount 1 the check passes once and the recursive call
                // sees 0, so a second failure returns false.
                if (retryCount-- > 0) {
                    result = doTask();
                }
            }
        }
        return result;
    }

    /**
     * 下载文件
     *
     * @throws DownloadException 下载、校验或重命名失败
     */
    private void downloadFile() throws DownloadException {
        try {
            // Removes any leftover temp file from an earlier attempt before this one.
            File tempFile = new File(request.getTempPath());
            if (tempFile.exists()) {
                tempFile.delete();
            }
            boolean hasLoaded = loadFromCache();
            if (!hasLoaded) {
                HttpTaskParams params = new HttpTaskParams();
                params.url = request.getUrl();
                params.savePath = request.getTempPath();
                params.requestType = HttpTaskParams.RequestType.DOWNLOAD;
                HttpTaskResult httpResult = new HttpRequestTask().performRequest(params);
                // Only code 200 counts; any other code throws with the result's message, and a
                // null result throws a generic message.
                if (httpResult != null && httpResult.getCode() == 200) {
                    verifyMd5(request.getTempPath());
                    renameTmpFile();
                } else if (httpResult != null) {
                    throw new DownloadException(httpResult.getMessage());
                } else {
                    throw new DownloadException("file download failed");
                }
            }
        } catch (Exception e) {
            // Every failure, including the DownloadExceptions thrown above, is rewrapped with its
            // message so doTask sees one exception type.
            throw new DownloadException(e.getMessage());
        }
    }

    /**
     * 修改文件名称,网络下载先保存为tmp文件,校验通过后重命名为目标文件
     */
    private void renameTmpFile() throws DownloadException {
        File tempFile = new File(request.getTempPath());
        File file = new File(request.getPath());
        try {
            if (tempFile.exists()) {
                // Success is judged by the existence and length test below rather than by
                // renameTo's return value.
                tempFile.renameTo(file);
            }
        } catch (Exception e) {
            throw new DownloadException("file rename failed");
        }
        if (!file.exists() || file.length() == 0) {
            throw new DownloadException("file rename failed,not exists or zero");
        }
    }

    /**
     * 取本地文件,并校验md5
     */
    private boolean loadFromCache() {
        boolean result = false;
        // Without useCache the cache is skipped and the file is downloaded.
        if (request.isUseCache()) {
            try {
                File file = new File(request.getPath());
                if (file.exists() && file.length() > 0) {
                    Logger.getInstance().log(TAG, "downLoad cache: " + request.getPath() + " check md5");
                    verifyMd5(request.getPath());
                    result = true;
                }
            } catch (Exception e) {
                // Reached when the md5 check fails, which has already deleted the cached file, so
                // the caller falls back to downloading.
                Logger.getInstance().log(TAG, "load cache error");
            }
        }
        return result;
    }

    /**
     * 校验md5
     *
     * @param path 待校验的文件路径
     */
    private void verifyMd5(String path) throws DownloadException {
        // An empty md5 passes any file. A mismatch deletes the file at the request's target path
        // and throws.
        if (!TextUtils.isEmpty(request.getMd5())) {
            String originalMd5 = null;
            try {
                originalMd5 = Md5Utils.md5File(new File(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.getInstance().log(TAG, "downLoad url: " + request.getUrl() + "| " + "original md5: " + originalMd5 + " | downLoad md5: " + request.getMd5());
            if (originalMd5 == null || !originalMd5.equalsIgnoreCase(request.getMd5())) {
                deleteFile(request.getPath());
                throw new DownloadException("md5 check failed,need retry");
            }
        }
    }

    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
