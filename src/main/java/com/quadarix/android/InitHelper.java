/*
 * Static start-up steps shared by App and StartActivity. App.onCreate calls initCrashReporting and
 * initDomains. StartActivity's cold start runs initPlugins, resolveLaunchMode and initPlaySdk, and
 * its startup task installs exitListener and calls startPolling. resolveLaunchMode keeps the
 * third-party launch payload and mode in static fields, which getExtraData and the returned mode
 * hand back to StartActivity for routing and background choice. The four init methods read
 * App.instance, so it must already be set.
 */
package com.quadarix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.tools.AppNetUtil;
import com.app.tools.SystemInfo;
import com.dradavex.DomainInit;
import com.dradavex.listener.IDomainUpdateListener;
import com.dradavex.util.DomainLog;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.base.ActivityProvider;
import com.hm.playsdk.helper.CrashRecordHelper;
import com.hm.playsdk.util.ThreadPoolHolder;
import com.renleria.loader.PluginApi;
import com.renleria.loader.adapter.PluginRouter;
import com.renleria.loader.manager.LoadListener;
import com.app.task.DbTask;
import com.app.task.DbTaskLauncher;
import com.app.kids.program.RecordDb.ProgramRecord;
import com.lib.account.AccountManager;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.am.account.AccountDataSyncManager;
import com.lib.analytics.AnalyticsInitializer;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.entry.R;
import com.lib.router.AppRouterUtil;
import com.lib.service.Logger;
import com.lib.service.impl.LogServiceImpl;
import com.lib.share.AppShareManager;
import com.lib.util.BaseTimer;
import com.lib.util.DeviceInfo;
import com.lib.util.HardwareInfo;
import com.lib.util.StorageUtil;
import com.lib.util.logtrace.LogTracer;
import com.lib.view.widget.toast.ToastWidget;
import com.quadarix.android.config.AppConfigManager;
import com.quadarix.android.config2.DeviceLoginHelper;
import com.quadarix.android.config2.PluginConfigParser;
import com.quadarix.android.service.time.TimeServiceImpl;
import com.plugin.res.ResManager;

import java.util.HashMap;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportData;
import org.acra.ReportField;

public class InitHelper {
    private static final String TAG = "InitHelper";
    /**
     * Payload of the latest launch that carried a Data extra; it stays null until such a launch
     * arrives and is not cleared by later plain launches.
     */
    private static String extraData;
    /**
     * Static and only reassigned for launches with Data, so a later plain intent gets back
     * whatever mode was last set.
     */
    private static AppConstants.LaunchMode launchMode = AppConstants.LaunchMode.MODE_NORMAL_LAUNCH;  //默认为正常启动
    private static BaseTimer delayedTaskRunner;

    /**
     * 初始化域名检测
     */
    public static void initDomains() {
        // Logger holds services under integer keys; key 2 gets the log service here, and
        // initPlugins fills key 1 with the time service.
        Logger.register(2, new LogServiceImpl());
        DomainLog.setLogLevel(0);
        // The listener answers connectivity checks through AppNetUtil and ignores domain update
        // notifications.
        DomainInit.init(App.instance, new IDomainUpdateListener() {
            @Override
            public void onDomainUpdate(HashMap<String, List<String>> originalDomains, HashMap<String, List<String>> domains) {
            }

            @Override
            public boolean isNetWorkOn() {
                return AppNetUtil.isNetworkAvailable(App.instance);
            }
        });
    }

