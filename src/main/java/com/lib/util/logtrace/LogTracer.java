/*
 * Keeps a short in-memory trail of recent activity, page, key-event and business log lines so it
 * can be exported as JSON. Each category has its own list, reached through logsByTag. addLog caps
 * each list at a fixed size by recycling the oldest entry, and it also merges consecutive page
 * lines for the same class. toJsonString flattens all lists into one JSON array string and writes
 * that string to the debug log as well. Callers reach the shared tracer through getInstance.
 */
package com.lib.util.logtrace;

import android.annotation.SuppressLint;

import com.lib.service.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * abstract:跳转日志记录
 * 跳转的activity日志
 * 用户交互-界面流程日志
 * 关键事件日志
 * 关键业务日志(网络)
 */
public class LogTracer {
    /**
     * 每类日志的最大条数
     */
    private static final int MAX_ACTIVITY_LOGS = 4;
    private static final int MAX_PAGE_LOGS = 2;
    private static final int MAX_KEY_EVENT_LOGS = 4;
    private static final int MAX_BUSINESS_LOGS = 2;

    private String logTag = "LogTraceHelper";
    /**
     * 按类别存放日志数据(activity日志,用户交互-界面流程日志,关键事件日志,关键业务日志)
     */
    private List<LogEntry> activityLogs = new ArrayList<>();
    private List<LogEntry> pageLogs = new ArrayList<>();
    private List<LogEntry> keyEventLogs = new ArrayList<>(MAX_KEY_EVENT_LOGS);
    private List<LogEntry> businessLogs = new ArrayList<>(MAX_BUSINESS_LOGS);
    /**
     * 将所有日志数据按类别存起来
     */
    private Map<LogTag, List<LogEntry>> logsByTag = new HashMap<>();
    /**
     * Month-day and time down to milliseconds; the year is left out.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    private static LogTracer instance = null;

    private LogTracer() {
        logsByTag.clear();
        businessLogs.clear();
        keyEventLogs.clear();
        pageLogs.clear();
        activityLogs.clear();

        // addLog finds each category's list only through this map, so a tag left out here would
        // have its logs dropped.
        logsByTag.put(LogTag.TAG_BUSINESS, businessLogs);
        logsByTag.put(LogTag.TAG_KEY_EVENT, keyEventLogs);
        logsByTag.put(LogTag.TAG_PAGE, pageLogs);
        logsByTag.put(LogTag.TAG_ACTIVITY, activityLogs);
    }

    public static LogTracer getInstance() {
        // Created on the first call and then reused for the life of the process.
        if (instance == null) {
            instance = new LogTracer();
        }

        return instance;
    }

    /**
     * 添加日志,超过该类别的最大条数时复用最早的一条
     */
    public synchronized void addLog(LogTag tag, String className, String methodName, String msg) {

        //时间戳
        long timeStamp = System.currentTimeMillis();
        //当前时间
        String time = timeFormat.format(timeStamp);
        //线程名称
        String threadName = Thread.currentThread().getName();

        // A tag with no registered list is ignored.
        List<LogEntry> logs = logsByTag.get(tag);
        if (logs != null) {
            LogEntry logEntry = null;
            switch (tag) {
                case TAG_ACTIVITY:
                    //activity名称
                    if (MAX_ACTIVITY_LOGS == logs.size()) {
                        // When the list is full, the oldest entry is taken out and reused, e.g.
                        // adding e to [a,b,c,d] gives [b,c,d,e].
                        logEntry = logs.remove(0);
                    } else {
                        logEntry = new LogEntry();
                    }
                    break;
                case TAG_PAGE:
                    //界面名称
                    if (logs.isEmpty()) {
                        logEntry = new LogEntry();
                    } else {
                        // Looks at the newest page line first. If className matches, that entry is
                        // reused with its old message put before the new one, so [A:x] plus A:y
                        // gives [A:x - y]. className must not be null here.
                        logEntry = logs.get(logs.size() - 1);
                        //跳转的界面相同时,msg拼接前页面需要
                        if (className.equals(logEntry.getClassName())) {
                            // Removed so the merged entry is re-added once at the end below
                            // instead of appearing twice.
                            logs.remove(logs.size() - 1);
                            msg = logEntry.getMsg() + " - " + msg;

                        } else if (MAX_PAGE_LOGS == logs.size()) {
                            // Otherwise a full list recycles its oldest entry, e.g. [B,C] plus D
                            // gives [C,D].
                            logEntry = logs.remove(0);
                        } else {
                            logEntry = new LogEntry();
                        }
                    }
                    break;
                case TAG_KEY_EVENT:
                    //按键名称
                    if (MAX_KEY_EVENT_LOGS == logs.size()) {
                        // Key-event and business lines use the same oldest-first recycling as
                        // activity lines.
                        logEntry = logs.remove(0);
                    } else {
                        logEntry = new LogEntry();
                    }
                    break;
                case TAG_BUSINESS:
                    //关键业务
                    if (MAX_BUSINESS_LOGS == logs.size()) {
                        logEntry = logs.remove(0);
                    } else {
                        logEntry = new LogEntry();
                    }
                    break;
                default:
                    return;
            }

            logEntry.setTag(tag);
            logEntry.setTime(time);
            logEntry.setThreadName(threadName);
            logEntry.setClassName(className);
            logEntry.setMethodName(methodName);
            logEntry.setMsg(msg);

            // Every entry, whether new, recycled or merged, goes to the end, so each list runs
            // from oldest to newest.
            logs.add(logEntry);
            logsByTag.put(tag, logs);
        }
    }

    /**
     * 将所有日志转换成JSON数组字符串
     */
    public String toJsonString() {
        JSONArray jsonArray = new JSONArray();
        // HashMap order decides which category comes first; within a category, entries appear
        // oldest first.
        for (LogTag tag : logsByTag.keySet()) {
            for (LogEntry logEntry : logsByTag.get(tag)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("time", logEntry.getTime());
                    jsonObject.put("tag", logEntry.getTag());
                    jsonObject.put("threadName", logEntry.getThreadName());
                    jsonObject.put("className", logEntry.getClassName());
                    jsonObject.put("methodName", logEntry.getMethodName());
                    jsonObject.put("msg", logEntry.getMsg());
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    Logger.getInstance().debug(logTag, "e = " + e);
                }
            }
        }
        // The full array is also written to the debug log before it is returned.
        Logger.getInstance().debug(logTag, "message = " + jsonArray.toString());

        return jsonArray.toString();
    }

    /**
     * 将日志分成4类
     */
    public enum LogTag {
        TAG_ACTIVITY,
        TAG_PAGE,
        TAG_KEY_EVENT,
        TAG_BUSINESS
    }

}
