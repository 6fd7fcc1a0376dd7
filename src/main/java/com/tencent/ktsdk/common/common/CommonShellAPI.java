/*
 * Acts as a lazily created singleton that forwards SDK-level requests to the player, reporting,
 * logging, key and account helpers, and keeps a little state of its own. That state is the cached
 * licence domain, the platform id, an init flag for the player SDK and a separate set of play
 * login values. initPlayerSdk needs TvTencentSdk to already hold an app key and a context; it
 * configures and starts the player SDK once, then takes the platform id from the player. Account
 * getters read AccountDBHelper and filter by login type, while the play login fields change only
 * through their own setters and clearPlayUserInfo. Stored settings go through MtaSdkUtils key
 * storage or CommonConfigManager.
 */
package com.tencent.ktsdk.common.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.LanmeVan.LanmeVan;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.activity.NetworkSpeedActivity;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.TvLogListenerAdapter;
import com.tencent.ktsdk.common.log.upload.LogUploadManager;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.report.CommonConfigManager;
import com.tencent.ktsdk.report.HostConfigBuilder;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.ktsdk.vipcharge.VipchargeConfig;
import com.tencent.odk.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.tads.main.AppAdConfig;
import com.tencent.tads.main.SLog;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;

public class CommonShellAPI {

    private static final String TAG = "CommonShellAPI";
    public static String LICENSE_TAG_CIBN = "cibntv";
    public static String LICENSE_TAG_ICN = "icntv";
    public static String LICENSE_TAG_CNR = "cnr";
    public static String LICENSE_TAG_SNM = "snm";
    private static CommonShellAPI mInstance = null;
    /**
     * Set once initPlayerSdk has configured and started the player SDK, so later calls skip
     * initialization.
     */
    private boolean mIsInitPlayer = false;
    /**
     * Empty until setPlatform or initPlayerSdk fills it; while it is empty, getPlatformId falls
     * back to the persisted box_platform_id value.
     */
    private String mPlatformId = "";
    /**
     * Cached result of getLicenseDomain. It is rebuilt when empty, or when the test environment is
     * active and the cached value lacks the "1." prefix.
     */
    private String mLicenseDomain = "";

    // 播放SDK自己维护一份登录数据
    public String mPlayKtLogin = "";
    public String mPlayOpenId = "";
    public String mPlayAccessToken = "";
    public String mPlayVuserid = "";
    public String mPlayVusession = "";
    public String mPlayMainLogin = "";
    public String mPlayQQAppId = "";
    public String mPlayWXAppId = "";

    private CommonShellAPI() {

    }

    /**
     * The lock is taken only while no instance exists, and the inner check stops two threads that
     * both saw null from each creating one.
     */
    public static CommonShellAPI getmInstance() {
        if (mInstance == null) {
            synchronized (CommonShellAPI.class) {
                if (mInstance == null) {
                    mInstance = new CommonShellAPI();
                }
            }
        }
        return mInstance;
    }

    /**
     * @return 按牌照和服务器环境区分的域名
     */
    public String getLicenseDomain() {

        TVCommonLog.i(TAG, "getLicenseDomain, mSverEnv: " + UniSDKShell.mSverEnv);
        // The setting "kids.server" (host:port) points the licence domain at a server on this machine.
        String server = System.getProperty("kids.server");
        if (server != null) {
            return server;
        }
        // A cached domain is reused outside the test environment. In the test environment it is
        // reused only if it already carries the "1." test prefix, so a domain cached without that
        // prefix is rebuilt.
        if (!TextUtils.isEmpty(mLicenseDomain)) {
            if (UniSDKShell.mSverEnv != UniSDKShell.SERVER_ENV.SERVER_ENV_TEST) {
                return mLicenseDomain;
            } else if (mLicenseDomain.startsWith("1.")) {
                return mLicenseDomain;
            }
        }

        String license = TvTencentSdk.getmInstance().getLicense();
        // The prefix is "1." for test, "2." for pre-release and empty otherwise. For example,
        // licence "CIBN" in the test environment gives "1.alpha.license.example", and an
        // unrecognised licence falls to the default host with the same prefix.
        String sverEnvPrefix = "";
        if (UniSDKShell.mSverEnv == UniSDKShell.SERVER_ENV.SERVER_ENV_TEST) {
            sverEnvPrefix = "1.";
        } else if (UniSDKShell.mSverEnv == UniSDKShell.SERVER_ENV.SERVER_ENV_PRERELEASE) {
            sverEnvPrefix = "2.";
        }

        // Licence matching ignores case, and some hosts serve two licence tags, such as "ICNTV"
        // and "CNTV".
        if ("CIBNTV".equalsIgnoreCase(license) || "CIBN".equalsIgnoreCase(license)) {
            mLicenseDomain = sverEnvPrefix + "alpha.license.example";
        } else if ("ICNTV".equalsIgnoreCase(license) || "CNTV".equalsIgnoreCase(license)) {
            mLicenseDomain = sverEnvPrefix + "beta.license.example";
        } else if ("SNM".equalsIgnoreCase(license)) {
            mLicenseDomain = sverEnvPrefix + "gamma.license.example";
        } else if ("SARFT".equalsIgnoreCase(license)) {
            mLicenseDomain = sverEnvPrefix + "delta.license.example";
        } else {
            mLicenseDomain = sverEnvPrefix + "default.license.example";
        }

        return mLicenseDomain;
    }

