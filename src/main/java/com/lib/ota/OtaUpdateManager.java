/*
 * Checks periodically for a newer app version, downloads the APK and an optional dialog background
 * image through AppManager, and then either shows an update dialog or reports the result to a UI
 * listener before handing the APK to the system installer. startAutoCheck arms mAutoCheckCallback.
 * Its request lands in mCheckFeedback, which reads the VersionInfo from memory storage and calls
 * startApkDownload when isUpdate is 1. The AppStatusListener sets two completion flags, and
 * success is reported only once both are true. mIsUICalled decides whether reportDownloadResult
 * notifies mUpdateListener or opens the dialog, and every button handler clears DIALOG_SHOWING_KEY
 * and logs a BI event.
 */
package com.lib.ota;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.app.tools.SystemInfo;
import com.app.tools.app.AppManager;
import com.app.tools.app.listener.AppStatusListener;
import com.app.tools.app.model.AppInfo;
import com.app.tools.app.model.AppStatus;
import com.lib.bilog.BiLogHelper;
import com.lib.common.R;
import com.lib.control.PageManager;
import com.lib.control.activity.SingleActivity;
import com.lib.core.CoreInitializer;
import com.lib.io.Md5Utils;
import com.lib.monitor.OtaUpdateStatusMonitor;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;
import com.lib.util.BaseTimer;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * OTA升级管理器
 */

public class OtaUpdateManager {

    private static final String TAG = "OtaUpdateManager";

    private static final String APK_FILE_NAME = "MoreTV.apk";
    private static final String BACKGROUND_IMAGE_NAME = "backgroundImage";
    private static final String MORETV_PACKAGE_NAME = "com.quadarix.android";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, the delay between automatic checks after the first one.
     */
    private static final int AUTO_CHECK_INTERVAL = 60 * 60 * 1000; //1hour
    /**
     * Memory-storage key for the VersionInfo produced by the upgrade request; both mCheckFeedback
     * and the download task read it back under this key.
     */
    public static final String ACTION_CHECK_NEW_VERSION_INFO = "com.lib.ota.CHECK_NEW_VERSION_INFO";
    /**
     * Saved as true when showUpdateDialog runs while the top activity is not a SingleActivity, so
     * the pending dialog is recorded instead of shown.
     */
    public static final String NEED_SHOW_DIALOG_KEY = "ota_need_show_dialog";
    /**
     * Memory flag that is true from the moment a dialog is scheduled until one of the cancel,
     * update or later handlers clears it.
     */
    public static final String DIALOG_SHOWING_KEY = "update_dialog_is_showing";

    /**
     * reportDownloadResult picks one of these values; DOWNLOAD_FALSE is the default when a failure
     * message matches no known text.
     */
    public enum DownloadStatus {
        DOWNLOADED_SUCCESS_NORMAL, //下载成功（正常）
        DOWNLOADED_SUCCESS_FOCUS_INSTALL, //下载成功（强制升级）
        DOWNLOAD_FALSE_URL_ERR, //下载失败：urlerror
        DOWNLOAD_FALSE_MD5_CHECK_FALSE, //下载失败：MD5校验不通过
        DOWNLOAD_FALSE //下载失败：其他原因
    }

    /**
     * onProgressChanged fires for every APK progress event, while onDownloadResult fires only for
     * downloads started through startManualDownload.
     */
    public interface OtaUpdateListener {

        void onProgressChanged(double progress);

        void onDownloadResult(DownloadStatus status);

    }

    /**
     * Lazily created by getInstance; the constructor needs a top activity to exist.
     */
    private static OtaUpdateManager instance;

    /**
     * Whole-percent APK progress, truncated from the double AppManager reports and forced to 100
     * on success.
     */
    private int mDownloadProgress = 0;

    /**
     * Latest version info, refreshed from memory storage both in mCheckFeedback and at the start
     * of each download task.
     */
    private VersionInfo mVersionInfo;
    private BaseTimer mTaskScheduler = new BaseTimer();

