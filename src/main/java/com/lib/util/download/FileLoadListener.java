/*
 * Per-address listener; all listeners get onFileLoad before any gets onFileLoadEnd.
 */
package com.lib.util.download;

public abstract class FileLoadListener {
    /**
     * 当监听的链接下载完成后处理,可以通过获取下载完成后文件的路径处理业务
     */
    public abstract void onFileLoad(boolean result, DownloadRequest request);

    /**
     * 同一链接的所有onFileLoad回调结束后调用
     */
    public abstract void onFileLoadEnd(boolean result, DownloadRequest request);
}
