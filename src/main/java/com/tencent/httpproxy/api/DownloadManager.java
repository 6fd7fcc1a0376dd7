package com.tencent.httpproxy.api;

/** The offline download manager of the proxy, as FactoryManager.getDownloadManager gives it. */
public interface DownloadManager {
}
