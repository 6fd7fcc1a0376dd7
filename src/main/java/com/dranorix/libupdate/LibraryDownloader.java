/*
 * Checks a server for a newer build of one native library that fits this device and, when one
 * exists, downloads, verifies, unpacks and installs it on a background thread. checkLibraryUpdate
 * and startDownload both run checkLibraryLastest, which fetches JSON, picks an entry with
 * parseLibraryInfo and sets its size to 0 when nothing should be fetched. startDownload then runs
 * downloadLibEx, with resume and retries, extracts into a sibling "_extract" directory, swaps that
 * into place with renameTo and records the version in LibraryManager. The listener hears
 * onLibraryUpdateStart and then one outcome callback, all on the worker thread.
 */
package com.dranorix.libupdate;

import net.lingala.zip4j.core.ZipFile;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryDownloader {

    private static final String TAG = "LibraryDownloader";

    private final LibraryManager mLibraryManager;

    private final IUpdatableLibrary mLibrary;
    private final LibraryManager.LibraryUpgradeEventListener mLibraryUpgradeEventListener;
    /**
     * Holds archives between runs, so a partial download left by a failure or cancel can be
     * resumed by the next attempt.
     */
    private final String mAbsDownloadDirName;
    /**
     * Installed library directory; the extract directory is this path plus "_extract", a sibling,
     * which keeps the final File.renameTo within one parent directory.
     */
    private final String mAbsLibDirName;
    private final DeviceTypeUtil.MachineSpecs mMachineSpec;
    private final String mNativeLibraryDir;

    /**
     * Volatile because cancelDownload writes it on the caller's thread while the worker polls it
     * in the download and unzip loops. startDownload resets it, so a cancel issued before a start
     * has no effect.
     */
    private volatile boolean mCancelFlag = false;

    /**
     * Guarded by this object's monitor: startDownload sets it and the worker's finally block
     * clears it, so at most one worker runs per instance.
     */
    private boolean mDownloading = false;
    private static final int DOWNLOAD_RETRY_COUNT = 3;

    LibraryDownloader(IUpdatableLibrary library,
            LibraryManager.LibraryUpgradeEventListener libraryUpgradeEventListener,
            String absLibDirName,
            String nativeLibrayDirName,
            String absDownloadDirName,
            DeviceTypeUtil.MachineSpecs specs,
            LibraryManager libraryManager) {
        mLibrary = library;
        mLibraryUpgradeEventListener = libraryUpgradeEventListener;
        mAbsLibDirName = absLibDirName;
        mNativeLibraryDir = nativeLibrayDirName;
        mAbsDownloadDirName = absDownloadDirName;
        mMachineSpec = specs;
        mLibraryManager = libraryManager;
    }

    /**
     * One parsed server entry. size doubles as a flag: checkLibraryLastest sets it to 0 when the
     * entry is incompatible or not newer, meaning there is nothing to download.
     */
    static class LibInformation {
        public String url;
        public String md5;
        public int size;
        public String vername;
        public int version;
        public int compatible;
    }

    /**
     * Makes the same network request and comparison as startDownload, but on the caller's thread,
     * which waits until the response arrives.
     */
    static boolean checkLibraryUpdate(IUpdatableLibrary library,
            LibraryManager libraryManager,
            String absLibDirName,
            String absNativeLibraryDirName,
            DeviceTypeUtil.MachineSpecs specs) {
        LibInformation info = checkLibraryLastest(library,
                libraryManager,
                absLibDirName,
                absNativeLibraryDirName,
                specs);
        if (info != null && info.size != 0)
            return true;

        return false;
    }

    /**
     * Has three outcomes: null when the fetch or parse fails, an entry with size 0 when it is
     * incompatible or not newer, and an entry with its real size when a download is due.
     */
    private static LibInformation checkLibraryLastest(IUpdatableLibrary library,
            LibraryManager libraryManager,
            String absLibDirName,
            String absNativeLibraryDirName,
            DeviceTypeUtil.MachineSpecs specs) {
        // getCompatible() is appended directly to the check URL: with 2 the request goes to the
        // check URL followed by "2", so the server answers for that compatibility level.
        String resp = LibDownloaderUtil.getHttpContent(library.getUpdateCheckUrl() + library.getCompatible());
        if (resp == null) {
            Log.i(TAG, "Fail to get library info");
            return null;
        }

        LibInformation info = parseLibraryInfo(resp, specs);
        if (info == null) {
            Log.i(TAG, "Fail to parse library info" + resp);
            return null;
        }
        Log.i(TAG, "Online library " + library.getLibraryTag() + " info: ver = " + info.version
                + ", vername = " + info.vername + ", compatible = " + info.compatible);

        // Incompatible entries return with size 0 rather than null, so startDownload reports
        // success for them instead of failure.
        if (!checkLibraryCompatible(info, library)) {
            info.size = 0;
            return info;
        }

        if (isCurrentLibraryVersionLatest(info,
                library,
                libraryManager,
                absLibDirName,
                absNativeLibraryDirName,
                specs)) {
            info.size = 0;
            return info;
        }

        return info;
    }

    /**
     * Starts one worker thread that rechecks the server, then downloads, extracts and installs.
     * Control returns at once; results arrive only through the listener.
     */
    synchronized void startDownload() {
        mCancelFlag = false;
        // A second call while a worker runs only clears the cancel flag and returns without
        // starting another thread.
        if (mDownloading) {
            return;
        } else {
            mDownloading = true;
        }

        new Thread(){
            public void run() {
                try {
                mLibraryUpgradeEventListener.onLibraryUpdateStart();

                LibInformation info = checkLibraryLastest(mLibrary,
                        mLibraryManager,
                        mAbsLibDirName,
                        mNativeLibraryDir,
                        mMachineSpec);
                if (info == null) {
                    Log.i(TAG, "Get libraries Info Error");
                    mLibraryUpgradeEventListener.onLibraryUpdateFailed();
                } else if (info.size == 0) {
                    // 没有更新任何文件
                    Log.i(TAG, "NO new libraries");
                    mLibraryUpgradeEventListener.onLibraryUpdateSuccess();
                } else {
                    String fileName = LibDownloaderUtil.getFileNameFromUrl(info.url);
                    // The archive name is the MD5 of the URL followed by the URL's file name, so
                    // one URL always maps to one partial file that can be resumed, and a new URL
                    // starts a fresh file.
                    String absFileNameName = mAbsDownloadDirName + "/" + MD5Util.getMD5String(info.url) + fileName;
                    // ".../libs" gives ".../libs_extract"; the installed copy stays untouched
                    // until renameTo swaps the two.
                    String absExtractDirName = mAbsLibDirName + "_extract";

                    boolean isDownloadSuccess = false;
                    int downloadFailed = 0;
                    // hasValidZipFile deletes a cached archive whose MD5 differs from info.md5, so
                    // the download below then starts from byte 0.
                    if(!hasValidZipFile(absFileNameName, info))
                    {
                        // At most DOWNLOAD_RETRY_COUNT attempts: three failures take
                        // downloadFailed to 1, 2 and 3, and the check at 3 breaks out. A cancel
                        // stops further attempts, and the running attempt stops at its next read.
                        while (!mCancelFlag) {
                            isDownloadSuccess = downloadLibEx(info, absFileNameName);
                            if (isDownloadSuccess) {
                                break;
                            }
                            downloadFailed++;
                            Log.i(TAG, "restart download lib  " + downloadFailed);
                            if (downloadFailed >= DOWNLOAD_RETRY_COUNT) {
                                break;
                            }
                        }
                    }
                    else
                    {
                        isDownloadSuccess = true;
                    }

                    // downloadLibEx returns false when a cancel ends its read loop, so the flag is
                    // what tells a cancel apart from a real failure.
                    if (!isDownloadSuccess) {
                        if (mCancelFlag) {
                            // 下载过程中被取消
                            mLibraryUpgradeEventListener.onLibraryUpdateCancelled();
                        } else {
                            // 下载错误
                            mLibraryUpgradeEventListener.onLibraryUpdateFailed();
                        }

                        return;
                    }

                    // unzipLib deletes the archive after extraction, so a later update of the same
                    // URL downloads again from scratch.
                    if (!unzipLib(absFileNameName,
                                absExtractDirName)) {
                        if (mCancelFlag) {
                            // 解压过程中被取消
                            mLibraryUpgradeEventListener.onLibraryUpdateCancelled();
                        } else {
                            // 解压错误
                            mLibraryUpgradeEventListener.onLibraryUpdateFailed();
                        }
                        return;
                    }

                    if (!renameTo(absExtractDirName, mAbsLibDirName)) {
                        mLibraryUpgradeEventListener.onLibraryUpdateFailed();
                        return;
                    }

                    // 保存版本信息
                    mLibraryManager.saveLibVersionString(mLibrary.getLibraryTag(), info.vername);
                    // Versions are saved only after the new directory is in place; a failed rename
                    // leaves the stored values describing the previous install. The saved integer
                    // is what isCurrentLibraryVersionLatest compares on the next check.
                    mLibraryManager.saveLibVerInt(mLibrary.getLibraryTag(), info.version);
                    mLibraryManager.saveLibCompatible(mLibrary.getLibraryTag(), info.compatible);
                    Log.i(TAG, "Saved compatible version = " + info.compatible);
                    mLibraryUpgradeEventListener.onLibraryUpdateSuccess();
                }
                } finally {
                    // Runs on every exit path, the early returns included. It takes the same
                    // monitor as startDownload, so a new call made after this point can start a
                    // worker.
                    synchronized (LibraryDownloader.this) {
                        mDownloading = false;
                    }
                }
            }
        }.start();
    }

    /**
     * Installs from as to. An existing to is first renamed to to with the current time in
     * milliseconds appended, its plain files are deleted and then the directory itself. Entries
     * that cannot be deleted, such as non-empty subdirectories, are only logged. The result is
     * that of the last File.renameTo.
     */
    private boolean renameTo(String from, String to) {
        File dstFile = new File(to);

        // 假如目标目录已经存在，先把之前的目录改名
        // 然后renameTo
        // 最后删除之前的目录
        if (dstFile.exists()) {
            String random = String.valueOf(System.currentTimeMillis());
            String namePostfix = to + random;

            if (!dstFile.renameTo(new File(namePostfix))) {
                return false;
            }

            // 尝试删除被改名的旧的文件
            File oldDstFile = new File(namePostfix);
            if (oldDstFile.isDirectory()) {
                File[] fileList = oldDstFile.listFiles();
                for (File file : fileList) {
                    if (!file.delete()) {
                        Log.w(TAG, "delete old file failed " + file);
                    }
                }
            }
            if (!oldDstFile.delete()) {
                Log.w(TAG, "delete old dir failed " + namePostfix);
            }
            dstFile = new File(to);

        }

        File srcFile = new File(from);

        return srcFile.renameTo(dstFile);
    }

    /**
     * Ensures dir exists and holds no plain files, keeping subdirectories. Returns false when a
     * file cannot be deleted or mkdirs fails.
     */
    private boolean prepareFolder(String dir) {
        File dstFolder = new File(dir);

        if (dstFolder.exists()) {
            File[] files = dstFolder.listFiles();
            for (File file : files) {
                // 不能删目录
                if (file.isFile()) {
                    if (!file.delete()) {
                        return false;
                    }
                }
            }
        } else {
            if (!dstFolder.mkdirs()) {
                return false;
            }
        }
        return true;
    }


    public synchronized void cancelDownload() {
        mCancelFlag = true;
    }

    /**
     * targetDir is wiped with deleteDir first, so files left by an earlier failed extraction
     * cannot end up in the new install.
     */
    private boolean unzipLib(String absFileName, String targetDir) {
        File targetDirFile = new File(targetDir);
        if (targetDirFile.exists()) {
            LibDownloaderUtil.deleteDir(targetDirFile);
        }
        if (!prepareFolder(targetDir)) {
            return false;
        }
        try {
            UnZipFolder(absFileName, targetDir);
            // The archive is deleted once extraction returns without throwing, even if a cancel
            // cut it short, and the result of delete is ignored.
            new File(absFileName).delete();
        } catch (Exception e) {
            return false;
        }

        if (mCancelFlag) {
            return false;
        }

        return true;
    }

    /**
     * Opens its own connection without a Range header to learn the full size. getContentLength
     * gives -1 when the response has no length, and any exception leaves 0, so callers treat every
     * value of 0 or below as a failure.
     */
    public long getRemoteFileSzie(String strUrl) {
        long length = 0;

        URL url = null;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            length = urlConnection.getContentLength();
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return length;
    }

    /**
     * Makes one download attempt for info.url into targetFile, resuming a shorter partial file. It
     * returns true only when at least the announced number of bytes arrived, no cancel is pending
     * and the MD5 matches. A checksum failure deletes the file.
     */
    private boolean downloadLibEx(LibInformation info, String targetFile) {
        File file = new File(targetFile);

        boolean Success = true;
        long nReadNum = 0;
        // 续传的起始位置
        long startPos = 0;
        long serverSize = 0;
        InputStream input = null;
        RandomAccessFile oSavedFile = null;

        try {
            Log.w(TAG, "download local path  = " + targetFile + " " + info.url);

            serverSize = getRemoteFileSzie(info.url);
            Log.w(TAG, "download file size is  " + serverSize);
            // The one-second pause before returning keeps the retry loop in startDownload from
            // issuing three requests in quick succession to a server that reports no length.
            if (serverSize <= 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.w(TAG, "download file getContentLength 0, url = " + info.url);
                return false;
            } else {
                boolean bFileExit = file.exists();
                // A partial file shorter than the server size is resumed: with 40000 bytes on disk
                // and a 100000-byte archive, startPos and nReadNum both become 40000 and the
                // request asks for bytes=40000-.
                if (bFileExit) {
                    nReadNum = file.length();
                    if (nReadNum < serverSize) {
                        startPos = nReadNum;
                    } else if (file.createNewFile()) {
                        Log.w(TAG, "Size Error Create File Success.  file = " + targetFile);
                    }
                    Log.w(TAG, "reconnect download data");
                } else {
                    if (file.createNewFile()){
                        Log.w(TAG, "Create File Success.  file = " + targetFile);
                    }
                }
            }

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(info.url).openConnection();
            Log.w(TAG, "setRequestProperty User-Agent " + startPos);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/536.11 (KHTML, like Gecko) Chrome/20.0.1132.11 TaoBrowser/2.0 Safari/536.11");
            Log.w(TAG, "setRequestProperty RANGE");
            // HTTP header names are case-insensitive, so this is a normal Range request for
            // everything from startPos onward.
            urlConnection.setRequestProperty("RANGE", "bytes=" + startPos + "-");
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);

            input = urlConnection.getInputStream();
            int reportProgress = 0;

            oSavedFile = new RandomAccessFile(targetFile, "rw");
            // "rw" creates a missing file and never truncates an existing one, so after the seek,
            // new bytes follow the ones already on disk.
            oSavedFile.seek(startPos);
            byte[] buffer = new byte[8092];
            int nOnce = 0;

            // Ends at end of stream or on cancel. A cancel leaves the partial file on disk, where
            // the next run can resume it.
            while (!mCancelFlag) {
                nOnce = input.read(buffer);
                if (nOnce < 0){
                    break;
                }
                oSavedFile.write(buffer, 0, nOnce);
                nReadNum += nOnce;

                // nReadNum includes resumed bytes, so progress continues where the earlier run
                // stopped: 48092 of 100000 gives a ratio of 0.48092 and reports 48. A report goes
                // out only when the whole percent rises.
                float ratio = nReadNum / (serverSize + 0.0f);
                if ((int) (100 * ratio) > reportProgress) {
                    reportProgress = (int) (100 * ratio);
                    mLibraryUpgradeEventListener.onLibraryUpdateProgress(reportProgress);
                }
            }
            oSavedFile.close();

            // Receiving fewer bytes than announced, after an early end of stream or a cancel,
            // fails this attempt but keeps the partial file for resuming.
            if (nReadNum < serverSize) {
                Log.w(TAG, "read net data failed  ,update lib failed");
                Success = false;
            }else {
                if (file.exists()) {
                    // A mismatch, or a cancel that came after the last byte, deletes the file, so
                    // the next attempt starts from byte 0 instead of resuming bad data.
                    if (mCancelFlag || !LibDownloaderUtil.checkMd5(info.md5, targetFile)) {
                        Log.w(TAG, "check md5 file failed ,update lib failed " + serverSize);
                        Success = false;
                        if (!file.delete()) {
                            Log.w(TAG, "check md5 file failed ,delete failed ");
                        }
                    }
                } else {
                    Log.w(TAG, "File is not exists file" + targetFile);
                    Success = false;
                }
            }
            return Success;
        }catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "read net data Exception ,update lib failed");
            try { Thread.sleep(1000); } catch (Exception e1) { e1.printStackTrace(); }
            return false;
        }
    }

    /**
     * Downloads from byte 0 into a freshly created file with the same length and MD5 checks as
     * downloadLibEx but no resume; startDownload calls downloadLibEx, not this method.
     */
    private boolean downloadLib(LibInformation info, String targetFile) {
        File file = new File(targetFile);

        if (file.exists() && !file.delete()) {
            return false;
        }
        try {
            if (file.createNewFile()){
                Log.w(TAG, "Create File Success.  file = " + targetFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(info.url).openConnection();
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);

            in = urlConnection.getInputStream();
            int ContentLength = urlConnection.getContentLength();
            if (ContentLength <= 0) {
                Log.w(TAG, "download file getContentLength 0, url = " + info.url);
                return false;
            }

            out = new FileOutputStream(file);
            int size = 0;
            try {
                byte[] buffer = new byte[8092];
                int nOnce = 0;

                int reportProgress = 0;

                while (!mCancelFlag) {
                    nOnce = in.read(buffer);
                    if (nOnce < 0){
                        break;
                    }
                    size += nOnce;

                    // size counts only this transfer, since nothing is resumed here.
                    float ratio = size / (ContentLength + 0.0f);
                    if ((int) (100 * ratio) > reportProgress) {
                        reportProgress = (int) (100 * ratio);
                        mLibraryUpgradeEventListener.onLibraryUpdateProgress(reportProgress);
                    }

                    out.write(buffer, 0, nOnce);
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "read net data Exception ,update lib failed");
                Thread.sleep(1000);
                return false;
            }
            out.close();

            if (size < ContentLength) {
                Log.w(TAG, "read net data failed ,update lib failed");
                return false;
            }
            if (!file.exists()) {
                Log.w(TAG, "File is not exists file" + targetFile);
                return false;
            }
            if (mCancelFlag || !LibDownloaderUtil.checkMd5(info.md5, targetFile)) {
                Log.w(TAG, "check file md5 value failed ,update lib failed");
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects verno, an integer in text form, verinfo, an optional compatible and a libs object
     * keyed by ABI. Each key holds an array of entries with fpu, size, url and md5. A missing
     * required field, an unmatched ABI or fpu, or a size of 0 gives null, and so does an exception
     * thrown before the result is built.
     */
    private static LibInformation parseLibraryInfo(String resp, DeviceTypeUtil.MachineSpecs specs) {
        LibInformation info = null;
        try {
            JSONObject jsonObject = new JSONObject(resp);
            int nVt = 0;

            // A value whose text is "null" counts as missing, as an absent key does.
            if (jsonObject.has("verno")
                    && null != jsonObject.getString("verno")
                    && !jsonObject.getString("verno").equals("null")) {
                nVt = Integer.parseInt(jsonObject.getString("verno"));
            } else {
                return null;
            }

            String strVT = null;
            if (jsonObject.has("verinfo")
                    && null != jsonObject.getString("verinfo")
                    && !jsonObject.getString("verinfo").equals("null")) {
                strVT = jsonObject.getString("verinfo");
            } else {
                return null;
            }

            if (!jsonObject.has("libs")) {
                return null;
            }

            JSONObject libs = jsonObject.getJSONObject("libs");

            String libKey = null;

            // 取出正确的key
            if (libs.has(specs.mCPUABI)) {
                libKey = specs.mCPUABI;
            } else if (libs.has(specs.mCPUABI2)) {
                libKey = specs.mCPUABI2;
            }

            if (libKey == null) {
                return null;
            }

            // 跟据key把所有的库文件都取出来
            JSONArray libArray = libs.getJSONArray(libKey);

            // 查询数组长度
            if (libArray.length() <= 0) {
                return null;
            }

            JSONObject target = null;

            // On a NEON-capable device the first entry with fpu "neon" wins; without one, or
            // without NEON, the first with fpu "none" is used. For [{fpu:none},{fpu:neon}] a NEON
            // device gets the second entry and any other device the first. No other fpu value is
            // ever chosen.
            if (specs.mNeonSupport) {
                // 先遍历查找NEON
                for (int i = 0; i < libArray.length(); i++) {
                    JSONObject libInfo = libArray.getJSONObject(i);

                    if (libInfo.has("fpu") &&
                            "neon".equalsIgnoreCase(libInfo.getString("fpu"))) {
                        target = libInfo;
                        break;
                    }
                }
            }

            if (target == null){
                // 没有找到neon,需要找非neon
                for (int i = 0; i < libArray.length(); i++) {

                    JSONObject libInfo = libArray.getJSONObject(i);

                    if (libInfo.has("fpu") &&
                            "none".equalsIgnoreCase(libInfo.getString("fpu"))) {
                        target = libInfo;
                        break;
                    }
                }
            }

            if (target == null) {
                return null;
            }

            int nSize = target.getInt("size");

            // A size of 0 from the server is treated as no entry, so a size of 0 on a returned
            // object comes only from checkLibraryLastest.
            if (0 == nSize) {
                return null;
            }

            info = new LibInformation();
            info.url = target.getString("url");
            info.md5 = target.getString("md5");
            info.size = nSize;
            info.version = nVt;
            info.vername = strVT;
            // 没有compatible字段，很可能是旧版本的格式，默认为1
            if (jsonObject.has("compatible")) {
                info.compatible = Integer.parseInt(jsonObject.getString("compatible"));
            } else {
                info.compatible = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Exact equality: a server entry for level 2 is rejected by a library whose getCompatible() is
     * 1 or 3.
     */
    private static boolean checkLibraryCompatible(LibInformation info,
            IUpdatableLibrary library){
            return (info.compatible == library.getCompatible());
    }

    /**
     * The current version starts at -1 for "nothing installed", takes getInitSdkVersionInt() when
     * the bundled native library is enabled and present, and is raised to the saved version of the
     * downloaded copy if that is larger. Example: bundled 3, saved 5 and online 5 give 5 >= 5, so
     * the result is latest. With neither copy present, -1 makes any online version of 0 or more a
     * download.
     */
    private static boolean isCurrentLibraryVersionLatest(LibInformation info,
                                                         IUpdatableLibrary library,
                                                         LibraryManager libraryManager,
                                                         String absLibDirName,
                                                         String absNativeLibDirName,
                                                         DeviceTypeUtil.MachineSpecs specs) {
        int currentVer = -1;

        if (LibraryManager.ENABLE_NATIVE_LIBRARY) {
            // 看一下native的ver
            if (LibraryManager.isLibExist(library, absNativeLibDirName)) {
                currentVer = library.getInitSdkVersionInt();
            }
        }

        // 更新到的存储目录不一定存在
        if (LibraryManager.isLibExist(library, absLibDirName)) {
            int libVer = libraryManager.getLibVersionInt(library.getLibraryTag());
            if (libVer > currentVer) {
                currentVer = libVer;
            }
        }

        Log.i(TAG, "Current version is " + currentVer);

        if (currentVer >= info.version) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes the archive at fileName when its MD5 can be computed and differs from info.md5,
     * ignoring case. When reading the file throws IOException, it is left in place.
     */
    private boolean hasValidZipFile(String fileName, LibInformation info){
        boolean bSuccess = false;
        File file = new File(fileName);

        if(file.exists()){
            String md5str = null;
            try{
                md5str = MD5Util.getFileMD5String(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(md5str != null){
                if(!info.md5.equalsIgnoreCase(md5str)){
                    file.delete();
                }
            }
        }

        return bSuccess;
    }

    /**
     * java.util.zip extractor used when zip4j fails. Only regular entries are written, and
     * everything up to the last '/' is dropped, so all files land directly in strDstPath and
     * entries with the same base name overwrite each other. A cancel is checked between entries
     * and between 1 KB reads.
     */
    public void UnZipFolder_Original(String zipFilePath, String strDstPath) throws IOException {
        FileInputStream fis = new FileInputStream(zipFilePath);
        ZipInputStream zis = new ZipInputStream(fis);
        ZipEntry zipEntry = null;
        while ((zipEntry = zis.getNextEntry()) != null && !mCancelFlag) {
            String fileName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                ;
            } else {
                if (fileName.lastIndexOf('/') != -1) {
                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                }
                File file = new File(strDstPath + File.separator + fileName);
                file.createNewFile();

                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = zis.read(buffer)) != -1 && !mCancelFlag) {
                    fos.write(buffer, 0, length);
                    fos.flush();
                }
                fos.close();
            }
        }
        zis.close();
    }

    /**
     * Tries zip4j first, whose extractAll keeps the archive's folder layout. If the validity check
     * fails or zip4j throws, the java.util.zip fallback extracts into the same directory, which
     * may already hold files written by zip4j. Exceptions from the fallback propagate to unzipLib,
     * which reports failure.
     */
    public void UnZipFolder(String zipFilePath, String strDstPath) throws IOException {
        Log.i(TAG, "UnZipFolder start");

        // 看看能否使用c来处理
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            if (!zipFile.isValidZipFile()) {
                throw new Exception("zipFile is invalid");
            }

            File dstDir = new File(strDstPath);
            if (dstDir.isDirectory()) {
                if (!dstDir.exists()) {
                    dstDir.mkdir();
                }
            }

            zipFile.extractAll(strDstPath);
        } catch (Exception e) {
            UnZipFolder_Original(zipFilePath, strDstPath);
        }

        Log.i(TAG, "UnZipFolder end");
    }
}