    public void setPlatform(String platform) {
        TVCommonLog.i(TAG, "setPlatform, platform: " + platform);
        // An empty or null platform is ignored and the current value is kept. A non-empty one is
        // also persisted, so getPlatformId can still return it while the in-memory field is empty.
        if (!TextUtils.isEmpty(platform)) {
            mPlatformId = platform;
            MtaSdkUtils.setStringForKey(null,"box_platform_id", mPlatformId);
        }
    }

    public String getPlatformId() {
        return TextUtils.isEmpty(mPlatformId) ? MtaSdkUtils.getStringForKey(null,"box_platform_id", "") : mPlatformId;
    }

    public void uploadUniSdkLog(TvTencentSdk.OnLogUploadListener listener) {
        LogUploadManager.getInstance().setUploadListener(listener);
        LogUploadManager.getInstance().doUploadLogByType(TvTencentSdk.getmInstance().getContext(), true, 102, 0, null, true);
    }

    /**
     * 获取盒子对应的guid
     */
    public static String getGuid() {
        return KtcpMtaSdk.getBoxGuid(TvTencentSdk.getmInstance().getContext());
    }

    public String getGuidToken() {
        return MtaSdkUtils.getStringForKey(TvTencentSdk.getmInstance().getContext(),"box_guid_secret", "");
    }

    public String getQua(String quaParam) {
        return MtaSdkUtils.genMTAQUA(TvTencentSdk.getmInstance().getContext(),false, quaParam, true);
    }

    public String getEncodeQua(String quaParam) {
        return MtaSdkUtils.genSelfMtaQUA(TvTencentSdk.getmInstance().getContext(),true, quaParam);
    }

    /**
     * 获取插件升级需要的QUA
     */
    public String getPluginUpgradeQua() {
        return MtaSdkUtils.getPluginQUA(TvTencentSdk.getmInstance().getContext());
    }

    public void setLogClose(boolean forbid) {
        TVCommonLog.setLogClose(forbid);
    }

    public Map<String, String> getSDKInfo() {
        return KtcpMtaSdk.getSDKInfo();
    }

    public void setValue2Sdk(String key, String value) {
        KtcpMtaSdk.setValue2Sdk(key, value);
    }

    public String getValueFromSdk(String key) {
        return KtcpMtaSdk.getValueFromSdk(key);
    }

    public void setSubModel(String subModel) {
        KtcpMtaSdk.setSubModel(subModel);
    }