    public static void initPlaySdk() {
        // Each call builds its own timer, so play SDK setup runs 300 ms after the call rather than
        // inside StartActivity.onCreate.
        BaseTimer delayer = new BaseTimer();
        delayer.schedule(300, new BaseTimer.TimerCallback() {
            @Override
            public void callback() {
                PlaySDK.init(App.instance);
                // The SDK gets the current top page from PageManager each time it asks, and the
                // scene id is fixed at 0.
                PlaySDK.setPlayContextListener(new ActivityProvider() {
                    @Override
                    public Activity getActivity() {
                        return PageManager.getInstance().getTopActivity();
                    }

                    @Override
                    public int getSceneId() {
                        return 0;
                    }
                });
                // Crash recovery runs on the shared pool. A play record saved at crash time is
                // written back as a history update, series records are also sent to cloud history,
                // and the record is then cleared so it is applied once.
                ThreadPoolHolder.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        ProgramRecord crashRecord = CrashRecordHelper.loadCrashRecord();
                        if (crashRecord != null) {
                            Logger.getLog().debug(TAG,"updateHistoryData------start------database");
                            DbTaskLauncher.run(new DbTask("moretv_kids_db", "historyRecord",
                                    crashRecord, DbTask.DbOperation.DB_UPDATE));
                            if(crashRecord.isSeries) {
                                Logger.getLog().debug(TAG,"updateHistoryData------start------cloud");
                                UserDataHttpRequests.requestAddHistoryEntry(crashRecord, null);
                            }
                            CrashRecordHelper.clearCrashRecord();
                        }
                    }
                });
            }
        });
    }

    public static void initPlugins() {
        // The context has to be set before getConfigJson, whose JSON then drives CoreInitializer.
        AppConfigManager.getInstance().setContext(App.instance);
        String configJson = AppConfigManager.getInstance().getConfigJson();

        CoreInitializer.initFromJson(App.instance, configJson);
        Logger.register(1, new TimeServiceImpl(App.instance));

        DeviceInfo.setAppContext(App.instance);
        // UI is scaled from a 1920×1080 design size, and ResManager reuses the same factor so
        // drawables match the layouts.
        ScaleUtil.init(App.instance, 1920.0, 1080.0);
        ResManager.getInstance().setDensityScale(ScaleUtil.scale);

        AnalyticsInitializer.init(App.instance);
        PluginApi.init(App.instance);

        CoreInitializer.getCoreManager().initRouter();
        CoreInitializer.getModuleManager().setCurrentModule(new PluginRouter(true, new LoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadResult(String module, LoadListener.LoadStatus status, String desc) {
                PluginConfigParser.reportLoadResult(module, status, desc);
                // Every load result is reported; a module whose name contains subject and whose
                // load does not succeed also shows a failure toast on the top page.
                if (module.contains("subject") && status != LoadListener.LoadStatus.SUCCESS) {
                    ToastWidget.makeText(PageManager.getInstance().getTopActivity(), "数据获取失败，请稍后重试", 0).show();
                }
            }

            @Override
            public void onLoadFinish() {
            }
        }));
    }

    public static void initCrashReporting() {
        // The field list is fixed before ACRA.init; the custom values for PRODUCT_CODE, DATE_CODE,
        // TOTAL_MEMORY_SIZE, CPU_ABI and log_type are added after init.
        ACRA.setReportContent(new ReportField[]{
                ReportField.APP_VERSION_NAME,
                ReportField.APP_VERSION_CODE,
                ReportField.ANDROID_VERSION,
                ReportField.STACK_TRACE,
                ReportField.MAC,
                ReportField.CRASH_KEY,
                ReportField.USER_CRASH_DATE,
                ReportField.MD5,
                ReportField.THREAD_DETAILS,
                ReportField.PRODUCT_CODE,
                ReportField.DATE_CODE,
                ReportField.CUSTOM_JSON_DATA,
                ReportField.TOTAL_MEMORY_SIZE,
                ReportField.CPU_ABI,
                ReportField.log_type});
        ACRA.init(App.instance);
        ACRA.putCustomData(ReportField.PRODUCT_CODE, SystemInfo.getProductCode());
        ACRA.putCustomData(ReportField.DATE_CODE, App.instance.getString(R.string.build_code));
        ACRA.putCustomData(ReportField.TOTAL_MEMORY_SIZE, HardwareInfo.getTotalMemory());
        ACRA.putCustomData(ReportField.CPU_ABI, HardwareInfo.getCpuAbi());
        ACRA.putCustomData(ReportField.log_type, "crashlog");

        // Passed as a callback, so LogTracer's JSON is produced when getData is called for a
        // report, not at start-up.
        ACRA.setReportData(new ReportData() {
            @Override
            public String getData() {
                return LogTracer.getInstance().toJsonString();
            }
        });
    }

    public static AppConstants.LaunchMode resolveLaunchMode(Intent intent) {
        // A null intent, or one without extras, counts as a plain launch and leaves both static
        // fields untouched.
        Bundle args = intent == null ? null : intent.getExtras();
        boolean isThirdLaunch = (args != null && args.containsKey("Data"));

        if (isThirdLaunch) {
            // ReturnMode is optional; any exception while reading or applying it is swallowed so
            // launch handling continues.
            if (args.containsKey("ReturnMode")) {
                try {
                    AppRouterUtil.setExtraReturnMode(args.getInt("ReturnMode"));
                } catch (Exception ex) {
                }
            }
            extraData = args.getString("Data");

            Logger.getLog().debug(TAG, "extarString:" + extraData);
            // A page substring selects MODE_THIRD_LAUNCH, the same test StartActivity's routeNext
            // uses to route externally; any other payload resets the mode to normal.
            if (extraData.contains("page"))
                launchMode = AppConstants.LaunchMode.MODE_THIRD_LAUNCH;
            else launchMode = AppConstants.LaunchMode.MODE_NORMAL_LAUNCH;
        }

        checkAppVersion();
        ensureChannelNo();

        return launchMode;
    }

    /**
     * Installed through AppShareManager by StartActivity's startup task; exit durations are
     * recorded before device logout.
     */
    public static AppShareManager.ExitCallback exitListener = new AppShareManager.ExitCallback() {
        @Override
        public void onExit() {
            AppExitTracker.recordExitDuration();
            DeviceLoginHelper.getInstance().logout();
        }
    };

    /**
     * Picks account sync or MAC data sync by the login state at the moment it fires.
     */
    private static BaseTimer.TimerCallback pollTask = new BaseTimer.TimerCallback() {
        @Override
        public void callback() {
            if (AccountManager.getInstance().isLoggedIn()) {
                AccountDataSyncManager.getInstance().syncAccountData();
            } else {
                AccountDataSyncManager.getInstance().syncMacData();
            }
        }
    };

    /**
     * pollTask does not reschedule itself, so each sync needs another startPolling call, which
     * StartActivity makes on every resume through its startup task.
     */
    public static void startPolling() {
        // Reuses one BaseTimer across calls; each call schedules another sync after 10 000 ms.
        if (delayedTaskRunner == null) {
            delayedTaskRunner = new BaseTimer();
        }
        //10s
        delayedTaskRunner.schedule(10000, pollTask);
    }

    private static void checkAppVersion() {
        int currVersion = SystemInfo.getVersionCode(PageManager.getInstance().getTopActivity());
        // The stored code defaults to 0, so the first run always writes the installed code; no
        // other action follows a version change.
        int saveVersion = StorageUtil.getPersistent("versionCode", 0);
        Logger.getLog().debug(TAG, "apk version = " + currVersion + ", share version = " + saveVersion);
        if (currVersion != saveVersion) {
            StorageUtil.putPersistent("versionCode", currVersion);
        }
    }

    private static void ensureChannelNo() {
        // Takes the channel number from DeviceInfo only when none is stored; this method does not
        // write commonChannelNo itself.
        String channelNo = (String) StorageUtil.getPersistent("commonChannelNo", "");
        if (TextUtils.isEmpty(channelNo)) {
            channelNo = DeviceInfo.getChannelNo();
            Logger.getLog().debug(TAG, "saved channel number: " + channelNo);
            DeviceInfo.setChannelNo(channelNo);
        }
    }

    public static String getExtraData() {
        return extraData;
    }
}
