/*
 * Checks for, downloads and installs a newer build of one plugin's native library, keyed on dotted
 * plugin versions. checkLibraryLastest first asks the library for upgrade info through its own
 * channel and falls back to an HTTP GET; parseLibraryInfo then takes the first download that
 * matches this device's ABI. LibVersion decides compatibility and freshness, with its first number
 * as the compatibility level. startDownload runs downloadLibEx up to three times on a worker
 * thread, unzips into a sibling "_extract" directory, swaps that into place with renameTo and
 * stores the version string. The listener hears start and then one outcome, all on that thread.
 */
package com.dranorix.libupdate2;

import com.dranorix.libupdate.MD5Util;
import net.lingala.zip4j.core.ZipFile;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * the downloader to download plugin's library
 * the download process is Asynchronous
 */
public class LibraryDownloader {
    private final static String TAG = "LibraryDownloader";
    /**
     * Upper bound on downloadLibEx calls per startDownload, first attempt included.
     */
    private static final int DOWNLOAD_RETRY_COUNT = 3;
    private final IUpdatableLibrary mLibrary;
    private final LibraryManager.LibraryUpgradeEventListener mLibraryUpgradeEventListener;
    private final String mAbsLibDirName;
    /**
     * Archives are kept here between runs, so a partial download can be resumed by a later
     * attempt.
     */
    private final String mAbsDownloadDirName;
    private final DeviceTypeUtil.MachineSpecs mMachineSpec;
    private final LibraryManager mLibraryManager;
    /**
     * Bundled library directory; consulted only when LibraryManager.ENABLE_NATIVE_LIBRARY is set.
     */
    private final String mNativeLibraryDir;
    /**
     * Read and written only under this object's monitor: set by startDownload, cleared in the
     * worker's finally block.
     */
    private boolean mDownloading = false;
    /**
     * Volatile because cancelDownload writes it from any thread while the worker polls it in the
     * read and unzip loops; startDownload resets it to false.
     */
    private volatile boolean mCancelFlag = false;

    /**
     * Only stores its arguments; no network or disk work happens until checkLibraryUpdate or
     * startDownload.
     */
    LibraryDownloader(IUpdatableLibrary il, LibraryManager.LibraryUpgradeEventListener libraryUpgradeEventListener, String absLibDirName, String nativeLibraryDir, String absDownloadDirName, DeviceTypeUtil.MachineSpecs machineSpec, LibraryManager libraryManager) {
        mLibrary = il;
        mLibraryUpgradeEventListener = libraryUpgradeEventListener;
        mAbsLibDirName = absLibDirName;
        mNativeLibraryDir = nativeLibraryDir;
        mAbsDownloadDirName = absDownloadDirName;
        mMachineSpec = machineSpec;
        mLibraryManager = libraryManager;
    }

    /**
     * check whether the library need to be updated
     */
    static boolean checkLibraryUpdate(IUpdatableLibrary il, LibraryManager libraryManager, String absLibDirName, String nativeLibraryDir, DeviceTypeUtil.MachineSpecs machineSpec) {
        LibInformation libInformation = checkLibraryLastest(il, libraryManager, absLibDirName, nativeLibraryDir, machineSpec);
        // null means the info could not be fetched or parsed, and a size of 0 means incompatible
        // or not newer; both mean no update. The request runs on the caller's thread.
        return !(libInformation == null || libInformation.size == 0);
    }

