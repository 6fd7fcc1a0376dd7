/*
 * The result of a guid request: either the guid, or an error code and message.
 */
package com.tencent.oma.push.guid;

/** Told the guid once it is known, or why it could not be had. */
public interface GuidCallBack {
    void onSuccess(String guid);

    void onError(int code, String msg);
}
