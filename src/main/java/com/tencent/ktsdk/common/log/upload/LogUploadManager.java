/*
 * Gates and starts log uploads for the whole process through one lazily created instance.
 * doUploadLog refuses calls while an upload is running and, for automatic uploads, within three
 * minutes of the last successful one, then builds an uploader with UploadHelper, applies host,
 * extra parameters and counters, and starts it. The shared uploadCallback clears the running flag,
 * records the success time and forwards the result to the listener registered through
 * setUploadListener.
 */
package com.tencent.ktsdk.common.log.upload;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.logcat.LogCounters;
import com.tencent.ktsdk.main.TvTencentSdk.OnLogUploadListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class LogUploadManager {
    /**
     * Elapsed-realtime stamp of the last successful upload; starting at 0, the first automatic
     * upload passes only once the device has been up more than 180000 ms.
     */
    private static long lastUploadTime = 0;
    private static volatile LogUploadManager instance = null;
    /**
     * Set just before an upload starts and cleared only in uploadCallback, so new requests are
     * refused until the running one reports back.
     */
    private boolean uploading = false;
    /**
     * A weak reference, so registering does not keep the listener alive; results are dropped once
     * it is collected.
     */
    private WeakReference<OnLogUploadListener> listenerRef = null;

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static LogUploadManager getInstance() {
        if (null == instance) {
            synchronized (LogUploadManager.class) {
                if (null == instance) {
                    instance = new LogUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否已超过自动上传的最小时间间隔
     */
    private boolean isUploadIntervalPassed() {
        long now = SystemClock.elapsedRealtime();
        TVCommonLog.i("LogUploadManager", "current=" + now + ", sLastUploadTimestamp="
                + lastUploadTime);
        // Example: at now 200000 ms with the last upload at 50000 ms, the gap 150000 is not over
        // 180000, so an automatic upload is refused.
        return (now - lastUploadTime) > 180000L;
    }

    public void doUploadLog(Context context, boolean isManul, final LogCounters info, int masks,
                            Map<String, String> extraMap, boolean asyncLevel) {
        TVCommonLog.i("LogUploadManager", "### doUploadLog.isManul=" + isManul + ",logType="
                + info.firstCount);
        if (context == null) {
            TVCommonLog.e("LogUploadManager", "### doUploadLog.context is null.");
            return;
        }

        if (uploading) {
            TVCommonLog.e("LogUploadManager", "### doUploadLog.loading.");
            return;
        }

        // Manual uploads skip the interval check.
        if (!isManul && !isUploadIntervalPassed()) {
            TVCommonLog.e("LogUploadManager", "### doUploadLog.auto interval is not enough.");
            return;
        }

        // Out-of-range masks are widened to 31, all five log types, rather than rejected as
        // DailyLogUploader would do.
        if (masks <= 0 || masks > 31) {
            masks = 31;
        }
        DailyLogUploader uploader = UploadHelper.createUploader(context);
        // Returning here leaves uploading false, so a later call can try again.
        if (uploader == null) {
            return;
        }

        uploading = true;
        if (extraMap != null) {
            String extraParams = convertReportParams(extraMap);
            if (!TextUtils.isEmpty(extraParams)) {
                uploader.setExtraParams(extraParams);
            }
        }

        uploader.setHost(UploadHelper.getLogDomain());
        uploader.setLogInfo(info);
        uploader.upload(masks, asyncLevel, isManul, uploadCallback);
    }

    private DailyLogUploader.UploadCallback uploadCallback = new DailyLogUploader.UploadCallback() {
        @Override
        public void onResult(boolean isSuccess) {
            TVCommonLog.i("LogUploadManager", "onDailyLogUpload.isSuccess=" + isSuccess);
            uploading = false;
            if (isSuccess) {
                // Only success moves the interval window; after a failure the next automatic
                // upload is allowed at once.
                lastUploadTime = SystemClock.elapsedRealtime();
            }
            if (listenerRef != null) {
                OnLogUploadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onLogUpload(isSuccess);
                }
            }
        }
    };

    public void doUploadLogByType(Context context, boolean isManul, final int logType,
                                  int masks, Map<String, String> extraMap, boolean asyncLevel) {
        // Wraps a bare log type into counters whose firstCount is sent as the log_type parameter.
        LogCounters logInfo = new LogCounters();
        logInfo.firstCount = logType;
        doUploadLog(context, isManul, logInfo, masks, extraMap, asyncLevel);
    }

    public void setUploadListener(OnLogUploadListener listener) {
        listenerRef = new WeakReference<OnLogUploadListener>(listener);
    }

    /**
     * 将report传来的参数转换成字符串
     */
    public String convertReportParams(Map<String, String> extraMap) {
        // Builds "&k=v" pairs in map order and skips empty keys; values are not encoded and a null
        // value is written as "null". Example: {a=1, ""=x} gives "&a=1".
        TVCommonLog.d("LogUploadManager", "converReportParam.");
        String extraParams = "";
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                if (!TextUtils.isEmpty(k)) {
                    extraParams += ("&" + k + "=" + v);
                }
            }
        }
        return extraParams;
    }
}
