package com.tencent.httpproxy.api;

/** Host app helpers handed to the download proxy through TencentDownloadProxy.setAppUtils. */
public interface AppUtils {
}