    public void enableAdLog(boolean on) {
        // 开启广告SDK日志
        try {
            // The ad settings class is looked up by name, so if it is missing the exception is
            // only logged and the SLog listener below is still installed.
            Class clazz = Class.forName("com.tencent.ads.utility.AdSetting");
            Method enableAdLog = clazz.getDeclaredMethod("enableAdLog", boolean.class);
            enableAdLog.invoke(clazz, true);
        } catch (Exception e) {
            TVCommonLog.e(TAG, "enableAdLog Exception, e: " + e.toString());
        }

        // Routes each level of the ad SDK's SLog output, including the error form with a
        // Throwable, to the matching TVCommonLog call.
        SLog.setOnLogListener(new SLog.OnLogListener() {
            @Override
            public void v(String tag, String msg) {
                TVCommonLog.v(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                TVCommonLog.d(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                TVCommonLog.i(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                TVCommonLog.w(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                TVCommonLog.e(tag, msg);
            }

            @Override
            public void e(String tag, String msg, Throwable tr) {
                TVCommonLog.e(tag, msg, tr);
            }
        });
    }

    public boolean initPlayerSdk() {
        boolean isSucc = true;
        TvTencentSdk commonSdk = TvTencentSdk.getmInstance();
        // Returns false only when TvTencentSdk has no instance, no app key or no context. An
        // already initialized player counts as success and does nothing.
        if (null == commonSdk || TextUtils.isEmpty(commonSdk.getAppkey()) || null == commonSdk.getContext()) {
            TVCommonLog.e(TAG, "### initPlayerSdk param err.");
            isSucc = false;
        } else if (mIsInitPlayer) {
            TVCommonLog.d(TAG, "### initPlayerSdk already init return");
        } else {
            // Debug mode, proxy mode, ad logging, the licence-based host config and the log
            // listener are all set before the player SDK is started by initSdk or initSdkWithGuid.
            TVK_SDKMgr.setDebugEnable(UniSDKShell.getmInstance().isDebug());
            TencentDownloadProxy.setUseService(false);
            enableAdLog(true);
            //设置HOST
            TVK_SDKMgr.setHostConfigBeforeInitSDK(HostConfigBuilder.getHostByGrantTag(commonSdk.getLicense()));
            //设置播放日志回调
            TVK_SDKMgr.setOnLogListener(new TvLogListenerAdapter());
            // A known GUID is handed to the player SDK; without one, plain initSdk is used.
            if (!TextUtils.isEmpty(commonSdk.getGuid())) {
                TVK_SDKMgr.initSdkWithGuid(commonSdk.getContext(), commonSdk.getAppkey(), "", commonSdk.getGuid());
            } else {
                TVK_SDKMgr.initSdk(commonSdk.getContext(), commonSdk.getAppkey(), "");
            }

            // 播放需要开启ott的宏定义
            TencentVideo.setOttFlag(KtcpMtaSdk.getOttFlag(commonSdk.getContext()));
            //播放参数
            String playControlParam = getStringForKey("play_control_param", "");
            // Optional player config stored under "play_control_param" is applied only when
            // present.
            if (!TextUtils.isEmpty(playControlParam)) {
                TVK_SDKMgr.initSdkConfig(playControlParam);
                TVCommonLog.d(TAG, "### initSdkConfig playControlParam: " + playControlParam);
            }

            // The platform id reported by the player SDK replaces any value from setPlatform, in
            // memory only; it is not persisted.
            mPlatformId = TVK_SDKMgr.getPlatform();

            // 设置内存大小
            KtcpMtaSdk.setP2PMemorySize();
            // The flag is set before the payment setup, so a failure there does not cause the
            // player SDK to be initialized again on the next call.
            mIsInitPlayer = true;
            TVCommonLog.v(TAG, "### initPlayerSdk mPlatformId: " + mPlatformId);
            // 支付sdk初始化
            try {
                // The payment SDK is reached by reflection and given the app id, the player's
                // platform id and "1". If its class or method is absent, the exception is only
                // logged.
                Class clazz = Class.forName("com.tencent.ktsdk.vipcharge.VipchargeInstance");
                Method initVipcharge = clazz.getDeclaredMethod("initVipcharge", String.class, String.class, String.class);
                initVipcharge.invoke(clazz, commonSdk.getAppid(), mPlatformId, "1");
            } catch (Exception e) {
                TVCommonLog.e(TAG, "initVipcharge Exception, e: " + e.toString());
            }
            TVCommonLog.d(TAG, "### initVipCharge");
        }
        return isSucc;
    }

    public void getSKeyAsync(Context context, TvTencentSdk.OnTVSKeyListener onTVSKeyListener) {
        // LanmeVan.reset is called before each key request, and the caller's listener is passed on
        // to receive the result.
        LanmeVan.reset();
        LanmeVan.getTVSKey(context, onTVSKeyListener);
    }

    /**
     * 获取虚拟skey
     */
    public void getVirtualTVSKey(Context context, long macTime, String qqNum, String weChatNum, TvTencentSdk.OnTVSKeyListener onTVSKeyListener) {
        LanmeVan.reset();
        LanmeVan.getVirtualTVSKey(context, macTime, qqNum, weChatNum, onTVSKeyListener);
    }

    public void startCheckSpeed(Context context) {
        // With no context, the SDK's context is used instead; if that is null too, nothing is
        // started.
        if (context == null) {
            context = TvTencentSdk.getmInstance().getContext();
            if (context == null) {
                TVCommonLog.d(TAG, "context is null.");
                return;
            }
        }
        try {
            Intent intent1 = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed because the context used here may not be an
            // Activity, for example the SDK's stored context.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setClass(context, NetworkSpeedActivity.class);
            context.startActivity(intent1);
        } catch (Exception ex) {
            TVCommonLog.d(TAG, "startCheckSpeed, ex: " + ex.toString());
        }

    }

    //返回openID（仅qq/wx登录时返回）
    public String getOpenId() {
        String ktLogin = AccountDBHelper.getInstance().getKtLogin();
        // The open id and access token are returned only for "qq" or "wx" logins, compared
        // ignoring case; any other login type gets an empty string.
        if ("qq".equalsIgnoreCase(ktLogin) || "wx".equalsIgnoreCase(ktLogin)) {
            return AccountDBHelper.getInstance().getOpenId();
        }
        return "";
    }

    //返回accessToken（仅qq/wx登录时返回）
    public String getAccessToken() {
        String ktLogin = AccountDBHelper.getInstance().getKtLogin();
        if ("qq".equalsIgnoreCase(ktLogin) || "wx".equalsIgnoreCase(ktLogin)) {
            return AccountDBHelper.getInstance().getAccessToken();
        }
        return "";
    }

    //返回vuserId（非qq登录时返回）
    public String getVuserId() {
        String ktLogin = AccountDBHelper.getInstance().getKtLogin();
        // The vuser id and session are withheld only for "qq" logins. Any other value, including
        // "wx", empty or null, returns the stored value.
        if (!"qq".equalsIgnoreCase(ktLogin)) {
            return AccountDBHelper.getInstance().getVuserId();
        }
        return "";
    }

    //返回vuSession（非qq登录时返回）
    public String getVuSession() {
        String ktLogin = AccountDBHelper.getInstance().getKtLogin();
        if (!"qq".equalsIgnoreCase(ktLogin)) {
            return AccountDBHelper.getInstance().getVusession();
        }
        return "";
    }

    //返回登录类别，如qq/wx
    public String getKtLogin() {
        return AccountDBHelper.getInstance().getKtLogin();
    }

    //返回三方账户id
    public String getThirdAccountId() {
        return AccountDBHelper.getInstance().getThirdAccountId();
    }


    public String getPlayKtLogin() {
        return mPlayKtLogin;
    }

    public String getPlayOpenId() {
        return mPlayOpenId;
    }

    public String getPlayAccessToken() {
        return mPlayAccessToken;
    }

    public String getPlayVuserid() {
        return mPlayVuserid;
    }

    public String getPlayVusession() {
        return mPlayVusession;
    }

    public String getPlayMainLogin() {
        return mPlayMainLogin;
    }

    public String getPlayQQAppId() {
        return mPlayQQAppId;
    }

    public String getPlayWXAppId() {
        return mPlayWXAppId;
    }

    public void setPlayKtLogin(String ktLogin) {
        mPlayKtLogin = ktLogin;
    }

    public void setPlayOpenId(String playOpenId) {
        mPlayOpenId = playOpenId;
    }

    public void setPlayAccessToken(String playAccessToken) {
        mPlayAccessToken = playAccessToken;
    }

    public void setPlayVuserid(String playVuserid) {
        mPlayVuserid = playVuserid;
    }

    public void setPlayVusession(String playVusession) {
        mPlayVusession = playVusession;
    }

    public void setPlayMainLogin(String playMainLogin) {
        mPlayMainLogin = playMainLogin;
    }

    public void setPlayQQAppId(String playQQAppId) {
        mPlayQQAppId = playQQAppId;
    }

    public void setPlayWXAppId(String playWXAppId) {
        mPlayWXAppId = playWXAppId;
    }

    /**
     * Resets all eight play login fields to empty strings; AccountDBHelper data is left untouched.
     */
    public void clearPlayUserInfo() {
        mPlayKtLogin = "";
        mPlayOpenId = "";
        mPlayAccessToken = "";
        mPlayVuserid = "";
        mPlayVusession = "";

        mPlayMainLogin = "";
        mPlayQQAppId = "";
        mPlayWXAppId = "";
    }

    // 获取微信Appid，优先使用终端配置
    public String getWXAppid() {
        String wenXinAppid = "";
        // A WeChat app id configured in UniSDKShell takes priority. Otherwise the stored "wxappid"
        // value is used, defaulting to VipchargeConfig.wxAppId.
        if (!TextUtils.isEmpty(UniSDKShell.getWxAppId())) {
            wenXinAppid = UniSDKShell.getWxAppId();
        } else {
            wenXinAppid = getStringForKey("wxappid", VipchargeConfig.wxAppId);
        }
        return wenXinAppid;
    }

    public void reportPluginUpgrade(Context context, String upgradeResult, String requestType, Properties prop) {
        if (context == null)
            return;

        // Common report properties are merged into the caller's prop, replacing any keys that
        // appear in both. The combined set is then sent as the "tv_unisdk_uastream" event.
        Properties properties = MtaSdkUtils.getCommon(context, upgradeResult, requestType, mPlatformId);
        prop.putAll(properties);
        StatService.trackCustomKVEvent(context, "tv_unisdk_uastream", prop);
    }


    /**
     * Reads a stored string through MtaSdkUtils with a null context. Keys such as "kt_extend",
     * "wxappid", "play_control_param" and "is_support_4k" are read this way.
     */
    public static String getStringForKey(String key, String defValue){
        return MtaSdkUtils.getStringForKey(null, key, defValue);
    }

    public static void setStringForKey(String key, String value){
        MtaSdkUtils.setStringForKey(null, key, value);
    }

    public void notifyAppToFront(){
        TVCommonLog.d(TAG, "### notifyAppToFront");
        FactoryManager.getPlayManager().appToFront();
    }

    public void notifyAppToBack(){
        TVCommonLog.d(TAG, "### notifyAppToBack");
        FactoryManager.getPlayManager().appToBack();
    }

    /**
     * 设置是否启用VIP倒计时
     * @param isEnable true:启用，false:不启用
     */
    public void setEnableVipCountdown(boolean isEnable){
        TVCommonLog.d(TAG, "### setEnableVipCountdown isEnable:" + isEnable);
        AppAdConfig.getInstance().setEnableVipCountdown(isEnable);
    }

    public static SharedPreferences getSharedPreferencesCompatibly(Context context, String name, int mode) {
        // From Android N on, the mode argument is ignored and MODE_PRIVATE is used, because
        // world-readable or world-writable modes throw a SecurityException there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return context.getSharedPreferences(name, mode);
        } else {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    /**
     * 是否是支持4k端
     */
    public boolean isSupport4K() {
        // Only the stored value "1", in any case, means 4K support; the default "0" means no
        // support.
        return CommonShellAPI.getStringForKey("is_support_4k", "0").equalsIgnoreCase("1");
    }

    /**
     * 是否需要默认支付(云控)，默认值：关闭
     */
    public boolean isSupportDefPay() {
        // Enabled only when the cloud config "def_pay_cfg" has open_flg equal to 1. A missing
        // config gives 0, so the feature is off by default.
        int defPayFlg = CommonConfigManager.getConfigInt("def_pay_cfg", "open_flg", 0);
        return 1 == defPayFlg;
    }

    /**
     * 是否需要irs上报(云控)，默认值：打开
     */
    public boolean isSupportIrsReport() {
        // Disabled only when "irs_report_cfg" sets open_flg to something other than 1; the default
        // of 1 keeps it on.
        int massic = CommonConfigManager.getConfigInt("irs_report_cfg", "open_flg", 1);
        return 1 == massic;
    }

}
