/*
 * Checked exception thrown when a download, check or rename fails.
 */
package com.lib.util.download;

/**
 * 文件下载异常
 */
class DownloadException extends Exception {

    public DownloadException(String msg) {
        super(msg);
    }
}
