/*
 * Holds the ad SDK's runtime settings in a lazily created singleton. Each value starts as a field
 * default or as a URL built in the static initializer; a TV build that has a channel rewrites the
 * domain parts that initializer uses. init opens a private SharedPreferences file, and
 * loadSettings copies the stored strings into typed fields, checking numbers and ranges as it
 * goes. updateFromXml turns a server XML document into preference entries, commits them, and
 * reruns loadSettings, so server values reach the fields only through the preferences. The
 * play-time updaters write timestamps back to the same file, and updateConfig asks the core config
 * service to fetch again.
 */
package com.tencent.tads.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.tencent.adcore.common.configservice.ConfigService;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.strategy.AdStrategyManager;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.XmlPathUtils;
import com.tencent.tads.main.AppAdConfig;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 广告系统内部的所有配置信息都在这里
 * <p>
 * 广告内部配置项来源有2个，一个是通过loadSettings逐项加载的，另外一个的配置值存在于配置文件或xml内容中， 通过请示配置平台的方式来获取xml内容。
 */
public class AdConfig {

    /**
     * These host names are final and are assigned exactly once in the static block, after any
     * TV-channel rewrite of the domain parts.
     */
    private static final String dp3Host;
    private static final String livePHost;
    private static final String liveHost;
    private static final String vvHost;
    private static final String aidHost;
    private static final String pingUrl;
    /**
     * Created and initialised on the first getInstance call. The constructor does nothing on its
     * own, so an instance made directly has no prefs until init is called.
     */
    private static AdConfig instance = null;
    // 是否支持真实播放
    private boolean trueViewAllowed = true;
    // 跳过位置
    private int trueViewSkipPos = 5;
    // 是否支持RichMedia
    private boolean richMediaSupport = AppAdConfig.getInstance().isSupportRichMedia();
    /**
     * loadSettings keeps this at 0 or 1: a numeric stored value other than 1 becomes 0, so "2"
     * gives 0.
     */
    private int pvType = 0;
    /**
     * loadSettings replaces this only with a numeric value of zero or more; a negative value keeps
     * the current count.
     */
    private int impressionCount = 10;
    /**
     * Only a stored ratio from 1 to 100 is taken. For example "0" or "150" leaves it at 50.
     */
    private int impressionRatio = 50;
    private int impressionUnit = 100;
    /**
     * Any numeric stored value is taken, with no range check.
     */
    private int adFreeInterval = 600;
    // -----------------------------------------------------------------------
    private boolean adEnabled = true;
    /**
     * Unlike the flags loadSettings resets to true, this one changes only when a non-empty
     * "splash" value is stored; it then becomes true for exactly "true" and false otherwise.
     */
    private boolean splashEnabled = true;
    private boolean clickEnabled = true;
    /**
     * loadSettings first sets this true, then sets it back to false when the stored "cache" string
     * is exactly "false". That string is also the preference default, so the flag ends up true
     * only when the server sent some other value.
     */
    private boolean cacheEnabled = false;
    private boolean skipEnabled = true;
    private boolean reportEnabled = true;

    /**
     * Reloaded from the "skipAdText" key; it is empty when the key is absent.
     */
    private String skipAdText = "";

    // 非Wi-Fi环境离线展示开关，默认打开
    private boolean cellularOfflineEnabled = true;

    // Video player specific configs
    private int showTime = 1; // 展示时间
    // -----------------------------------------------------------------------
    private int reportLimit = 100; // 上报限制
    /**
     * Stays true unless a stored value other than "true" (ignoring case) is present.
     */
    private boolean useLandingActivity = true; // 是否使用LandingActivity
    // -----------------------------------------------------------------------
    private int frequency = 0; // 频率控制
	/**
	 * The field starts at 0, but once loadSettings runs, a missing key gives 600 through the
	 * preference default.
	 */
	private int loopPreFrequency = 0; // 轮播前贴设定的frequency
	/**
	 * The default is 1, or 3 on TV. getLviewAdaptor prefers the strategy manager's adaptor
	 * whenever that is above -1.
	 */
	private int lviewAdaptor = 1;
    /**
     * This URL and dyeingUrl are reloaded from preferences with the same literal defaults, so
     * these initial values matter only before loadSettings runs.
     */
    private String logUploadUrl = "c.dp3.qq.com/logreport";
    private String dyeingUrl = "c.dp3.qq.com/dye";
    /**
     * The QR durations are in milliseconds. No preference key feeds them, so they keep these
     * values.
     */
    private long qrCodeDisplayDuration = 15000;
    private long qrCodeAnimDuration = 2000;
    // -----------------------------------------------------------------------
    private String adIdUrlValue = adIdUrl;
    /**
     * Like adIdUrlValue, these start from the static URL constants; instance initializers run
     * after class initialization, so those constants are already set. loadSettings replaces each
     * one with the server override stored in preferences, if there is one.
     */
    private String oidUrlValue = oidUrl;
    private String mediaHlsUrlValue = mindUrl;
    private String logUrlValue = logUrl;
    private String configUrlValue = configUrl;
    private String freqUrlValue = freqUrl;
    /**
     * Has no static constant; loadSettings uses the same literal as its fallback.
     */
    private String templateUrl = "http://b.gtimg.com/";
    private String mmaConfigUrlValue = mmaConfigUrl;
    private String exceptionUrlValue = exceptionUrl;
    // 广告授权的Toast
    private String adToast = "应版权方要求，VIP会员无法免该片广告";
    // VIP检测列表
    private List<String> vipCheckList = new ArrayList<String>();
    // MMA埋点开关
    private boolean useMma = true;

    /**
     * Set only when the stored value is exactly "true", case included.
     */
    private boolean useDownloaderSdk = false;

