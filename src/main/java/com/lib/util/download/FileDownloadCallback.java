package com.lib.util.download;

/**
 * 下载文件回调类
 */
public interface FileDownloadCallback {
    /**
     *  回调文件下载结果
     * @param isSuccess 下载成功或失败
     * @param tag 下载时传入的tag
     * @param path 文件保存路径
     */
    public void onDownloadResult(boolean isSuccess, String tag, String path);
}
