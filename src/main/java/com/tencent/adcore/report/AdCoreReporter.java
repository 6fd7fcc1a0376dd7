/*
 * Sends report pings, here exception reports, over HTTP on a single-thread scheduled executor, and
 * queues failed ones in SharedPreferences for a later resend. start must run first: it creates the
 * executor, schedules cookie setup at once and a resend of queued events ten seconds later. Until
 * then the report methods only log. Each queued event is stored with its JSON text as key and its
 * retry count as value. Sending, queueing and take-all are synchronized on the one shared
 * instance, so the queue is not cleared while an event is being added.
 */
package com.tencent.adcore.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.adcore.network.HttpUtils;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.DeviceInfo;
import com.tencent.adcore.utility.NamedThreadFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 上报模块
 */
public class AdCoreReporter {
    /**
     * Static and shared by every instance; start replaces it only when it is missing, shut down or
     * terminated.
     */
    protected static ScheduledExecutorService executor;
    private static SharedPreferences preferences = null;

    protected AdCoreReporter() {
    }

    private static class InstanceHolder {
        private static AdCoreReporter instance = new AdCoreReporter();
    }

    public static AdCoreReporter getInstance() {
        return InstanceHolder.instance;
    }

    public void start() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            // One thread, so tasks run one after another: the cookie task at zero delay runs
            // before the resend scheduled ten seconds later.
            executor = Executors.newScheduledThreadPool(1, new NamedThreadFactory("AdCoreReporterThreadPool"));
        }

        //init cookie
        initCookies();

        //尝试开启上报
        recoverReport();
    }

    /**
     * Only logs; the executor keeps running and still accepts reports.
     */
    public void stop() {
        AdLog.debug("AdCoreReporter", "stop");
    }

    /**
     * ping event 上报操作
     */
    private synchronized void doPingEventReport(PingEvent pingEvent) {
        AdLog.debug("AdCoreReporter", "doPingEventReport, AdCoreReportEvent: " + pingEvent);
        if (pingEvent == null) {
            return;
        }
        // When offline the attempt counts as a retry, and the event is queued whatever its count,
        // to wait for a later resend.
        boolean isNetworkAvaiable = DeviceInfo.isNetworkConnected();
        if (!isNetworkAvaiable) {
            pingEvent.retryCount = pingEvent.retryCount + 1;
            addEventToPingEventSp(pingEvent, "ADCORE_PING_EVENT_SP");
            return;
        }

        boolean isSuc = false;
        // A non-empty body selects a POST carrying that body and the gzip flag; otherwise a plain
        // request to the url is made.
        if (!TextUtils.isEmpty(pingEvent.body)) {
            //post请求
            isSuc = HttpUtils.sendRequest(pingEvent.url, "POST", pingEvent.body, pingEvent.gzip);
        } else {
            isSuc = HttpUtils.sendRequest(pingEvent.url);
        }

        AdLog.debug("AdCoreReporter", "doPingEventReport, isSuc: " + isSuc);

        if (!isSuc) {
            pingEvent.retryCount = pingEvent.retryCount + 1;
            // A failed send is requeued only while its count stays under 5. A fresh event with
            // count 0 is requeued after failures 1 through 4, so the fifth failed attempt drops
            // it.
            if (pingEvent.retryCount < 5) {
                addEventToPingEventSp(pingEvent, "ADCORE_PING_EVENT_SP");
            }
        }
    }

    /**
     * 从sp上取出所有事件并清空sp
     */
    protected synchronized Map<String, Integer> takeAllFromSp(String sharedName) {
        // Returns the whole store and empties it, or null when the store is unavailable or empty.
        // Values are read as the integer retry counts written by addEventToPingEventSp.
        Map<String, Integer> retMap = null;
        SharedPreferences sp = getSharedPreferences(sharedName);
        if (sp != null) {
            Map<String, Integer> allMap = (Map<String, Integer>) sp.getAll();
            if (!AdCoreUtils.isEmptyMap(allMap)) {
                Editor editor = sp.edit();
                editor.clear();
                // commit writes synchronously, so the clear is on disk before the caller starts
                // resending.
                editor.commit();
                retMap = allMap;
            }
        }
        return retMap;
    }

    private synchronized void reportEventsFromSp() {
        boolean isNetworkAvaiable = DeviceInfo.isNetworkConnected();
        AdLog.debug("AdCoreReporter", "doEventReportFromSp, isNetworkAvaiable: " + isNetworkAvaiable);

        // When offline the queue is left untouched for a later resend.
        if (!isNetworkAvaiable) {
            return;
        }

        // The store is emptied before sending. doPingEventReport puts back each failure, and an
        // entry whose key no longer parses is lost.
        Map<String, Integer> allMap = takeAllFromSp("ADCORE_PING_EVENT_SP");
        if (allMap != null && !allMap.isEmpty()) {
            Iterator<Entry<String, Integer>> iter = allMap.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, Integer> entry = iter.next();
                String sp_event_key = entry.getKey(); // 上报对应的json串
                AdLog.debug("AdCoreReporter", "doEventReportFromSp: " + sp_event_key);

                PingEvent AdCoreReportEvent = PingEvent.fromJson(sp_event_key);
                if (AdCoreReportEvent != null) {
                    // fromJson does not restore the count, so it is taken from the stored value.
                    AdCoreReportEvent.retryCount = entry.getValue(); // 上报重试次数
                    doPingEventReport(AdCoreReportEvent);
                }
            }
        }
    }

    private synchronized void addEventToPingEventSp(PingEvent AdCoreReportEvent, String sharedName) {
        AdLog.debug("AdCoreReporter", "addEventToPingEventSp, pingEvent: " + AdCoreReportEvent);
        if (AdCoreReportEvent == null) {
            return;
        }
        SharedPreferences sp = getSharedPreferences(sharedName);
        if (sp != null) {
            String key = AdCoreReportEvent.toJson();
            // The same url, body and gzip flag give the same key, so a second copy is not stored
            // and the first copy keeps its count.
            if (!sp.contains(key)) {
                Editor editor = sp.edit();
                if (editor != null) {
                    // apply, which writes in the background, exists from API level 9; older
                    // devices use the blocking commit.
                    if (Build.VERSION.SDK_INT < 9) {
                        editor.putInt(key, AdCoreReportEvent.retryCount).commit();
                    } else {
                        editor.putInt(key, AdCoreReportEvent.retryCount).apply();
                    }
                }
                AdLog.debug("AdCoreReporter", "addEventToPingEventSp, success.");
            } else {
                AdLog.debug("AdCoreReporter", "addEventToPingEventSp, failed, already contains.");
            }
        }
    }

    /**
     * The first name passed opens the file and is cached in the static field. Later calls return
     * that same file whatever name they pass. This stays null until AdCoreUtils.appContext is set.
     */
    protected synchronized SharedPreferences getSharedPreferences(String sharedName) {
        if (preferences == null) {
            if (AdCoreUtils.appContext != null) {
                preferences = AdCoreUtils.appContext.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    /**
     * 上报异常信息（只上报string给上层提供的extra）
     *
     * @param extra 一些上层定义的信息
     */
    public void reportException(String extra) {
        // Reports are dropped with a log line unless start has made a live executor. The task runs
        // on the executor thread, not the caller's.
        if (executor != null && !executor.isShutdown() && !executor.isTerminated()) {
            AdLog.debug("AdCoreReporter", "reportException, extra: " + extra);
            executor.schedule(new ExceptionReportTask(null, extra), 0, TimeUnit.SECONDS);
        } else {
            AdLog.debug("AdCoreReporter", "reportException, scheduledThreadPool is not available.");
        }
    }

    public void reportThrowable(Throwable throwable, String extra) {
        if (executor != null && !executor.isShutdown() && !executor.isTerminated()) {
            AdLog.debug("AdCoreReporter", "reportException, extra: " + extra + ", e: " + throwable);
            executor.schedule(new ExceptionReportTask(throwable, extra), 0, TimeUnit.SECONDS);
        } else {
            AdLog.debug("AdCoreReporter", "reportException, scheduledThreadPool is not available.");
        }
    }

    /**
     * Each call schedules one resend pass ten seconds later.
     */
    public void recoverReport() {
        if (executor != null && !executor.isShutdown() && !executor.isTerminated()) {
            AdLog.debug("AdCoreReporter", "recoverReport");
            executor.schedule(new RecoverReportTask(), 10, TimeUnit.SECONDS);
        } else {
            AdLog.debug("AdCoreReporter", "recoverReport, scheduledThreadPool is not available.");
        }
    }

    /**
     * Builds a JSON report from the throwable and the caller's text, then posts it as the body of
     * a new event with retry count 0 to the configured exception URL.
     */
    private class ExceptionReportTask implements Runnable {
        private Throwable e;
        private String extra;

        private ExceptionReportTask(Throwable e, String extra) {
            this.e = e;
            this.extra = extra;
        }

        @Override
        public void run() {
            // Nothing is sent when there is neither a throwable nor any text.
            if (e != null || !TextUtils.isEmpty(extra)) {
                try {
                    JSONObject reportOmgDetails = new JSONObject();
                    reportOmgDetails.put("pf", DeviceInfo.getPlatform());
                    reportOmgDetails.put("data", AdCoreUtils.buildRequestParams(null));
                    reportOmgDetails.put("appname", DeviceInfo.getAppUniqueKey());

                    //上报extra信息
                    extra = "OMG_ADCORE_SDK: " + extra;
                    // The prefix is added before this check, so extra is never empty below. With
                    // message "boom" and extra "x", ex_msg becomes "boom, OMG_ADCORE_SDK: x".
                    if (e == null) {
                        reportOmgDetails.put("ex_msg", extra);
                    } else {
                        if (e.getClass() != null) {
                            reportOmgDetails.put("ex_name", e.getClass().getName());
                        }

                        if (TextUtils.isEmpty(extra)) {
                            extra = e.getMessage();
                        } else {
                            extra = e.getMessage() + ", " + extra;
                        }
                        if (!TextUtils.isEmpty(extra)) {
                            reportOmgDetails.put("ex_msg", extra);
                        }
                        if (e.getCause() != null) {
                            reportOmgDetails.put("ex_reason", e.getCause().toString());
                        }
                        StackTraceElement[] stackTraceElements = e.getStackTrace();
                        int stackNum = 0;
                        if (stackTraceElements != null && stackTraceElements.length > 0) {
                            JSONArray stackJSONArray = new JSONArray();
                            // The index advances only for non-null frames, so skipped frames leave
                            // no gaps in the array.
                            for (StackTraceElement stackTraceElement : stackTraceElements) {
                                if (stackTraceElement != null) {
                                    stackJSONArray.put(stackNum, stackTraceElement.toString());
                                    stackNum++;
                                }
                            }
                            reportOmgDetails.put("ex_callStackSymbols", stackJSONArray);
                        }
                    }

                    // Any failure while building or sending is caught and discarded, so nothing
                    // propagates out of the task.
                    PingEvent pingEvent = new PingEvent(AdCoreConfig.getInstance().getExceptionUrl(), 0);
                    pingEvent.body = reportOmgDetails.toString();
                    doPingEventReport(pingEvent);
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Runs one resend pass over the queued events on the executor thread.
     */
    private class RecoverReportTask implements Runnable {
        @Override
        public void run() {
            AdLog.debug("AdCoreReporter", "AdCoreRecoverReportWorker run.");
            reportEventsFromSp();
        }
    }

    private void initCookies() {
        // Cookie setup is skipped below API level 9 and when the executor is not live. It runs as
        // a task, so start does not wait on it.
        if (Build.VERSION.SDK_INT >= 9) {
            if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                AdLog.debug("AdCoreReporter", "initCookies, scheduledThreadPool is not available.");
                return;
            }

            executor.schedule(new CookieInitTask(this), 0, TimeUnit.SECONDS);
        }
    }
}