    /**
     * The stored default is "true" on TV builds. On other builds the default string never equals
     * "true", so the flag is false unless the server sends "true".
     */
    private boolean allNetworkAd = false;
    // 开启/关闭视频预缓存广告。
    private boolean videoCacheEnabled = true;
    /**
     * This and the loop flags below are true only when the stored value equals "true" ignoring
     * case; their defaults keep them off.
     */
    private boolean whymeEnabled = false;
    // 开启/关闭轮播前贴广告
    private boolean loopPreEnabled = false;
    // 开启/关闭轮播循环广告
    private boolean loopEnabled = false;
    //开启关闭circularTimer，默认开启
    private boolean circularTimerEnabled = true;
    // 暂停提示开关
    private boolean showPauseTip = true;
    // PU的开关，默认开启
    private boolean puCredible = true;
    // 图标隐藏开关
    private boolean hideTvlIcon = true;
    /**
     * Each icon-hiding flag stays true unless the server stores something other than "true".
     */
    private boolean hideTpbIcon = true;
    private boolean hideTcaIcon = true;
    private boolean hideTsjIcon = true;
    // 视频预缓存视频的过期时长，默认为21。
    private int videoCacheExpiredTime = 21;
    // 视频预缓存，缓存的广告视频的数量, 默认为30个。
    private int maxVideoCacheCount = 30;
    // 视频播放间隔，默认300
    private int vidPlayInterval = 300;
    /**
     * Changed only when the stored "liveVidPlayInterval" string is numeric; otherwise it keeps 600
     * or its last loaded value.
     */
    private int liveVidPlayInterval = 600;
    /**
     * The feedback, update and patch-report URLs fall back to their static constants when no
     * override is stored.
     */
    private String feedbackUrlValue = feedbackUrl;
    private String updateUrlValue = updateUrl;
    private String patchReportUrlValue = patchReportUrl;
    // -----------------------------------------------------------------------
    private String clientVer = "1.0";
    /**
     * Both version strings come from the ckey section of the server XML and default to "1.0".
     */
    private String encryptVer = "1.0";
    // -----------------------------------------------------------------------
    private int duration = 60 * 3; // 展示时长
    /**
     * loadSettings sets this true for any stored value except exactly "false", so "FALSE" also
     * means true.
     */
    private boolean fullscreen = false;
    private String secClickUrlValue = secClickUrl;
    /**
     * Parsed the same way as fullscreen: only exactly "false" gives false.
     */
    private boolean testUser = false; // 测试用户标志
    /**
     * Starts at 900, but a missing "expiredtime" key makes loadSettings use its string default
     * "7200".
     */
    private int expiredTime = 900; // 配置过期时间
    /**
     * Read from the "version" preference key and empty when that key is absent.
     */
    private String version = "";
    // -----------------------------------------------------------------------
    @SuppressWarnings(value = {"unused"})
    private String adTag = "";
    /**
     * A stored string that does not parse as a float falls back to 1.0.
     */
    private float perTimeout = 1.0f; // 每次请求超时时间
    /**
     * Replaced only by a numeric stored "totaltimeout".
     */
    private int totalTimeout = 3;
    /**
     * A fraction from 0 to 1, derived in loadSettings from a percentage value.
     */
    private float volumeReduceTo = 0.7f; // 音量降低比例
    // -----------------------------------------------------------------------
    private int magicNum = 12345;
    /**
     * This and magicNum are parsed from ckey strings and keep their defaults when the stored text
     * is not numeric.
     */
    private int platform = 10303;
    // -----------------------------------------------------------------------
    private long updateTime; // 上次更新时间(ms)
    /**
     * Both play timestamps are milliseconds since the epoch. They are loaded from preferences and
     * rewritten by the matching update methods, so they survive restarts.
     */
    private long lastAdPlayTime; // 上一次广告播放时间(ms)
    private long lastLoopPrePlayTime; // 上次轮播前贴广告播放时间(ms)
    /**
     * Fetched from AdCoreConfig in init, and only when an application context is available.
     */
    private ConfigService configService; // 动态配置
    /**
     * This and preparedTimeout keep their defaults until a numeric stored value replaces them.
     */
    private int splashWait = 1000;
    private int preparedTimeout = 10000;
    // -----------------------------------------------------------------------
    private int clickRetryInterval = 1000;
    // -----------------------------------------------------------------------
    private boolean useSplashCpm = true;
    // 是否使用VideoView
    private boolean useVideoView = true;
    // -----------------------------------------------------------------------
    // 开屏广告过期时间
    private int cacheExpiredTime = 7;
    // -----------------------------------------------------------------------
    private int splashAdInterval = 600;
    // -----------------------------------------------------------------------
    private int wwanRequestTimeout = 30;
    // -----------------------------------------------------------------------
    private int splashDeviceLevel = 21;
    // -----------------------------------------------------------------------
    private int safeDelta = 400;
    /**
     * Together with safeDelta, parsed from a stored string and kept at its default when that
     * string is not numeric.
     */
    private int fullscreenDelta = 1500;

    /**
     * Reloaded from the "splashDefn" key, which updateFromXml fills from the "defn" node.
     */
    private String splashDefn = "shd"; //开屏广告质量

    /**
     * Unlike mediaHlsUrlValue, which falls back to mindUrl, this falls back to pingUrl in both the
     * initializer and loadSettings.
     */
    private String mindUrlValue = pingUrl;
    private String clickUrlValue = clickUrl;
    private String exposureUrlValue = exposureUrl;
    private String lviewUrlValue = lviewUrl;
    private String monitorUrlValue = monitorUrl;
    /**
     * The raw "strategyRules" string, stored without parsing and returned as is.
     */
    private String strategyRules = "";

    /**
     * Rebuilt from scratch on each loadSettings call. It maps each monitoring-range key to the
     * comma-split list from its value.
     */
    private HashMap<String, ArrayList<String>> pauseSpecMap;
    /**
     * Either null or four integers parsed from the "pauseSpec" string.
     */
    private int[] pauseSpec = null;
    /**
     * Maps a regex to a URL from the decoded "h5_resource" JSON. It is only added to, never
     * replaced, so entries from earlier loads stay unless a later load overwrites them.
     */
    private HashMap<String, String> h5Resources = new HashMap<String, String>();
    /**
     * Keyed by feature name. The map is never cleared, so a later feature list overwrites matching
     * names and leaves the other entries in place.
     */
    private HashMap<String, FeatureRule> featureRules = new HashMap<String, FeatureRule>();
    // 广告是否自动播放, 默认开启
    private boolean autoPlay = true;
    // WSJ开关
    private boolean wsjEnabled = true;
    // VIP倒计时打开
    private boolean vipCountdown = true;
    /**
     * The raw blacklist text from the root-level "openAppBlackList" node.
     */
    private String openAppBlacklist = "";
    /**
     * This and videoAdPreloadInterval are stored with putInt, and loadSettings reads them back
     * with getInt using 7 and 24 as fallbacks.
     */
    private int openAppDialogShowDays = 7;
    /**
     * Set once by init. It stays null when no application context exists, and updateFromXml
     * dereferences it without a check.
     */
    private SharedPreferences prefs;
    /**
     * Starts at 12, but once loadSettings runs, a missing key gives 24.
     */
    private int videoAdPreloadInterval = 12; // 视频广告预加载间隔
    // ----- static variables -----//
    private static String domainSuffix = ".qq.com";
    /**
     * These static initializers run in textual order before the static block, each building on
     * domainSuffix. The block then overwrites them all on a TV build with a channel.
     */
    private static String liveDomain = ".l" + domainSuffix;
    private static String videoDomain = ".video" + domainSuffix;
    private static String tDomain = "t" + liveDomain;
    private static String pUrlBase = "http://p" + liveDomain;
    private static String cUrlBase = "http://c" + liveDomain;
    private static String newsUrlBase = "http://news" + liveDomain;
    /**
     * Set to true only in the static block, when the TV branch runs.
     */
    private static boolean isTvBuild = false;

    // ----- URLs -----//
    private static final String exceptionUrl;
    /**
     * Every URL constant is filled in the static block from the host names, so they all share
     * whichever domain parts are in effect.
     */
    private static final String logUrl;
    private static final String configUrl;
    private static final String feedbackUrl;
    private static final String updateUrl;
    private static final String patchReportUrl;
    private static final String mmaConfigUrl;
    private static final String mmaStaticTvUrl;
    private static final String adIdUrl;
    private static final String oidUrl;
    private static final String liveUrl;
    private static final String freqUrl;
    private static final String secClickUrl;
    private static final String mindUrl;
    private static final String exposureUrl;
    private static final String clickUrl;
    private static final String lviewUrl;
    private static final String monitorUrl;

    static {

        // The channel decides whether the TV domain scheme applies. For example, channel "foo"
        // becomes ".foo", giving domainSuffix ".play.foo" and tDomain "t-l.play.foo".
        String channel = AdCoreSetting.channel;
        if (AdCoreSetting.getApp() == AdCoreSetting.APP.TV && !TextUtils.isEmpty(channel)) {
            isTvBuild = true;
            // A leading dot is added so the suffix concatenations below produce dotted names
            // whether or not the channel already had one.
            if (!channel.startsWith(".")) {
                channel = "." + channel;
            }

            domainSuffix = ".play" + channel;
            liveDomain = ".l" + channel;
            videoDomain = ".play" + channel;
            tDomain = "t-l" + domainSuffix;
            pUrlBase = "http://p-l" + domainSuffix;
            cUrlBase = "http://c-l" + domainSuffix;
            newsUrlBase = "http://news-l" + domainSuffix;
        }

        // The hosts are derived after the optional override, so one set of formulas serves both
        // kinds of build.
        liveHost = "lives" + liveDomain;
        livePHost = "livep" + liveDomain;
        dp3Host = "dp3" + domainSuffix;
        vvHost = "vv" + videoDomain;
        aidHost = "aid" + videoDomain;

        // Each endpoint is the scheme plus a host plus a fixed path and query start; the dp3
        // endpoints differ only in path or get_type.
        exceptionUrl = "http://" + dp3Host + "/exception/";
        logUrl = "http://" + dp3Host + "/qqvideo/?";
        configUrl = "http://" + dp3Host + "/dynamic/?get_type=videosdk&platform=android";
        feedbackUrl = "http://" + dp3Host + "/confstat/?setconf=videosdk";
        updateUrl = "http://" + dp3Host + "/dynamic/?";
        patchReportUrl = "http://" + dp3Host + "/patch/?";
        mmaConfigUrl = "http://" + dp3Host + "/dynamic/?get_type=videosdk&platform=android_static_mma";
        mmaStaticTvUrl = "http://" + dp3Host + "/dynamic/?get_type=videosdk&platform=atv_static_mma";
        // A bare scheme and host, with no path. No preference key overrides it.
        liveUrl = "http://" + livePHost;
        oidUrl = "http://" + liveHost + "/livemsg?";
        freqUrl = "http://" + livePHost + "/livemsg?o=169";
        secClickUrl = "http://" + tDomain + "/?t=s";
        mindUrl = "http://" + vvHost + "/getvmind?";
        adIdUrl = "http://" + aidHost + "/fcgi-bin/aid?";
        exposureUrl = pUrlBase + "/p?";
        clickUrl = cUrlBase + "/lclick?busi=ping&";
        pingUrl = "http://" + tDomain + "/ping?t=s";
        lviewUrl = newsUrlBase + "/app?";
        monitorUrl = "http://" + dp3Host + "/qqnews/?";
    }

