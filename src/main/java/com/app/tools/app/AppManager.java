/*
 * Tracks app download and install jobs by package name, and answers whether a package is missing,
 * outdated or current. The singleton must get init with a Context before other calls, because
 * context and handler are only set there. addApp stores an AppInfo in the shared apps map and
 * dispatches a DownloadTask, which reads that entry back and reports through the private callback.
 * The callback forwards each event to the optional external listener and then removes the entry,
 * except when the app is to be installed after download. getStatus prefers a tracked entry and
 * otherwise asks PackageManager.
 */
package com.app.tools.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.app.tools.app.listener.AppStatusListener;
import com.app.tools.app.model.AppInfo;
import com.app.tools.app.model.AppStatus;
import com.app.tools.app.task.DownloadTask;
import com.lib.trans.event.EventHelper;
import com.lib.trans.event.EventParams;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppManager {
    public Context context;
    /**
     * Shared with DownloadTask, which fetches its AppInfo from here by package name, so an entry
     * must exist before its task runs.
     */
    public Map<String, AppInfo> apps = Collections.synchronizedMap(new HashMap<>());

    private AppStatusListener listener;

    static final String TAG = "AppManager";

    public static final String RECORD_DIR = "rec";

    private static AppManager instance;

    private Handler handler;

    boolean initialized = false;

    private AppManager() {
    }

    /**
     * Creates the instance on the first call; every later call returns the same object.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    public void setAppListener(AppStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first call has any effect, so a later Context is ignored. The main-looper handler
     * is what installApk posts to.
     */
    public synchronized void init(Context context) {
        if (!initialized) {
            initialized = true;
            this.context = context;
            this.handler = new Handler(this.context.getMainLooper());
            registerInstallReceiver(context);
            clearRecordFiles();
        }
    }


    /**
     * The entry is stored before the task is dispatched because the task looks it up again by
     * package name. Adding the same package twice replaces the earlier AppInfo.
     */
    public synchronized void addApp(AppInfo app) {
        apps.put(app.packageName, app);
        DownloadTask task = new DownloadTask(app.packageName, callback);
        dispatchEvent(new EventParams(null, null, EventParams.Priority.NORMAL, task));
    }

    /**
     * Example: with version 5 installed, a code of 6 gives TO_UPDATE and a code of 5 or lower
     * gives LATEST. A tracked key whose value is null counts as NOT_INSTALLED.
     */
    public AppStatus getStatus(String pkgName, int code) {
        AppStatus status;
        if (apps.containsKey(pkgName)) {
            AppInfo app = apps.get(pkgName);
            status = app == null ? AppStatus.NOT_INSTALLED : app.status;
        } else {
            //保存的信息中没有该app的任务，查询该包名是否在app中存在且是最新版本
            status = isInstalled(pkgName)
                    ? (needsUpdate(pkgName, code) ? AppStatus.TO_UPDATE : AppStatus.LATEST)
                    : AppStatus.NOT_INSTALLED;
        }
        return status;
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity, so false
     * means nothing was started.
     */
    public boolean launchApp(String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        Intent it = packageManager.getLaunchIntentForPackage(pkgName);
        boolean launched = false;
        if (it != null) {
            context.startActivity(it);
            launched = true;
        }
        return launched;
    }

    /**
     * 取消某个app的下载请求，并触发Cancel事件
     */
    public void cancelApp(String appName) {
        // The listener is told about the cancel before the entry is dropped.
        callback.onCancelled(appName);
        apps.remove(appName);
    }

    /**
     * 与cancelApp不同，remove后不会触发Cancel事件
     */
    public void removeApp(String appName) {
        apps.remove(appName);
    }

    /**
     * ACTION_PACKAGE_ADDED broadcasts carry a package: URI, so the filter needs the "package" data
     * scheme to match them.
     */
    private void registerInstallReceiver(Context context) {
        installReceiver = new AppInstallerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        context.registerReceiver(installReceiver, intentFilter);
    }

    private void clearRecordFiles() {
        // At startup, deletes leftover .apk files in files/rec whose lowercase name lacks the
        // fixed substring. Other files are left alone.
        File dir = new File(getInstance().context.getFilesDir() + File.separator + RECORD_DIR);
        if (dir.exists()) {
            for (File file : dir.listFiles()) {
                String name = file.getName();
                if (name.endsWith(".apk") && !name.toLowerCase().contains("moretv")) {
                    file.delete();
                }
            }
        }
    }

    private void dispatchEvent(EventParams params) {
        EventHelper.getInstance().executeLinkedWork(params);
    }

    /**
     * Relays DownloadTask events to the external listener and keeps the apps map in step with
     * them.
     */
    private AppStatusListener callback = new AppStatusListener() {
        @Override
        public void onProgress(String packageName, double progress) {
            if (listener != null) {
                listener.onProgress(packageName, progress);
            }
        }

        @Override
        public void onError(String packageName, String err) {
            if (listener != null) {
                listener.onError(packageName, err);
            }
            // Removing the entry on error makes getStatus fall back to PackageManager for this
            // package.
            apps.remove(packageName);
        }

        @Override
        public void onDownloaded(String packageName) {
            if (listener != null) {
                listener.onDownloaded(packageName);
            }
            AppInfo app = apps.get(packageName);
            // The entry is kept when installing, because installApk reads localPath from it when
            // it runs.
            if (app != null && app.installAfterDownload) {
                installApk(packageName);
            } else {
                apps.remove(packageName);
            }
        }

        // Unlike onError, this leaves the entry in place; cancelApp removes it afterwards.
        @Override
        public void onCancelled(String packageName) {
            if (listener != null) {
                listener.onCancelled(packageName);
            }
        }
    };


    private AppInstallerReceiver installReceiver;

    /**
     * The runnable runs 10 ms later on the main thread and reads the entry at that moment, so the
     * entry must still be in apps. It uses the localPath that DownloadTask set.
     */
    public synchronized void installApk(final String packageName) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppInfo appInfo = apps.get(packageName);
                File apkfile = new File(appInfo.localPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Starting an activity from a non-activity Context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }, 10);
    }

    /**
     * 是否安装此应用
     */
    private boolean isInstalled(String appName) {
        // A linear scan over every installed application, matched by exact package name.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo i : packages) {
            if (appName.equals(i.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否需要升级
     */
    private boolean needsUpdate(String packageName, int newVersion) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            // Returns false only when the installed versionCode is at least newVersion. A failed
            // lookup falls through to true.
            if (pkgInfo != null && newVersion <= pkgInfo.versionCode) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return true;
    }

}
