/*
 * Acts as a process-wide singleton front end that reaches the SDK's feature modules only through
 * reflection, so each call works or fails at runtime depending on whether the named class can be
 * loaded. init stores the caller's settings and forwards them to two modules, and the settings
 * getters fall back to UniSDKShell while a field is still empty. Module objects are created lazily
 * and cached, while most other calls look up the common API singleton on every call and return an
 * empty or null default after logging any failure. It also keeps a small queue of startup report
 * records in SharedPreferences and owns one handler thread and three thread pools.
 */
package com.tencent.ktsdk.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tencent.ktsdk.main.sdk_interface.HttpDNSInterface;
import com.tencent.ktsdk.main.sdk_interface.PreloadInterface;
import com.tencent.ktsdk.main.sdk_interface.QueryInfoInterface;
import com.tencent.ktsdk.main.sdk_interface.ReportInterface;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TvTencentSdk {
    private static final String TAG = "TvTencentSdk";

    /**
     * Cap on how many encoded init records setInitReportInfo keeps queued; a new record is dropped
     * once the stored string already holds this many entries. The field is not final, so changing
     * it at runtime changes the cap for later calls.
     */
    public static int MAX_INIT_REPORT_BUFF = 5;

    /**
     * SharedPreferences file and key under which all queued init records live together as one
     * string joined by '|'.
     */
    private static final String INIT_REPORT_INFO_SP = "unisdk_init_info_pref";
    private static final String INIT_INFO_NAME      = "init_info";

    /**
     * Fully qualified class names loaded with Class.forName; if any of these classes is renamed or
     * absent, the matching method logs an error and returns its default instead of failing to
     * compile.
     */
    private static final String MTAREPORTMNG_CLASS = "com.tencent.ktsdk.report.MtaReportMng";
    private static final String KTCPMTASDK_CLASS = "com.tencent.ktsdk.report.KtcpMtaSdk";
    private static final String ROTATEINS_CLASS = "com.tencent.ktsdk.rotate.player.RotateInstance";
    private static final String VIPCHARGEINS_CLASS = "com.tencent.ktsdk.vipcharge.VipchargeInstance";
    private static final String COMMON_API_CLASS = "com.tencent.ktsdk.common.common.CommonShellAPI";
    private static final String QUERYINFOMNG_CLASS = "com.tencent.ktsdk.query.QueryInfoMng";
    private static final String SDKMGRINS_CLASS = "com.tencent.ktsdk.mediaplayer.KTTV_SDKMgrInstance";
    private static final String PRELOADINS_CLASS = "com.tencent.ktsdk.preload.PreloadInstance";
    private static final String HTTPDNSINS_CLASS = "com.tencent.httpdns.HttpDNSInstance";
    private static final String WEBSOCKETFACTORY_CLASS = "com.tencent.ktsdk.vipcharge.WebSocketFactory";

    /**
     * Holds the one instance built by getmInstance; it is written only inside the class lock.
     */
    private static TvTencentSdk mInstance = null;

    /**
     * Sizes for the normal and background pools built by initThreadPool and by the lazy getters;
     * the keep-alive value is read as seconds.
     */
    private static int MAX_COMMON_NORMAL_THREAD_POOL_NUM = 3;
    private static int DEFAULT_COMMON_NORMAL_THREAD_POOL_NUM = 2;
    private static int MAX_COMMON_BACKGROUND_THREAD_POOL_NUM = 2;
    private static int DEFAULT_COMMON_BACKGROUND_THREAD_POOL_NUM = 0;
    private static long DEFAULT_KEEP_ALIVE_TIME = 60;

    /**
     * Set only by init. getContext falls back when this is null, but the init-report methods need
     * it directly and do nothing without it.
     */
    private Context mCtx;

    /**
     * Lazily created module instances; each one stays null after a failed load, so the next getter
     * call tries the load again.
     */
    private ReportInterface mReportInterface = null;
    private RotateInterface mRoateInterface = null;
    private VipchargeInterface mVipchargeInterface = null;
    private KTTV_SDKMgr mKTTV_SDKMgr = null;
    private QueryInfoInterface mQueryInfoInterface = null;
    private PreloadInterface mPreloadInterface = null;
    private HttpDNSInterface mHttpDnsInterface = null;

    /**
     * Settings passed to init; an empty value makes the matching getter ask UniSDKShell instead.
     */
    private String mPT = "";
    private String mLicense = "";
    private String mPR = "";
    private String mChannel = "";
    private String mAppkey = "";
    private String mAppid = "";

    /**
     * Empty arrays used only as monitor objects: this one guards the read-modify-write of the
     * init-report string, and the later ones guard lazy creation of the handler thread and of each
     * pool.
     */
    private byte[] mInitReportInfoLock = new byte[0];

    /**
     * Created up front by the constructor through initThreadPool; the getters below build one only
     * if that attempt left the field null.
     */
    private HandlerThread mCommonHandlerThread = null;
    private ExecutorService mBgExecutorService = null;
    private ExecutorService mNmExecutorService = null;
    private ExecutorService mRtExecutorService = null;

    private byte[] mCommonHandlerThreadLock = new byte[0];
    private byte[] mBgExecutorServiceLock = new byte[0];
    private byte[] mNmExecutorServiceLock = new byte[0];
    private byte[] mRtExecutorServiceLock = new byte[0];

    /**
     * Gives every thread it creates the same name, defaulting to sdk_common_thread when the given
     * name is null or empty.
     */
    private static class SdkThreadFactory implements ThreadFactory{
        String threadName = "sdk_common_thread";

        SdkThreadFactory(String name){
            if (!TextUtils.isEmpty(name)) {
                threadName = name;
            }
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, threadName);
        }
    }

    /**
     * Private, so getmInstance is the only way to get an instance; starting the threads here means
     * they exist before any getter runs.
     */
    private TvTencentSdk() {
        initThreadPool();
    }

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * second check inside the class lock stops two threads that both saw null from each building
     * an instance.
     */
    public static TvTencentSdk getmInstance() {
        if (mInstance == null) {
            synchronized (TvTencentSdk.class) {
                if (mInstance == null) {
                    mInstance = new TvTencentSdk();
                }
            }
        }
        return mInstance;
    }

    /**
     * Stores the settings first, so the getters see them even if the reflective calls fail. Both
     * modules are set up in one try block, so if the first call throws, initVipcharge is skipped.
     * Either way the method returns true and only logs the failure. The first call passes PR, PT,
     * channel and license in that order, which differs from this method's parameter order.
     */
    public boolean init(Context ctx, String PT, String license, String channel, String PR, String appkey, String appid) {
        mCtx = ctx;
        mPT = PT;
        mPR = PR;
        mChannel = channel;
        mLicense = license;
        mAppkey = appkey;
        mAppid = appid;
        Log.i(TAG, "### init call!");
        try {
            Class<?> clazz = Class.forName(KTCPMTASDK_CLASS);
            // Looks up a static method; passing the Class object as the receiver is harmless
            // because invoke ignores the receiver for static methods.
            Method method = clazz.getDeclaredMethod("init",
                    new Class[]{Context.class, String.class, String.class, String.class, String.class});
            method.invoke(clazz, new Object[]{ctx, PR, PT, channel, license});

            Class<?> clazz1 = Class.forName(VIPCHARGEINS_CLASS);
            Method method1 = clazz1.getDeclaredMethod("initVipcharge",
                    new Class[]{String.class, String.class, String.class});
            // getPlatformId also goes through reflection and yields an empty string if the common
            // API cannot be reached.
            method1.invoke(clazz1, new Object[]{appid, getPlatformId(), "1"});
        } catch (Throwable ex) {
            Log.e(TAG, "### init Exception, e: " + ex.toString());
        }
        return true;
    }

    /**
     * Creates the report module through its no-argument constructor on the first call and reuses
     * it afterwards; returns null if the class cannot be loaded, instantiated or cast.
     */
    public ReportInterface getReportObj() {
        if (mReportInterface == null) {
            try {
                Class<?> clazz = Class.forName(MTAREPORTMNG_CLASS);
                mReportInterface = (ReportInterface)clazz.newInstance();
            } catch (Throwable ex) {
                Log.e(TAG, "### getReportObj initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
            }
        }
        return mReportInterface;
    }

    /**
     * Same lazy pattern for the vip charge module; this instance is separate from the static
     * initVipcharge call made in init.
     */
    public VipchargeInterface getVipchargeObj() {
        if (mVipchargeInterface == null) {
            try {
                Class<?> clazz = Class.forName(VIPCHARGEINS_CLASS);
                mVipchargeInterface = (VipchargeInterface)clazz.newInstance();
            } catch (Throwable ex) {
                Log.e(TAG, "### getVipchargeObj initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
            }
        }
        return mVipchargeInterface;
    }

    /**
     * Same lazy pattern for the rotate module; returns null when the class cannot be loaded.
     */
    public RotateInterface getRotateObj(){
        if(mRoateInterface == null){
            try {
                Class<?> clazz = Class.forName(ROTATEINS_CLASS);
                mRoateInterface = (RotateInterface) clazz.newInstance();
            }catch (Throwable t){
                Log.e(TAG, "### getRotateObj initRst:" + UniSDKShell.mInitRst + ", ex: " + t.toString());
            }
        }
        return mRoateInterface;
    }

    /**
     * Same lazy pattern for the query module; returns null when the class cannot be loaded.
     */
    public QueryInfoInterface getQueryInterface() {
        if (mQueryInfoInterface == null) {
            try {
                Class<?> clazz = Class.forName(QUERYINFOMNG_CLASS);
                mQueryInfoInterface = (QueryInfoInterface) clazz.newInstance();
            } catch (Throwable ex) {
                Log.e(TAG, "### getQueryInterface initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
            }
        }
        return mQueryInfoInterface;
    }

    /**
     * Same lazy pattern for the player manager; callers must handle a null return when the class
     * cannot be loaded.
     */
    public KTTV_SDKMgr getPlayerObj(){
        if(mKTTV_SDKMgr == null){
            try {
                Class<?> clazz = Class.forName(SDKMGRINS_CLASS);
                mKTTV_SDKMgr = (KTTV_SDKMgr) clazz.newInstance();
            } catch (Throwable ex) {
                Log.e(TAG, "### getPlayerObj initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
            }
        }
        return mKTTV_SDKMgr;
    }

    /**
     * Same lazy pattern for the preload module; returns null when the class cannot be loaded.
     */
    public PreloadInterface getPreloadObj(){
        if( mPreloadInterface==null ){
            try {
                Class<?> clazz = Class.forName(PRELOADINS_CLASS);
                mPreloadInterface = (PreloadInterface) clazz.newInstance();
            } catch (Throwable ex) {
                Log.e(TAG, "### getPreloadObj initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
            }
        }

        return mPreloadInterface;
    }

    /**
     * Gets the common API singleton through its static getmInstance, then calls initPlayerSdk on
     * it. Any failure, including a result that fails the cast to boolean, leaves the result false.
     */
    public boolean initPlayerSdk(){
        boolean ret = false;
        try {
            Class<?> commonApiClz = Class.forName(COMMON_API_CLASS);
            Method method = commonApiClz.getDeclaredMethod("getmInstance");
            Object commmApiObj = method.invoke(commonApiClz);
            Method method1 = commonApiClz.getDeclaredMethod("initPlayerSdk");
            ret = (boolean)method1.invoke(commmApiObj);
        }catch (Throwable t){
            Log.e(TAG, "### initPlayerSdk initRst:" + UniSDKShell.mInitRst + ", ex: " + t.toString());
        }
        return ret;
    }

    /**
     * Creates the HTTP DNS module once but calls initHttpDNS on every call, so repeated calls run
     * that initialisation again on the cached object.
     */
    public void initHttpDNS(){
        try {
            if (mHttpDnsInterface == null) {
                Class<?> clazz = Class.forName(HTTPDNSINS_CLASS);
                mHttpDnsInterface = (HttpDNSInterface) clazz.newInstance();
            }

            if(mHttpDnsInterface != null)
                mHttpDnsInterface.initHttpDNS();
        }catch (Throwable t){
            Log.e(TAG, "### initHttpDNS initRst:" + UniSDKShell.mInitRst + ", ex: " + t.toString());
        }
    }

    /**
     * Prefers the context given to init; before init, or if init received null, it asks
     * UniSDKShell.
     */
    public Context getContext() {
        return mCtx == null ? UniSDKShell.getmInstance().getContext() : mCtx;
    }

    /**
     * Each of these settings getters treats null and empty alike through TextUtils.isEmpty and
     * then defers to UniSDKShell. For example, if init was given an empty channel, getChannel
     * returns UniSDKShell's channel instead.
     */
    public String getLicense() {
        return TextUtils.isEmpty(mLicense) ? UniSDKShell.getmInstance().getLicense() : mLicense;
    }

    public String getPT() {
        return TextUtils.isEmpty(mPT) ? UniSDKShell.getmInstance().getPT() : mPT;
    }

    public String getPR() {
        return TextUtils.isEmpty(mPR) ? UniSDKShell.getmInstance().getPR() : mPR;
    }

    public String getChannel() {
        return TextUtils.isEmpty(mChannel) ? UniSDKShell.getmInstance().getChannel() : mChannel;
    }

    public String getAppkey() {
        return TextUtils.isEmpty(mAppkey) ? UniSDKShell.getmInstance().getAppkey() : mAppkey;
    }

    public String getAppid() {
        return TextUtils.isEmpty(mAppid) ? UniSDKShell.getmInstance().getAppid() : mAppid;
    }

    /**
     * Like the other common API proxies below, this resolves the class, fetches its singleton
     * through the static getmInstance and invokes the named method on it every time, with no
     * caching. On any failure it logs together with UniSDKShell.mInitRst and returns an empty
     * string.
     */
    public String getGuid() {
        String guid = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getGuid");
            guid = (String)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getGuid initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return guid;
    }

    /**
     * Passes the listener straight through. If the reflective call fails, the listener is never
     * called, so callers get no callback in that case.
     */
    public void triggerUploadLog(OnLogUploadListener listener) {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("uploadUniSdkLog", OnLogUploadListener.class);
            method1.invoke(obj, listener);
        } catch (Throwable ex) {
            Log.e(TAG, "### triggerUploadLog initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * Same proxy pattern; returns an empty string if the lookup or the call fails.
     */
    public String getGuidToken() {
        String guidToken = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getGuidToken");
            guidToken = (String)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getGuidToken initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return guidToken;
    }

    /**
     * Forwards the given guid unchanged to the common API's getQua; returns an empty string on
     * failure.
     */
    public String getQua(String guid) {
        String qua = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getQua", String.class);
            qua = (String)method1.invoke(obj, guid);
        } catch (Throwable ex) {
            Log.e(TAG, "### getQua initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return qua;
    }

    /**
     * Forwards the uid unchanged to getEncodeQua; returns an empty string on failure.
     */
    public String getEncodeQua(String uid) {
        String ret = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getEncodeQua", String.class);
            ret = (String)method1.invoke(obj, uid);
        } catch (Throwable ex) {
            Log.e(TAG, "### getEncodeQua initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return ret;
    }

    /**
     * Takes no arguments and returns an empty string on failure.
     */
    public String getPluginUpgradeQua() {
        String ret = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getPluginUpgradeQua");
            ret = (String)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getPluginUpgradeQua initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return ret;
    }

    /**
     * Sends resolved settings: getContext, getPT and getChannel apply their UniSDKShell fallbacks
     * before the call, so the reported values may come from UniSDKShell rather than from init.
     */
    public void reportPluginUpgrade(Properties properties) {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("reportPluginUpgrade", Context.class, String.class, String.class, Properties.class);
            method1.invoke(obj, getContext(), getPT(), getChannel(), properties);
        } catch (Throwable ex) {
            Log.e(TAG, "### reportPluginUpgrade initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * Also used inside init, where it runs before init has returned; returns an empty string on
     * failure.
     */
    public String getPlatformId() {
        String platformId = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getPlatformId");
            platformId = (String)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getPlatformId initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return platformId;
    }

    /**
     * This method, the next four account getters and getWebSocketFactory are synchronized on this
     * instance, so they run one at a time relative to each other. The other methods take no such
     * lock.
     */
    public synchronized String getOpenId() {
        String openId = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getOpenId");
            openId = (String)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getOpenId initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return openId;
    }

    /**
     * Same synchronized proxy pattern; returns an empty string on failure.
     */
    public synchronized String getAccessToken() {
        String accessToken = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getAccessToken");
            accessToken = (String)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getAccessToken initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return accessToken;
    }

    /**
     * Same synchronized proxy pattern; returns an empty string on failure.
     */
    public synchronized String getKtLogin() {
        String ktLogin = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getKtLogin");
            ktLogin = (String)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getKtLogin initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return ktLogin;
    }

    /**
     * Same synchronized proxy pattern; returns an empty string on failure.
     */
    public synchronized String getVuserId() {
        String vuserId = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getVuserId");
            vuserId = (String)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getVuserId initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return vuserId;
    }

    /**
     * Same synchronized proxy pattern; returns an empty string on failure.
     */
    public synchronized String getVuSession() {
        String vuSession = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getVuSession");
            vuSession = (String)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getVuSession initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return vuSession;
    }

    /**
     * Builds a new factory on every call through the public constructor that takes a WebView and
     * does not cache it. Returns null on failure.
     */
    public synchronized SDKWebSocketFactory getWebSocketFactory(WebView webView) {
        SDKWebSocketFactory factory = null;
        try {
            Class<?> clazz = Class.forName(WEBSOCKETFACTORY_CLASS);
            Constructor<?> constructor = clazz.getConstructor(WebView.class);
            factory = (SDKWebSocketFactory)constructor.newInstance(webView);
        } catch (Throwable ex) {
            Log.e(TAG, "### getWebSocketFactory initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return factory;
    }

    /**
     * Starts from a built-in default and keeps it only if the reflective call throws. A successful
     * call returns whatever the common API gives back, even null.
     */
    public String getLicenseDomain() {
        String licenseDomain = "tv.ott.video.qq.com";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getLicenseDomain");
            licenseDomain = (String)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getLicenseDomain initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return licenseDomain;
    }

    /**
     * The result arrives only through the listener. If the reflective call fails, neither listener
     * method is called.
     */
    public void getSKeyAsync(Context context, OnTVSKeyListener listener) {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getSKeyAsync", Context.class, OnTVSKeyListener.class);
            method1.invoke(obj, context, listener);
        } catch (Throwable ex) {
            Log.e(TAG, "### getSKeyAsync initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * The primitive parameter must be looked up as long.class, and invoke unboxes the value; a
     * lookup with Long.class would not find the method.
     */
    public void getVirtualTVSKey(Context context, long virorid, String deviceToke, String pseudoGuid, OnTVSKeyListener listener) {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getVirtualTVSKey", Context.class, long.class, String.class, String.class, OnTVSKeyListener.class);
            method1.invoke(obj, context, virorid, deviceToke, pseudoGuid, listener);
        } catch (Throwable ex) {
            Log.e(TAG, "### getVirtualTVSKey initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * Likewise looked up with the primitive boolean.class.
     */
    public void setLogClose(boolean maskLog) {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("setLogClose", boolean.class);
            method1.invoke(obj, maskLog);
        } catch (Throwable ex) {
            Log.e(TAG, "### setLogClose initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * Unlike the string proxies, this returns null rather than an empty map when the call fails.
     * The cast is unchecked, so the map's entry types are not verified here.
     */
    public Map<String, String> getSDKInfo() {
        Map<String, String> sdkInfo = null;
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getSDKInfo");
            sdkInfo = (Map<String, String>)method1.invoke(obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### getSDKInfo initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return sdkInfo;
    }

    /**
     * Key and value are forwarded as given; a failure is only logged.
     */
    public void setValue2Sdk(String key, String value) {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("setValue2Sdk", String.class, String.class);
            method1.invoke(obj, key, value);
        } catch (Throwable ex) {
            Log.e(TAG, "### setValue2Sdk initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * Returns an empty string on failure, so an empty result does not by itself show whether the
     * call failed.
     */
    public String getValueFromSdk(String key) {
        String value = "";
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object obj = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("getValueFromSdk", String.class);
            value = (String)method1.invoke(obj, key);
        } catch (Throwable ex) {
            Log.e(TAG, "### getValueFromSdk initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
        return value;
    }

    /**
     * Forwards the string argument unchanged; a failure is only logged.
     */
    public void setSubModel(String obj) {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object object = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("setSubModel", String.class);
            method1.invoke(object, obj);
        } catch (Throwable ex) {
            Log.e(TAG, "### setSubModel initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * The flag is passed with the primitive boolean.class signature.
     */
    public void enableAdLog(boolean enabled) {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object object = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("enableAdLog", boolean.class);
            method1.invoke(object, enabled);
        } catch (Throwable ex) {
            Log.e(TAG, "### enableAdLog initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * Calls the common API method named startCheckSpeed, so a rename on either side must be
     * mirrored here.
     */
    public void startH5CheckSpeed(Context context) {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object object = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("startCheckSpeed", Context.class);
            method1.invoke(object, context);
        } catch (Throwable ex) {
            Log.e(TAG, "### startH5CheckSpeed initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * Forwarded with no arguments. Nothing here tracks foreground or background state, so
     * duplicate calls reach the common API each time.
     */
    public void notifyAppToFront() {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object object = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("notifyAppToFront");
            method1.invoke(object);
        } catch (Throwable ex) {
            Log.e(TAG, "### notifyAppToFront initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * Same as notifyAppToFront, for the opposite transition.
     */
    public void notifyAppToBack() {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object object = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("notifyAppToBack");
            method1.invoke(object);
        } catch (Throwable ex) {
            Log.e(TAG, "### notifyAppToBack initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * The flag is passed with the primitive boolean.class signature.
     */
    public void setEnableVipCountdown(boolean enabled) {
        try {
            Class<?> clazz = Class.forName(COMMON_API_CLASS);
            Method method = clazz.getDeclaredMethod("getmInstance");
            Object object = method.invoke(clazz);
            Method method1 = clazz.getDeclaredMethod("setEnableVipCountdown", boolean.class);
            method1.invoke(object, enabled);
        } catch (Throwable ex) {
            Log.e(TAG, "### setEnableVipCountdown initRst:" + UniSDKShell.mInitRst + ", ex: " + ex.toString());
        }
    }

    /**
     * Appends one record to the queue stored in SharedPreferences. A null info returns silently,
     * and a missing context logs and returns. There is no UniSDKShell fallback here, so init must
     * have set the context first.
     */
    public void setInitReportInfo(InitReportInfo info){
        if( info == null ){
            return ;
        }

        if( mCtx == null ){
            Log.e(TAG, "### setInitReportInfo Context null.");
            return ;
        }

        synchronized (mInitReportInfoLock){
            try{
                // Encodes the record as reportTime_initCost-initRst-dexLoadCost-dexLoadRst, the
                // same layout as InitReportInfo.toString. For example, time 1000, cost 120, rst 0,
                // dex cost 35 and dex rst 1 give "1000_120-0-35-1", which getInitReportInfo parses
                // back.
                String strInitReportInfo = String.format("%d_%d-%d-%d-%d",info.mReportTime,  info.mInitCost, info.mInitRst, info.mDexLoadCost, info.mDexLoadRst);
                Log.i(TAG, "### setInitReportInfo reportInfo:" + strInitReportInfo);
                SharedPreferences settings = mCtx.getSharedPreferences(INIT_REPORT_INFO_SP, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // With no key, or an empty stored value, the new record becomes the whole string.
                if( !settings.contains(INIT_INFO_NAME) ){
                    editor.putString(INIT_INFO_NAME, strInitReportInfo);
                    editor.apply();
                }else{
                    String oldInitReportInfo = settings.getString(INIT_INFO_NAME, "");
                    if( TextUtils.isEmpty(oldInitReportInfo) ){
                        editor.putString(INIT_INFO_NAME, strInitReportInfo);
                        editor.apply();
                    }else{
                        // split takes a regex, so the bar is escaped. With "A|B|C|D|E" stored and
                        // the cap at 5, the new record is dropped and the string is unchanged.
                        String[] arr = oldInitReportInfo.split("\\|");
                        if( arr!=null && arr.length>=MAX_INIT_REPORT_BUFF ){
                            Log.e(TAG, "### setInitReportInfo reach max buf num:" + MAX_INIT_REPORT_BUFF);
                            return ;
                        }

                        // Appends at the end, and getInitReportInfo takes from the front, so
                        // records come back oldest first.
                        oldInitReportInfo += "|" + strInitReportInfo;
                        editor.putString(INIT_INFO_NAME, oldInitReportInfo);
                        // apply updates the in-memory preferences at once and writes to disk
                        // asynchronously, so a later get under the same lock already sees the new
                        // string.
                        editor.apply();
                    }
                }
            }catch ( Exception ex ){
                Log.e(TAG, "### setInitReportInfo Exception:" + ex.toString());
            }
        }
    }

    /**
     * Removes and returns the oldest queued record. Returns null when the context is missing, the
     * queue is empty or the record does not have the expected shape.
     */
    public InitReportInfo getInitReportInfo(){
        InitReportInfo info = null;
        if( mCtx == null ){
            Log.e(TAG, "### getInitReportInfo Context null.");
            return info;
        }

        synchronized (mInitReportInfoLock){
            try {
                SharedPreferences settings = mCtx.getSharedPreferences(INIT_REPORT_INFO_SP, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                if( !settings.contains(INIT_INFO_NAME) ){
                    return info;
                }else{
                    String oldInitReportInfo = settings.getString(INIT_INFO_NAME, "");
                    if( TextUtils.isEmpty(oldInitReportInfo) ){
                        return info;
                    }else{
                        Log.i(TAG, "### getInitReportInfo info:" + oldInitReportInfo);
                        String strInitReportInfo = "";
                        String leftReportInfo = "";
                        // Splits off the first record: "A|B|C" gives "A" and leaves "B|C". A
                        // single "A" leaves an empty remainder, and later calls then return null
                        // until setInitReportInfo replaces the empty value.
                        int idx = oldInitReportInfo.indexOf("|");
                        if( idx>=0 && (idx+1 < oldInitReportInfo.length()) ){
                            strInitReportInfo = oldInitReportInfo.substring(0, idx);
                            leftReportInfo = oldInitReportInfo.substring(idx+1);
                        }else{
                            strInitReportInfo = oldInitReportInfo;
                        }

                        // The record is removed before it is parsed, so a record that fails to
                        // parse below is still gone from the queue.
                        editor.putString(INIT_INFO_NAME, leftReportInfo);
                        editor.apply();

                        Log.i(TAG, "### getInitReportInfo reportInfo:" + strInitReportInfo);
                        Log.i(TAG, "### getInitReportInfo leftInfo:" + leftReportInfo);

                        info = new InitReportInfo();
                        // "1000_120-0-35-1" splits into "1000" and "120-0-35-1", and the second
                        // part must then split into exactly four numbers. Any other number of
                        // parts returns null.
                        String[] arr = strInitReportInfo.split("_");
                        if( arr==null || arr.length!=2 ){
                            return null;
                        }else{
                            info.mReportTime = Long.parseLong(arr[0]);
                        }

                        if( TextUtils.isEmpty(arr[1]) ){
                            return null;
                        }else{
                            String[] infoArr = arr[1].split("-");
                            if( infoArr==null || infoArr.length!=4 ){
                                return null;
                            }else{
                                info.mInitCost = Integer.parseInt(infoArr[0]);
                                info.mInitRst  = Integer.parseInt(infoArr[1]);
                                info.mDexLoadCost = Integer.parseInt(infoArr[2]);
                                info.mDexLoadRst  = Integer.parseInt(infoArr[3]);
                            }
                        }
                    }
                }
            }catch ( Exception ex ){
                // Exceptions from the preferences or from number parsing are logged here and not
                // rethrown.
                Log.e(TAG, "### getInitReportInfo Exception:" + ex.toString());
            }
        }

        return info;
    }

    /**
     * Builds the shared threads once, at construction. Any failure is logged and leaves the
     * affected fields null, so the lazy getters can try again.
     */
    private void initThreadPool(){
        try {
            if( mCommonHandlerThread == null ){
                mCommonHandlerThread = new HandlerThread("sdk_common_handler_thread");
                mCommonHandlerThread.start();
            }

            if( mBgExecutorService == null ){
                SdkThreadFactory factory = new SdkThreadFactory("sdk_bg_thread_pool");
                // Core size 0 with an unbounded queue: the executor starts a single worker when
                // work arrives and queues the rest, so background tasks run one at a time, and
                // that worker exits after 60 idle seconds.
                mBgExecutorService = new ThreadPoolExecutor(DEFAULT_COMMON_BACKGROUND_THREAD_POOL_NUM, MAX_COMMON_BACKGROUND_THREAD_POOL_NUM,
                        DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(), factory);
            }

            if( mNmExecutorService == null ){
                SdkThreadFactory factory = new SdkThreadFactory("sdk_nm_thread_pool");
                // Core size 2 with an unbounded queue: at most two threads run tasks, extra tasks
                // wait in the queue, and the core threads stay alive when idle.
                mNmExecutorService = new ThreadPoolExecutor(DEFAULT_COMMON_NORMAL_THREAD_POOL_NUM, MAX_COMMON_NORMAL_THREAD_POOL_NUM,
                        DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(), factory);
            }

            if( mRtExecutorService == null ){
                SdkThreadFactory factory = new SdkThreadFactory("sdk_rt_thread_pool");
                // A SynchronousQueue holds no tasks, so each submission that finds no idle thread
                // starts a new one, with no upper bound. Idle threads exit after 60 seconds.
                mRtExecutorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                        DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                        new SynchronousQueue<>(), factory);
            }

        }catch (Throwable t){
            Log.e(TAG, "### initThreadPool Err:" + t.toString());
        }
    }

    /**
     * Lazy fallback for when initThreadPool did not create the thread; the lock and second null
     * check keep two callers from starting two threads. The thread built here has a different name
     * from the one the constructor starts.
     */
    public HandlerThread getCommonHandlerThread(){
        if( mCommonHandlerThread == null ){
            synchronized (mCommonHandlerThreadLock){
                if( mCommonHandlerThread == null ){
                    mCommonHandlerThread = new HandlerThread("unisdk_common_handler_thread");
                    mCommonHandlerThread.start();
                }
            }
        }
        return mCommonHandlerThread;
    }

    /**
     * Uses the same settings as the constructor's background pool, so callers get the same
     * one-at-a-time behaviour whichever path created it.
     */
    public ExecutorService getCommonBgExecutorService(){
        if( mBgExecutorService == null ){
            synchronized (mBgExecutorServiceLock){
                if( mBgExecutorService == null ){
                    SdkThreadFactory factory = new SdkThreadFactory("sdk_bg_thread_pool");
                    mBgExecutorService = new ThreadPoolExecutor(DEFAULT_COMMON_BACKGROUND_THREAD_POOL_NUM, MAX_COMMON_BACKGROUND_THREAD_POOL_NUM,
                            DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), factory);
                }
            }
        }
        return mBgExecutorService;
    }

    /**
     * Uses the same two-thread, unbounded-queue settings as the constructor's normal pool.
     */
    public ExecutorService getCommonExecutorService(){
        if( mNmExecutorService == null ){
            synchronized (mNmExecutorServiceLock){
                if( mNmExecutorService == null ){
                    SdkThreadFactory factory = new SdkThreadFactory("sdk_nm_thread_pool");
                    mNmExecutorService = new ThreadPoolExecutor(DEFAULT_COMMON_NORMAL_THREAD_POOL_NUM, MAX_COMMON_NORMAL_THREAD_POOL_NUM,
                            DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), factory);
                }
            }
        }
        return mNmExecutorService;
    }

    /**
     * Uses the same unbounded, hand-off settings as the constructor's pool of the same name.
     */
    public ExecutorService getCommonRtExecutorService(){
        if( mRtExecutorService == null ){
            synchronized (mRtExecutorServiceLock){
                if( mRtExecutorService == null ){
                    SdkThreadFactory factory = new SdkThreadFactory("sdk_rt_thread_pool");
                    mRtExecutorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                            DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                            new SynchronousQueue<>(), factory);
                }
            }
        }
        return mRtExecutorService;
    }

    /**
     * Callback passed through triggerUploadLog; it receives a single success flag.
     */
    public interface OnLogUploadListener {
        void onLogUpload(boolean success);
    }

    /**
     * Callback for getSKeyAsync and getVirtualTVSKey: one method reports failure with a code and
     * message, the other reports success with the key and a code.
     */
    public interface OnTVSKeyListener {
        void OnTVSKeyFaile(int errCode, String errMsg);

        void OnTVSKeySuccess(String sKey, int code);
    }

    /**
     * Plain holder for one init record; all fields are public and start at zero.
     */
    public static class InitReportInfo {
        public int mInitCost = 0;
        public int mInitRst = 0;
        public int mDexLoadCost = 0;
        public int mDexLoadRst = 0;
        public long mReportTime = 0;

        @Override
        public String toString(){
            // Produces the same layout that setInitReportInfo writes, for example
            // "1000_120-0-35-1".
            return mReportTime + "_" + mInitCost + "-" + mInitRst + "-" + mDexLoadCost + "-" + mDexLoadRst;
        }
    }
}
