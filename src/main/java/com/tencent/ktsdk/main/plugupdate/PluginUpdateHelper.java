/*
 * Runs one plugin update at a time: it picks storage directories, asks the upgrade service whether
 * a newer build exists, downloads the archive, verifies it, installs it and reports the outcome to
 * a listener. Callers run the steps in order: helperInit, then setCurrentPluginUpdate (which reads
 * the local descriptor and sets the local version), then getUpdateInfo, then download, then
 * onFinished; reset clears the per-plugin fields before the next plugin. The fields carry state
 * between these calls, and mErrorCode holds the most recent failure code that onFinished passes to
 * the listener. Nothing reaches the install directory until the archive MD5, the embedded
 * descriptor, the shell version range and every inner file MD5 have passed.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Every step reads and writes instance fields in place with no synchronization, so one instance
 * serves one update sequence at a time.
 */
public class PluginUpdateHelper {
    private static final String TAG = "PluginUpdateHelper";

    /**
     * Attempt count for both the info request and the download; both loops post-decrement it, so
     * the body sees 2, 1 and then 0, and 0 marks the last attempt, where final error codes are
     * returned.
     */
    private static final int DOWNLOAD_TRY_TIME = 3;
    /**
     * Connect timeouts in milliseconds; fetchResultWithURL reads only index 0, so each attempt
     * gets 5000 ms.
     */
    private static final int[] connectTimeOut = {5000, 5000, 10000};
    /**
     * Read timeouts in milliseconds; fetchResultWithURL reads only index 0, giving 15000 ms per
     * attempt.
     */
    private static final int[] readTimeOut = {15000, 15000, 20000};

    private Context mContext = null;

    /**
     * Parsed server answer, replaced by getUpdateInfo; download reads its URL and MD5 from it, and
     * the checks write the new version code back, so it must be non-null before download runs.
     */
    private PluginUpgradeItem mUpdatePluginItem = null;

    /**
     * Descriptor of the installed plugin, cached by getlocalconfig and cleared only by reset.
     */
    private PluginDescValue mLocalPluginConfig = null;
    /**
     * Descriptor read from inside the downloaded archive; the shell check removes the shell entry
     * from its depends list.
     */
    private PluginDescValue mUpdatePluginConfig = null;

    /**
     * 0 means success; the nonzero codes match the labels in the report messages (101 network, 102
     * server response, 103 invalid file, 106 app version, 107 inner file), while 104 comes from
     * directory, unzip or copy failures and 108 from a missing version. reset does not clear it.
     */
    private int mErrorCode = 0;

    /**
     * Downloaded archive, named after the plugin with a .patch suffix inside the cache directory;
     * it is deleted only after a successful check.
     */
    private File mLocalPLuginZIP = null;

    /**
     * Target of the install copy; this directory and the two below are only named by helperInit
     * and are never created there.
     */
    private File mPluginInstallDir = null;
    private File mPluginBaseDir = null;
    private File mPluginCacheDir = null;

    /**
     * The installed plugin's name.xml inside its current directory.
     */
    private File mPluginConfigFile = null;

    private PluginUpdate.UpdateListener sdkUpdateListener = null;

    private PluginInfo mCurrentPluginInfo = null;

    public PluginUpdateHelper(Context context) {
        mContext = context;
    }