    private static LibInformation checkLibraryLastest(IUpdatableLibrary il, LibraryManager libraryManager, String absLibDirName, String nativeLibraryDir, DeviceTypeUtil.MachineSpecs machineSpec) {
        // One uri serves both routes: getUpgradeInfo(uri) is tried first, and getUpgradeCheckUrl()
        // + uri only when that yields null or an empty string.
        String uri = il.getUpgradeCheckURI();
        // 服务器http获取泛服务模块信息
        String defaultUrl = il.getUpgradeCheckUrl() + uri;

        //优先使用域名直连方式升级so库
        String httpContent = il.getUpgradeInfo(uri);
        if (httpContent == null || httpContent.isEmpty()) {
            httpContent = LibDownloaderUtil.getHttpContent(defaultUrl);
            if (httpContent != null && !httpContent.isEmpty()) {
                Log.i(TAG, "success get " + il.getPluginName() + " lib info by default url:" + defaultUrl);
            }
        } else {
            Log.i(TAG, "success to get " + il.getPluginName() + " upgrade info by domain update");
        }

        // An empty body from the fallback gets past this check, but the JSONObject constructor in
        // parseLibraryInfo throws on it, so the result is still null.
        if (httpContent == null) {
            Log.i(TAG, "Fail to get" + il.getPluginName()
                    + "library info");
            return null;
        }

        // 处理http返回的json信息
        LibInformation libInformation = parseLibraryInfo(
                httpContent, machineSpec);
        if (libInformation == null) {
            Log.i(TAG, "Fail to parse library info"
                    + httpContent);
            return null;
        }

        Log.i(TAG, "Online library " + il.getLibraryTag() + " info: ver = "
                + libInformation.pluginVersion + ", vername = "
                + libInformation.pluginName + ", hostVersion = " + libInformation.hostVersion);

        // 比较当前so库版本，然后决定是否需要下载
        if (!checkLibraryCompatible(libInformation, il)) {
            libInformation.size = 0;
        } else if (isCurrentLibraryVersionLatest(libInformation, il, libraryManager, absLibDirName, nativeLibraryDir, machineSpec)) {
            libInformation.size = 0;
        }
        return libInformation;
    }

    /**
     * Starts at most one worker thread per instance and returns at once; a call made while a
     * worker runs only resets the cancel flag.
     */
    synchronized void startDownload() {
        mCancelFlag = false;
        if (!mDownloading) {
            mDownloading = true;

            new Thread() {
                @Override
                public void run() {
                    try {
                    mLibraryUpgradeEventListener.onLibraryUpdateStart();

                    /** 1.sent http request */
                    LibInformation libInformation = checkLibraryLastest(mLibrary, mLibraryManager, mAbsLibDirName, mNativeLibraryDir, mMachineSpec);
                    if (libInformation == null) {
                        Log.i(TAG, "Get libraries Info Error");
                        mLibraryUpgradeEventListener.onLibraryUpdateFailed();
                        return;
                    }

                    // 不需要升级库
                    if (libInformation.size == 0) {
                        Log.i(TAG, "NO new libraries");
                        mLibraryUpgradeEventListener.onLibraryUpdateSuccess();
                        return;
                    }

                    /** >0,means need download library */

                    /** 2.download */
                    String zipFileName = LibDownloaderUtil.getFileNameFromUrl(libInformation.url);
                    // The name is the MD5 of the URL plus the URL's file name, so a given URL
                    // always reuses one partial file, and a new URL gets a fresh one.
                    final String downloadZipFile = mAbsDownloadDirName + "/" + MD5Util.getMD5String(libInformation.url) + zipFileName;
                    boolean downloadSuccess = false;
                    int downloadCount = 0;
                    // 临时保存解压目录
                    String destdirName = mAbsLibDirName + "_extract";
                    if (hasValidZipFile(downloadZipFile, libInformation)) {
                        // 有同名的
                        if (unzipLib(downloadZipFile, destdirName)) {
                            // 升级成功
                            if (!renameTo(destdirName, mAbsLibDirName)) {
                                mLibraryUpgradeEventListener.onLibraryUpdateFailed();
                                return;
                            }

                            mLibraryManager.saveLibVersionString(mLibrary.getLibraryTag(), libInformation.pluginVersion);
                            Log.i(TAG, "Saved compatible version = " + libInformation.getLibVersion().compatibleVersion);
                            mLibraryUpgradeEventListener.onLibraryUpdateSuccess();
                        } else {
                            if (mCancelFlag) {
                                mLibraryUpgradeEventListener.onLibraryUpdateCancelled();
                            } else {
                                mLibraryUpgradeEventListener.onLibraryUpdateFailed();
                            }
                        }
                    } else {
                        // Trace: attempts run with downloadCount at 0, 1 and 2; after the third
                        // failure it is 3 and the loop ends with downloadSuccess false. A cancel
                        // ends the loop before the next attempt.
                        while (!mCancelFlag && (downloadCount < DOWNLOAD_RETRY_COUNT)) {
                            downloadSuccess = downloadLibEx(libInformation, downloadZipFile);
                            if (downloadSuccess) {
                                break;
                            }
                            downloadCount++;
                            Log.i(TAG, "restart download lib  " + downloadCount);
                        }

                        // When the flag is set, a false result counts as a cancel, because
                        // downloadLibEx also returns false when a cancel stops its read loop.
                        if (!downloadSuccess) {
                            // cancel
                            if (mCancelFlag) {
                                mLibraryUpgradeEventListener.onLibraryUpdateCancelled();
                            } else {
                                // download failed
                                mLibraryUpgradeEventListener.onLibraryUpdateFailed();
                            }

                            return;
                        }

                        // unzipLib deletes the archive after extracting it, so the next update of
                        // this URL downloads from scratch.
                        if (unzipLib(downloadZipFile, destdirName)) {
                            // 升级成功
                            if (!renameTo(destdirName, mAbsLibDirName)) {
                                mLibraryUpgradeEventListener.onLibraryUpdateFailed();
                                return;
                            }

                            // Only the version string is stored, after the rename succeeded;
                            // isCurrentLibraryVersionLatest parses it back with LibVersion. A
                            // failed rename keeps the previous value.
                            mLibraryManager.saveLibVersionString(mLibrary.getLibraryTag(), libInformation.pluginVersion);
                            Log.i(TAG, "Saved compatible version = " + libInformation.getLibVersion().compatibleVersion);
                            mLibraryUpgradeEventListener.onLibraryUpdateSuccess();
                        } else {
                            if (mCancelFlag) {
                                mLibraryUpgradeEventListener.onLibraryUpdateCancelled();
                            } else {
                                mLibraryUpgradeEventListener.onLibraryUpdateFailed();
                            }
                        }
                    }
                    } finally {
                        // Runs on every exit, the early returns included, so a later startDownload
                        // can start a new worker.
                        synchronized (LibraryDownloader.this) {
                            mDownloading = false;
                        }
                    }
                }

            }.start();
        }
    }

