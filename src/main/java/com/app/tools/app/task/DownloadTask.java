/*
 * An event task that downloads the APK for one tracked package. It fetches the AppInfo from
 * AppManager's map and resolves a file inside files/rec. If an existing file already matches the
 * MD5, the download is skipped. Otherwise it downloads up to MAX_RETRY times and checks the MD5
 * after each attempt. The outcome reaches AppStatusListener as onDownloaded or onError, and
 * outputs exposes the last HTTP result.
 */
package com.app.tools.app.task;

import android.text.TextUtils;

import com.app.tools.app.AppManager;
import com.app.tools.app.listener.AppStatusListener;
import com.app.tools.app.model.AppInfo;
import com.app.tools.app.model.AppStatus;
import com.lib.io.Md5Utils;
import com.lib.net.HttpApi;
import com.lib.net.NetOptions;
import com.lib.net.NetResponse;
import com.lib.net.RequestConfig;
import com.lib.net.TransportFactory;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskResult;

import java.io.File;
import java.io.IOException;

public class DownloadTask extends EventTask {
    private String packageName;
    private AppStatusListener listener;
    private HttpTaskResult taskResult;
    AppInfo appInfo;
    /**
     * This is the total number of attempts: 2 means one first try and one retry.
     */
    static final int MAX_RETRY = 2;

    private HttpApi.ProgressListener progressListener = new HttpApi.ProgressListener() {
        @Override
        public void onProgress(double progress) {
            if (listener != null) {
                listener.onProgress(appInfo.packageName, progress);
            }
        }
    };

    public DownloadTask(String packageName, AppStatusListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    public <Params> void inputs(Params entity) {
    }

    @Override
    public <TResult> TResult outputs() {
        // Stays null when the MD5 already matched, because no request is made in that case.
        return (TResult) this.taskResult;
    }

    @Override
    public boolean doTask() {
        runDownload();
        // Always reports success to the event framework. Failures go out only through
        // listener.onError.
        return true;
    }

    private void runDownload() {
        appInfo = AppManager.getInstance().apps.get(packageName);
        appInfo.status = AppStatus.DOWNLOADING;
        //1. 配置下载文件名和路径
        if (appInfo.fileNameFromPackage) {
            // Example: package "a.b" with version "1.2" gives "a.b-1.2.apk".
            appInfo.fileName = appInfo.packageName + "-" + appInfo.version + ".apk";
            appInfo.fileName = appInfo.packageName + "-" + appInfo.version + ".apk";
        }else if (TextUtils.isEmpty(appInfo.fileName)) {
            onDownloadFailed("文件名不能为空");
            return;
        }
        // Also rejects names that resolve outside the record directory.
        if (getRecordFile() == null) {
            onDownloadFailed("文件名无效");
            return;
        }

        //2. 校验MD5.相同不下载，不同下载后检查
        NetResponse response;
        boolean downsuccesss = false;
        String lastError = "";
        // checkMd5 also creates the directory and sets localPath, which downloadOnce then writes
        // to. It must therefore run before any download.
        if (!checkMd5()) {
            //执行下载，并检查MD5，不一致重来
            for (int i = 0; i < MAX_RETRY; i++) {
                response = downloadOnce();
                // A non-200 response keeps the server message. A 200 with a wrong MD5 keeps "md5
                // error....", and checkMd5 has already deleted the bad file before the next
                // attempt.
                if (response.getStatus() == 200) {
                    if (checkMd5()) {
                        downsuccesss = true;
                    } else {
                        lastError = "md5 error....";
                    }
                    if (downsuccesss) {
                        break;
                    }
                } else {
                    lastError = response.getMessage();
                }
            }
            if (!downsuccesss) {
                // Only the error from the final attempt is reported.
                onDownloadFailed(lastError);
            } else {
                finishDownload();
            }
        }else {
            finishDownload();
        }
    }

    /**
     * 执行一次下载
     */
    private NetResponse downloadOnce() {
        appInfo.status = AppStatus.DOWNLOADING;
        NetOptions netOptions = new NetOptions();
        netOptions.setUrl(appInfo.downloadUrl);
        netOptions.setCacheEnabled(false);
        // A new result is created for every attempt, so outputs reflects the last one.
        this.taskResult = new HttpTaskResult();
        RequestConfig config = new RequestConfig();
        config.getPayload().setFilePath(appInfo.localPath);
        NetResponse response = TransportFactory.create(config).download(netOptions, progressListener);
        this.taskResult.setFromResponse(response);
        return response;
    }

    /**
     * 下载完成处理
     */
    private void finishDownload() {
        if (appInfo != null){
            appInfo.status = AppStatus.DOWNLOADED;
        }
        // Sets mode 777 on the downloaded file. Failures of chmod itself are only printed.
        chmodFile(appInfo.localPath);
        if (listener != null) {
            listener.onDownloaded(appInfo.packageName);
        }
    }

    private void chmodFile(String filePath) {
        try {
            // 以参数数组执行，路径不会被拆成多个参数
            String[] command = {"chmod", "777", filePath};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves fileName under files/rec. Example: "../x.apk" canonicalizes outside the directory,
     * fails the prefix test and yields null.
     */
    private File getRecordFile() {
        File dir = new File(AppManager.getInstance().context.getFilesDir() + File.separator + AppManager.RECORD_DIR);
        File file = new File(dir, appInfo.fileName);
        try {
            if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes any partial file before notifying. AppManager's onError then drops the entry.
     */
    private void onDownloadFailed(String errmsg) {
        File targetFile = getRecordFile();
        if (targetFile != null) {
            targetFile.delete();
        }
        if (listener != null) {
            listener.onError(appInfo.packageName, errmsg);
        }
    }

    /**
     * Returns true only when the file exists and its MD5 matches, ignoring case. A mismatched file
     * is deleted. An I/O error while hashing returns false without deleting.
     */
    private boolean checkMd5() {
        File targetFile = getRecordFile();
        if (targetFile == null) {
            return false;
        }
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
            chmodFile(targetFile.getParentFile().getAbsolutePath());
        }
        appInfo.localPath = targetFile.getAbsolutePath();
        if (targetFile.exists()) {
            //已经存在，检查md5才决定是否重新下载
            String md5;
            try {
                md5 = Md5Utils.md5File(targetFile);
            } catch (IOException ie) {
                ie.printStackTrace();
                return false;
            }
            if (md5.equalsIgnoreCase(appInfo.md5)) {
                return true;
            }else {
                targetFile.delete();
            }
        }
        return false;
    }

}
