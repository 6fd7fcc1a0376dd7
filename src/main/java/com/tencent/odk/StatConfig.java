/*
 * Holds the statistics reporting settings as static fields with built-in defaults, so every caller
 * in the process shares one set of values and nothing has to be constructed first. Setters that
 * take strings or numbers check their input first. On empty, malformed or out-of-range input they
 * either log and keep the previous value, or a few drop it without logging. URL setters parse the
 * candidate with java.net.URL only as a syntax check. The three URL getters are redirected
 * whenever the system property kids.server is set. The app key, install channel, custom user id,
 * event size limit, report strategy and parallel timing limit are forwarded to repository classes
 * rather than stored here.
 */
package com.tencent.odk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.repository.EventRecordRepository;
import com.tencent.odk.client.repository.TimingEventRepository;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.repository.AppRepository;
import com.tencent.odk.client.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 应用进行数据统计时设置的配置项。
 */
public class StatConfig {

    /**
     * 上报服务器的URL
     */
    private static String statReportUrl = "http://stat-report.example/mkvcollect";

    /**
     * Boss 上报服务器的URL
     */
    private static volatile String bossReportUrl = "https://boss-report.example/kvcollect";

    /**
     * 应用程序本次会话的有效时间长度
     */
    private static int sessionTimeoutMillis = 30 * 1000;

    /**
     * 是否自动捕获异常
     */
    private static boolean autoExceptionCaught = true;

    /**
     * 是否开启智能上报
     */
    private static boolean enableSmartReporting = true;

    /**
     * 存储事件数量上限值
     */
    private static int maxStoreEventCount = 100000;

    /**
     * 批量上报的最大事件数（默认为30）
     */
    private static int maxBatchReportCount = 30;

    /**
     * 发送周期，单位为分钟（默认180分钟）
     */
    private static int sendPeriodMinutes = 3 * 60;

    /**
     * 是否开启调试模式
     */
    private static boolean debugEnable = false;

    /**
     * 发送数据重试的次数
     */
    private static int maxSendRetryCount = 2 * 5;

    /**
     * 是否启用统计服务，默认为true。
     */
    private static boolean enableStatService = true;

    /**
     * 单次会话最大上报次数，默认为0
     */
    private static int maxSessionStatReportCount = 0;

    /**
     * 单日生成session 的个数最大值，默认为20
     */
    private static int maxDaySessionNumbers = 20;

    /**
     * 表示显式打开并发处理，默认关闭
     */
    private static boolean enableConcurrentProcess = false;

    /**
     * App 版本
     */
    private static volatile String appVersion = null;

    /**
     * App 启动类型
     */
    private static volatile String launchType = null;

    /**
     * 发送消息的线程池大小
     */
    private static volatile int sendThreadPoolSize = 3;

    /**
     * 是否自动统计Activity，默认开启；
     */
    private static boolean enableAutoStatActivity = true;

    /**
     * 批量发送类型的消息周期
     */
    private static int batchSendCycle = 200;

    /**
     * 同步配置的URL
     */
    private static String synConfigUrl = "https://stat-report.example/mkvcfg";

    /**
     * 统计事件上报开关
     */
    private static boolean statisticsEventReportEnabled = false;

    /**
     * 统计上报周期
     */
    private static int statisticsCycle = 3 * 60 * 1000;

    /**
     * 统计上报比例
     */
    private static int statisticsScale = 100;

    /**
     * Delegates entirely to StatService.init and returns its result; no field of this class is
     * read or changed here.
     */
    public static boolean init(Context context) {
        return StatService.init(context);
    }

    /**
     * 上报服务器的URL
     */
    public static String getStatReportUrl() {
        // The setting "kids.server" (host:port) points the reports at a server on this machine.
        String server = System.getProperty("kids.server");
        return server == null ? statReportUrl : buildUrl(server, "mkvcollect");
    }

    /**
     * The URL is built only to validate the syntax and is then discarded. A malformed or empty
     * value leaves the previous URL in place.
     */
    public static void setStatReportUrl(String url) {
        // TextUtils.isEmpty treats null and "" alike, so both are rejected with the same log line.
        if (TextUtils.isEmpty(url)) {
            Logger.error("statReportUrl cannot be null or empty.");
            return;
        }
        try {
            // The catch takes any Exception here, whereas the host setters catch only
            // MalformedURLException.
            URL Url = new URL(url);
        } catch (Exception e) {
            Logger.error("setStatReportUrl " + url + " " + e.toString());
            return;
        }
        // The value is stored exactly as given; unlike setBossReportUrl, no trailing slash is
        // removed.
        statReportUrl = url;
        Logger.info("setStatReportUrl:" + statReportUrl);
    }

