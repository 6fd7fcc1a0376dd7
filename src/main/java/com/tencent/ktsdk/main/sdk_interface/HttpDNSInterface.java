/*
 * Declares one call, initHttpDNS, that takes no arguments and gives no result.
 */
package com.tencent.ktsdk.main.sdk_interface;

public interface HttpDNSInterface {
    void initHttpDNS();
}
