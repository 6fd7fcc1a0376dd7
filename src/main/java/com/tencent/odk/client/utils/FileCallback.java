/*
 * FileWriter2.post calls this once per attempt, whether the upload succeeded or failed.
 */
package com.tencent.odk.client.utils;

/** The answer of one upload: the HTTP status (-1 when none came), the body and any error. */
public interface FileCallback {
    void onResult(int statusCode, String response, Throwable error);
}
