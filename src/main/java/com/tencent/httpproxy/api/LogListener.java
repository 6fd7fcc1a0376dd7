/*
 * A sink and settings source supplied by the host; IntParser.log checks isEnabled for every line
 * and calls printLog only when it returns true, and writes to logcat otherwise.
 */
package com.tencent.httpproxy.api;

/** The host's log sink and settings provider for the download proxy. */
public interface LogListener {
    void printLog(String recordType, int taskTimeDuration, int netType, String mgrName, String error);

    boolean isEnabled();

    String getPath();

    String getHost();

    String getUserAgent();

    String getCookie();

    String getToken();

    int getState();

    int getNetType();

    int getErrorCode();

    String getDeviceId();
}