    /**
     * Does no loading; getInstance calls init right after construction.
     */
    public AdConfig() {
    }

    /**
     * This is a lazily created, synchronized singleton. If init runs before AdCoreUtils.appContext is
     * set, prefs stays null, no settings are loaded, and the field defaults stay in effect.
     */
    public static synchronized AdConfig getInstance() {
        // The method is synchronized on the class, so concurrent first calls create and initialise
        // only one instance.
        if (instance == null) {
            instance = new AdConfig();
            instance.init();
        }
        return instance;
    }

    public void init() {
        // When debug logging is on, the caller's stack is logged to show who triggered
        // initialization.
        if (AdLog.checkEnabled()) {
            AdLog.logStackTrace("AdConfig");
        }
        Context context = AdCoreUtils.appContext;
        // Without an application context it returns early, leaving prefs and configService null
        // and every field at its default.
        if (context == null) {
            return;
        }

        configService = AdCoreConfig.getInstance().getConfigService();

        // The prefs check makes loading happen once per instance. A second init call after success
        // does not reload; updateFromXml is the path that reloads.
        if (prefs == null) {
            prefs = context.getSharedPreferences("ads.service.AdConfiguration", Context.MODE_PRIVATE);
            loadSettings();
        }
    }

    /**
     * 从服务端更新动态配置
     */
    public void updateFromXml(Document xmlDoc) {

        // prefs must already be set by init. All writes collect in this editor and reach disk only
        // at the commit after the try block.
        SharedPreferences.Editor editor = prefs.edit();
        // 读取xml动态配置节点值
        try {
            String tmpstr;
            // "expiredtime" is one of the required paths in getXmlValue. If it is missing, a
            // NullPointerException jumps to the catch and the method returns, so nothing is
            // committed.
            editor.putString("expiredtime", getXmlValue(xmlDoc, "/root/config/expiredtime"));
            tmpstr = getXmlValue(xmlDoc, "/root/config/updateurl");
            // Only a valid URL is stored. Otherwise the previously stored "updateurl" stays,
            // whereas the plain puts below overwrite their keys every time.
            if (URLUtil.isValidUrl(tmpstr)) {
                editor.putString("updateurl", tmpstr);
            }
            // On Android, putString with a null value removes the key, so a node missing from the
            // XML makes loadSettings fall back to that key's default.
            editor.putString("patchReportUrl", getXmlValue(xmlDoc, "/root/config/patchReportUrl"));
            editor.putString("dyeingUrl", getXmlValue(xmlDoc, "/root/config/dyeingUrl"));
            editor.putString("logUploadUrl", getXmlValue(xmlDoc, "/root/config/logUploadUrl"));

            editor.putString("feedback", getXmlValue(xmlDoc, "/root/config/feedback"));
            editor.putString("mmaconfig", getXmlValue(xmlDoc, "/root/config/mmaconfig"));

            // ------------------------------- ckey -------------------------------//
            editor.putString("platform", getXmlValue(xmlDoc, "/root/ckey/platform"));
            // The ckey values are stored as strings; loadSettings parses platform and magicNum
            // into ints only when they are numeric.
            editor.putString("clientVer", getXmlValue(xmlDoc, "/root/ckey/clientVer"));
            editor.putString("encryptVer", getXmlValue(xmlDoc, "/root/ckey/encryptVer"));
            editor.putString("magicNum", getXmlValue(xmlDoc, "/root/ckey/magicNum"));

            // ----------------------------- controller -----------------------------//
            // 广告控制信息
            editor.putString("impressionCount", getXmlValue(xmlDoc, "/root/controller/impressionCount"));
            // The preference key "pv_type" differs from the node name "pvType" and must match what
            // loadSettings reads.
            editor.putString("pv_type", getXmlValue(xmlDoc, "/root/controller/pvType"));
            editor.putString("impressionRatio", getXmlValue(xmlDoc, "/root/controller/impressionRatio"));
            editor.putString("impressionUnit", getXmlValue(xmlDoc, "/root/controller/impressionUnit"));
            editor.putString("adFreeInterval", getXmlValue(xmlDoc, "/root/controller/adFreeInterval"));
            // "/root/controller/ad" is also required, so a document without it aborts the whole
            // update.
            editor.putString("ad", getXmlValue(xmlDoc, "/root/controller/ad"));
            editor.putString("splash", getXmlValue(xmlDoc, "/root/controller/splash"));
            editor.putString("vidPlayInterval", getXmlValue(xmlDoc, "/root/controller/vidPlayInterval"));
            editor.putString("liveVidPlayInterval", getXmlValue(xmlDoc, "/root/controller/liveVidPlayInterval"));
            editor.putString("useLandingActivity", getXmlValue(xmlDoc, "/root/controller/useLandingActivity"));
            // 广告开关
            editor.putString("click", getXmlValue(xmlDoc, "/root/controller/click"));
            editor.putString("skip", getXmlValue(xmlDoc, "/root/controller/skip"));
            editor.putString("skipAdText", getXmlValue(xmlDoc, "/root/controller/skipAdText"));
            editor.putString("cache", getXmlValue(xmlDoc, "/root/controller/cache"));
            editor.putString("report", getXmlValue(xmlDoc, "/root/controller/report"));

            // Video player specific configs
            editor.putString("showtime", getXmlValue(xmlDoc, "/root/controller/showtime"));

            // 其他
            editor.putString("frequency", getXmlValue(xmlDoc, "/root/controller/frequency"));
            editor.putString("loopPreFrequency", getXmlValue(xmlDoc, "/root/controller/loopPreFrequency"));
            // Stored under "enableLviewAdaptor" and parsed into lviewAdaptor as a number, not a
            // boolean.
            editor.putString("enableLviewAdaptor", getXmlValue(xmlDoc, "/root/controller/enableLviewAdaptor"));

            // Each key spelling here must stay identical to the key loadSettings reads, or the
            // value silently falls back to its default.
            editor.putString("fullsreen", getXmlValue(xmlDoc, "/root/controller/fullsreen"));
            editor.putString("testuser", getXmlValue(xmlDoc, "/root/controller/testuser"));
            editor.putString("pertimeout", getXmlValue(xmlDoc, "/root/controller/pertimeout"));
            editor.putString("volumeReduceTo", getXmlValue(xmlDoc, "/root/controller/volumeReduceTo"));
            editor.putString("totaltimeout", getXmlValue(xmlDoc, "/root/controller/totaltimeout"));
            editor.putString("duration", getXmlValue(xmlDoc, "/root/controller/duration"));
            // MMA埋点开关
            editor.putString("usemma", getXmlValue(xmlDoc, "/root/controller/usemma"));
            editor.putString("vipCheck", getXmlValue(xmlDoc, "/root/controller/vipCheck"));

            editor.putString("safedelta", getXmlValue(xmlDoc, "/root/controller/safedelta"));
            editor.putString("fullscreenDelta", getXmlValue(xmlDoc, "/root/controller/fullscreenDelta"));

            editor.putString("featurelist", getXmlValue(xmlDoc, "/root/controller/featurelist"));

            editor.putString("strategyRules", getXmlValue(xmlDoc, "/root/controller/strategyRules"));

            // 广告DownLoader开关
            editor.putString("usedownloaderSDK", getXmlValue(xmlDoc, "/root/controller/usedownloderSDK"));

            editor.putString("allNetworkAd", getXmlValue(xmlDoc, "/root/controller/allNetworkAd"));

            // ------------------------------- server -------------------------------//
            editor.putString("timestamp", getXmlValue(xmlDoc, "/root/server/timestamp"));
            editor.putString("mediahls", getXmlValue(xmlDoc, "/root/server/mediahls"));
            editor.putString("adid", getXmlValue(xmlDoc, "/root/server/adid"));
            editor.putString("oid", getXmlValue(xmlDoc, "/root/server/oid"));
            editor.putString("exceptionurl", getXmlValue(xmlDoc, "/root/server/exceptionurl"));
            editor.putString("log", getXmlValue(xmlDoc, "/root/server/log"));
            // The server-section "frequency" node holds a URL and is stored as "freqUrl", separate
            // from the controller's numeric "frequency".
            editor.putString("freqUrl", getXmlValue(xmlDoc, "/root/server/frequency"));
            editor.putString("hls", getXmlValue(xmlDoc, "/root/server/hls"));
            editor.putString("secclick", getXmlValue(xmlDoc, "/root/server/secclick"));
            editor.putString("template", getXmlValue(xmlDoc, "/root/server/template"));

            /* 广告视频预缓存开关，视频视频缓存过期时间，最大视频预缓存数量 */
            editor.putString("enableVideoCache", getXmlValue(xmlDoc, "/root/controller/enableVideoCache"));
            editor.putString("videoCacheExpiredTime", getXmlValue(xmlDoc, "/root/controller/videoCacheExpiredTime"));
            editor.putString("maxVideoCacheCount", getXmlValue(xmlDoc, "/root/controller/maxVideoCacheCount"));

            // 非wifi环境是否可以离线播放开关
            editor.putString("enableCellularOffline", getXmlValue(xmlDoc, "/root/controller/enableCellularOffline"));

            // Stamps the time of this update. loadSettings reads it back into updateTime.
            editor.putLong("updateTime", System.currentTimeMillis()); // 更新时间

            editor.putString("exposureUrl", getXmlValue(xmlDoc, "/root/server/exposureUrl"));
            editor.putString("clickUrl", getXmlValue(xmlDoc, "/root/server/clickUrl"));
            editor.putString("mindUrl", getXmlValue(xmlDoc, "/root/server/mindUrl"));
            editor.putString("lviewUrl", getXmlValue(xmlDoc, "/root/server/lviewUrl"));
            editor.putString("monitorUrl", getXmlValue(xmlDoc, "/root/server/monitorUrl"));

            editor.putString("splashAdInterval", getXmlValue(xmlDoc, "/root/controller/splashAdInterval"));

            editor.putString("wwanRequestTimeout", getXmlValue(xmlDoc, "/root/controller/wwanRequestTimeout"));

            editor.putString("cacheExpiredTime", getXmlValue(xmlDoc, "/root/controller/cacheExpiredTime"));

            // 是否使用VideoView
            editor.putString("useVideoView", getXmlValue(xmlDoc, "/root/controller/useVideoView"));

            // The "deviceLevel" node is stored as "splashDeviceLevel"; its fallback is 11 on TV
            // and 21 elsewhere.
            editor.putString("splashDeviceLevel", getXmlValue(xmlDoc, "/root/controller/deviceLevel"));

            editor.putString("splashDefn", getXmlValue(xmlDoc, "/root/controller/defn"));

            editor.putString("enableWhyme", getXmlValue(xmlDoc, "/root/controller/enableWhyme"));

            editor.putString("enableLoopPre", getXmlValue(xmlDoc, "/root/controller/enableLoopPre"));

            editor.putString("enableLoop", getXmlValue(xmlDoc, "/root/controller/enableLoop"));

            editor.putString("enableStrategy", getXmlValue(xmlDoc, "/root/controller/enableStrategy"));

            // The "level" node is stored as "debugLevel" and, if numeric, is passed to
            // TadStoreManager on load.
            editor.putString("debugLevel", getXmlValue(xmlDoc, "/root/controller/level"));
            //circular timer
            editor.putString("enableCircularTimer", getXmlValue(xmlDoc, "/root/controller/enableCircularTimer"));
            // showPauseTip开关
            editor.putString("showPauseTip", getXmlValue(xmlDoc, "/root/controller/showPauseTip"));

            // puCredible开关
            editor.putString("isPuCredible", getXmlValue(xmlDoc, "/root/controller/isPuCredible"));

            editor.putString("hideTVLIcon", getXmlValue(xmlDoc, "/root/controller/hideTVLIcon"));
            editor.putString("hideTPBIcon", getXmlValue(xmlDoc, "/root/controller/hideTPBIcon"));
            editor.putString("hideTCAIcon", getXmlValue(xmlDoc, "/root/controller/hideTCAIcon"));
            editor.putString("hideTSJIcon", getXmlValue(xmlDoc, "/root/controller/hideTSJIcon"));

            editor.putString("adToast", getXmlValue(xmlDoc, "/root/controller/adToast"));

            // ------------------------------ Pause Spec ------------------------------//
            editor.putString("pauseSpec", getXmlValue(xmlDoc, "/root/controller/pauseSpec"));

            // h5 resource
            editor.putString("h5_resource", getXmlValue(xmlDoc, "/root/controller/h5_resource"));

            // autoPlay
            editor.putString("auto_play", getXmlValue(xmlDoc, "/root/controller/autoPlay"));

            // splashWait
            editor.putString("splashWait", getXmlValue(xmlDoc, "/root/controller/splashWait"));
            editor.putString("preparedTimeout", getXmlValue(xmlDoc, "/root/controller/preparedTimeout"));

            editor.putString("clickRetryInterval", getXmlValue(xmlDoc, "/root/controller/clickRetryInterval"));

            editor.putString("useSplashCPM", getXmlValue(xmlDoc, "/root/controller/useSplashCPM"));
            // 查看是否支持真实播放
            editor.putString("trueViewAllowed", getXmlValue(xmlDoc, "/root/controller/trueViewAllowed"));

            // 查看跳过位置
            editor.putString("trueViewSkipPos", getXmlValue(xmlDoc, "/root/controller/trueViewSkipPos"));

            // 查看是否支持RichMedia
            editor.putString("richMdeidSupport", getXmlValue(xmlDoc, "/root/controller/richMdeidSupport"));

            // Collects each report node's channel and adType into one JSON object keyed by
            // channel. A pair is skipped if either part is missing, and a repeated channel
            // overwrites the earlier adType.
            List<Node> range = XmlPathUtils.selectNodes(xmlDoc, "/root/controller/monitoringRange/report[*]");
            JSONObject jsObj = new JSONObject();
            for (Node node : range) {
                String channel = XmlPathUtils.selectText(node, "report/channel");
                String adType = XmlPathUtils.selectText(node, "report/adType");
                if (channel != null && adType != null) {
                    // JSONObject.put can throw JSONException; that falls into the catch below and
                    // discards the whole update.
                    jsObj.put(channel, adType);
                }
            }

            editor.putString("enableWSJ", getXmlValue(xmlDoc, "/root/controller/enableWSJ"));

            // VIP倒计时开关
            editor.putString("enableVipCountdown", getXmlValue(xmlDoc, "/root/controller/enableVipCountdown"));
            // open app blacklist
            editor.putString("openAppBlacklist", getXmlValue(xmlDoc, "/root/openAppBlackList"));
            // monitoringRange
            editor.putString("monitoringRange", jsObj.toString());
            // open app
            editor.putInt("openAppDialogShowDays", getXmlInt(xmlDoc, "/root/controller/openAppDialogShowDays", 7));
            // videoAdPreloadInterval
            editor.putInt("videoAdPreloadInterval", getXmlInt(xmlDoc, "/root/controller/videoAdPreloadInterval", 24));

            // offlineCpdStrategy
            List<String> cpdRule = XmlPathUtils.selectTextList((Node) xmlDoc, "/root/controller/offlineCpdStrategy/item[*]");
            // Joins the offline CPD items with semicolons. For example, items "a" and "b" give
            // "a;b" once the trailing separator is removed.
            StringBuilder sb = new StringBuilder();
            if (!AdCoreUtils.isEmptyCollection(cpdRule)) {
                for (String rule : cpdRule) {
                    sb.append(rule).append(";");
                }
                // This runs only for a non-empty list, so the builder holds at least one ";" and
                // the deletion never goes out of range.
                sb.deleteCharAt(sb.length() - 1);
            }
            // An empty or missing list stores "", not null, so the key is kept.
            editor.putString("offline_cpd_rule", sb.toString());

        } catch (Exception e) {
            // Any failure, including a missing required node, is logged and the uncommitted editor
            // is dropped, so preferences and fields stay as they were.
            AdLog.debug("AdConfig", "updateSharedPreferences throws Exception: " + e.getMessage());
            return;
        }

        // commit writes synchronously, so the loadSettings call that follows reads the new values.
        editor.commit();
        loadSettings();
    }

