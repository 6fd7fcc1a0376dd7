/*
 * Holds one trace record as a plain mutable bean: its tag, formatted time, thread, class, method
 * and message. LogTracer fills every field through the setters in addLog, recycles old instances
 * when a category is full, and reads them back in toJsonString.
 */
package com.lib.util.logtrace;

/**
 * abstract:日志实体类
 */
public class LogEntry {

    /**
     * 日志类型
     */
    private LogTracer.LogTag tag;

    /**
     * 日志时间
     */
    private String time;

    /**
     * 线程名
     */
    private String threadName;
    /**
     * 类名
     */
    private String className;

    /**
     * 方法名
     */
    private String methodName;
    /**
     * 日志详细
     */
    private String msg;

    /**
     * Takes no arguments, since LogTracer sets every field right after it creates or reuses an
     * entry.
     */
    public LogEntry() {

    }

    public LogTracer.LogTag getTag() {
        return tag;
    }

    public void setTag(LogTracer.LogTag tag) {
        this.tag = tag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