    /**
     * 设置打点上报 host，无需带上 mkvcollect 路径
     */
    public static void setStatReportHost(String host) {
        if (TextUtils.isEmpty(host)) {
            Logger.error("setStatReportHost host cannot be null or empty.");
            return;
        }

        String url = buildUrl(host, "mkvcollect");
        URL Url;
        try {
            // Validation runs on the assembled URL, not the raw host, which is why the error log
            // reports the host that produced it.
            Url = new URL(url);
        } catch (MalformedURLException e) {
            Logger.error("setStatReportHost " + host + " " + e.toString());
            return;
        }

        // This shares statReportUrl with setStatReportUrl, so whichever of the two setters last
        // succeeds decides the URL.
        statReportUrl = url;

        Logger.info("setStatReportHost url:" + statReportUrl + ", host:" + host);
    }

    /**
     * 设置 Boss 上报地址，末尾的 "/" 会被去掉
     */
    public static void setBossReportUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.error("setBossReportUrl host cannot be null or empty.");
            return;
        }
        // Removes only one trailing slash, so "a.example//" keeps one slash.
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        try {
            URL Url = new URL(url);
        } catch (MalformedURLException e) {
            Logger.error("setBossReportUrl " + url + e);
            return;
        }
        // getBossReportUrl returns this value unless kids.server is set at the time of the call.
        bossReportUrl = url;
        Logger.info("setBossReportHost url:" + bossReportUrl);
    }

    /**
     * 设置 Boss 上报 host，无需带上 kvcollect 路径
     */
    public static void setBossReportHost(String host) {
        if (TextUtils.isEmpty(host)) {
            Logger.error("setBossReportUrl host cannot be null or empty.");
            return;
        }

        String url = buildUrl(host, "kvcollect");
        URL Url;
        try {
            Url = new URL(url);
        } catch (MalformedURLException e) {
            Logger.error("setBossReportUrl setBossReportHost " + e);
            return;
        }
        bossReportUrl = url;
        Logger.info("setBossReportUrl url:" + bossReportUrl + ", host:" + host);
    }

    /**
     * 获取boss上报地址
     */
    public static String getBossReportUrl() {
        String server = System.getProperty("kids.server");
        return server == null ? bossReportUrl : buildUrl(server, "kvcollect");
    }

    private static String buildUrl(String host, String service) {
        StringBuilder sb = new StringBuilder(host.length() + service.length() + 10);
        if (!host.startsWith("http")) {
            sb.append("http://");
        }
        sb.append(host);
        // A slash is inserted only when neither side already supplies one. Every call in this
        // class passes a service without a leading slash, so in practice only the host's trailing
        // slash decides.
        if (!host.endsWith("/") && !service
                .startsWith("/")) {
            sb.append("/");
        }

        sb.append(service);

        return sb.toString();
    }

    // 获取 AppKey
    public static String getAppKey(Context context) {
        // Nothing is cached here; the key comes from AppRepository, which receives it through
        // setAppKey.
        return AppRepository.getAppKey(context);
    }

    /**
     * 设置appkey
     */
    public static void setAppKey(String appKey) {
        // Keys longer than 256 characters are rejected, and the previously set key is kept.
        if (TextUtils.isEmpty(appKey) || (appKey.length() > 256)) {
            // Null, empty and overlong keys all share this one log message.
            Logger.error("appkey in StatConfig.setAppKey() is null or exceed 256 bytes");
            return;
        }
        AppRepository.setAppKey(appKey);
    }

    /**
     * The default is 30,000 ms, that is 30 seconds.
     */
    public static int getSessionTimoutMillis() {
        return sessionTimeoutMillis;
    }

    /**
     * 设置会话超时时间，范围为[1000, 24 * 60 * 60 * 1000].
     */
    public static void setSessionTimoutMillis(int milliseconds) {
        // The upper bound is one day, 86,400,000 ms. Out-of-range values are logged and ignored,
        // and this applies to every bounded setter below.
        if (milliseconds < 1000 || milliseconds > 24 * 60 * 60 * 1000) {
            Logger.error("setSessionTimoutMillis can not exceed the range of [1000, 24 * " +
                    "60 * 60 * " +
                    "1000].");
        } else {
            sessionTimeoutMillis = milliseconds;
        }
    }

    public static boolean isAutoExceptionCaught() {
        return autoExceptionCaught;
    }

    /**
     * 设置是否自动捕获异常
     */
    public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
        StatConfig.autoExceptionCaught = autoExceptionCaught;
    }

    public static boolean isEnableSmartReporting() {
        return enableSmartReporting;
    }

    /**
     * 设置是否开启智能上报
     */
    public static void setEnableSmartReporting(boolean enableSmartReporting) {
        StatConfig.enableSmartReporting = enableSmartReporting;
    }

    public static int getMaxStoreEventCount() {
        return maxStoreEventCount;
    }

    /**
     * 设置存储事件数量上限值，取值范围为[5000, 100000]。
     */
    public static void setMaxStoreEventCount(int maxCount) {
        // Both bounds are inclusive: 4999 is logged and ignored, while 5000 and 100000 are
        // accepted.
        if (maxCount < 5000 || maxCount > 100000) {
            Logger.error("setMaxStoreEventCount can not exceed the range of [5000," +
                    " 100000].");
        } else {
            maxStoreEventCount = maxCount;
        }
    }

    public static int getMaxBatchReportCount() {
        return maxBatchReportCount;
    }

    /**
     * 设置批量上报的最大事件数，取值范围为[2,100]。
     */
    public static void setMaxBatchReportCount(int maxBatchReportCount) {
        // This value is checked against the range [2, 100], as the warning message states.
        if (maxBatchReportCount < 2 || maxBatchReportCount > 100) {
            Logger.warn("setMaxBatchReportCount can not exceed the range of [2," +
                    "100].");
        } else {
            StatConfig.maxBatchReportCount = maxBatchReportCount;
        }
    }

    public static int getSendPeriodMinutes() {
        return sendPeriodMinutes;
    }

    /**
     * 设置定时发送的周期，单位为分钟。取值范围为(0, 7*24*60]。
     */
    public static void setSendPeriodMinutes(int sendPeriodMinutes) {
        // The upper limit is one week, 10,080 minutes.
        if (sendPeriodMinutes < 1 || sendPeriodMinutes > 7 * 24 * 60) {
            Logger.error("setSendPeriodMinutes can not exceed the range of [1," +
                    " 7*24*60] minutes.");
        } else {
            StatConfig.sendPeriodMinutes = sendPeriodMinutes;
        }
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    /**
     * 设置是否开启调试模式
     */
    public static void setDebugEnable(boolean debugEnable) {
        StatConfig.debugEnable = debugEnable;
    }

    /**
     * 设置发送事件时的重试次数。取值范围[1,1000]。
     */
    public static void setMaxSendRetryCount(int count) {
        // The default of 10 (2 * 5) sits well inside the accepted 1 to 1000.
        if (count < 1 || count > 1000) {
            Logger.error("setMaxSendRetryCount can not exceed the range of [1," +
                    "1000].");
        } else {
            maxSendRetryCount = count;
        }
    }

    public static int getMaxSendRetryCount() {
        return maxSendRetryCount;
    }

    /**
     * 设置同一时间内允许多少个事件时长统计。取值范围[1,4096]。
     *
     * @param count 最大并行计时事件的数量
     */
    public static void setMaxParallelTimmingEvents(int count) {
        // The same limit is applied to both the timing-event and the event-record repositories, so
        // the two stay in step.
        if (count < 1 || count > 4096) {
            Logger.error("setMaxParallelTimmingEvents can not exceed the range of " +
                    "[1, 4096].");
        } else {
            TimingEventRepository.setMaxEventCount(count);
            EventRecordRepository.setMaxEventCount(count);
        }
    }

    /**
     * 获取渠道信息。
     */
    public static String getInstallchannel(Context context) {
        return AppRepository.getInstallChannel(context);
    }

    /**
     * 设置安装渠道，长度不超过128字节。
     */
    public static void setInstallChannel(String channelID) {
        // Empty input is ignored without logging, while overlong input is logged.
        if (!TextUtils.isEmpty(channelID)) {
            // Length is counted in Java characters, and exactly 128 is accepted.
            if (channelID.length() > 128) {
                Logger.error("the length of installChannel can not exceed the range " +
                        "of 128 bytes.");
            } else {
                AppRepository.setInstallChannel(channelID);
            }
        }
    }

    public static boolean isEnableStatService() {
        return enableStatService;
    }

    /**
     * 设置统计功能是否开启。设置false禁止统计。
     */
    public static void setEnableStatService(boolean enableStatService) {
        StatConfig.enableStatService = enableStatService;
        // Only disabling logs a warning; turning the service back on is silent.
        if (!enableStatService) {
            Logger.warn("!!!!!!MTA StatService has been disabled!!!!!!");
        }
    }

    public static int getMaxSessionStatReportCount() {
        return maxSessionStatReportCount;
    }

    /**
     * 设置单次会话最大上报次数，不能小于0。
     */
    public static void setMaxSessionStatReportCount(int maxSessionStatReportCount) {
        // Zero is accepted, and it is also the default.
        if (maxSessionStatReportCount < 0) {
            Logger.error("maxSessionStatReportCount cannot be less than 0.");
        } else {
            StatConfig.maxSessionStatReportCount = maxSessionStatReportCount;
        }
    }

    public static int getMaxDaySessionNumbers() {
        return maxDaySessionNumbers;
    }

    /**
     * 设置最大单日session数，默认20个，必须大于0
     */
    public static void setMaxDaySessionNumbers(int maxDaySessionNumbers) {
        // Zero is rejected here, unlike maxSessionStatReportCount, which accepts it. The default
        // is 20.
        if (maxDaySessionNumbers <= 0) {
            Logger.error("maxDaySessionNumbers must be greater than 0.");
        } else {
            StatConfig.maxDaySessionNumbers = maxDaySessionNumbers;
        }
    }

    public static int getMaxReportEventLength() {
        // No value is held in this class. This getter and its setter do no range checking of their
        // own, so any bound is applied by ReportLimits.
        return ReportLimits.getEventMaxSize();
    }

    public static void setMaxReportEventLength(int bytes) {
        ReportLimits.setEventMaxSize(bytes);
    }

    public static boolean isEnableConcurrentProcess() {
        return enableConcurrentProcess;
    }

    /**
     * 设置是否开启并发处理。
     */
    public static void setEnableConcurrentProcess(boolean enableConcurrentProcess) {
        StatConfig.enableConcurrentProcess = enableConcurrentProcess;
    }

    /**
     * 获取自定义的用户账号。
     */
    public static String getCustomUserId(Context context) {
        return AppRepository.getCustomUid(context);
    }

    /**
     * 设置自定义用户账号。
     */
    public static void setCustomUserId(Context context, String uid) {
        // The context argument is not used here.
        AppRepository.setCustomUid(uid);
    }


    /**
     * 获取 mid
     */
    public static String getMid(Context context) {
        return AppRepository.getMid(context);
    }

    public static OdkStatReportStrategy getReportStrategy(Context context) {
        // The strategy is not stored in this class; the context is passed through because
        // ReportLimits takes it.
        return ReportLimits.getReportStrategy(context);
    }

    /**
     * 设置消息发送策略
     */
    public static void setReportStrategy(Context context, OdkStatReportStrategy strategy) {
        ReportLimits.setReportStrategy(context, strategy);
    }

    /**
     * These getters ignore the key. The one-argument form always returns null, and the other
     * always returns the default.
     */
    public static String getCustomProperty(String key) {
        return null;
    }

    public static String getCustomProperty(String key, String defaultValue) {
        return defaultValue;
    }

    public static void setAppVersion(String version) {
        // Null or empty versions are ignored, so once set the version cannot be cleared through
        // this setter. Until the first valid call, getAppVersion returns null.
        if (!TextUtils.isEmpty(version)) {
            StatConfig.appVersion = version;
        }
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * 设置MTA log回调
     */
    public static void setLogCallback(LogCallback logCallback) {
        Logger.setLogCallback(logCallback);
    }

    /**
     * 设置app启动方式
     */
    public static void setLaunchType(String launchType) {
        if (!TextUtils.isEmpty(launchType)) {
            // As with setAppVersion, empty input is ignored and getLaunchType returns null until a
            // non-empty value is set.
            StatConfig.launchType = launchType;
        }
    }

    public static String getLaunchType() {
        return launchType;
    }

    /**
     * 设置发送消息的线程池大小
     */
    public static void setSendThreadPoolSize(int sendThreadPoolSize) {
        // Sizes outside 1 to 5 are dropped without any log.
        if (sendThreadPoolSize < 1 || sendThreadPoolSize > 5) {
            return;
        }
        // The field is volatile, so a value written here is seen by the next read from any thread.
        StatConfig.sendThreadPoolSize = sendThreadPoolSize;
    }

    public static int getSendThreadPoolSize() {
        return sendThreadPoolSize;
    }


    /**
     * 设置是否自动统计Activity
     */
    public static void setEnableAutoStatActivity(boolean enableAutoStatActivity) {
        StatConfig.enableAutoStatActivity = enableAutoStatActivity;
    }

    public static boolean isEnableAutoStatActivity() {
        return enableAutoStatActivity;
    }

    /**
     * The default of 200 lies within the 10 to 60000 that setBatchSendCycle accepts.
     */
    public static int getBatchSendCycle() {
        return batchSendCycle;
    }

    public static void setBatchSendCycle(int cycle) {

        // Accepts only values from 10 to 60000. Other values are ignored without logging.
        if (cycle >= 10 && cycle <= 60000) {
            // The info line is written only for accepted values; rejected ones leave no trace in
            // the log.
            Logger.info("setBatchSendCycle " + cycle);
            batchSendCycle = cycle;
        }
    }

    public static String getSynConfigUrl() {
        String server = System.getProperty("kids.server");
        return server == null ? synConfigUrl : buildUrl(server, "mkvcfg");
    }

    public static void setSynConfigUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.error("synConfigUrl cannot be null or empty.");
            return;
        }
        try {
            // Any exception fails validation, as in setStatReportUrl, and no trailing slash is
            // removed.
            URL Url = new URL(url);
        } catch (Exception e) {
            Logger.error("setSynConfigUrl " + url + " " + e.toString());
            return;
        }
        synConfigUrl = url;
        Logger.info("setSynConfigUrl:" + synConfigUrl);
    }

    /**
     * Builds host + "/mkvcfg" and sets it as synConfigUrl.
     */
    public static void setSynConfigHost(String host) {
        if (TextUtils.isEmpty(host)) {
            Logger.error("setSynConfigUrl host cannot be null or empty.");
            return;
        }
        String url = buildUrl(host, "mkvcfg");
        try {
            URL Url = new URL(url);
        } catch (MalformedURLException e) {
            // Unlike the other host setters, a failure is logged through Logger.exception with the
            // exception object.
            Logger.exception("setSynConfigHost ", e);
            return;
        }
        // This replaces any URL from setSynConfigUrl, so the last of the two setters to succeed
        // wins.
        synConfigUrl = url;
        Logger.info("setSynConfigHost url:" + synConfigUrl + ", host:" + host);
    }

    public static boolean isEnableStatisticsEventReport() {
        return statisticsEventReportEnabled;
    }

    /**
     * 设置是否开启统计事件上报
     */
    public static void setStatisticsEventReportEnabled(boolean enable) {
        Logger.info("setStaticsticsEventReportEnabled " + enable);
        // The default is false, so statistics events stay off until this is called with true.
        statisticsEventReportEnabled = enable;
    }

    public static int getStatisticsCycle() {
        return statisticsCycle;
    }

    public static void setStatisticsCycle(int cycle) {
        // The accepted range runs from 10 seconds to 1 hour in milliseconds. The default is
        // 180000, which is 3 minutes.
        if (cycle >= 10000 && cycle <= 3600000) {
            Logger.info("setStaticsticsCycle " + cycle);
            statisticsCycle = cycle;
        }
    }

    /**
     * 设置统计上报比例
     *
     * @param scale 取值范围 0-10000
     */
    public static void setStatisticsScale(int scale) {
        // The default of 100 lies within this 0 to 10000 scale.
        if (scale >= 0 && scale <= 10000) {
            // Example: 10000 is accepted, while 10001 and -1 are dropped without a log, because
            // only accepted values reach this info line.
            Logger.info("setStatisticsScale " + scale);
            statisticsScale = scale;
        }
    }

    public static int getStatisticsScale() {
        return statisticsScale;
    }
}
