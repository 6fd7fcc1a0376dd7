/*
 * Unlike PrepareListener, it carries only the finish, keyed by channel id.
 */
package com.tencent.httpproxy.apiinner;

/** Told when the download proxy has prepared the data of a play channel. */
public interface PrepareCallback {
    void onPrepareFinished(int channelId);
}