    /**
     * Moves the extracted directory into the library path. An existing library directory is first
     * renamed aside, its files and subdirectories are deleted, then the directory itself; failures
     * there are only logged. The return value is that of the final File.renameTo.
     */
    private boolean renameTo(String destdirName, String absLibDirName) {
        // 把srcDir改名为dstDir，作为正式的目录
        File dstDirFile = new File(absLibDirName);
        if (dstDirFile.exists()) {
            // Appending the current time in milliseconds gives the old directory a free name, so
            // the library path is empty for the new one.
            String libExtract = absLibDirName + System.currentTimeMillis();
            // 升级成功，把原始目录改名。
            if (!dstDirFile.renameTo(new File(libExtract))) {
                return false;
            }

            File lib_extract = new File(libExtract);
            if (lib_extract.isDirectory()) {
                for (File child : lib_extract.listFiles()) {
                    if (child.isDirectory()) {
                        LibDownloaderUtil.deleteDir(child);
                    } else if (!child.delete()) {
                        Log.w(TAG, "delete old lib file failed " + child.getAbsolutePath());
                    }
                }
            }

            if (!lib_extract.delete()) {
                Log.w(TAG, "delete old lib dir failed " + libExtract);
            }
            dstDirFile = new File(absLibDirName);
        }

        File destdirfile = new File(destdirName);

        return destdirfile.renameTo(dstDirFile);
    }


    /**
     * Leaves dirName existing with no plain files in it, keeping subdirectories; returns false
     * when a delete or mkdirs fails.
     */
    private boolean prepareFolder(String dirName) {
        File libPath = new File(dirName);
        if (libPath.exists()) {
            for (File file : libPath.listFiles()) {
                if (file.isFile()) {
                    if (!file.delete()) {
                        return false;
                    }
                }
            }
        } else if (!libPath.mkdirs()) {
            return false;
        }

        return true;
    }

    public synchronized void cancelDownload() {
        mCancelFlag = true;
    }