    /**
     * True from startManualDownload until the next reportDownloadResult (or a download task that
     * finds no version info); it routes the result to mUpdateListener instead of the dialog.
     */
    private boolean mIsUICalled = false;
    /**
     * mIsApkLoaded and mIsBackGroundImageLoaded are reset per download, and success is reported
     * only when both are true, whichever callback comes second.
     */
    private boolean mIsApkLoaded = false;
    private boolean mIsBackGroundImageLoaded = false;

    private OtaUpdateListener mUpdateListener;

    /**
     * Set once and never reset here, so startAutoCheck arms the timer at most once per instance,
     * even after cancelAutoCheck.
     */
    private boolean mIsAutoCheckStarted = false;

    //是否展示升级弹框
    private boolean mShowDialog = true;
    //升级弹框实际样式
    private String mDialogStyle;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this singleton; it
     * delays the dialog by 3 s.
     */
    private Handler mHandler = new Handler();

    /**
     * On back or cancel, a forced update (updateType 1) finishes every activity so the app cannot
     * be used without updating; an optional one just closes.
     */
    private DialogInterface.OnCancelListener mCancelClick = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mVersionInfo != null && mVersionInfo.updateType == 1) {
                Logger.getInstance().info(TAG, "exit");
                PageManager.getInstance().finishAllActivities();
            }
            StorageUtil.putMemory(DIALOG_SHOWING_KEY, false);
            reportDialogAction("click","menu_back");
        }
    };

    /**
     * "Update now" launches the installer for the already downloaded APK.
     */
    private DialogInterface.OnClickListener mUpdateClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            installApk();
            StorageUtil.putMemory(DIALOG_SHOWING_KEY, false);
            reportDialogAction("click","update_now");
        }
    };

    /**
     * "Later" stops the hourly timer; because mIsAutoCheckStarted stays true, startAutoCheck will
     * not re-arm it on this instance.
     */
    private DialogInterface.OnClickListener mLaterClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            cancelAutoCheck();
            StorageUtil.putMemory(DIALOG_SHOWING_KEY, false);
            reportDialogAction("click","update_later");
        }
    };

    private EventParams.Feedback mCheckFeedback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int feedCode, String message, boolean success, T obj) {
            Logger.getInstance().info(TAG, "mCheckFeedback : message = " + message + " success = " + success);
            if (success) {
                // The request stores its parsed result in memory storage rather than passing it in
                // obj, so it is read back by key here.
                mVersionInfo = (VersionInfo) CoreInitializer.getStorageManager().getMemoryData(ACTION_CHECK_NEW_VERSION_INFO);
                if (mVersionInfo != null) {
                    Logger.getInstance().debug(TAG, "isUpdate = " + mVersionInfo.isUpdate + " updateType = " + mVersionInfo.updateType);
                    // Only isUpdate == 1 starts a download; a null result or any other value
                    // leaves things unchanged until the next hourly check.
                    if (mVersionInfo.isUpdate == 1) {
                        startApkDownload();
                    }
                }
            }
        }
    };

    private OtaUpdateManager() {
        AppManager.getInstance().init(PageManager.getInstance().getTopActivity().getApplicationContext());
    }

    public static OtaUpdateManager getInstance() {
        if (instance == null) {
            instance = new OtaUpdateManager();
        }
        return instance;
    }

    /**
     * 开启自动检测升级
     */
    public void startAutoCheck() {
        if (!mIsAutoCheckStarted) {
            mIsAutoCheckStarted = true;
            Logger.getInstance().info(TAG, "startAutoCheck");
            // The first check runs 20 s after starting; the callback then reschedules itself every
            // AUTO_CHECK_INTERVAL.
            mTaskScheduler.schedule(20 * 1000, mAutoCheckCallback);
        }
    }

    public void setUpdateListener(OtaUpdateListener listener) {
        mUpdateListener = listener;
    }

    /**
     * Appends the code only to five-character names whose code is not a multiple of 100: "3.1.2"
     * with 30105 gives "3.1.2_30105", while 30100 gives "3.1.2".
     */
    public String formatVersionName(String versionName, int versionCode) {
        if (versionName.length() == 5 && versionCode % 100 != 0) {
            return versionName + "_" + versionCode;
        }
        return versionName;
    }

    public int getDownloadProgress() {
        Logger.getInstance().info(TAG, "mDownloadProgress : " + mDownloadProgress);
        return mDownloadProgress;
    }

    /**
     * Returns the local image path only when the version info names a background URL and MD5, the
     * file exists and its MD5 matches; otherwise "", which makes showUpdateDialog use the plain
     * dialog style.
     */
    public String getBackgroundImagePath() {
        String backgroundUrl = "";
        if (mVersionInfo != null) {
            if (!TextUtils.isEmpty(mVersionInfo.backgroundUrl) && !TextUtils.isEmpty(mVersionInfo.backgroundMd5)) {
                File file = new File(PageManager.getInstance().getTopActivity().getFilesDir() + File.separator + "rec" +
                        File.separator + BACKGROUND_IMAGE_NAME);
                if (file.exists()) {
                    if (checkMd5(file, mVersionInfo.backgroundMd5)) {
                        backgroundUrl = PageManager.getInstance().getTopActivity().getFilesDir() + File.separator + "rec" +
                                File.separator + BACKGROUND_IMAGE_NAME;
                    }
                }
            }
        }
        return backgroundUrl;
    }

    /**
     * Makes the APK readable by others, then starts the package installer on it with a file URI.
     */
    public void installApk() {
        Logger.getInstance().info(TAG, "start install apk");
        try {
            File dataDir = PageManager.getInstance().getTopActivity().getFilesDir();
            // chmod 644 gives the owner read/write and everyone else read access, so the installer
            // process can read a file inside this app's private files directory.
            Process process = Runtime.getRuntime().exec("chmod 644 " + dataDir.getAbsolutePath() + File.separator + "rec" + File.separator + APK_FILE_NAME);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            // Reads the command's output until it ends; any exception is only logged and
            // installation still proceeds.
            while ((line = reader.readLine()) != null) {
                Logger.getInstance().info(TAG, "burrerfer: " + line);
            }
        } catch (Exception e) {
            Logger.getInstance().info(TAG, "chmod error : " + e);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the installer start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + new File(PageManager.getInstance().getTopActivity().getFilesDir() + File.separator + "rec" + File.separator + APK_FILE_NAME).toString()),
                "application/vnd.android.package-archive");
        PageManager.getInstance().getTopActivity().startActivity(intent);
    }

    public void cancelAutoCheck() {
        if (mTaskScheduler != null) {
            mTaskScheduler.cancel();
        }
    }

    public void startManualDownload() {
        Logger.getInstance().info(TAG, "ui call download");
        mIsUICalled = true;
        startApkDownload();
    }

    public boolean hasNewVersion() {
        return mVersionInfo != null && mVersionInfo.isUpdate == 1;
    }

    public boolean isForceUpdate() {
        return mVersionInfo != null && mVersionInfo.updateType == 1;
    }

    public void setShowDialog(boolean showDialog) {
        mShowDialog = showDialog;
    }

    /**
     * Each run sends the upgrade request and immediately reschedules itself, regardless of the
     * request's outcome.
     */
    private BaseTimer.TimerCallback mAutoCheckCallback = new BaseTimer.TimerCallback() {

        @Override
        public void callback() {
            OtaUpgradeRequest.sendUpgradeRequest(mCheckFeedback);
            mTaskScheduler.schedule(AUTO_CHECK_INTERVAL, mAutoCheckCallback);
        }
    };

    /**
     * Queues an EventTask through RequestUtils that registers the status listener and enqueues the
     * background image and APK downloads with AppManager.
     */
    private void startApkDownload() {
        EventTask task = new EventTask() {

            @Override
            public <Params> void inputs(Params params) {
            }

            @Override
            public <TResult> TResult outputs() {
                return null;
            }

            @Override
            public boolean doTask() {
                // Re-read here because a manual call may arrive before any feedback; with no
                // version info the manual flag is cleared and nothing is downloaded.
                mVersionInfo = (VersionInfo) CoreInitializer.getStorageManager().getMemoryData(ACTION_CHECK_NEW_VERSION_INFO);
                if (mVersionInfo == null) {
                    mIsUICalled = false;
                    return true;
                }
                // The listener is registered on every run, before the status check, so progress
                // from a download already in flight is still received.
                AppManager.getInstance().setAppListener(listener);
                // If the APK is already downloading, the task returns early without resetting the
                // flags, leaving the running download to finish and report.
                if (AppManager.getInstance().getStatus(MORETV_PACKAGE_NAME, 0) == AppStatus.DOWNLOADING) {
                    //系统已处于升级过程中
                    return true;
                }
                mIsApkLoaded = false;
                mIsBackGroundImageLoaded = false;
                //检测MD5，发生变化，重新下载
                File file = new File(PageManager.getInstance().getTopActivity().getFilesDir() + File.separator +"rec" + File.separator + APK_FILE_NAME);
                // A leftover APK whose MD5 differs from the server's is deleted together with the
                // background image, so both are fetched again for the new version.
                if (file.exists()) {
                    if (!checkMd5(file, mVersionInfo.apkMd5)) {
                        file.delete();
                        file = new File(PageManager.getInstance().getTopActivity().getFilesDir() + File.separator + "rec" + File.separator + BACKGROUND_IMAGE_NAME);
                        if(file.exists()) {
                            file.delete();
                        }
                    }
                }
                Logger.getInstance().debug(TAG, "background url = " + mVersionInfo.backgroundUrl);
                // The background is optional: without both URL and MD5 its flag is set true at
                // once, so APK completion alone reports success.
                if (!TextUtils.isEmpty(mVersionInfo.backgroundUrl) && !TextUtils.isEmpty(mVersionInfo.backgroundMd5)) {
                    mIsBackGroundImageLoaded = false;
                    // The image is registered with BACKGROUND_IMAGE_NAME as its package name,
                    // which is how the listener callbacks tell it apart from the APK.
                    AppInfo mAppInfo = new AppInfo(BACKGROUND_IMAGE_NAME, "", BACKGROUND_IMAGE_NAME, mVersionInfo.backgroundUrl, mVersionInfo.backgroundMd5, 0);
                    mAppInfo.installAfterDownload = false;
                    mAppInfo.fileNameFromPackage = false;
                    AppManager.getInstance().addApp(mAppInfo);
                } else {
                    mIsBackGroundImageLoaded = true;
                }
                Logger.getInstance().debug(TAG, "apk url = " + mVersionInfo.apkUrl);
                // A missing URL or one shorter than 10 characters is reported as "file not found",
                // which reportDownloadResult maps to DOWNLOAD_FALSE_URL_ERR.
                if (!TextUtils.isEmpty(mVersionInfo.apkUrl) && mVersionInfo.apkUrl.length() >= 10) {
                    AppInfo mAppInfo = new AppInfo(APK_FILE_NAME, mVersionInfo.versionName, MORETV_PACKAGE_NAME, mVersionInfo.apkUrl,
                            mVersionInfo.apkMd5, 0);
                    mAppInfo.installAfterDownload = false;
                    mAppInfo.fileNameFromPackage = false;
                    AppManager.getInstance().addApp(mAppInfo);
                } else {
                    reportDownloadResult(false, "file not found");
                }
                return true;
            }
        };
        RequestUtils.execute(null, new EventTask[]{task});
    }

    private AppStatusListener listener = new AppStatusListener() {

        @Override
        public void onProgress(String packageName, double progress) {
            if (MORETV_PACKAGE_NAME.equals(packageName)) {
                Logger.getInstance().debug(TAG, "onProgressChanged : progress = " + progress);
                // The cast truncates, so 45.9 becomes 45.
                mDownloadProgress = (int) progress;
                if (mUpdateListener != null) {
                    mUpdateListener.onProgressChanged(mDownloadProgress);
                }
            }
        }

        @Override
        public void onError(String packageName, String errorMsg) {
            Logger.getInstance().debug(TAG, "onError : packageName = " + packageName + " errorMsg = " + errorMsg);
            if (MORETV_PACKAGE_NAME.equals(packageName)) {
                reportDownloadResult(false, errorMsg);
            } else if (BACKGROUND_IMAGE_NAME.equals(packageName)) {
                mIsBackGroundImageLoaded = true;
                if (mIsApkLoaded) {
                    reportDownloadResult(true, "");
                }
            }
        }

        @Override
        public void onDownloaded(String packageName) {
            Logger.getInstance().debug(TAG, "onDownloadEnd : packageName = " + packageName);
            // Whichever of the APK or the image finishes second sees the other flag already true
            // and reports success.
            if (MORETV_PACKAGE_NAME.equals(packageName)) {
                mIsApkLoaded = true;
                if (mIsBackGroundImageLoaded) {
                    reportDownloadResult(true, "");
                }
            } else if (BACKGROUND_IMAGE_NAME.equals(packageName)) {
                mIsBackGroundImageLoaded = true;
                if (mIsApkLoaded) {
                    reportDownloadResult(true, "");
                }
            }
        }

        @Override
        public void onCancelled(String packageName) {
        }

    };

    /**
     * Maps the outcome to a DownloadStatus: success with updateType 1 gives
     * DOWNLOADED_SUCCESS_FOCUS_INSTALL; a message containing "md5 error" gives MD5_CHECK_FALSE;
     * one containing "not found" gives URL_ERR; an empty message stays DOWNLOAD_FALSE and does not
     * notify the status monitor.
     */
    private void reportDownloadResult(boolean success, String errorMsg) {
        DownloadStatus otaDownloadType = DownloadStatus.DOWNLOAD_FALSE;
        if (success) {
            mDownloadProgress = 100;
            otaDownloadType = DownloadStatus.DOWNLOADED_SUCCESS_NORMAL;
            if (mVersionInfo != null && mVersionInfo.updateType == 1) {
                otaDownloadType = DownloadStatus.DOWNLOADED_SUCCESS_FOCUS_INSTALL;
            }
            OtaUpdateStatusMonitor.getInstance().notifyStatusChanged(true);
            // Automatic downloads prompt the user directly, while manual ones leave presentation
            // to the listener.
            if (!mIsUICalled) {
                showUpdateDialog();
            }
        } else {
            if (!TextUtils.isEmpty(errorMsg)) {
                if (errorMsg.contains("md5 error")) {
                    otaDownloadType = DownloadStatus.DOWNLOAD_FALSE_MD5_CHECK_FALSE;
                } else if (errorMsg.contains("not found")) {
                    otaDownloadType = DownloadStatus.DOWNLOAD_FALSE_URL_ERR;
                }
                OtaUpdateStatusMonitor.getInstance().notifyStatusChanged(false);
            }
        }
        Logger.getInstance().info(TAG, "reportDownloadResult : mIsUICalled = " + mIsUICalled + " otaDownloadType = " + otaDownloadType);
        if (mIsUICalled && mUpdateListener != null) {
            mUpdateListener.onDownloadResult(otaDownloadType);
        }
        // Cleared after every report, so a later automatic download shows the dialog again.
        mIsUICalled = false;
    }

    /**
     * Shows the dialog only when the top activity is a SingleActivity; otherwise it records
     * NEED_SHOW_DIALOG_KEY and returns.
     */
    public void showUpdateDialog() {
        Activity currentActivity = PageManager.getInstance().getTopActivity();
        if (!(currentActivity instanceof SingleActivity)) {
            CoreInitializer.getStorageManager().saveMemoryData(NEED_SHOW_DIALOG_KEY, true);
            return;
        }
        if (mVersionInfo != null) {
            Logger.getInstance().debug(TAG, "show update dialog");
            StorageUtil.putMemory(DIALOG_SHOWING_KEY, true);
            final Activity activity = currentActivity;
            // mShowDialog is read when the 3000 ms delay ends, not when the dialog is scheduled,
            // so setShowDialog takes effect during that window.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mShowDialog) {
                        String backgroundUrl = getBackgroundImagePath();
                        // An empty background path selects the "universal" PopupDialog; a valid
                        // image selects the "full" OtaUpdateDialog, and mDialogStyle records which
                        // one for BI logging.
                        if(TextUtils.isEmpty(backgroundUrl)) {
                            //弹框背景图为空，升级提示框
                            mDialogStyle = "universal";
                            PopupDialog.Builder builder = new PopupDialog.Builder(activity);
                            builder.setTitle("发现新版本 " + formatVersionName(mVersionInfo.versionName, mVersionInfo.versionCode))
                                    .setMessage(mVersionInfo.description);
                            builder.setNegativeButton(ResManager.getInstance().getString(R.string.APP_UPDATE_NOW), mUpdateClick);
                            // The ignore button is added only for updateType 0; a forced update
                            // offers only "update now" and back, which exits the app.
                            if(mVersionInfo.updateType == 0) {
                                //非强制升级展示忽略按钮
                                builder.setPositiveButton(ResManager.getInstance().getString(R.string.APP_UPDATE_IGNORE), mLaterClick);
                            }
                            builder.setOnCancelListener(mCancelClick);
                            builder.show();
                        } else {
                            //弹框有背景图
                            mDialogStyle = "full";
                            OtaUpdateDialog otaUpdateDialog = new OtaUpdateDialog(activity);
                            // The cancel listener is handed to OtaUpdateDialog through a view tag
                            // rather than a setter.
                            otaUpdateDialog.setTag(com.lib.view.R.id.pop_cancle_listener, mCancelClick);
                            otaUpdateDialog.setUpdateOnClickListener(mUpdateClick);
                            otaUpdateDialog.setIgnoreOnClickListener(mLaterClick);
                            // The second argument is true for a forced update.
                            otaUpdateDialog.setData(backgroundUrl, mVersionInfo.updateType == 1);

                        }
                        reportDialogAction("view","");
                    }
                }
            }, 3000);
        }
    }

    /**
     * Logs a dialog event with the style of the last dialog built; mDialogStyle is null if no
     * dialog has been built yet.
     */
    private void reportDialogAction(String clickType,String buttonInfo) {
        Map<String,String> params = BiLogHelper.getInstance().createParams();
         params.put("dialog_style", mDialogStyle);
         params.put("event", clickType);
         params.put("dialog_type", "update");
         params.put("button_info",buttonInfo);
        BiLogHelper.getInstance().logEvent("pop_up_dialog_action", false, params);
    }

    /**
     * Compares the file's MD5 with the expected hex string, ignoring case; any exception while
     * hashing yields false.
     */
    private boolean checkMd5(File file, String md5) {
        boolean isMatch = false;
        try {
            String fileMD5 = Md5Utils.md5File(file);
            if (fileMD5.equalsIgnoreCase(md5)) {
                isMatch = true;
                Logger.getInstance().debug(TAG, "md5 checkout success");
            } else {
                Logger.getInstance().debug(TAG, "file MD5 in server is  " + md5);
                Logger.getInstance().debug(TAG, "file downloaded md5 is   " + fileMD5);
                Logger.getInstance().debug(TAG, "md5 checkout failure");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isMatch;
    }

    /**
     * Uses the same rule as formatVersionName, applied to the channel number: a five-character
     * channel with code 4201 yields "<channel>_4201", and a null channel is returned as null.
     */
    public String getAppVersionKey() {
        String channelNumber = SystemInfo.getChannelNo(DeviceInfo.getAppContext());
        int versionCode = SystemInfo.getVersionCode(DeviceInfo.getAppContext());
        String appVersionKey = channelNumber;
        if (channelNumber != null && channelNumber.length() == 5 && versionCode % 100 != 0) {
            appVersionKey += "_" + versionCode;
        }
        return appVersionKey;
    }

}
