/*
 * Takes log output by level, each call with a tag and either text, a Throwable, or both.
 */
package com.tencent.odk;

public interface LogCallback {
    void onVervose(String tag, String content);

    void onDebug(String tag, String content);

    void onDebug(String tag, Throwable tr);

    void onInfo(String tag, String content);

    void onWarn(String tag, String content);

    void onWarn(String tag, String content, Throwable tr);

    void onError(String tag, String content);

    void onError(String tag, String content, Throwable tr);
}
