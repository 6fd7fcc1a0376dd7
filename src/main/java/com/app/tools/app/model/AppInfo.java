/*
 * Mutable description of one downloadable app. DownloadTask fills in fileName and localPath, and
 * updates status. AppManager reads installAfterDownload and localPath to decide whether to install
 * and from where.
 */
package com.app.tools.app.model;

public class AppInfo {
    public String fileName;
    public String version;
    public String packageName;
    public String downloadUrl;
    public String md5;

    public AppStatus status = AppStatus.NOT_INSTALLED;

    /**
     * When true, DownloadTask replaces fileName with package-version.apk.
     */
    public boolean fileNameFromPackage = true;

    public boolean installAfterDownload = true;

    /**
     * Set by DownloadTask's MD5 check to the absolute target path.
     */
    public String localPath;
    public int versionCode;

    public AppInfo(String fileName, String version, String packageName, String downloadUrl, String md5, int versionCode) {
        this.fileName = fileName;
        this.version = version;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
        this.versionCode = versionCode;
    }
}