    /**
     * Prefers the app's internal files directory when it exists and is readable and writable, and
     * otherwise uses the external downloads directory if storage is mounted. It returns false with
     * code 104 when neither is usable or an exception is thrown.
     */
    public boolean helperInit() {
        boolean rst = true;
        try {
            rst = true;
            if (mContext.getFilesDir().exists() && mContext.getFilesDir().canRead()
                    && mContext.getFilesDir().canWrite()) {
                mPluginInstallDir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator
                        + "plugin_install");
                mPluginBaseDir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator
                        + "plugin_install_base");
                mPluginCacheDir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator
                        + "plugin_cache");
                Log.i(TAG, "helperInit succeed");
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // getExternalFilesDir can return null when external storage is unavailable; that
                // branch returns false but leaves mErrorCode unchanged.
                File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir != null) {
                    mPluginInstallDir = new File(dir.getAbsolutePath() + File.separator + "plugin_install");
                    mPluginBaseDir = new File(dir.getAbsolutePath() + File.separator + "plugin_install_base");
                    mPluginCacheDir = new File(dir.getAbsolutePath() + File.separator + "plugin_cache");
                    Log.i(TAG, "helperInit succeed on sdcard");
                } else {
                    rst = false;
                }
            } else {
                mErrorCode = 104;
                Log.e(TAG, "helperInit failed, dir error");
                rst = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "helperInit failed, " + e.toString());
            rst = false;
            mErrorCode = 104;
        }
        return rst;
    }

    /**
     * Requires setCurrentPluginUpdate first, because the first line dereferences
     * mCurrentPluginInfo. It returns true only when the parsed answer reports a newer version; an
     * empty response sets code 102 and returns false.
     */
    public boolean getUpdateInfo() {
        mPluginConfigFile = new File(mCurrentPluginInfo.getPluginCurrentDir(),
                mCurrentPluginInfo.getPluginName() + ".xml");
        // Sends the version that setCurrentPluginUpdate took from the local descriptor, or 0 when
        // no descriptor existed.
        String url = makeRequestUrl(mCurrentPluginInfo.getPluginName(), mCurrentPluginInfo.getPluginVersion());
        String result = fetchResultWithURL(url);
        if (!TextUtils.isEmpty(result) && (mCurrentPluginInfo != null)) {
            Log.i(TAG, "getUpdateInfo, " + mCurrentPluginInfo.getPluginName() + ",  getUpdateInfo result: " + result);
            // Replaces mUpdatePluginItem with a new item even when the answer says there is no
            // update, so the copy of the local version below always lands on the fresh item.
            boolean hasNew = parseJsonData(result);
            mUpdatePluginItem.mLocalVersionCode = mCurrentPluginInfo.getPluginVersion();
            Log.i(TAG, "getUpdateInfo, mLocalVersionCode: " + mUpdatePluginItem.mLocalVersionCode);
            return hasNew;
        } else {
            mErrorCode = 102;
            Log.e(TAG, "getUpdateInfo result is empty");
            return false;
        }
    }

    /**
     * A nonzero result overwrites mErrorCode; on success the field keeps whatever the verification
     * step stored, which is 0 on that path.
     */
    public void download() {
        int result = downloadWithUrlAndPath(mUpdatePluginItem.mNewVersionUrl, mPluginCacheDir.getAbsolutePath(),
                mPluginInstallDir.getAbsolutePath());
        Log.i(TAG, "Downloaded with ret: " + result);
        if (result != 0) {
            mErrorCode = result;
        }
    }

    /**
     * Each attempt recreates an empty .patch file, opens the connection, streams the body into the
     * file with progress callbacks, then verifies and installs. It returns 0 on success;
     * connection, response, stream and exception failures retry until the last attempt, and only
     * then return their code.
     */
    private int downloadWithUrlAndPath(String url, String cacheDir, String installDir) {
        int retryTime = DOWNLOAD_TRY_TIME;
        while (retryTime-- > 0) {
            // The logged attempt number is DOWNLOAD_TRY_TIME minus retryTime, which gives 1, 2 and
            // 3 because the decrement has already happened.
            Log.i(TAG, mCurrentPluginInfo.getPluginName() + " downloadWithUrlAndPath, retry time : "
                    + (DOWNLOAD_TRY_TIME - retryTime));
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                mLocalPLuginZIP = new File(cacheDir, mCurrentPluginInfo.getPluginName() + ".patch");
                // Clears any file left by an earlier attempt so the new download starts from an
                // empty file.
                PluginUtils.recursionDeleteFile(new File(mLocalPLuginZIP.getAbsolutePath()));
                mLocalPLuginZIP.getParentFile().mkdirs();
                mLocalPLuginZIP.createNewFile();

                HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                if (httpConnection == null) {
                    Log.e(TAG, "downloadWithUrlAndPath, connection null");
                    if (retryTime == 0) {
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_NETWORK 101");
                        return 101;
                    } else {
                        continue;
                    }
                }

                // The output file is opened before the status check, so a non-200 attempt leaves
                // an empty file that the next attempt deletes again.
                fos = new FileOutputStream(mLocalPLuginZIP);

                int serverResponseCode = httpConnection.getResponseCode();
                if (serverResponseCode != HttpURLConnection.HTTP_OK) {
                    if (retryTime == 0) {
                        Log.e(TAG, "downloadWithUrlAndPath, connection response code error: " + serverResponseCode);
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_SERVER_RESPONSE 102");
                        return 102;
                    } else {
                        Log.i(TAG, "downloadWithUrlAndPath, response code : " + serverResponseCode);
                        continue;
                    }
                }

                int readByteSize = -1;
                // getContentLength returns -1 when the server sends no length; progress is then
                // never reported, but the download still runs.
                long length = httpConnection.getContentLength();
                long currentSize = 0l;
                is = httpConnection.getInputStream();
                if (is == null) {
                    if (retryTime == 0) {
                        Log.e(TAG, "downloadWithUrlAndPath, input stream null");
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_INVALID_FILE 103");
                        return 103;
                    } else {
                        continue;
                    }
                }
                byte[] buf = new byte[1024];
                // read returns -1 only at end of stream, and exactly readByteSize bytes are
                // written each pass. For example, with length 512000, after 256000 bytes the
                // listener receives 0.5.
                while ((readByteSize = is.read(buf, 0, buf.length)) > -1) {
                    fos.write(buf, 0, readByteSize);
                    currentSize += readByteSize;
                    if (0 < length) {
                        onProgress((float)((double) currentSize / (double) length));
                    }
                }
                // The data must be flushed before the verification step reopens the file by path
                // to hash and unzip it.
                fos.flush();
                httpConnection.disconnect();

                // The result goes straight into mErrorCode, so a later onFinished reports it even
                // when this method returns a different code.
                mErrorCode = checkAndUnzipWithDownloadedFile(cacheDir, installDir);
                Log.i(TAG, "downloadWithUrlAndPath, checkAndUnzipWithDownloadedFile : " + mErrorCode);
                if (mErrorCode != 0) {
                    // On the last attempt every verification failure returns 101. Earlier attempts
                    // return 103, 106 and 107 at once, and only the remaining codes (104, 108)
                    // lead to another attempt.
                    if (retryTime == 0) {
                        Log.e(TAG, mCurrentPluginInfo.getPluginName() + " downloadWithUrlAndPath, download error");
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_NETWORK 101");
                        return 101;
                    } else if (103 == mErrorCode) {
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_INVALID_FILE 103");
                        Log.e(TAG, mCurrentPluginInfo.getPluginName() + " checkAndUnzipWithDownloadedFile failed");
                        return 103;
                    } else if (106 == mErrorCode) {
                        Log.e(TAG, mCurrentPluginInfo.getPluginName()
                                + " checkAndUnzipWithDownloadedFile shellversion check failed");
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_INVALID_APPVERSION 106");
                        return 106;
                    } else if (107 == mErrorCode) {
                        Log.e(TAG, mCurrentPluginInfo.getPluginName()
                                + " checkAndUnzipWithDownloadedFile innerfile checkmd5 failed");
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_INVALID_INNER_FILE 107");
                        return 107;
                    } else {
                        continue;
                    }
                }
            } catch (Exception e) {
                mErrorCode = 101;
                if (retryTime == 0) {
                    Log.e(TAG, mCurrentPluginInfo.getPluginName() + " downloadWithUrlAndPath, download error"
                            + e.getMessage());
                    PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_NETWORK 101msg:" + e.getMessage());
                    return 101;
                } else {
                    Log.e(TAG, mCurrentPluginInfo.getPluginName() + " downloadWithUrlAndPath, download error, retry"
                            + e.getMessage());
                    continue;
                }
            } finally {
                // Runs on every exit from the attempt, including the returns and continues above,
                // so both streams are closed before the next attempt or the return.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, mCurrentPluginInfo.getPluginName()
                            + " downloadWithUrlAndPath, InputStream close error " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Reached only when verification returned 0, because every nonzero path above either
            // returns or continues.
            Log.i(TAG, mCurrentPluginInfo.getPluginName() + " update model success");
            PluginUtils.report(100, mCurrentPluginInfo, "download succ");
            return 0;
        }
        // all attempts used up
        return 1;
    }

    /**
     * The result starts at 103, so a missing archive, an MD5 mismatch or an unreadable descriptor
     * all give 103. If the descriptor lists dependencies besides the shell, they are queued for a
     * group update and the files stay unzipped in the cache. Otherwise the verified files replace
     * the installed copy and per-module flags are saved. The method returns 0, 103, 104, 106, 107
     * or 108.
     */
    private int checkAndUnzipWithDownloadedFile(String cacheDir, String targetNoShellDir) {
        int ret = 103;
        if (mLocalPLuginZIP.exists()) {
            // checkFileMD5 calls equalsIgnoreCase on the expected hash, so mNewVersionMD5 must be
            // non-null here; parse gives an empty string when the key is missing.
            if (!checkFileMD5(mLocalPLuginZIP, mUpdatePluginItem.mNewVersionMD5)) {
                Log.e(TAG, "checkAndUnzipWithDownloadedFile, file md5 error, confiMD5: "
                        + mUpdatePluginItem.mNewVersionMD5);
                PluginUtils.report(8, mCurrentPluginInfo, "checkmd5 fail");
            } else {
                mUpdatePluginConfig = getUpdateDesc(mLocalPLuginZIP.getAbsolutePath(),
                        mCurrentPluginInfo.getPluginName() + ".xml");
                if (mUpdatePluginConfig == null) {
                    PluginUtils.report(11, mCurrentPluginInfo, "get update xml file fail");
                } else if (!checkSDKShellVersionValid(mUpdatePluginConfig)) {
                    Log.e(TAG, "checkAndUnzipWithDownloadedFile, shell version not valid");
                    PluginUtils.report(3, mCurrentPluginInfo, "check shellversion fail");
                    ret = 106;
                } else {
                    List<PluginDepend> dependList = mUpdatePluginConfig.mDepends;
                    if ((dependList != null) && (dependList.size() > 0)) {
                        // The dependencies go to the PluginUpdate singleton, and an entry carrying
                        // only this plugin's name is recorded there as already updated.
                        PluginUpdate.getInstance().addToGroupUpdate(dependList);
                        PluginDepend independ = new PluginDepend();
                        independ.setPluginName(mCurrentPluginInfo.getPluginName());
                        PluginUpdate.getInstance().addToGroupAlreadyUpdated(independ);
                        if (unzipFile(mLocalPLuginZIP.getAbsolutePath(),
                                cacheDir + File.separator + mCurrentPluginInfo.getPluginName())) {
                            if (!checkInnerFilesMD5(mCurrentPluginInfo, cacheDir + File.separator
                                    + mCurrentPluginInfo.getPluginName(), mUpdatePluginConfig.mFilesMD5)) {
                                Log.e(TAG, "checkAndUnzipWithDownloadedFile, innerfile checkmd5 fail");
                                ret = 107;
                            } else {
                                // A version code of -1 returns 108 directly, bypassing ret and
                                // leaving the archive in the cache.
                                if (-1 == mUpdatePluginConfig.getVersionCode()) {
                                    Log.e(TAG,
                                            "checkAndUnzipWithDownloadedFile, can't get update  patch version");
                                    PluginUtils.report(12, mCurrentPluginInfo, "check plugin version fail");
                                    return 108;
                                } else {
                                    mUpdatePluginItem.mNewVersionCode = mUpdatePluginConfig.getVersionCode();
                                    // On this branch the unzipped files stay in the
                                    // cache/pluginName directory and nothing is copied to the
                                    // install directory.
                                    mLocalPLuginZIP.delete();
                                    ret = 0;
                                }
                            }
                        } else {
                            Log.e(TAG, "checkAndUnzipWithDownloadedFile, file unzip to cachedir error");
                            ret = 104;
                        }
                    } else {
                        if (unzipFile(mLocalPLuginZIP.getAbsolutePath(),
                                cacheDir + File.separator + mCurrentPluginInfo.getPluginName())) {
                            // 校验文件自身正确性
                            if (checkInnerFilesMD5(mCurrentPluginInfo, cacheDir + File.separator
                                    + mCurrentPluginInfo.getPluginName(), mUpdatePluginConfig.mFilesMD5)) {
                                // The old installed copy is deleted before the copy, so files from
                                // the previous version cannot mix with the new ones.
                                PluginUtils.recursionDeleteFile(new File(targetNoShellDir + File.separator
                                        + mCurrentPluginInfo.getPluginName()));
                                // 移动到安装目录中
                                if (copyFile(cacheDir + File.separator + mCurrentPluginInfo.getPluginName(),
                                        targetNoShellDir)) {
                                    if (-1 == mUpdatePluginConfig.getVersionCode()) {
                                        Log.e(TAG,
                                                "checkAndUnzipWithDownloadedFile, can't get update  patch version");
                                        PluginUtils.report(12, mCurrentPluginInfo, "check plugin version fail");
                                        return 108;
                                    } else {
                                        mUpdatePluginItem.mNewVersionCode = mUpdatePluginConfig.getVersionCode();
                                        mLocalPLuginZIP.delete();
                                        // Saves plugin_need_update = 1 and plugin_last_right_type
                                        // = 0 under this plugin's module name, and only after the
                                        // copy and the version read have both succeeded.
                                        PluginUtils.saveIntForModule(mContext, mCurrentPluginInfo.getPluginName(),
                                                "plugin_need_update", 1);
                                        PluginUtils.saveIntForModule(mContext, mCurrentPluginInfo.getPluginName(),
                                                "plugin_last_right_type", 0);
                                        ret = 0;
                                    }
                                } else {
                                    Log.e(TAG, "checkAndUnzipWithDownloadedFile ,copyFile fail,IO error!");
                                    // By this point the previous installed copy has already been
                                    // deleted, so a failed copy leaves no installed files for this
                                    // plugin.
                                    PluginUtils.saveIntForModule(mContext, mCurrentPluginInfo.getPluginName(),
                                            "plugin_last_right_type", 0);
                                    ret = 104;
                                }
                            } else {
                                Log.e(TAG, "checkAndUnzipWithDownloadedFile, innerfile check fail");
                                ret = 107;
                            }
                        } else {
                            Log.e(TAG, "checkAndUnzipWithDownloadedFile, file unzip to cachedir error");
                            ret = 104;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Empty or null openid and access token become empty strings, so the literal text "null" never
     * enters the query. For plugin "demo" at version 3 the URL ends with
     * "&upgrade_type=1&plug_name=demo&plug_version=3".
     */
    private String makeRequestUrl(String pluginName, int pluginVersion) {
        String Q = TvTencentSdk.getmInstance().getPluginUpgradeQua();
        String openid = TvTencentSdk.getmInstance().getOpenId();
        String accesstoken = TvTencentSdk.getmInstance().getAccessToken();
        if (TextUtils.isEmpty(openid)) {
            openid = "";
        }

        if (TextUtils.isEmpty(accesstoken)) {
            accesstoken = "";
        }

        // The base URL already ends with "&" after its fixed parameters, so the first parameter is
        // appended without a separator.
        StringBuilder sb = new StringBuilder(getPluginUpgradeUrl());
        sb.append("version=1");
        sb.append("&guid=").append(TvTencentSdk.getmInstance().getGuid());
        sb.append("&openid=").append(openid);
        sb.append("&access_token=").append(accesstoken);
        sb.append("&appid=").append(TvTencentSdk.getmInstance().getAppid());
        sb.append("&Q-UA=").append(Q);
        sb.append("&upgrade_type=1");
        sb.append("&plug_name=" + pluginName);
        sb.append("&plug_version=" + pluginVersion);
        // keep the access token out of the log
        String logUrl = TextUtils.isEmpty(accesstoken) ? sb.toString()
                : sb.toString().replace("&access_token=" + accesstoken, "&access_token=***");
        Log.i(TAG, "get upgrade.url=" + logUrl);
        return sb.toString();
    }

    private String getPluginUpgradeUrl() {
        // The host comes from the SDK's license domain; the path and tv_cgi_ver parameter are
        // fixed.
        String url = "https://" + TvTencentSdk.getmInstance().getLicenseDomain() + "/i-tvbin/upgrade_apk/get_app_upgrade_info?tv_cgi_ver=2.0&";
        return url;
    }

    /**
     * Uses Apache HttpClient with a 5 s connect and a 15 s read timeout. A 200 response with a
     * blank body goes on to another attempt. Any other outcome reaches the return below on its
     * first pass, yielding the body, or null with code 102 after a non-200 status or an exception.
     */
    private String fetchResultWithURL(String mURL) {
        String responseString = null;
        int retryTime = DOWNLOAD_TRY_TIME;
        // These are JVM-wide system properties, so each call changes keep-alive and the connection
        // limit for all HTTP use in the process.
        System.setProperty("http.keepAlive", "false");
        System.setProperty("http.maxConnections", "100");
        while (retryTime-- > 0) {
            try {
                HttpGet httpGet = new HttpGet(mURL);
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeOut[0]);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeOut[0]);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                Log.i(TAG, "fetchResultWithURL, response code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The entity is decoded as UTF-8, whatever charset the response declares.
                    String resultString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    if (TextUtils.isEmpty(resultString) || resultString.trim().isEmpty()) {
                        continue;
                    }
                    responseString = resultString;
                } else {
                    Log.e(TAG, "fetchResultWithURL, response code : " + responseCode);
                    PluginUtils.report(7, null, "from net error " + responseCode);
                    mErrorCode = 102;
                }
            } catch (Exception e) {
                Log.e(TAG, "fetchResultWithURL,Exception : " + e.getMessage());
                PluginUtils.report(7, mCurrentPluginInfo, "from net error "
                        + e.getMessage());
                mErrorCode = 102;
            }
            return responseString;
        }
        // every attempt returned an empty body
        mErrorCode = 102;
        return responseString;
    }

    /**
     * The service may wrap the JSON as QZOutputJson={...}; stripping the prefix turns
     * QZOutputJson={"a":1} into {"a":1} before parsing. Any exception sets 102 and returns false.
     */
    private boolean parseJsonData(String result) {
        try {
            if (result.startsWith("QZOutputJson=")) {
                result = result.replace("QZOutputJson=", "");
            }
            mUpdatePluginItem = parse(result);
            boolean needUpdate = PluginUpgradeItem.isHasNewVersion(mUpdatePluginItem);
            Log.i(TAG, "parseJsonData needUpdate: " + needUpdate);
            return needUpdate;
        } catch (Exception e) {
            mErrorCode = 102;
            Log.i(TAG, "parse, parseJsonData error " + e.getMessage());
            PluginUtils.report(7, mCurrentPluginInfo, "from net error "
                    + e.getMessage());
            return false;
        }
    }

    /**
     * Always returns an item, never null: an empty or malformed response leaves default fields.
     * Missing keys give optString's "" and optInt's 0, except ret, which defaults to -1. The
     * download link is trimmed, because it is later passed to new URL.
     */
    private PluginUpgradeItem parse(String responseString) {
        PluginUpgradeItem internalItem = new PluginUpgradeItem();
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JSONObject json = new JSONObject(responseString);
                if (json.has("result")) {
                    JSONObject jsonObj = json.optJSONObject("result");
                    internalItem.mRetCode = jsonObj.optInt("ret", -1);
                    internalItem.mRetMsg = jsonObj.optString("msg");
                }
                if (json.has("data")) {
                    JSONObject jsonObj = json.optJSONObject("data");
                    internalItem.mNewVersionBuild = jsonObj.optString("app_version_build");
                    internalItem.mNewVersionCode = jsonObj.optInt("app_version_code");
                    internalItem.mNewVersionDesc = jsonObj.optString("desc");
                    internalItem.mNewVersionUrl = jsonObj.optString("download_link").trim();
                    internalItem.mNewVersionForce = jsonObj.optInt("force");
                    internalItem.mNewVersionMD5 = jsonObj.optString("md5");
                    internalItem.mNewVersionSize = jsonObj.optInt("size");
                    if (!TextUtils.isEmpty(internalItem.mNewVersionUrl)) {
                        int pos = internalItem.mNewVersionUrl.lastIndexOf("\\/");
                        if (pos != -1) {
                            internalItem.mFileName = internalItem.mNewVersionUrl.substring(pos,
                                    internalItem.mNewVersionUrl.length() - 1);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "parse, responseString error " + e.getMessage());
                PluginUtils.report(7, mCurrentPluginInfo, "from net error "
                        + e.getMessage());
            }
        }
        return internalItem;
    }

    /**
     * Compares hashes without regard to case, so "ABCD" matches "abcd"; the md5 argument must not
     * be null.
     */
    public boolean checkFileMD5(File file, String md5) {
        String returnMD5 = PluginUtils.checkMD5(file);
        if (md5.equalsIgnoreCase(returnMD5)) {
            return true;
        }
        return false;
    }

    // 检查文件完整性及文件MD5
    public boolean checkInnerFilesMD5(PluginInfo pluginInfo, String dir, Map<String, String> filesMD5) {
        boolean ret;
        File resultfile;
        // An empty directory path or an empty or missing map fails at once, so a descriptor
        // without file hashes never passes.
        if ((TextUtils.isEmpty(dir)) || (filesMD5 == null) || (filesMD5.isEmpty())) {
            ret = false;
            Log.i(TAG, "checkInnerFilesMD5 return false: dir or filesMD5 is Empty");
        } else {
            // Each key is a path relative to dir; the loop stops at the first empty name or hash,
            // missing file or mismatch, and leaves ret false.
            Iterator<String> md5It = filesMD5.keySet().iterator();
            String fileName = null;
            String filemd5 = null;
            ret = true;
            while (md5It.hasNext()) {
                fileName = md5It.next();
                filemd5 = filesMD5.get(fileName);
                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filemd5)) {
                    ret = false;
                    Log.i(TAG, "checkInnerFilesMD5 return false: fileName =" + fileName + " or filemd5 is Empty");
                    break;
                }
                resultfile = new File(dir + File.separator + fileName);
                if (!resultfile.exists()) {
                    Log.i(TAG, "fileName " + fileName + " not exist!");
                    ret = false;
                    break;
                } else {
                    Log.i(TAG, "fileName " + resultfile.getAbsolutePath() + ", md5: " + filemd5);
                    if (this.checkFileMD5(resultfile, filemd5)) {
                    } else {
                        Log.i(TAG, "fileName " + fileName + " checkFileMD5 fail !");
                        ret = false;
                        break;
                    }
                }
            }
        }

        // Even after every hash matches, a plugin that names a jar must have that jar in dir. This
        // step runs only when ret is still true.
        if (ret && (pluginInfo != null) && (!TextUtils.isEmpty(pluginInfo.getPluginJarName()))) {
            File mJarfile = new File(dir + File.separator + pluginInfo.getPluginJarName());
            if (!mJarfile.exists()) {
                Log.i(TAG, "checkInner dex file not exist !");
                return false;
            }
        }

        return ret;
    }

    /**
     * Looks for the "shell" dependency, removes it from pdv.mDepends, and accepts when the running
     * shell version lies in the inclusive range [mini, max]. With mini 10 and max 20, shell 15
     * passes and shell 21 fails and is reported. A missing list, an empty list or no shell entry
     * returns false.
     */
    public boolean checkSDKShellVersionValid(PluginDescValue pdv) {
        try {
            if (pdv == null || pdv.mDepends == null || pdv.mDepends.size() == 0) {
                return false;
            }
            PluginDepend shellDepend = null;
            for (int i = 0; i < pdv.mDepends.size(); i++) {
                if ("shell".equals(pdv.mDepends.get(i).getPluginName())) {
                    shellDepend = pdv.mDepends.get(i);
                    pdv.mDepends.remove(i);
                }
            }
            if (null == shellDepend) {
                return false;
            }
            int shellVerCode = PluginUtils.getShellVersCode();
            Log.i(TAG, "shellVerCode: " + shellVerCode + ", returnMiniCode: " + shellDepend.getMiniVersion() + ", returnMaxCode: " + shellDepend.getMaxVersion());
            if (shellVerCode >= shellDepend.getMiniVersion() && shellVerCode <= shellDepend.getMaxVersion()) {
                return true;
            } else {
                PluginUtils.report(9, mCurrentPluginInfo, "checkSDKShellVersionValid fail ");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkSDKShellVersionValid error " + e.getMessage());
            PluginUtils.report(9, mCurrentPluginInfo, "checkSDKShellVersionValid error " + e.getMessage());
        }
        return false;
    }

    /**
     * Reads name.xml from inside the archive without extracting it; returns null when the entry is
     * absent or reading throws.
     */
    private PluginDescValue getUpdateDesc(String zipFile, String xmlFileName) {
        PluginDescValue value = null;
        try {
            value = PluginUtils.readConfigFileFromZip(zipFile, xmlFileName);
            if (null != value) {
                return value;
            }
        } catch (Exception e) {
            Log.e(TAG, "getUpdateDesc error " + e.getMessage());
            PluginUtils.report(11, mCurrentPluginInfo, "getUpdateDesc error " + e.getMessage());
        }
        return value;
    }

    /**
     * Turns any extraction exception into false after logging and reporting it, so callers only
     * branch on the boolean.
     */
    public boolean unzipFile(String zipFile, String targetDir) {
        boolean result = false;
        try {
            PluginUtils.UnZipFolder(zipFile, targetDir);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "unzipFile error " + e.getMessage());
            PluginUtils.report(10, mCurrentPluginInfo, "unzipFile error " + e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Any exception becomes false without a log or a report; the caller logs the failure and
     * returns 104.
     */
    public boolean copyFile(String sourcePath, String targetDir) {
        try {
            PluginUtils.copyDir(sourcePath, targetDir);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setOnSDKUpdateListener(PluginUpdate.UpdateListener listener) {
        sdkUpdateListener = listener;
    }

    /**
     * Fires only when both a listener and a current plugin are set, so it must be called before
     * reset clears mCurrentPluginInfo. mUpdateResult becomes true exactly when mErrorCode is 0.
     */
    public void onFinished() {
        if ((sdkUpdateListener != null) && (mCurrentPluginInfo != null)) {
            if (null != mUpdatePluginItem) {
                mUpdatePluginItem.mUpdateResult = (mErrorCode == 0);
            }
            sdkUpdateListener.onUpdateFinished(mErrorCode, mCurrentPluginInfo.getPluginName(), mUpdatePluginItem);
        }
    }

    /**
     * Receives the fraction of bytes downloaded, 0 to 1, from the download loop; it is never
     * called when the content length is unknown.
     */
    public void onProgress(float progress) {
        if ((sdkUpdateListener != null) && (mCurrentPluginInfo != null)) {
            sdkUpdateListener.onUpdateProgress(progress, mCurrentPluginInfo.getPluginName());
        }
    }

    /**
     * Caches the first descriptor it loads; later calls return that cache whatever path they pass,
     * until reset clears it. A missing file returns null and caches nothing, and a parse exception
     * is only logged.
     */
    public PluginDescValue getlocalconfig(String configpath) {
        if (mLocalPluginConfig == null) {
            try {
                File cfgFile = new File(configpath);
                if (!cfgFile.exists()) {
                    return null;
                }
                InputStream is = new FileInputStream(cfgFile);
                mLocalPluginConfig = PluginUtils.getDescXML(is);
                is.close();
            } catch (Exception e) {
                Log.e(TAG, "getlocalconfig, e: " + e.toString());
            }
        }
        return mLocalPluginConfig;
    }

    /**
     * Call reset before switching plugins, otherwise getlocalconfig returns the previous plugin's
     * cached descriptor. Without a local descriptor the version is set to 0, which makes the
     * request ask for any available version.
     */
    public void setCurrentPluginUpdate(PluginInfo info) {
        mCurrentPluginInfo = info;
        mPluginConfigFile = new File(mCurrentPluginInfo.getPluginCurrentDir(), mCurrentPluginInfo.getPluginName() + ".xml");
        mLocalPluginConfig = getlocalconfig(mPluginConfigFile.getAbsolutePath());
        if (mLocalPluginConfig != null) {
            mCurrentPluginInfo.setPluginVersion(mLocalPluginConfig.getVersionCode());
        } else {
            mCurrentPluginInfo.setPluginVersion(0);
        }
    }

    /**
     * These getters return null until helperInit has chosen the directories.
     */
    public String getPluginInstallDir() {
        return mPluginInstallDir == null ? null : mPluginInstallDir.getAbsolutePath();
    }

    public String getPluginBaseDir() {
        return mPluginBaseDir == null ? null : mPluginBaseDir.getAbsolutePath();
    }

    public String getPluginCacheDir() {
        return mPluginCacheDir == null ? null : mPluginCacheDir.getAbsolutePath();
    }

    /**
     * Clears only the per-plugin fields; mUpdatePluginItem, mErrorCode, mLocalPLuginZIP, the
     * listener and the directories are kept.
     */
    public void reset() {
        mPluginConfigFile = null;
        mLocalPluginConfig = null;
        mCurrentPluginInfo = null;
        mUpdatePluginConfig = null;
    }

}
