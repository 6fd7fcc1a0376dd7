/*
 * Carries one log entry from Logger to the appenders, and toString renders it as the plain text
 * that FileAppender writes. The empty-string defaults let toString skip fields that a non-detailed
 * config never fills.
 */
package com.lib.logger;

import android.text.TextUtils;

public class LogRecord {
    /**
     * log tag
     */
    public String tag = "";

    /**
     * log message
     */
    public String message = "";
    /**
     * time
     */
    public String date = "";
    /**
     * thread name
     */
    public String threadName = "";

    /**
     * method caller path
     */
    public String path = "";
    /**
     * log level
     */
    public LogTypes.LogLevel level;
    /**
     * caller stack info
     */
    public LogTypes.StackInfo stack;
    /**
     * device info
     */
    public LogTypes.DeviceInfo deviceInfo;


    /**
     * level must be set before this is called; a null level makes the switch throw
     * NullPointerException.
     */
    @Override
    public String toString() {

        switch (level) {
            // DEBUG records print just the message and CRLF, even when date and thread name were
            // filled.
            case DEBUG:
                return message + "\r\n";
            default:
                StringBuffer formatedRecord = new StringBuffer();
                formatedRecord.append(message);

                // Each optional part is appended only when set; e.g. a detailed RELEASE record
                // without a device provider gets date, thread, path and source but no meta.
                if (!TextUtils.isEmpty(date)) {
                    formatedRecord.append('\'');
                    formatedRecord.append(", upLoadDate='" + date + "'");
                }
                if (!TextUtils.isEmpty(threadName)) {
                    formatedRecord.append(", threadName='" + threadName + "'");
                }

                if (!TextUtils.isEmpty(path)) {
                    formatedRecord.append(", \n path='" + path + "'");
                }
                if (stack != null) {
                    formatedRecord.append(", \n source=" + stack.toString());
                }
                if (deviceInfo != null) {
                    // The closing brace is added only when device info exists.
                    formatedRecord.append(", \n meta=" + (deviceInfo == null ? "" : deviceInfo.toString()) + '}');
                }
                formatedRecord.append("\r\n");
                return formatedRecord.toString();
        }


    }
}
