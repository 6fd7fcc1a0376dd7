/*
 * Sets up logging, crash handling, the player and reporting at startup, and afterwards serves
 * report-related values. init does its logging and player setup on the calling thread, then queues
 * two tasks on the shared executor: one wires update and log-report listeners, loads account info,
 * enables ReportParams, records startTime and starts GUID, config and device-function loading; the
 * other sets up crash reporting. The static fields versInfo, ottFlagValue and sdkInfoMap are
 * caches filled on first use and shared by the getters and setters, with no locking around them.
 * getPlayerReportString builds a JSON of identity and login fields, and setP2PMemorySize picks the
 * player's P2P memory cap.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.ktsdk.crashreport.CrashReport;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.DomainConfig;
import com.tencent.ktsdk.common.common.PlatformMapper;
import com.tencent.ktsdk.common.devicefunction.DeviceFunctionManager;
import com.tencent.ktsdk.common.log.AppFilePaths;
import com.tencent.ktsdk.common.log.DailyLogPaths;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.mediaplayer.PluginModuleUpdateListener;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.odk.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KtcpMtaSdk {

    private static final String TAG = "KtcpMtaSdk";
    /**
     * Cache for the string built by getVersInfo; while it is empty the next call builds it.
     */
    private static String versInfo = "";
    /**
     * Cached ott flag; any value of 0 or less makes getOttFlag read it again from storage, so
     * setOttFlag(0) forces a reload on the next get.
     */
    private static int ottFlagValue = 0;
    /**
     * Map shared by getSDKInfo, getValueFromSdk and setValue2Sdk, created by whichever of them
     * runs first; setValue2Sdk stores keys in lower case.
     */
    private static HashMap<String,String> sdkInfoMap = null;

    /**
     * Set only inside the first background task of init, so it stays 0 until that task has run.
     */
    public static long startTime = 0;

    /**
     * 初始化
     */
    public static void init(Context context, String clientId, String pr, String appVersion, String envType) {
        Log.i(TAG, "KtcpMtaSdk.init() call!");

        // The match ignores case, so "tvmore" also sets the count.
        if ("TVMore".equalsIgnoreCase(pr)) {
            CommonConfigManager.sCount = 1;
        }
        // 设置全局异常处理
        Thread.setDefaultUncaughtExceptionHandler(new com.tencent.ktsdk.common.log.CrashHandler(context,
                DailyLogPaths.getCrashLogDirPath(context),
                "UniSDK"));

        String logoPath = DailyLogPaths.getDailyLogDirPath(context);

        String xlogPath = AppFilePaths.getXlogPath(null, context);
        // 初始化平台log
        Log.i(TAG, "log debug: " + UniSDKShell.getmInstance().isDebug());
        // A NoClassDefFoundError in this block is logged and swallowed, so init still reaches the
        // log setup below; the steps after the one that failed are skipped.
        try {
            TVK_SDKMgr.setDebugEnable(UniSDKShell.getmInstance().isDebug());

            //设置前台服务器接口
            TencentDownloadProxy.setUseService(false);
            // Called only to create the DomainConfig singleton early; the result is not used
            // here.
            DomainConfig.getInstance();

            //设置平台id
            String platform = PlatformMapper.getPlatform(TvTencentSdk.getmInstance().getAppkey());
            CommonShellAPI.getmInstance().setPlatform(platform);
            CommonShellAPI.getmInstance().setEnableVipCountdown(false); // 禁用VIP倒计时
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "init, ex: " + e.toString());
        }

        // 初始化xlog
        TVCommonLog.initLog(context, logoPath, xlogPath,
                TAG, UniSDKShell.getmInstance().isDebug(),
                1024 * 100,
                Log.ERROR);

        // Written after initLog, so it goes through the log that was just set up.
        TVCommonLog.i(TAG, "init, logoPath: " + logoPath);

        MtaSdkUtils.initMtaParam();

        //mta事件上报
        StatService.trackCustomEvent(context, "onCreate", "");

        //加载GUID信息
        GuidDataMng.getInstance();

        // This task runs after init may already have returned, so callers can't assume account
        // info, GUID refresh or config loading are done. A NoClassDefFoundError in the first try
        // only skips the rest of that try; the steps after it, starting with enabling
        // ReportParams, still run.
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 升级组件初始化
                    UpdateLibHelper.setApplicationContext(context);
                    UpdateLibHelper.getInstance().setModuleUpdateListener(new PluginModuleUpdateListener());
                    TVK_SDKMgr.setOnLogReportListener(new PlayerLogReporter());

                    TVCommonLog.i(TAG, "### load Accountinfo.");
                    AccountDBHelper.getInstance(context).getAccountInfo();
                } catch (NoClassDefFoundError e) {
                    TVCommonLog.e(TAG, "init, ex: " + e.toString());
                }

                // Enabled only after the account info load has been attempted.
                ReportParams.enabled = true;
                startTime = System.currentTimeMillis();

                GuidDataMng.getInstance().refreshGuid(true);

                CommonConfigManager.loadAsync(TvTencentSdk.getmInstance().getContext());
                DeviceFunctionManager.loadDeviceFunctions(TvTencentSdk.getmInstance().getContext());
                // Scheduled after config and device functions have started loading in this same
                // task.
                GuidDataMng.getInstance().scheduleInitReport(true);
            }
        });

        // A separate task from the one above, so crash reporting setup doesn't wait for it;
        // catching Throwable means any failure here is only logged.
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TVCommonLog.i(TAG, "### init2");
                    CrashReport.setAppVersion(context, PluginUtils.getShellVersName());
                    CrashReport.setSdkExtraData(context, "YOUR_BUGLY_APP_ID", PluginUtils.getShellVersName());
                    CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
                }catch (Throwable e) {
                    TVCommonLog.e(TAG, "### init1 ex: " + e.toString());
                }
            }
        });
    }

    public static void setSubModel(String subModel) {}

    /**
     * ReportParams always takes the three values, even null ones and even when context is null.
     * Each value is also persisted only when context is non-null and that value is non-empty:
     * channelId as box_model, appVersion as box_board, userId as box_mat_key. Example: (ctx, "",
     * "ch1", null) writes only box_model = "ch1", while ReportParams.appVersion becomes "".
     */
    public static void setReportParam(Context context, String appVersion, String channelId, String userId) {
        ReportParams.appVersion = appVersion;
        ReportParams.channelId = channelId;
        ReportParams.userId = userId;
        if (context != null) {
            if (!TextUtils.isEmpty(channelId)) {
                MtaSdkUtils.setStringForKey(context, "box_model", channelId);
            }

            if (!TextUtils.isEmpty(appVersion)) {
                MtaSdkUtils.setStringForKey(context, "box_board", appVersion);
            }

            if (!TextUtils.isEmpty(userId)) {
                MtaSdkUtils.setStringForKey(context, "box_mat_key", userId);
            }
        }
    }


    /**
     * 获取 guid
     */
    public static String getBoxGuid(Context context) {
        // context is not used; the value comes from GuidDataMng alone.
        return GuidDataMng.getGuid();
    }

    /**
     * 获取 ott_flag
     */
    public static int getOttFlag(Context context) {
        // Storage is read only while the cache is 0 or less; a missing key gives 1, which then
        // stays cached.
        if (ottFlagValue <= 0) {
            ottFlagValue = MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(), "box_ott_flag", 1);
        }

        TVCommonLog.i(TAG, "###getOttFlag ottFlagValue: " + ottFlagValue);
        return ottFlagValue;
    }

    public static void setOttFlag(int ottFlagValue) {
        KtcpMtaSdk.ottFlagValue = ottFlagValue;
    }

    // 获取插件组件信息
    public static String getVersInfo() {
        // Built once and reused. If the player class is missing, the cached string lacks the
        // player part and is never rebuilt, because the cache is now non-empty.
        if (!TextUtils.isEmpty(versInfo)) {
            return versInfo;
        }

        StringBuilder vcodeStrBuilder = new StringBuilder();
        vcodeStrBuilder.append("shell_versCode: ");
        vcodeStrBuilder.append(1304);
        vcodeStrBuilder.append(", shell_vers: ");
        vcodeStrBuilder.append("3.3.0.4");
        try {
            vcodeStrBuilder.append(", plugin_sdk_versCode: ");
            vcodeStrBuilder.append(1304);
            vcodeStrBuilder.append(", player_sdk_vers: ");
            vcodeStrBuilder.append(TVK_SDKMgr.getSdkVersion());
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "getVersInfo, ex: " + e.toString());
        }
        versInfo = vcodeStrBuilder.toString();
        return versInfo;
    }

    public static Map<String, String> getSDKInfo() {
        // pay_level and platform are rewritten on every call, and the shared map itself is
        // returned, so a caller's changes to it are seen by getValueFromSdk.
        if (sdkInfoMap == null) {
            sdkInfoMap = new HashMap<>();
        }

        try {
            sdkInfoMap.put("pay_level", "2");
            sdkInfoMap.put("platform", CommonShellAPI.getmInstance().getPlatformId());
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "getSDKInfo, ex: " + e.toString());
        }

        return sdkInfoMap;
    }

    public static String getValueFromSdk(String key) {
        if (sdkInfoMap == null) {
            sdkInfoMap = new HashMap<>();
        }
        if (TextUtils.isEmpty(key)) {
            TVCommonLog.e(TAG, "getValueFromSdk, key is empty.");
            return "";
        }

        String ret = "";
        // Lowercased to match how setValue2Sdk stores keys, so "Platform" finds the entry put as
        // "platform"; a missing key gives "".
        key = key.toLowerCase();
        if (sdkInfoMap.containsKey(key)) {
            ret = sdkInfoMap.get(key);
        }

        return ret;
    }

    public static void setValue2Sdk(String key, String value) {
        if (sdkInfoMap == null) {
            sdkInfoMap = new HashMap<>();
        }

        if (TextUtils.isEmpty(key)) {
            TVCommonLog.e(TAG, "setValue2Sdk, key is empty.");
            return;
        }

        key = key.toLowerCase();
        if (!TextUtils.isEmpty(key)) {
            sdkInfoMap.put(key, value);
        }
    }


    /**
     * Fields added before a NoClassDefFoundError or JSONException stay in the result, so the
     * method always returns a JSON string, possibly partial.
     */
    public static String getPlayerReportString(String iChannelID,
                                               String iPlayScene,
                                               String roundPlayId,
                                               String vodLoopFlag) {
        JSONObject param = new JSONObject();
        try {
            Context context = TvTencentSdk.getmInstance().getContext();

            param.put("guid", GuidDataMng.getGuid());
            String pt = TvTencentSdk.getmInstance().getPT();
            String pr = TvTencentSdk.getmInstance().getPR();

            // pr goes into qua only when pt is TCL (any case); every other pt uses "VIDEO".
            if ("TCL".equalsIgnoreCase(pt)) {
                param.put("qua", MtaSdkUtils.genMTAQUA(context, false, pr, true));
            } else {
                param.put("qua", MtaSdkUtils.genMTAQUA(context, false, "VIDEO", true));
            }

            // Overwritten in both branches below.
            param.put("appid", TvTencentSdk.getmInstance().getAppid());
            if ( !TextUtils.isEmpty(iChannelID) ) {
                param.put("ChannelID", iChannelID);
            }
            if ( !TextUtils.isEmpty(iPlayScene) ) {
                param.put("PlayScene", iPlayScene);
            }
            if ( !TextUtils.isEmpty(roundPlayId) ) {
                param.put("round_play_id", roundPlayId);
            }

            if ( !TextUtils.isEmpty(vodLoopFlag) ) {
                param.put("vod_loop_flag", vodLoopFlag);
            }
            // 如果存在KT登录状态，返回KT状态值
            String kt_login = com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getKtLogin();
            // With a KT login in the account DB, every identity field comes from there; otherwise
            // the play values from CommonShellAPI are used and kt_license_account and kt_userid
            // are empty. JSONObject.put with a null value removes the key, so a getter that
            // returns null leaves that field out.
            if (!TextUtils.isEmpty(kt_login)) {
                param.put("appid", TvTencentSdk.getmInstance().getAppid());
                param.put("kt_login", kt_login);
                param.put("main_login", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getMainLogin());
                param.put("kt_license_account", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getThirdAccountId());
                param.put("kt_userid", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getKtUserId());
                param.put("openid", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getOpenId());
                param.put("access_token", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getAccessToken());
                param.put("vuserid", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getVuserId());
                param.put("vusession", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getVusession());
            } else {
                param.put("appid", CommonShellAPI.getmInstance().getPlayQQAppId());
                param.put("kt_login", CommonShellAPI.getmInstance().getPlayKtLogin());
                param.put("main_login", CommonShellAPI.getmInstance().getPlayMainLogin());
                param.put("kt_license_account", "");
                param.put("kt_userid", "");
                param.put("openid", CommonShellAPI.getmInstance().getPlayOpenId());
                param.put("access_token", CommonShellAPI.getmInstance().getPlayAccessToken());
                param.put("vuserid", CommonShellAPI.getmInstance().getPlayVuserid());
                param.put("vusession", CommonShellAPI.getmInstance().getPlayVusession());
            }
            param.put("license_user_id", UniSDKShell.getLicenseUserId());

        } catch (NoClassDefFoundError e) {
            TVCommonLog.e(TAG, "getPlayerReportString, ex: " + e.toString());
        } catch (JSONException je) {
            TVCommonLog.e(TAG, je.getMessage());
        }
        return param.toString();
    }

    // 适配P2P使用
    public static void setP2PMemorySize() {
        // Order of choice: a positive p2p_sdk_memory value, then a positive p2p_max_memory value,
        // else a cap from total memory. Example: both keys missing (-1) and memoryTotal 600000
        // gives 80; 2000000 gives 100; below 512000 gives 30.
        int memoryTotal = MtaSdkUtils.getTotalMemory();
        int usebMemory;
        int sdkMaxMemory = MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(), "p2p_sdk_memory", -1); // 从sdk获取最大内存
        int configMaxMemory = MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(), "p2p_max_memory", -1); // 从配置文件中获取最大内存
        if (sdkMaxMemory > 0) {
            TVCommonLog.i(TAG, "### use sdk config Memory");
            usebMemory = sdkMaxMemory;
        } else if (configMaxMemory > 0) {
            usebMemory = configMaxMemory;
            TVCommonLog.i(TAG, "### use config Memory");
        } else {
            if (memoryTotal < 512000) {
                usebMemory = 30;
            } else if (memoryTotal < 716800) {
                usebMemory = 80;
            } else if (memoryTotal < 1048576) {
                usebMemory = 80;
            } else {
                usebMemory = 100;
            }
        }

        TVCommonLog.i(TAG, "### setMemory: " + usebMemory);
        FactoryManager.getPlayManager().setMaxUseMemory(usebMemory);
        return ;
    }

}
