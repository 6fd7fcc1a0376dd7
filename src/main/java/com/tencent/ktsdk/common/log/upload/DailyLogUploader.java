/*
 * Gathers selected kinds of local logs into one archive and posts it to a log server. A caller
 * configures an instance through the Builder and the setters, then calls upload, which runs
 * reportLogs either on the calling thread or on the SDK background executor. reportLogs keeps a
 * strict order: delete leftover archives, flush daily logs, build the URL, collect paths into
 * entriesToZip, zip them, post up to three times, report through the callback, then delete
 * temporary files and the trace directory. Per-run state lives in instance fields (path,
 * entriesToZip, tempFiles, zipErrorCode), so two overlapping uploads on one instance would share
 * and clear the same collections.
 */
package com.tencent.ktsdk.common.log.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.external.entity.mime.MultipartEntity;
import com.tencent.external.entity.mime.content.FileBody;
import com.tencent.ktsdk.common.log.DailyLogPaths;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.logcat.LogCounters;
import com.tencent.ktsdk.common.log.logcat.LogPathConfig;
import com.tencent.ktsdk.common.log.logcat.LogQueue;
import com.tencent.ktsdk.common.log.logcat.LogcatProxy;
import com.tencent.ktsdk.common.log.logcat.UploadParams;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.WanIpInfoManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DailyLogUploader {
    private static String TAG = "DailyLogUpload";

    private final Context context;
    private final UploadParams uploadParams;
    private final LogPathConfig storagePaths;
    private final String flushAction;

    /**
     * Default host, replaced only when setHost receives a non-empty value.
     */
    private String host = "tvlog.ptyg.gitv.tv";
    /**
     * Includes the trailing "?" so buildUploadUrl can append the first query parameter without a
     * separator; upload overwrites it on every call according to isManual.
     */
    private String path = "/client_log/client_log_upload_auto?";

    private UploadCallback listener;

    /**
     * Passed as the filter level to the LogQueue built in createTraceFile for the logcat dump;
     * nothing in this class changes it.
     */
    private int logFilterMask = LogQueue.DEFAULT_CAPACITY;
    /**
     * Paths of files created only for this run (the logcat dump); deleteTempFiles removes them and
     * clears the list after the upload.
     */
    private ArrayList<String> tempFiles = new ArrayList<String>();
    /**
     * Maps each source path to the directory prefix its entries get inside the archive; keys are
     * unique, so a path added twice is zipped once, and the iteration order is not fixed.
     */
    private HashMap<String, String> entriesToZip = new HashMap<String, String>();

    private boolean uploading = false;
    private String extraParams = "";
    private LogCounters logInfo = new LogCounters();
    /**
     * Result of the last zipLogFiles call: 0 on success, 1 when the archive file could not be
     * opened, 2 on any other I/O failure; doUpload sends a non-zero value as ziperr.
     */
    private int zipErrorCode = 0;


    /**
     * Archive prefix for the ANR trace file, so it lands under traces/ rather than at the archive
     * root.
     */
    private static final String TRACES_DIR = "traces" + File.separator;

    /**
     * Names logcat dumps to the second; two dumps in one directory within the same second would
     * get the same name.
     */
    private static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat(
            "yyyyMMdd-HHmmss", Locale.CHINESE);

    private DailyLogUploader(Builder builder) {
        context = builder.context;
        uploadParams = builder.uploadParams;
        storagePaths = builder.storagePaths;
        flushAction = builder.flushAction;
    }

    /**
     * Null or empty input is ignored, so an empty domain from UploadHelper.getLogDomain keeps the
     * default host.
     */
    public void setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            this.host = host;
        }
    }

    /**
     * 设置其他参数
     */
    public void setExtraParams(String extraParams) {
        // When non-empty, this replaces the whole block of device and player parameters in
        // buildUploadUrl; it is appended as it is, so it has to begin with "&".
        this.extraParams = extraParams;
    }

    /**
     * 设置logInfo
     */
    public void setLogInfo(LogCounters logInfo) {
        // Its counters are sent as log_type, error and errcode, but only when no extra parameters
        // are set.
        this.logInfo = logInfo;
    }

    /**
     * 打包上传日志.
     *
     * @param masks      日志类型的掩码，需要上传则为 1，支持多个日志类型组合.
     * @param asyncLevel 为 true 时在后台线程池中执行上传，否则在当前线程执行.
     * @param isManual   是否手动上报
     * @param callback   上传回调，可能所在的线程不是创建此对象的线程
     */
    public void upload(int masks, boolean asyncLevel, boolean isManual, UploadCallback callback) {
        // The listener and path are instance fields, so each call replaces those of the previous
        // one; with asyncLevel true the callback runs on the executor thread.
        listener = callback;
        if (isManual) {
            path = "/client_log/client_log_upload?";
            WanIpInfoManager.printWanIpInfo();
        } else {
            path = "/client_log/client_log_upload_auto?";
        }
        if (asyncLevel) {
            uploadAsync(masks);
        } else {
            reportLogs(masks);
        }
    }

    /**
     * 异步线程触发日志上报操作
     */
    private void uploadAsync(final int masks) {
        TVCommonLog.i(TAG, "Upload async!");
        TvTencentSdk.getmInstance().getCommonBgExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                reportLogs(masks);
            }
        });
    }

    /**
     * Runs the whole job synchronously and fires the callback once with the final result, except
     * when context is null, where it returns without calling back.
     */
    public void reportLogs(int masks) {
        //##### 第一步，初始化指定日志类型的日志目录 #####
        TVCommonLog.i(TAG, "reportLogWork masks=" + masks);
        if (null == context) {
            TVCommonLog.i(TAG, "Upload context can't be null!");
            return;
        }
        // Valid masks use only the five low bits (1, 2, 4, 8, 16), so anything outside 1..31 is
        // rejected with a failed result. For example, masks 5 selects the daily log (1) and the
        // ANR trace (4).
        if (masks <= 0 || masks > 31) {
            if (listener != null) {
                listener.onResult(false);
            }
            TVCommonLog.i(TAG, "The upload masks overflow!");
            return;
        }

        // 获取普通日志输出目录
        String dailyLogDir = TextUtils.isEmpty(storagePaths.logDir) ?
                DailyLogPaths.getLogZipPath(context) : storagePaths.logDir;

        // 删除上次可能存在的日志文件
        File zipOutDir = new File(dailyLogDir);
        // Uses the same directory rule as buildZipPath, so archives from an earlier run that match
        // the digits-plus-.log.gz name are removed before the new one is written there.
        deletePreviousLogs(zipOutDir);

        //##### 第二步，初始化url以及压缩的日志文件 #####
        flushLogs(masks);
        String url = buildUploadUrl();
        String zipFileName = buildZipPath();

        // Collection must come after the flush, so daily logs on disk include buffered output, and
        // before zipping, because zipLogFiles reads entriesToZip; the logcat dump is written here.
        collectLogFiles(masks);
        // On failure zipErrorCode is left non-zero and doUpload still sends whatever file exists,
        // tagged with ziperr.
        zipLogFiles(zipFileName);
        File zipLogFile = new File(zipFileName);

        //##### 第三步，开始上传 #####
        boolean uploadSuccess = false;
        // Up to three attempts, stopping at the first success; a missing archive makes every
        // attempt fail at once.
        int count = 0;
        int limit = 3;
        while (!uploadSuccess && count < limit) {
            uploadSuccess = doUpload(zipLogFile, url);
            count++;
        }

        // The callback runs before cleanup, so the archive and logcat dump still exist while it
        // executes; cleanup follows whether or not the upload succeeded.
        if (listener != null) {
            listener.onResult(uploadSuccess);
        }

        //##### 最后，清除日志文件目录 #####
        deleteTempFiles(zipLogFile);
        cleanTraceDir();
        TVCommonLog.i(TAG, "Upload log finished. success=" + uploadSuccess);
    }

    /**
     * Builds the base URL from host, path and uploadParams; only platform and sys_version are
     * URL-encoded, every other value is appended as it is.
     */
    private String buildUploadUrl() {
        int networkType = uploadParams.networkType;
        String logUrl = "http://" + host + path;
        StringBuilder urlParams = new StringBuilder(logUrl);
        urlParams.append("platform=").append(URLEncoder.encode("1001--t_box"));
        urlParams.append("&app_version=").append(uploadParams.appVersion);
        urlParams.append("&qq=").append(0);
        urlParams.append("&guid=").append(uploadParams.guid);
        urlParams.append("&userid=").append(uploadParams.userId);
        urlParams.append("&openid_type=QQ");
        urlParams.append("&openid=").append(uploadParams.openId);
        urlParams.append("&access_token=").append(uploadParams.accessToken);
        urlParams.append("&appid=").append(uploadParams.appId);
        urlParams.append("&qua=").append(uploadParams.qua);
        urlParams.append("&deviceid=").append(uploadParams.deviceId);
        // Sends either the fixed device and player fields with the LogCounters values or the
        // caller's extraParams string, never both.
        if (TextUtils.isEmpty(extraParams)) {
            urlParams.append("&sys_version=").append(URLEncoder.encode(Build.VERSION.RELEASE));
            urlParams.append("&errcode=").append(logInfo.thirdCount);
            urlParams.append("&error=").append(logInfo.secondCount);
            urlParams.append("&player_type=").append(3);
            urlParams.append("&log_type=").append(logInfo.firstCount);
            urlParams.append("&play_mode=").append(1);
            urlParams.append("&video_format=").append(0);
            urlParams.append("&video_type=").append(3);
            urlParams.append("&network_type=").append(networkType);
            urlParams.append("&download_type=").append(0);
            urlParams.append("&omx=").append(1);
            urlParams.append("&has_sdcard=").append(0);
            urlParams.append("&has_ad=").append(0);
        } else {
            urlParams.append(extraParams);
        }
        TVCommonLog.i(TAG, "getLogUploadUrl, url=" + maskAccessToken(urlParams.toString()));
        return urlParams.toString();
    }

    /**
     * 日志输出时隐藏 url 中的 access_token
     */
    private static String maskAccessToken(String url) {
        // Replaces each token value up to the next "&", e.g. "...&access_token=abc&appid=7"
        // becomes "...&access_token=***&appid=7".
        return url.replaceAll("access_token=[^&]*", "access_token=***");
    }

    private String buildZipPath() {
        String outDir = TextUtils.isEmpty(storagePaths.logDir) ?
                DailyLogPaths.getLogZipPath(context) : storagePaths.logDir;
        // The name is the current time in milliseconds plus ".log.gz", the form deletePreviousLogs
        // matches; zipLogFiles writes ZIP content into it.
        return outDir + File.separator + System.currentTimeMillis() + ".log.gz";
    }

    private void waitForLogFlush() {
        try {
            // Fixed wait after the flush broadcast, giving receivers time to write their buffers;
            // an interrupt ends the wait early and is only logged.
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            TVCommonLog.e(TAG, "waitLogFlushBroadcast InterruptedException: " + e);
        }
    }

    private void flushLogs(int masks) {
        // Only the daily log bit triggers a flush; the broadcast and the wait happen only when a
        // flush action was supplied.
        if ((masks & 1) != 0) {
            TVCommonLog.appenderFlush(true);
            if (!TextUtils.isEmpty(flushAction)) {
                Intent intent = new Intent(flushAction);
                context.sendBroadcast(intent);
                waitForLogFlush();
            }
        }
    }

    private boolean doUpload(File zipLogFile, String url) {
        boolean result = false;
        if (zipLogFile == null || (!zipLogFile.exists())) {
            return false;
        }
        // Size and zip error are appended to this call's own copy of url, so retries don't
        // accumulate them.
        url += "&filesize=" + zipLogFile.length();
        if (zipErrorCode != 0) {
            url += "&ziperr=" + zipErrorCode;
        }
        TVCommonLog.d(TAG, "doUpload.url:" + maskAccessToken(url));
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter("http.protocol.version",
                    HttpVersion.HTTP_1_1);
            // Socket and connection timeouts are 12 seconds each, so a single attempt can block
            // the running thread for that long per phase.
            httpClient.getParams().setIntParameter("http.socket.timeout", 12000);
            httpClient.getParams().setIntParameter("http.connection.timeout", 12000);
            httpClient.getParams().setParameter("charset", "utf-8");

            MultipartEntity multipartEntity = new MultipartEntity();
            // The archive is sent as a single multipart part named source.
            multipartEntity.addPart("source", new FileBody(zipLogFile, "application/gzip"));

            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(multipartEntity);
            HttpResponse response = httpClient.execute(httpPost);
            if (response != null) {
                TVCommonLog
                        .i(TAG, "statusCode: " + response.getStatusLine().getStatusCode());
                HttpEntity res = response.getEntity();
                TVCommonLog.i(TAG, "doUpload, result: " + EntityUtils.toString(res));
            }
            httpClient.getConnectionManager().shutdown();
            // Success means the request finished without an exception; the status code and body
            // are only logged, so any server response counts as success.
            result = true;
        } catch (FileNotFoundException e) {
            result = false;
            TVCommonLog.e(TAG, "FileNotFoundException: " + e);
        } catch (ClientProtocolException e) {
            result = false;
            TVCommonLog.e(TAG, "ClientProtocolException: " + e);
        } catch (IOException e) {
            result = false;
            TVCommonLog.e(TAG, "IOException: " + e);
        }
        return result;
    }

    /**
     * Fills entriesToZip by mask bit: 1 the daily log (logZipPath instead of dailyLogDir when
     * useLogZipPath is set), 2 the crash directory, 4 a readable ANR trace file, 16 the screen
     * capture directory if set, and 8 a fresh logcat dump. An empty prefix puts entries under the
     * source's own name at the archive root.
     */
    private void collectLogFiles(int masks) {
        // ## 第一步，从已配置的日志目录收集需要的相应类型的日志.
        // 日常运行Log
        if ((masks & 1) != 0) {
            String logPath = storagePaths.dailyLogDir;
            if (storagePaths.useLogZipPath) {
                logPath = storagePaths.logZipPath;
            }
            entriesToZip.put(logPath, "");
        }
        // Crash Log
        if ((masks & 2) != 0) {
            String crashLogDir = storagePaths.crashLogDir;
            entriesToZip.put(crashLogDir, "");
        }
        // Anr Trace
        if ((masks & 4) != 0) {
            String tracePath = findAnrTraceFile();
            if (tracePath != null) {
                entriesToZip.put(tracePath, TRACES_DIR);
            }
        }
        // screen captures
        if ((masks & 0x10) != 0) {
            String screenCapDir = storagePaths.screenCapDir;
            if (screenCapDir != null) {
                entriesToZip.put(screenCapDir, "");
            }
        }


        // ## 第二步，从日志配置中动态创建日志.
        if ((masks & 8) != 0) {
            String logcatDir = storagePaths.logcatDir;
            // The dump is written inside logcatDir, so adding the whole directory includes it; its
            // path goes into tempFiles for deletion afterwards.
            String logFileName = createTraceFile(logcatDir, logFilterMask);
            tempFiles.add(logFileName);
            entriesToZip.put(logcatDir, "");
        }
    }

    /**
     * Writes one archive at zipFileName from every existing path in entriesToZip, skipping missing
     * ones with a log line. zipErrorCode is reset to 0 only when the loop completes, and a failing
     * close sets it to 2 even after that.
     */
    private void zipLogFiles(String zipFileName) {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFileName));
            for (Map.Entry<String, String> entry : entriesToZip.entrySet()) {
                File logFile = new File(entry.getKey());
                if (!logFile.exists()) {
                    TVCommonLog.i(TAG,
                            "reportLog, logFile=" + entry.getKey() + " does not exist!");
                    continue;
                }

                addFileToZip(logFile, zos, entry.getValue());
                TVCommonLog.i(TAG,
                        "reportLog, logFile=" + entry.getKey() + ", zipFile=" + zipFileName);
            }
            // Cleared so a reused instance does not zip this run's paths again; on an exception
            // the map keeps its entries.
            entriesToZip.clear();
            zos.flush();
            TVCommonLog.i(TAG, "zipLogFile, finish...");
            zipErrorCode = 0;
        } catch (FileNotFoundException e) {
            TVCommonLog.e(TAG, "FileNotFoundException: " + e);
            zipErrorCode = 1;
            TVCommonLog.i(TAG, "zipLogFile, failed...");
        } catch (IOException e) {
            TVCommonLog.e(TAG, "IOException: " + e);
            zipErrorCode = 2;
            TVCommonLog.i(TAG, "zipLogFile, failed...");
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    TVCommonLog.e(TAG, "IOException: " + e);
                    zipErrorCode = 2;
                }
            }
        }
    }


    /**
     * Looks in /data/anr: when the listing is null or holds exactly one entry only traces.txt is
     * checked; otherwise traces_<package>.txt is preferred, falling back to traces.txt. Returns
     * null when no candidate exists and is readable.
     */
    private String findAnrTraceFile() {
        String anrPath = null;
        File traceDir = new File("/data/anr");
        if (traceDir.exists()) {
            File[] traceFiles = traceDir.listFiles();
            if (traceFiles == null || traceFiles.length == 1) {
                File traceFile = new File("/data/anr/traces.txt");
                if (traceFile.exists() && traceFile.canRead()) {
                    anrPath = traceFile.getAbsolutePath();
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                String tracePath = stringBuilder
                        .append("/data/anr")
                        .append(File.separator)
                        .append("traces_").append(context.getPackageName())
                        .append(".txt").toString();
                File tracePackagePath = new File(tracePath);
                File traceFile = new File("/data/anr/traces.txt");
                if (tracePackagePath.exists() && tracePackagePath.canRead()) {
                    anrPath = tracePackagePath.getAbsolutePath();
                } else if (traceFile.exists() && traceFile.canRead()) {
                    anrPath = traceFile.getAbsolutePath();
                }
            }
        }
        return anrPath;
    }

    /**
     * 根据过滤等级，创建trace文件
     */
    private String createTraceFile(String outputDir, int filterLevel) {
        // Output path is outputDir/yyyyMMdd-HHmmss.txt for the current time; LogcatProxy reads
        // logcat into a queue built with filterLevel and then saves it to that path.
        StringBuilder outPath = new StringBuilder();
        outPath.append(outputDir)
                .append(File.separator)
                .append(FILE_NAME_FORMAT.format(new Date(System.currentTimeMillis())))
                .append(".txt");

        LogQueue queue = new LogQueue(filterLevel);
        LogcatProxy.readLogcat(queue);
        LogcatProxy.saveToFile(queue, outPath.toString());
        return outPath.toString();
    }

    /**
     * 将文件压缩成zip文件
     */
    private void addFileToZip(File fileToZip, ZipOutputStream zos, String root) {
        // A file becomes one entry named root plus its name; a directory recurses with root plus
        // its name plus the separator. For example, root "" and a directory crash holding a.txt
        // gives the entry crash/a.txt, and the ANR trace with root traces/ gives
        // traces/traces.txt.
        if (!fileToZip.isDirectory()) {
            String entryName = fileToZip.getName();
            if (!"".equals(root)) {
                entryName = root + entryName;
            }
            ZipEntry ze = new ZipEntry(entryName);
            BufferedInputStream bis = null;
            try {
                zos.putNextEntry(ze);
                bis = new BufferedInputStream(new FileInputStream(fileToZip));
                byte[] buffer = new byte[4096];
                int readLen;
                while ((readLen = bis.read(buffer)) != -1) {
                    zos.write(buffer, 0, readLen);
                }
            } catch (IOException e) {
                // A read failure is logged and the entry keeps whatever bytes were already
                // written; the remaining files are still added.
                TVCommonLog.e(TAG, "IOException: " + e);
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        TVCommonLog.e(TAG, "IOException: " + e);
                    }
                }
            }
        } else {
            File[] files = fileToZip.listFiles();
            // listFiles returns null when the directory cannot be listed, so nothing is added; an
            // empty directory also adds no entry.
            if (files == null) {
                return;
            }
            for (File file : files) {
                addFileToZip(file, zos, root + fileToZip.getName() + File.separator);
            }
        }
    }

    /**
     * 清理trace文件目录
     */
    private void cleanTraceDir() {
        // Deletes the whole traceDir, the directory itself included, only when a path is
        // configured.
        if (context == null) {
            return;
        }
        String logPath = storagePaths.traceDir;
        if (TextUtils.isEmpty(logPath)) {
            return;
        }
        File traceDir = new File(logPath);
        if (traceDir.exists() && traceDir.isDirectory()) {
            deleteRecursivelyFile(traceDir);
        }
    }

    /**
     * 递归删除文件夹里的文件
     */
    private static boolean deleteRecursivelyFile(File dir) {
        // Deletes children depth first, then the directory; the result reflects only the final
        // delete, so it is false when the directory was missing or something inside could not be
        // removed.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursivelyFile(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return (dir.delete());
    }

    /**
     * 删除本次上传的临时文件
     */
    private void deleteTempFiles(File zipLogFile) {
        // Clears the archive's parent directory of every digits-plus-.log.gz file, which includes
        // the archive just uploaded, then deletes the writable files listed in tempFiles.
        cleanLogDir(zipLogFile);
        for (String path : tempFiles) {
            File tempFile = new File(path);
            if (tempFile.exists() && tempFile.canWrite()) {
                tempFile.delete();
            }
        }
        tempFiles.clear();
    }

    /**
     * 删除目录中遗留的日志压缩包
     */
    private void deletePreviousLogs(File zipOutDir) {
        if (zipOutDir == null || !zipOutDir.exists()) {
            return;
        }
        // Matches names made only of digits followed by .log.gz, e.g. 123.log.gz, the form
        // buildZipPath produces; other files in the directory are kept.
        final Pattern pattern = Pattern.compile("\\d+(\\.log\\.gz)");
        File[] logfiles = zipOutDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return pattern.matcher(filename).matches();
            }
        });
        if (logfiles == null) {
            return;
        }

        for (File file : logfiles) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Collects construction inputs; the setters return nothing, so each is called as its own
     * statement before build. storagePaths and uploadParams are used as given and must be set
     * before reportLogs runs.
     */
    public static class Builder {
        private Context context;
        private LogPathConfig storagePaths;
        private UploadParams uploadParams;
        private String flushAction;

        public DailyLogUploader build() {
            return new DailyLogUploader(this);
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setUploadParams(UploadParams uploadParams) {
            this.uploadParams = uploadParams;
        }

        public void setStoragePaths(LogPathConfig storagePaths) {
            this.storagePaths = storagePaths;
        }
    }

    private void cleanLogDir(File zipOutDir) {
        if (!zipOutDir.exists()) {
            return;
        }
        // 如果不是目录就对其父目录做清理工作.
        File logDir = null;
        // A file argument means the archive itself, so its containing directory is the one
        // cleaned.
        if (!zipOutDir.isDirectory()) {
            logDir = zipOutDir.getParentFile();
        } else {
            logDir = zipOutDir;
        }
        deletePreviousLogs(logDir);
    }

    public static interface UploadCallback {
        /**
         * 通知打包和上传结果
         *
         * @param successful 是否上传成功
         */
        void onResult(boolean successful);
    }
}
