/*
 * Declares an init taking three strings and mtaReport taking one data string.
 */
package com.tencent.ktsdk.main.sdk_interface;

public interface ReportInterface {
    void init(String appVersion, String channelId, String userId);

    void mtaReport(String data);
}
