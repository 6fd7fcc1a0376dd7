/*
 * A plain holder of log-related paths with public mutable fields and no logic; each field stays
 * null or false until a caller sets it.
 */
package com.tencent.ktsdk.common.log.logcat;

/** Where the log uploader finds and puts its files. */
public class LogPathConfig {
    public String logDir;
    public String dailyLogDir;
    public String logZipPath;
    public boolean useLogZipPath;
    public String crashLogDir;
    public String screenCapDir;
    public String logcatDir;
    public String traceDir;
}
