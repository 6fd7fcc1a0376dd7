/*
 * Holds one callback interface: a result string on success, an error code and message on failure.
 */
package com.tencent.ktsdk.main.sdk_interface;

public class ShellListenerUtils {
    public interface OnQueryInfoListener {
        void OnQuerySuccess(String result);

        void OnQueryFailed(int errCode, String errMsg);
    }
}
