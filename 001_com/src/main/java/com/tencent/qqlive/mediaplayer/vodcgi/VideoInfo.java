package com.tencent.qqlive.mediaplayer.vodcgi;

/**
 * What the play-info CGI answered for a video: its urls, format and the error it gave, with the
 * raw answer for the download proxy's listeners.
 */
public class VideoInfo {
    private String playUrl = "";
    private String[] cdnUrls = new String[0];
    private String[] backupUrls = new String[0];
    private int videoFormat;
    private int errorCode;
    private int retCode;
    private String errorInfo = "";
    private String rawInfo = "";
    private Object jceInfo;
    private long costMs;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl == null ? "" : playUrl;
    }

    public String[] getCdnUrls() {
        return cdnUrls;
    }

    public void setCdnUrls(String[] cdnUrls) {
        this.cdnUrls = cdnUrls == null ? new String[0] : cdnUrls;
    }

    public String[] getBackupUrls() {
        return backupUrls;
    }

    public void setBackupUrls(String[] backupUrls) {
        this.backupUrls = backupUrls == null ? new String[0] : backupUrls;
    }

    public int getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo == null ? "" : errorInfo;
    }

    public String getRawInfo() {
        return rawInfo;
    }

    public void setRawInfo(String rawInfo) {
        this.rawInfo = rawInfo == null ? "" : rawInfo;
    }

    /** The answer in the binary (JCE) form, when the CGI gave one; null otherwise. */
    public Object getJceInfo() {
        return jceInfo;
    }

    public void setJceInfo(Object jceInfo) {
        this.jceInfo = jceInfo;
    }

    /** How long the request took, in ms. */
    public long getCostMs() {
        return costMs;
    }

    public void setCostMs(long costMs) {
        this.costMs = costMs;
    }
}