    /**
     * Extracts into destdirName after wiping it, so nothing left over from an earlier failed run
     * ends up in the install.
     */
    private boolean unzipLib(String downloadZipFile, String destdirName) {
        File destDirFile = new File(destdirName);
        //如果目录已经存在，则先删除
        if (destDirFile.exists()) {
            LibDownloaderUtil.deleteDir(destDirFile);
        }

        if (!prepareFolder(destdirName)) {
            return false;
        }

        /** 3.unzip */
        try {
            UnZipFolder(downloadZipFile, destdirName);
            // Deleted once extraction returns without throwing, even when a cancel cut it short;
            // the result of delete is not checked.
            new File(downloadZipFile).delete();
        } catch (Exception e1) {
            return false;
        }

        // A cancel during extraction may leave a partial tree; returning false keeps renameTo from
        // installing it.
        if (!mCancelFlag) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取远程文件大小，失败时返回0
     */
    public long getRemoteFileSzie(String strURL) {
        HttpURLConnection conn = null;
        long fileSize = 0;
        try {
            URL url = new URL(strURL);
            conn = (HttpURLConnection) url.openConnection();
            // getContentLength returns -1 when the response carries no length, so callers test for
            // values of 0 or below, not for 0 alone.
            fileSize = conn.getContentLength();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;

    }

    /**
     * Makes one download attempt, resuming a partial file that is shorter than the server size. It
     * returns true only when at least the announced number of bytes arrived, no cancel is pending
     * and the MD5 matches; a mismatch deletes the file so that the next attempt starts from byte
     * 0.
     */
    private boolean downloadLibEx(LibInformation libInformation, String downloadZipFile) {
        InputStream is = null;
        RandomAccessFile oSavedFile = null;
        long startPos = 0; // 续传的起始位置
        File file = new File(downloadZipFile);
        long downloadedLength = 0; // 记录已下载的文件长度
        Log.w(TAG, "download local path  = " + downloadZipFile + " " + libInformation.url);
        try {
            long fileSize = getRemoteFileSzie(libInformation.url);
            Log.w(TAG, "download file size is  " + fileSize);
            if (fileSize <= 0) {
                //添加休眠，防止服务器出现异常时，循环调用
                try {
                    Thread.sleep(1000);//毫秒
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.w(TAG,
                        "download file getContentLength 0, url = "
                                + libInformation.url);
                return false;
            }

            // With 40000 bytes on disk and a 100000-byte archive, startPos and downloadedLength
            // both become 40000, and the request below asks for bytes=40000-.
            if (file.exists()) {
                downloadedLength = file.length();
                if (downloadedLength < fileSize) {
                    startPos = downloadedLength;
                } else if (file.createNewFile()) {
                    Log.w(TAG, "Size Error Create File Success.  file = " + downloadZipFile);
                }

                Log.w(TAG, "reconnect download data");

            } else {
                if (file.createNewFile()) {
                    Log.w(TAG, "Create File Success.  file = " + downloadZipFile);
                }
            }
            URL url = new URL(libInformation.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            Log.w(TAG, "setRequestProperty User-Agent " + startPos);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/536.11 (KHTML, like Gecko) Chrome/20.0.1132.11 TaoBrowser/2.0 Safari/536.11");
            Log.w(TAG, "setRequestProperty RANGE");
            // HTTP header names are case-insensitive, so this is an ordinary Range request for
            // everything from startPos on.
            connection.setRequestProperty("RANGE", "bytes=" + startPos + "-");
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            is = connection.getInputStream();
            // "rw" creates a missing file and never truncates an existing one, so the bytes
            // already on disk stay in front of the new ones.
            oSavedFile = new RandomAccessFile(downloadZipFile, "rw");
            oSavedFile.seek(startPos);// 跳过已下载的字节
            byte[] buffer = new byte[8092];
            int nFlag = 0;
            int nPos = 0;
            // The cancel flag is tested before each read, so a pending cancel stops the loop
            // without reading another buffer.
            while ((!mCancelFlag)
                    && ((nFlag = is.read(buffer)) >= 0)) {
                oSavedFile.write(buffer, 0, nFlag);
                downloadedLength += nFlag;
                // downloadedLength includes resumed bytes: 48092 of 100000 gives f = 0.48092, so
                // 48 is reported. nPos holds the last report, so the listener hears each whole
                // percent at most once.
                float f = (float) downloadedLength / fileSize;
                int percent = (int) (f * 100);
                if (percent > nPos) {
                    nPos = percent;
                    this.mLibraryUpgradeEventListener
                            .onLibraryUpdateProgress(nPos);
                }
            }

            oSavedFile.close();

            // Receiving fewer bytes than announced, after an early end of stream or a cancel,
            // fails the attempt but keeps the partial file for resuming.
            if (downloadedLength < fileSize) {
                Log.w(TAG, "read net data failed  ,update lib failed");
                // 文件大小不对
                return false;
            }

            if (file.exists()) {
                // check文件md5，如果一致，则解压缩，否则删除文件，set retry + 1
                if (!mCancelFlag && LibDownloaderUtil.checkMd5(libInformation.md5, downloadZipFile)) {
                    return true;
                } else {
                    Log.w(TAG, "check md5 file failed ,update lib failed " + fileSize);
                    // 删除文件
                    if (!file.delete()) {
                        Log.w(TAG, "check md5 file failed ,delete failed ");
                    }
                    // 文件校验错误
                    return false;
                }
            } else {
                Log.w(TAG, "File is not exists file" + downloadZipFile);
            }

        } catch (IOException e) {
            // IO errors, read and connect timeouts included, fail without the pause; every path
            // that ends here, or after a missing file, returns false.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "read net data Exception ,update lib failed");
            //添加休眠，防止服务器出现异常时，循环调用
            try {
                Thread.sleep(1000);//毫秒
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Downloads from byte 0 into a freshly created file, without resume; it shares the length and
     * MD5 checks of downloadLibEx, but startDownload calls downloadLibEx.
     */
    private boolean downloadLib(LibInformation libInformation, String downloadZipFile) {
        InputStream is = null;
        FileOutputStream os = null;

        File file = new File(downloadZipFile);
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }

        try {
            if (file.createNewFile()) {
                Log.w(TAG, "Create File Success.  file = " + downloadZipFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            URL url = new URL(libInformation.url);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();

            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);

            is = connection.getInputStream();
            // Read after getInputStream, so the response headers are already there; a missing
            // length gives -1.
            int fileSize = connection.getContentLength();
            //获取文件大小有可能失败
            if (fileSize <= 0) {
                Log.w(TAG,
                        "download file getContentLength 0, url = "
                                + libInformation.url);
                return false;
            }

            os = new FileOutputStream(file);
            byte[] buffer = new byte[8092];

            int nFlag = 0;
            int nTatol = 0;
            long nPos = 0;
            try {
                while ((!mCancelFlag)
                        && ((nFlag = is.read(buffer)) >= 0)) {
                    nTatol += nFlag;
                    float f = (float) nTatol / fileSize;
                    int percent = (int) (f * 100);
                    if (percent > nPos) {
                        nPos = percent;
                        this.mLibraryUpgradeEventListener
                                .onLibraryUpdateProgress((int) nPos);
                    }
                    os.write(buffer, 0, nFlag);
                }
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "read net data Exception ,update lib failed");
                //添加休眠，防止服务器出现异常时，循环调用
                Thread.sleep(1000);//毫秒
                return false;
            }
            os.close();

            if (nTatol < fileSize) {
                Log.w(TAG, "read net data failed ,update lib failed");
                // 文件大小不对
                return false;
            }

            if (file.exists()) {
                if (!mCancelFlag && LibDownloaderUtil.checkMd5(libInformation.md5, downloadZipFile)) {
                    return false;
                } else {
                    Log.w(TAG, "check file md5 value failed ,update lib failed");
                    return false;
                }
            } else {
                Log.w(TAG, "File is not exists file" + downloadZipFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Expects a "200" status and a pluginList array. Each plugin needs pluginName, hostVersion,
     * pluginVersion and a downloads array whose entries carry cpuType, fileSize, fileMd5 and
     * fileUrl. The first download matching this device becomes the result; anything else yields
     * null.
     */
    private static LibInformation parseLibraryInfo(String httpContent, DeviceTypeUtil.MachineSpecs machineSpec) {
        LibInformation libInformation = null;
        try {
            JSONObject jsonObject = new JSONObject(httpContent);

            // Any status other than one whose text is "200", or a missing status, ends the parse
            // with null.
            if (jsonObject.has("status")
                    && jsonObject.getString("status") != null
                    && jsonObject.getString("status").equals("200")) {
                // pass
            } else {
                Log.e(TAG, "not status or status is not 200");
                return libInformation;
            }

            JSONArray pluginListArray = null;

            if (jsonObject.has("pluginList")
                    && jsonObject.getJSONArray("pluginList") != null) {
                pluginListArray = jsonObject.getJSONArray("pluginList");
            } else {
                return libInformation;
            }

            if (pluginListArray == null) {
                return libInformation;
            }
            // A plugin missing any of its four fields ends the whole parse with null, even when
            // later plugins are complete, because any earlier match would already have returned.
            for (int i = 0; i < pluginListArray.length(); i++) {
                JSONObject pluginObject = pluginListArray.getJSONObject(i);
                if (!pluginObject.has("pluginName")
                        || pluginObject.getString("pluginName") == null) {
                    return libInformation;
                }
                String pluginName = pluginObject.getString("pluginName");

                if (!pluginObject.has("hostVersion")
                        || pluginObject.getString("hostVersion") == null) {
                    return libInformation;
                }
                String hostVersion = pluginObject.getString("hostVersion");

                if (!pluginObject.has("pluginVersion")
                        || pluginObject.getString("pluginVersion") == null) {
                    return libInformation;
                }
                String pluginVersion = pluginObject.getString("pluginVersion");

                if (!pluginObject.has("downloads")
                        || pluginObject.getJSONArray("downloads") == null) {
                    return libInformation;
                }
                JSONArray versionArray = pluginObject.getJSONArray("downloads");

                // Entries are taken in array order, and the first that matches either ABI with a
                // non-zero fileSize wins; mCPUABI gets no priority over mCPUABI2 here.
                for (int j = 0; j < versionArray.length(); j++) {
                    JSONObject downloadObject = versionArray.getJSONObject(j);

                    if (!downloadObject.has("cpuType")
                            || downloadObject.getString("cpuType") == null) {
                        continue;
                    }

                    String cpuType = downloadObject.getString("cpuType");
                    // 找出符合当前机型的abi
                    if (cpuType.equalsIgnoreCase(machineSpec.mCPUABI)) {
                        cpuType = machineSpec.mCPUABI;
                    } else if (cpuType.equalsIgnoreCase(machineSpec.mCPUABI2)) {
                        cpuType = machineSpec.mCPUABI2;
                    } else {
                        cpuType = null;
                    }

                    if (cpuType == null) {
                        continue;
                    }

                    if (!downloadObject.has("fileSize")
                            || downloadObject.getString("fileSize") == null) {
                        continue;
                    }
                    int size = downloadObject.getInt("fileSize");
                    if (size == 0) {
                        continue;
                    }
                    libInformation = new LibInformation();
                    libInformation.size = size;

                    String md5 = downloadObject.getString("fileMd5");
                    libInformation.md5 = md5;

                    String url = downloadObject.getString("fileUrl");
                    libInformation.url = url;

                    libInformation.hostVersion = hostVersion;

                    libInformation.pluginName = pluginName;

                    libInformation.pluginVersion = pluginVersion;

                    // Returns on the first match, so later entries and plugins are never looked
                    // at.
                    return libInformation;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return libInformation;
    }

    /**
     * 是否兼容
     */
    private static boolean checkLibraryCompatible(LibInformation libInformation, IUpdatableLibrary il) {
        // 兼容的库
        boolean isCompatible = false;
        // The level is the first number of pluginVersion: "3.1.0" gives 3, which must equal
        // il.getCompatible(). A malformed version parses as 1.0.0, so it matches only libraries at
        // level 1.
        LibVersion pluginVersion = libInformation.getLibVersion();

        if (pluginVersion.compatibleVersion == il.getCompatible()) {
            isCompatible = true;
        }

        return isCompatible;
    }

    /**
     * Compares the installed version with the online one and treats equal or newer as latest. The
     * current version starts at 1.0.0 and changes only when a downloaded copy exists, in which
     * case it is the larger of the saved version and the native one.
     */
    private static boolean isCurrentLibraryVersionLatest(LibInformation libInformation, IUpdatableLibrary il, LibraryManager libraryManager, String absLibDirName, String nativeLibraryDir, DeviceTypeUtil.MachineSpecs machineSpec) {

        String externalSoVersion = "1.0.0";
        LibVersion currentVersion = new LibVersion("1.0.0");

        // The native version is read only when enabled and present; if it is not,
        // externalSoVersion stays "1.0.0" for the comparison below.
        if (LibraryManager.ENABLE_NATIVE_LIBRARY && LibraryManager.isLibExist(il, nativeLibraryDir)) {
            externalSoVersion = il.getInitSdkVersionString();
        }

        if (LibraryManager.isLibExist(il, absLibDirName)) {
            //获取当前已保存的插件版本，与内置so库版本比较取较大者
            String currentVersionStr = libraryManager.getLibVersionString(il.getLibraryTag());
            currentVersion = new LibVersion(currentVersionStr);
            LibVersion externalVersion = new LibVersion(externalSoVersion);
            // Saved "1.2.0" and native "1.3.0": 1.2.0 is not larger, so current becomes 1.3.0. On
            // a tie the native value is taken, which changes nothing.
            if (!currentVersion.isLarger(externalVersion)) {
                currentVersion = externalVersion;
            }
        }

        Log.i(TAG, "Current version is " + currentVersion.toString());

        boolean currentVersionLatest = false;
        LibVersion pluginVersion = libInformation.getLibVersion();
        // Together the two tests mean "greater or equal": online "1.3.0" against a current 1.3.0
        // counts as latest, so nothing is downloaded.
        if (currentVersion.isLarger(pluginVersion) || currentVersion.isEquals(pluginVersion)) {
            currentVersionLatest = true;
        }
        return currentVersionLatest;
    }

    /**
     * One chosen download entry. checkLibraryLastest sets size to 0 to mean there is nothing to
     * download.
     */
    static class LibInformation {
        /**
         * lib's size
         */
        public int size;
        /**
         * lib's md5 for lib check
         */
        public String md5;
        /**
         * lib's download url
         */
        public String url;
        /**
         * lib's pluginVersion(version string), like 1.0.0
         */
        public String pluginVersion;
        /**
         * lib's pluginName
         */
        public String pluginName;
        /**
         * lib's hostVersion
         */
        public String hostVersion;

        public LibInformation() {
        }

        /**
         * Parses pluginVersion anew on each call; nothing is cached.
         */
        public LibVersion getLibVersion() {
            return LibVersion.genLibVersion(pluginVersion);
        }
    }

    /**
     * Version of the form compatible.major.minor, compared number by number, so 1.0.10 is larger
     * than 1.0.9, which text order would not give.
     */
    static class LibVersion {

        public int compatibleVersion;
        public int majorVersion;
        public int minorVersion;

        /**
         * A valid version has exactly two dots, that is three parts.
         */
        private static final int DOTS = 2;

        public static LibVersion genLibVersion(String versionStr) {
            return new LibVersion(versionStr);
        }

        public LibVersion(String versionStr) {
            if (versionStr == null || versionStr.length() == 0) {
                this.compatibleVersion = 1;
                this.majorVersion = 0;
                this.minorVersion = 0;
                return;
            }

            String[] subVersion = versionStr.split("\\.");

            if (subVersion.length != DOTS + 1) {
                this.compatibleVersion = 1;
                this.majorVersion = 0;
                this.minorVersion = 0;
            } else {
                try {
                    this.compatibleVersion = Integer.valueOf(subVersion[0]);
                    this.majorVersion = Integer.valueOf(subVersion[1]);
                    this.minorVersion = Integer.valueOf(subVersion[2]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    this.compatibleVersion = 1;
                    this.majorVersion = 0;
                    this.minorVersion = 0;
                }
            }
        }

        @Override
        public String toString() {
            // Prints the parsed numbers, not the original text: "01.2.3" prints as 1.2.3, and a
            // malformed string prints as 1.0.0.
            return compatibleVersion + "." + majorVersion + "." + minorVersion;
        }

        public static String toString(int compatibleVersion, int majorVersion, int minorVersion) {
            return compatibleVersion + "." + majorVersion + "." + minorVersion;
        }

        public boolean isEquals(LibVersion version) {
            return this.compatibleVersion == version.compatibleVersion &&
                    this.majorVersion == version.majorVersion &&
                    this.minorVersion == version.minorVersion;
        }

        /**
         * Strictly greater, checked part by part; the do/while(false) only gives a block that
         * break can leave. Example: 2.3.10 against 2.4.0 has equal levels and a smaller major, so
         * the result is false.
         */
        public boolean isLarger(LibVersion version) {
            boolean isLatest = false;
            do {
                if (this.compatibleVersion > version.compatibleVersion) {
                    isLatest = true;
                    break;
                }
                if (this.compatibleVersion == version.compatibleVersion) {
                    if (this.majorVersion > version.majorVersion) {
                        isLatest = true;
                        break;
                    }

                    if (this.majorVersion == version.majorVersion) {
                        if (this.minorVersion > version.minorVersion) {
                            isLatest = true;
                            break;
                        }
                    }
                }
            } while (false);

            return isLatest;
        }

        /**
         * Takes the parts as given, with no range check.
         */
        public LibVersion(int compatibleVersion, int majorVersion, int minorVersion) {
            this.compatibleVersion = compatibleVersion;
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
        }
    }

    /**
     * Deletes the archive when its MD5 can be read and differs from the server's, ignoring case; a
     * read failure or a matching checksum leaves the file in place.
     */
    private boolean hasValidZipFile(String downloadZipFile, LibInformation libInformation) {
        File file = new File(downloadZipFile);
        // 同名文件存在
        if (file.exists()) {
            // 文件Check是否一样
            String strFileMD5 = null;
            try {
                strFileMD5 = MD5Util.getFileMD5String(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (strFileMD5 != null) {
                if (!libInformation.md5.equalsIgnoreCase(strFileMD5)) {
                    // 删除可疑相同的文件
                    file.delete();
                }
            }
        }

        // md5一致时也返回false，始终走下载流程
        return false;
    }

    /**
     * 原来的解压缩方式，作为备用
     */
    @SuppressWarnings("unused")
    public void UnZipFolder_Original(String zipFileString, String outPathString)
            throws IOException {
        // java.util.zip extractor used when zip4j fails. Only regular entries are written,
        // flattened into outPathString, so entries with the same base name overwrite each other.
        // The cancel check after each 1 KB read drops the chunk just read, which leaves that file
        // partial.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(
                zipFileString));
        ZipEntry zipEntry;

        while ((zipEntry = inZip.getNextEntry()) != null) {
            if (mCancelFlag) {
                break;
            }

            String szName = zipEntry.getName();

            if (!zipEntry.isDirectory()) {
                // 为了兼容以前的代码，去掉目录
                if (szName.lastIndexOf('/') != -1) {
                    szName = szName.substring(szName.lastIndexOf('/') + 1);
                }

                File file = new File(outPathString + File.separator + szName);
                file.createNewFile();
                // get the output stream of the file
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                // read (len) bytes into buffer
                while (((len = inZip.read(buffer)) != -1)) {
                    if (mCancelFlag) {
                        break;
                    }

                    // write (len) byte from buffer at the position 0
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }


    /**
     * Tries zip4j first, whose extractAll keeps the archive's folder layout. On a failed validity
     * check or any zip4j exception, the flattening fallback runs into the same directory, where
     * zip4j may already have written files.
     */
    public void UnZipFolder(String zipFileString, String outPathString)
            throws IOException {
        Log.i(TAG, "UnZipFolder start");
        try {
            ZipFile zipFile = new ZipFile(zipFileString);
            if (!zipFile.isValidZipFile()) {
                throw new Exception("zipFile is invalid");
            }

            File destPath = new File(outPathString);
            if (destPath.isDirectory() && !destPath.exists()) {
                //文件夹不存在,则创建
                destPath.mkdir();
            }
            zipFile.extractAll(outPathString);
        } catch (Exception e) {
            // IOExceptions from the fallback propagate to unzipLib, which reports the extraction
            // as failed.
            UnZipFolder_Original(zipFileString, outPathString);
        }
        Log.i(TAG, "UnZipFolder end");
    }

}
