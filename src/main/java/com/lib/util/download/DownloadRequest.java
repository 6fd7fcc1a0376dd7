/*
 * Mutable parameter object that each chained download task receives as its single input. Tasks
 * read its url, path, md5 and flags, and write results such as bytes and success back onto the
 * same object. FileDownloader's feedback then hands that object to the listeners. The constructors
 * match the entry points: url plus size for in-memory fetches, md5/url/path for file downloads,
 * and bytes/path/md5 for writing data already in memory.
 */
package com.lib.util.download;

/**
 * 下载任务参数保存类
 */
public class DownloadRequest {
    private String md5 = "";
    private String url = "";
    /**
     * Target file; when null and loadToMemory is set, FileDownloader routes the request to an
     * in-memory fetch instead of a file download.
     */
    private String path;
    private byte[] bytes;
    /**
     * 0 extracts into the zip's own folder; any other value extracts into a folder named after the
     * zip, e.g. /a/res.zip to /a/res/.
     */
    private int unzipMode = 0;
    private boolean useCache;
    private String tag;
    private FileDownloadCallback callback;
    private boolean unzip;
    private boolean loadToMemory;
    private boolean writeToFile;
    private boolean success;
    /**
     * Expected byte count; -1 means unknown, and NetDownloadTask reports failure unless this is
     * positive and equals the bytes received.
     */
    private long size = -1;

    public DownloadRequest(String url, long size) {
        this.url = url;
        this.size = size;
    }

    public DownloadRequest(String md5, String url, String path) {
        this.md5 = md5;
        this.url = url;
        this.path = path;
    }

    public DownloadRequest(String md5, String url, String path, int unzipMode) {
        this.md5 = md5;
        this.url = url;
        this.path = path;
        this.unzipMode = unzipMode;
    }

    public DownloadRequest(byte[] bytes, String path, String md5) {
        this.bytes = bytes;
        this.path = path;
        // The path doubles as the url because FileDownloader keys listeners by url and registers
        // this case under the path.
        this.url = path;
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    /**
     * Network downloads land here first and are renamed to path only after the md5 check passes.
     */
    public String getTempPath(){
        return path + ".tmp";
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getUnzipMode() {
        return unzipMode;
    }

    public void setUnzipMode(int unzipMode) {
        this.unzipMode = unzipMode;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public FileDownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(FileDownloadCallback callback) {
        this.callback = callback;
    }

    public boolean isUnzip() {
        return unzip;
    }

    public void setUnzip(boolean unzip) {
        this.unzip = unzip;
    }

    public boolean isLoadToMemory() {
        return loadToMemory;
    }

    public void setLoadToMemory(boolean loadToMemory) {
        this.loadToMemory = loadToMemory;
    }

    public boolean isWriteToFile() {
        return writeToFile;
    }

    public void setWriteToFile(boolean writeToFile) {
        this.writeToFile = writeToFile;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
