/*
 * The outcome of a guid report: either success, or an error code and message.
 */
package com.tencent.oma.push.guid;

/** Told whether the guid report reached the server. */
public interface GuidReportCallBack {
    void onSuccess();

    void onError(int code, String msg);
}