    /**
     * 获取指定节点的，字符串
     */
    private String getXmlValue(Document xmlDoc, String xpath) {
        // Returns the node text as is, and it may be null for most paths.
        String strValue = XmlPathUtils.selectText(xmlDoc, xpath);
        // Three paths count as mandatory. For them a null result throws, and updateFromXml uses
        // that to reject the document.
        if ("/root/config/expiredtime".equals(xpath) || "/root/controller/ad".equals(xpath) || "/root/server/config".equals(xpath)) {
            if (strValue == null) {
                throw new NullPointerException(xpath + " is null");
            }
        }
        return strValue;
    }

    /**
     * 获取指定节点的，Int数值
     */
    private int getXmlInt(Document xmlDoc, String xpath, int defVal) {
        // Falls back to defVal when the text is not numeric. For example, "abc" or a missing node
        // with default 7 gives 7.
        String strValue = getXmlValue(xmlDoc, xpath);
        return AdCoreUtils.isNumeric(strValue) ? Integer.parseInt(strValue) : defVal;
    }

    /**
     * 加载所有配置，默认值或永久配置。
     */
    private void loadSettings() {
        // These fallbacks are used only when the matching key is absent. TV builds switch all
        // five.
        String lviewAdaptorDefault = "1";
        String mmaConfigDefault = mmaConfigUrl;
        String splashCpmDefault = "true";
        String splashDeviceLevelDefault = "21";
        String allNetworkAdDefault = "fasle";
        if (AdCoreSetting.getApp() == AdCoreSetting.APP.TV) {
            lviewAdaptorDefault = "3";
            mmaConfigDefault = mmaStaticTvUrl;
            splashCpmDefault = "false";
            splashDeviceLevelDefault = "11";
            allNetworkAdDefault = "true";
        }

        // 获取所有配置项
        String pv_type = prefs.getString("pv_type", null);
        // Values are read first as raw strings and parsed further down, so a malformed entry
        // affects only its own field.
        String impressionCount = prefs.getString("impressionCount", "10");
        String impressionRatio = prefs.getString("impressionRatio", "50");
        String impressionUnit = prefs.getString("impressionUnit", "100");
        String adFreeInterval = prefs.getString("adFreeInterval", "600");
        String ad = prefs.getString("ad", null);
        String splashAd = prefs.getString("splash", null);
        String click = prefs.getString("click", "true");
        String cache = prefs.getString("cache", "false");
        String skip = prefs.getString("skip", "true");
        String showTime = prefs.getString("showtime", "1");
        String report = prefs.getString("report", "100");
        String frequency = prefs.getString("frequency", "0");
        // The fallback "600" here differs from the field initializer of 0.
        String loopPreFrequency = prefs.getString("loopPreFrequency", "600");
        String duration = prefs.getString("duration", null);
        String expiredTime = prefs.getString("expiredtime", "7200");
        String totalTimeout = prefs.getString("totaltimeout", "3");
        String perTimeout = prefs.getString("pertimeout", "1.0");
        String volumeReduceTo = prefs.getString("volumeReduceTo", null);
        String videoExpiredTime = prefs.getString("videoCacheExpiredTime", "21");
        String videoCacheMaxCount = prefs.getString("maxVideoCacheCount", "30");

        skipAdText = prefs.getString("skipAdText", "");

        // Each URL override falls back to its static constant; the MMA URL uses the TV static URL
        // on TV builds.
        adIdUrlValue = prefs.getString("adid", adIdUrl);
        oidUrlValue = prefs.getString("oid", oidUrl);
        mediaHlsUrlValue = prefs.getString("mediahls", mindUrl);
        logUrlValue = prefs.getString("log", logUrl);
        // The "config" key is read here, but updateFromXml does not write it, so it keeps any
        // earlier stored value or the static configUrl.
        configUrlValue = prefs.getString("config", configUrl);
        freqUrlValue = prefs.getString("freqUrl", freqUrl);
        mmaConfigUrlValue = prefs.getString("mmaconfig", mmaConfigDefault);
        exceptionUrlValue = prefs.getString("exceptionurl", exceptionUrl);
        adToast = prefs.getString("adToast", "应版权方要求，VIP会员无法免该片广告");

        clientVer = prefs.getString("clientVer", "1.0");
        encryptVer = prefs.getString("encryptVer", "1.0");

        String platform = prefs.getString("platform", "10303");
        String magicNum = prefs.getString("magicNum", "12345");
        // Timestamps default to 0 when never stored.
        updateTime = prefs.getLong("updateTime", 0);
        lastAdPlayTime = prefs.getLong("adplayTime", 0);
        lastLoopPrePlayTime = prefs.getLong("loopPrePlayTime", 0);

        // Both play intervals change only on numeric text, so a removed key keeps the value loaded
        // earlier in this instance.
        String vidPlayInterval = prefs.getString("vidPlayInterval", null);
        if (AdCoreUtils.isNumeric(vidPlayInterval)) {
            this.vidPlayInterval = Integer.parseInt(vidPlayInterval);
        }
        String liveVidPlayInterval = prefs.getString("liveVidPlayInterval", null);
        if (AdCoreUtils.isNumeric(liveVidPlayInterval)) {
            this.liveVidPlayInterval = Integer.parseInt(liveVidPlayInterval);
        }

        // The stored value wins over the TV or non-TV default when it is numeric.
        String enableLviewAdaptor = prefs.getString("enableLviewAdaptor", lviewAdaptorDefault);
        if (AdCoreUtils.isNumeric(enableLviewAdaptor)) {
            this.lviewAdaptor = Integer.parseInt(enableLviewAdaptor);
        }

        // MMA埋点开关
        useMma = "true".equalsIgnoreCase(prefs.getString("usemma", "true"));
        // VIP会员检测
        vipCheckList = Arrays.asList(prefs.getString("vipCheck", "TL;TL_TK;TZC;TH").split(";"));
        // 广告功能列表
        parseFeatureList(prefs.getString("featurelist",
                (AdCoreSetting.getApp() == AdCoreSetting.APP.TV) ? "TZC,false,10000,0;TI,true,10000,15000;TJ,true,10000,90000;TM,true,10000,15000"
                        : "WC,true,10000,0;WI,true,10000,15000;WBS,true,10000,15000"));
        strategyRules = prefs.getString("strategyRules", "");
        // Needs exactly "true", case included, unlike the equalsIgnoreCase flags that follow.
        useDownloaderSdk = "true".equals(prefs.getString("usedownloaderSDK", "false"));
        allNetworkAd = "true".equals(prefs.getString("allNetworkAd", allNetworkAdDefault));

        // These toggles use equalsIgnoreCase, so "TRUE" and "True" also switch them on.
        videoCacheEnabled = "true".equalsIgnoreCase(prefs.getString("enableVideoCache", "true"));
        whymeEnabled = "true".equalsIgnoreCase(prefs.getString("enableWhyme", "false"));
        loopPreEnabled = "true".equalsIgnoreCase(prefs.getString("enableLoopPre", "false"));
        loopEnabled = "true".equalsIgnoreCase(prefs.getString("enableLoop", "false"));
        wsjEnabled = "true".equalsIgnoreCase(prefs.getString("enableWSJ", "true"));
        vipCountdown = "true".equalsIgnoreCase(prefs.getString("enableVipCountdown", "true"));
        openAppBlacklist = prefs.getString("openAppBlacklist", "");
        // Read with getInt because updateFromXml writes these two keys with putInt.
        openAppDialogShowDays = prefs.getInt("openAppDialogShowDays", 7);
        videoAdPreloadInterval = prefs.getInt("videoAdPreloadInterval", 24);

        // Defaults to off. The state is pushed to both managers only when it differs from
        // TadStoreManager's current flag.
        boolean useStrategy = "true".equalsIgnoreCase(prefs.getString("enableStrategy", "false"));
        if (useStrategy != TadStoreManager.getInstance().isStrategyEnabled()) {
            TadStoreManager.getInstance().setStrategyEnabled(useStrategy);
            AdStrategyManager.getInstance().setEnabled(useStrategy);
        }

        // A non-numeric level leaves the store's debug level unchanged.
        String debugLevel = prefs.getString("debugLevel", "0");
        if (AdCoreUtils.isNumeric(debugLevel)) {
            TadStoreManager.getInstance().setDebugLevel(Integer.parseInt(debugLevel));
        }

        String safedelta = prefs.getString("safedelta", "400");
        if (AdCoreUtils.isNumeric(safedelta)) {
            this.safeDelta = Integer.parseInt(safedelta);
        }

        String fullscreenDelta = prefs.getString("fullscreenDelta", "1500");
        if (AdCoreUtils.isNumeric(fullscreenDelta)) {
            this.fullscreenDelta = Integer.parseInt(fullscreenDelta);
        }

        //是否使用CircularTimer，默认使用
        circularTimerEnabled = "true".equalsIgnoreCase(prefs.getString("enableCircularTimer", "true"));
        // 非Wi-Fi环境是否支持离线展示
        cellularOfflineEnabled = "true".equalsIgnoreCase(prefs.getString("enableCellularOffline", "true"));
        // showPauseTip开关
        showPauseTip = "true".equalsIgnoreCase(prefs.getString("showPauseTip", "true"));
        puCredible = "true".equalsIgnoreCase(prefs.getString("isPuCredible", "true"));

        hideTvlIcon = "true".equalsIgnoreCase(prefs.getString("hideTVLIcon", "true"));
        hideTpbIcon = "true".equalsIgnoreCase(prefs.getString("hideTPBIcon", "true"));
        hideTcaIcon = "true".equalsIgnoreCase(prefs.getString("hideTCAIcon", "true"));
        hideTsjIcon = "true".equalsIgnoreCase(prefs.getString("hideTSJIcon", "true"));

        // These four are reset to true before the stored strings are applied, so each reload
        // reflects the current preferences rather than earlier state.
        skipEnabled = true;
        cacheEnabled = true;
        clickEnabled = true;
        adEnabled = true;

        // A null pv_type means no server value yet, and pvType keeps its value.
        if (AdCoreUtils.isNumeric(pv_type)) {
            pvType = Integer.parseInt(pv_type);
            if (pvType != 1) {
                pvType = 0;
            }
        }

        try {
            if (AdCoreUtils.isNumeric(impressionCount)) {
                int imp = Integer.parseInt(impressionCount);
                if (imp >= 0) {
                    this.impressionCount = imp;
                }
            }

            // An example: "75" sets the ratio to 75, while "0" or "101" is ignored and the current
            // value stays.
            if (AdCoreUtils.isNumeric(impressionRatio)) {
                int ratio = Integer.parseInt(impressionRatio);
                // 只接受1~100之间的比例，其他值忽略
                if (ratio > 0 && ratio <= 100) {
                    this.impressionRatio = ratio;
                }
            }

            if (AdCoreUtils.isNumeric(impressionUnit)) {
                int unit = Integer.parseInt(impressionUnit);
                if (unit > 0) {
                    this.impressionUnit = unit;
                }
            }
        } catch (Exception e) {
            AdLog.verbose("AdConfig", Log.getStackTraceString(e));
        }

        // Any numeric value is taken, including 0.
        if (AdCoreUtils.isNumeric(adFreeInterval)) {
            try {
                int afi = Integer.parseInt(adFreeInterval);
                this.adFreeInterval = afi;
            } catch (Exception e) {

            }
        }

        // An empty or missing value keeps the true set above. A non-empty value enables ads only
        // if it is exactly "true".
        if (!TextUtils.isEmpty(ad)) {
            adEnabled = "true".equals(ad);
        }

        if (!TextUtils.isEmpty(splashAd)) {
            splashEnabled = "true".equals(splashAd);
        }

        // click, cache and skip have non-null defaults, so calling equals on them directly cannot
        // hit null.
        if (click.equals("false")) {
            clickEnabled = false;
        }

        if (cache.equals("false")) {
            cacheEnabled = false;
        }

        if (skip.equals("false")) {
            // Disable skip for video player
            skipEnabled = false;
        }

        if (AdCoreUtils.isNumeric(showTime)) {
            this.showTime = Integer.parseInt(showTime);
        }

        if (AdCoreUtils.isNumeric(report)) {
            reportLimit = Integer.parseInt(report);
        }

        if (AdCoreUtils.isNumeric(frequency)) {
            this.frequency = Integer.parseInt(frequency);
        }

        if (AdCoreUtils.isNumeric(loopPreFrequency)) {
            this.loopPreFrequency = Integer.parseInt(loopPreFrequency);
        }

        if (AdCoreUtils.isNumeric(duration)) {
            this.duration = Integer.parseInt(duration);
        }

        // A missing key gives 7200 through the default string, replacing the field's initial 900.
        if (AdCoreUtils.isNumeric(expiredTime)) {
            this.expiredTime = Integer.parseInt(expiredTime);
        }

        if (AdCoreUtils.isNumeric(totalTimeout)) {
            this.totalTimeout = Integer.parseInt(totalTimeout);
        }

        if (AdCoreUtils.isNumeric(platform)) {
            this.platform = Integer.parseInt(platform);
        }

        if (AdCoreUtils.isNumeric(magicNum)) {
            this.magicNum = Integer.parseInt(magicNum);
        }

        if (AdCoreUtils.isNumeric(videoExpiredTime)) {
            this.videoCacheExpiredTime = Integer.parseInt(videoExpiredTime);
        }

        if (AdCoreUtils.isNumeric(videoCacheMaxCount)) {
            this.maxVideoCacheCount = Integer.parseInt(videoCacheMaxCount);
        }

        // A stored string that fails to parse falls back to 1.0.
        try {
            this.perTimeout = Float.parseFloat(perTimeout);
        } catch (NumberFormatException e) {
            this.perTimeout = Float.parseFloat("1.0");
        }

        // 默认值为0.7，范围【0-1】
        this.volumeReduceTo = AdCoreUtils.parseIntOrDefault(volumeReduceTo, 70) / 100.0f;
        // The stored percentage is divided by 100, with 70 as the fallback. For example, "50"
        // gives 0.5, while "150" gives 1.5, which is out of range and reset to 0.7.
        if ((this.volumeReduceTo < 0) || (this.volumeReduceTo > 1)) {
            this.volumeReduceTo = 0.7f;
        }

        // The stored key is "fullsreen", the same spelling updateFromXml writes.
        String mfullscreen = prefs.getString("fullsreen", "false");
        if (mfullscreen.equals("false")) {
            fullscreen = false;
        } else {
            fullscreen = true;
        }

        String m = prefs.getString("testuser", "false");
        if (m.equals("false")) {
            testUser = false;
        } else {
            testUser = true;
        }

        // A removed key falls back to the static URL, while updateurl keeps its last valid value.
        feedbackUrlValue = prefs.getString("feedback", feedbackUrl);
        updateUrlValue = prefs.getString("updateurl", updateUrl);
        patchReportUrlValue = prefs.getString("patchReportUrl", patchReportUrl);

        useLandingActivity = "true".equalsIgnoreCase(prefs.getString("useLandingActivity", "true"));

        dyeingUrl = prefs.getString("dyeingUrl", "c.dp3.qq.com/dye");
        logUploadUrl = prefs.getString("logUploadUrl", "c.dp3.qq.com/logreport");
        secClickUrlValue = prefs.getString("secclick", secClickUrl);
        version = prefs.getString("version", "");
        templateUrl = prefs.getString("template", "http://b.gtimg.com/");

        // trueViewAllowed needs "true" ignoring case; the skip position changes only for numeric
        // text.
        String trueViewAllowedStr = prefs.getString("trueViewAllowed", String.valueOf(true));
        String trueViewSkipPosStr = prefs.getString("trueViewSkipPos", String.valueOf(5));

        trueViewAllowed = "true".equalsIgnoreCase(trueViewAllowedStr);
        if (AdCoreUtils.isNumeric(trueViewSkipPosStr)) {
            trueViewSkipPos = Integer.parseInt(trueViewSkipPosStr);
        }

        // Stays true unless the stored text is "false" ignoring case. With no stored value, the
        // app's own rich-media setting is used as the default.
        richMediaSupport = !"false".equalsIgnoreCase(prefs.getString("richMdeidSupport",
                String.valueOf(AppAdConfig.getInstance().isSupportRichMedia())));


        // Off only when the stored text is "false" ignoring case; TV builds default to "false".
        useSplashCpm = !"false".equalsIgnoreCase(prefs.getString("useSplashCPM", splashCpmDefault));


        exposureUrlValue = prefs.getString("exposureUrl", exposureUrl);
        clickUrlValue = prefs.getString("clickUrl", clickUrl);
        // mindUrlValue falls back to pingUrl, not mindUrl.
        mindUrlValue = prefs.getString("mindUrl", pingUrl);
        lviewUrlValue = prefs.getString("lviewUrl", lviewUrl);
        monitorUrlValue = prefs.getString("monitorUrl", monitorUrl);

        // Load splash video quality
        splashDefn = prefs.getString("splashDefn", "shd");

        String splashAdInterval = prefs.getString("splashAdInterval", "600");
        String wwanRequestTimeout = prefs.getString("wwanRequestTimeout", "30");
        String cacheDays = prefs.getString("cacheExpiredTime", "7");
        // The variable tells whether to use VideoView
        this.useVideoView = "true".equalsIgnoreCase(prefs.getString("useVideoView", "true"));

        String deviceLevel = prefs.getString("splashDeviceLevel", splashDeviceLevelDefault);

        // No stored value means null. equalsIgnoreCase(null) is false, so autoPlay becomes true.
        String autoPlayString = prefs.getString("auto_play", null);

        String splashWaitString = prefs.getString("splashWait", null);

        String preparedTimeoutString = prefs.getString("preparedTimeout", null);
        String clickRetryInterval = prefs.getString("clickRetryInterval", null);

        if (AdCoreUtils.isNumeric(splashAdInterval)) {
            this.splashAdInterval = Integer.parseInt(splashAdInterval);
        }

        if (AdCoreUtils.isNumeric(splashWaitString)) {
            this.splashWait = Integer.parseInt(splashWaitString);
        }

        if (AdCoreUtils.isNumeric(preparedTimeoutString)) {
            this.preparedTimeout = Integer.parseInt(preparedTimeoutString);
        }

        if (AdCoreUtils.isNumeric(clickRetryInterval)) {
            this.clickRetryInterval = Integer.parseInt(clickRetryInterval);
        }

        if (AdCoreUtils.isNumeric(wwanRequestTimeout)) {
            this.wwanRequestTimeout = Integer.parseInt(wwanRequestTimeout);
        }

        if (AdCoreUtils.isNumeric(cacheDays)) {
            this.cacheExpiredTime = Integer.parseInt(cacheDays);
        }

        if (AdCoreUtils.isNumeric(deviceLevel)) {
            this.splashDeviceLevel = Integer.parseInt(deviceLevel);
        }

        this.autoPlay = !"false".equalsIgnoreCase(autoPlayString);

        // The fallback is a JSON object. Its keys go into pauseSpecMap in the same way as
        // server-provided channels.
        String monitoringRangeStr = prefs.getString("monitoringRange", "{\"channel\":\"100101\", \"adType\":\"focus\"}");

        // A fresh map is made on every load, so channels dropped by the server disappear.
        pauseSpecMap = new HashMap<String, ArrayList<String>>();
        String pauseSpecList = prefs.getString("pauseSpec", "");
        // An empty string skips parsing and leaves pauseSpec as it was from any earlier load.
        if (!TextUtils.isEmpty(pauseSpecList)) {
            parsePauseSpec(pauseSpecList);
        }
        try {
            String h5ResourceList = prefs.getString("h5_resource", "");
            if (!TextUtils.isEmpty(h5ResourceList)) {
                // The stored text is URL-decoded as UTF-8 and must then be a JSON array of
                // objects, each with "regex" and "url".
                JSONArray h5rs = new JSONArray(URLDecoder.decode(h5ResourceList, "UTF-8"));
                for (int i = 0; i < h5rs.length(); i++) {
                    JSONObject hr = h5rs.getJSONObject(i);
                    String regex = hr.getString("regex");
                    String url = hr.getString("url");
                    // Entries with an empty regex or URL are skipped. A repeated regex overwrites
                    // the earlier URL.
                    if (!TextUtils.isEmpty(regex) && !TextUtils.isEmpty(url)) {
                        h5Resources.put(regex, url);
                    }
                }
            }

            // Shares a try block with the h5 parsing, so a malformed h5 resource also skips this
            // monitoring-range parse.
            JSONObject jsObj = new JSONObject(monitoringRangeStr);

            Iterator<?> keys = jsObj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Each value is split on commas. For example, {"100101":"focus,pause"} gives
                // "100101" → [focus, pause].
                String[] attr = jsObj.getString(key).split(",");
                if (attr.length > 0) {
                    ArrayList<String> adType = new ArrayList<String>(Arrays.asList(attr));
                    pauseSpecMap.put(key, adType);
                }
            }

        } catch (Exception e) {
            // Any JSON or decoding failure ends both parses, and entries added before the failure
            // remain.
            AdLog.verbose("AdConfig", e.getStackTrace().toString());
        }
    }

    /**
     * Takes only exactly four semicolon-separated ints. "1;2;3;4" gives [1,2,3,4]; "1;2;3" leaves
     * pauseSpec unchanged; "1;x;3;4" sets it to null.
     */
    private void parsePauseSpec(String pauseSpecList) {
        String[] attr = pauseSpecList.split(";");
        if (attr.length == 4) {
            // The placeholder array is fully overwritten on success and discarded on failure.
            pauseSpec = new int[]{-1, -1, -1, 558};
            try {
                pauseSpec[0] = Integer.valueOf(attr[0]);
                pauseSpec[1] = Integer.valueOf(attr[1]);
                pauseSpec[2] = Integer.valueOf(attr[2]);
                pauseSpec[3] = Integer.valueOf(attr[3]);
            } catch (Exception e) {
                AdLog.error("error parsing " + pauseSpecList);
                pauseSpec = null;
            }
        }
    }

    /**
     * May return null, either before any valid spec has loaded or after a parse failure.
     */
    public int[] getPauseSpec() {
        return pauseSpec;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    public int getImpressionRatio() {
        return impressionRatio;
    }

    public int getImpressionUnit() {
        return impressionUnit;
    }

    /**
     * Splits the list on ";" and parses each part. For example,
     * "WC,true,10000,0;WI,true,10000,15000" adds two rules.
     */
    private void parseFeatureList(String featureStr) {
        String[] features = featureStr.split(";");
        for (String feature : features) {
            FeatureRule fr = new FeatureRule();
            fr.parseRule(feature);
            // A repeated name keeps the last rule. A part that is only commas leaves the name
            // null, which HashMap accepts as a key.
            featureRules.put(fr.featureName, fr);
        }
    }

    public String getStrategyRules() {
        return strategyRules;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isTestUser() {
        return testUser;
    }

    public int getReportLimit() {
        return reportLimit;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getLoopPreFrequency() {
        return loopPreFrequency;
    }

    public int getLviewAdaptor() {
        // A strategy adaptor above -1 overrides the configured lviewAdaptor; -1 or lower falls
        // back to the configured value.
        return AdStrategyManager.getInstance().getAdaptor() > -1 ? AdStrategyManager.getInstance().getAdaptor() : lviewAdaptor;
    }

    public String getAdIdUrl() {
        return adIdUrlValue;
    }

    public String getOidUrl() {
        return oidUrlValue;
    }

    /**
     * Returns the static constant, since no preference override exists for the live URL.
     */
    public String getLiveUrl() {
        return liveUrl;
    }

    public String getMediaHlsUrl() {
        return mediaHlsUrlValue;
    }

    public String getLogUrl() {
        return logUrlValue;
    }

    public long getLastAdPlayTime() {
        return lastAdPlayTime;
    }

    public long getLastLoopPrePlayTime() {
        return lastLoopPrePlayTime;
    }

    public int getFullscreenDelta() {
        return fullscreenDelta;
    }

    /**
     * The JSON comes from the core config service, not from this object's preferences.
     */
    public String getConfigJson() {
        return AdCoreConfig.getInstance().getConfigJson();
    }

    public String getSecClickUrl() {
        return secClickUrlValue;
    }

    public float getPerTimeout() {
        return perTimeout;
    }

    public int getTotalTimeout() {
        return totalTimeout;
    }

    public float getVolumeReduceTo() {
        return volumeReduceTo;
    }

    public void updateLastAdPlayTime() {
        // Does nothing when prefs is null, as when init ran without a context; the in-memory time
        // is then not updated either.
        if (prefs != null) {
            lastAdPlayTime = System.currentTimeMillis();
            AdLog.debug("updateLastAdPlayTime: " + lastAdPlayTime);

            // Persisted under "adplayTime", the key loadSettings reads, so the last play time
            // survives a restart.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("adplayTime", lastAdPlayTime);
            editor.commit();
        }
    }

    public void updateLastLoopPrePlayTime() {
        // Uses the same pattern as updateLastAdPlayTime, persisting under "loopPrePlayTime".
        if (prefs != null) {
            lastLoopPrePlayTime = System.currentTimeMillis();
            AdLog.debug("updateLastLoopPreAdPlayTime: " + lastLoopPrePlayTime);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("loopPrePlayTime", lastLoopPrePlayTime);
            editor.commit();
        }
    }

    public String getMmaConfigUrl() {
        return mmaConfigUrlValue;
    }

    /**
     * Uses exact, case-sensitive matching. An empty list, or a null uin, returns false because the
     * split list holds no nulls.
     */
    public boolean isInVipCheckList(String uin) {
        if (vipCheckList != null && vipCheckList.size() > 0) {
            return vipCheckList.indexOf(uin) > -1;
        }
        return false;
    }

    /**
     * 默认使用MMA
     *
     * @return 是否使用MMA
     */
    public boolean isUseMma() {
        return useMma;
    }

    public boolean isUseLandingActivity() {
        return useLandingActivity;
    }

    /**
     * An unknown feature name reads as disabled with timeout and limit 0.
     */
    public boolean isFeatureEnabled(String featureName) {
        return featureRules.get(featureName) != null ? featureRules.get(featureName).enabled : false;
    }

    public int getFeatureTimeout(String featureName) {
        return featureRules.get(featureName) != null ? featureRules.get(featureName).timeout : 0;
    }

    public int getFeatureLimit(String featureName) {
        return featureRules.get(featureName) != null ? featureRules.get(featureName).limit : 0;
    }

    public boolean isAllNetworkAd() {
        return allNetworkAd;
    }

    public String getExceptionUrl() {
        return exceptionUrlValue;
    }

    /**
     * 广告是否自动播放
     */
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * One feature entry. Fields missing from the rule text keep the defaults of false and 0.
     */
    class FeatureRule {
        private String featureName;
        private boolean enabled = false;
        private int timeout = 0;
        private int limit = 0;

        /**
         * For example, "WI,true,10000,15000" gives name WI, enabled, timeout 10000 and limit
         * 15000. "WI,True" stays disabled because the comparison is case-sensitive.
         */
        public void parseRule(String rule) {
            String[] items = rule.split(",");
            // A rule made only of commas splits to an empty array, so the name stays null.
            if (items.length > 0) {
                this.featureName = items[0];
            }

            if (items.length > 1) {
                this.enabled = "true".equals(items[1]);
            }

            // A non-numeric timeout or limit keeps 0 rather than throwing.
            if (items.length > 2 && AdCoreUtils.isNumeric(items[2])) {
                this.timeout = Integer.parseInt(items[2]);
            }

            if (items.length > 3 && AdCoreUtils.isNumeric(items[3])) {
                this.limit = Integer.parseInt(items[3]);
            }

        }
    }

    /**
     * @return 是否支持真实播放
     */
    public boolean isTrueViewAllowed() {
        return trueViewAllowed;
    }

    /**
     * @return 是否支持RichMedia广告
     */
    public boolean isRichMediaSupport() {
        return richMediaSupport;
    }

    /**
     * @return 真实播放的跳过位置
     */
    public int getTrueViewSkipPos() {
        return trueViewSkipPos;
    }

    /**
     * 是否启用视频预缓存, 默认开启
     */
    public boolean isVideoCacheEnabled() {
        return videoCacheEnabled;
    }

    public boolean isWhymeEnabled() {
        return whymeEnabled;
    }

    public boolean isLoopPreEnabled() {
        return loopPreEnabled;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public boolean isCircularTimerEnabled() {
        return circularTimerEnabled;
    }

    public boolean isShowPauseTip() {
        return showPauseTip;
    }

    public boolean isPuCredible() {
        return puCredible;
    }

    public boolean isHideTvlIcon() {
        return hideTvlIcon;
    }

    public boolean isHideTpbIcon() {
        return hideTpbIcon;
    }

    public boolean isHideTcaIcon() {
        return hideTcaIcon;
    }

    public boolean isHideTsjIcon() {
        return hideTsjIcon;
    }

    public int getVidPlayInterval() {
        return vidPlayInterval;
    }

    public int getLiveVidPlayInterval() {
        return liveVidPlayInterval;
    }

    public int getPreparedTimeout() {
        return preparedTimeout;
    }

    public int getClickRetryInterval() {
        return clickRetryInterval;
    }

    public int getSplashDeviceLevel() {
        return splashDeviceLevel;
    }

    public boolean isUseVideoView() {
        return useVideoView;
    }

    public boolean isWsjEnabled() {
        return this.wsjEnabled;
    }

    public boolean isVipCountdownEnabled() {
        return this.vipCountdown;
    }

    /**
     * Returns 24 after loadSettings unless the server set another integer.
     */
    public int getVideoAdPreloadInterval(){
        return this.videoAdPreloadInterval;
    }

    /**
     * 获取"应版权方要求"提示
     */
    /** How long an ad QR code stays on screen, ms. */
    public long getQRCodeDisplayDuration() {
        return qrCodeDisplayDuration;
    }

    /** One sweep of the QR code's scan beam, ms. */
    public long getQRCodeAnimDuration() {
        return qrCodeAnimDuration;
    }

    public String getLogUploadUrl() {
        return logUploadUrl;
    }

    public String getDyeingUrl() {
        return dyeingUrl;
    }

    public String getAdToast() {
        return adToast;
    }

    /**
     * 更新广告配置
     */
    public void updateConfig() {
        // Delegates through refreshConfig to the core config update with both flags false.
        refreshConfig(false);
    }

    /**
     * Calls updateServiceConfig with false for both flags.
     */
    public void refreshConfig(boolean force) {
        updateServiceConfig(false, false);
    }
    
    public void  updateServiceConfig(boolean force, boolean forceCDN) {
    	// The fetch itself happens in AdCoreConfig. New values reach this object only when
    	// updateFromXml is called with the resulting document.
    	AdCoreConfig.getInstance().update(force, forceCDN);
    }
}
