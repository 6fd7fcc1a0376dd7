/*
 * The plain counterpart of AdvDownloadListener's callback, without RemoteException.
 */
package com.tencent.httpproxy.apiinner;

/** Told when the download proxy has finished fetching the ads. */
public interface AdvDownloadCallback {
    void onAdvFinished();
}
