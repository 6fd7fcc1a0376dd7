/*
 * Routes hostname lookups made inside this process through an HTTP-based resolver service, and
 * falls back to the system resolver. Native hooks turned on by the enable*Hook methods call back
 * into the private getaddrinfo-style entry points, which all lead into impl. impl asks
 * HttpDNSService for an IP and hands it to the matching native delegate; otherwise it lets the
 * native call resolve the original hostname. Connect callbacks report outcomes and timings to
 * IpCacheManager through pooled NonBlockingConnection records keyed by file descriptor. init must
 * run first, since every hook method and impl depend on the state it sets; one default domain with
 * fallback IPs is kept for getHostDefaultIP.
 */
package com.tencent.httpdns;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.tencent.httpdns.utils.LoggerAdapter;
import com.tencent.httpdns.utils.NetworkHandler;
import com.tencent.httpdns.utils.ReportHelper;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HttpDNS {
    /**
     * Built once at class load from the SDK's license domain and ends with '&', so
     * makeBGPIPRequestUrl can append further query parameters directly.
     */
    private static final String DEFAULT_CGI_GLOBAL_CONFIG = "http://" + TvTencentSdk.getmInstance().getLicenseDomain() + "/i-tvbin/cfg/get_cfg?tv_cgi_ver=2.0&";

    /**
     * getHostDefaultIP picks a SUCCESS entry first, then an UNKNOWN one, and treats FAILED entries
     * as a last resort.
     */
    private static final int DEFAULTIPITEM_STATUS_UNKNOWM = 0;   //默认IP的状态 未知
    private static final int DEFAULTIPITEM_STATUS_SUCCESS = 1;   //默认IP的状态 可用
    private static final int DEFAULTIPITEM_STATUS_FAILED = 2;    //默认IP的状态 不可用

    /**
     * 日志信息Tag
     */
    public static final String TAG = "HttpDNS";

    /**
     * Lock for the double-checked initialisation in init; sInit is volatile so the unlocked first
     * check sees a completed init.
     */
    private static final Object INIT_LOCK = new Object();
    private static volatile boolean sInit = false;
    /**
     * True only when loadLibrary succeeded; every native hook method checks it, so a missing
     * library turns them into no-ops instead of throwing UnsatisfiedLinkError.
     */
    private static volatile boolean sLibLoaded = false;
    private static HttpDNSService service = null;
    /**
     * Set by checkGaiException during init; impl reads it to decide whether a failed system lookup
     * gets a second native call.
     */
    private static boolean sGaiExceptionExist = true;

    /**
     * These paths are stored even when native code is not ready, so reportHookOnce can always
     * include them in its failure report.
     */
    private static String sLibcPath = "";
    private static String sLibjavacorePath = "";
    private static String sLibrumtimePath = "";
    private static String sLibExternalPath = "";
    private static String sLibwebviewPath = "";

    /**
     * Becomes true the first time any hook reaches impl, which shows that the native hook really
     * redirected a lookup.
     */
    private static boolean sIsHookSuccessReally = false; //resolver是否真实被调用到
    private static boolean sIsReportedHook = false; //保证hook失败只上报一次
    private static String sDefaultDomain = "";
    /**
     * Keeps the order of the ';'-separated string given to setHostDefaultIP; entry 0 is the answer
     * of last resort.
     */
    private static ArrayList<DefaultIPItem> sDefaultIPlist = new ArrayList<DefaultIPItem>(); //默认域名的ip列表

    /**
     * One fallback IP together with its last reported status, which setDefaultIPStatus updates and
     * getHostDefaultIP reads.
     */
    private static class DefaultIPItem {
        String ip = "";
        int type = DEFAULTIPITEM_STATUS_UNKNOWM;
    }

    /**
     * Convenience overloads that fill in the default logger and/or a null dbSuffix.
     */
    public static void init(Context context) {
        init(context, LoggerAdapter.defaultLogger, null);
    }

    public static void init(Context context, Logger logger) {
        init(context, logger, null);
    }

    public static void init(Context context, String dbSuffix) {
        init(context, LoggerAdapter.defaultLogger, dbSuffix);
    }

    /**
     * Only the first call has any effect; later calls with another logger or dbSuffix are ignored.
     * A failed library load does not stop init: the service is still created, and only the native
     * hook methods are disabled.
     */
    public static void init(Context context, Logger logger, String dbSuffix) {
        if (!sInit) {
            synchronized (INIT_LOCK) {
                if (!sInit) {  //这里需要再次判断，防止 两个并发请求同时到此处 ，如果不做判断 将会使service两次初始化！
                    try {
                        System.loadLibrary("httpdns");
                        sLibLoaded = true;
                    } catch (UnsatisfiedLinkError ignored) {
                        LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "load httpdns so failed.");
                    }
                    // The logger is swapped only after the load attempt, so a load failure is
                    // logged through the previous default logger.
                    LoggerAdapter.setDefaultLogger(logger);
                    NetworkHandler.init(context);
                    service = new HttpDNSService(context, dbSuffix);
                    sInit = true;

                    // Runs after sInit is set, so its report happens once per process, inside the
                    // lock.
                    checkGaiException();
                }
            }
        }
    }

    /**
     * Probes for the platform GaiException class, which lives in libcore.io below API 21 and in
     * android.system from 21 on. Any Throwable, not only ClassNotFoundException, marks it absent
     * and triggers a report.
     */
    private static void checkGaiException() {
        try {
            if (Build.VERSION.SDK_INT < 21) {
                Class.forName("libcore.io.GaiException");
            } else {
                Class.forName("android.system.GaiException");
            }
            sGaiExceptionExist = true;
        } catch (Throwable e) {
            LoggerAdapter.defaultLogger.log(Log.WARN, TAG, "GaiException not found: " + e);
            sGaiExceptionExist = false;
            ReportHelper.reportGaiExceptionNotFound();
        }
    }

    /**
     * init ips for services.
     */
    public static void initIPList() {
        // Like the other service wrappers below, this does nothing when init has not yet run.
        if (service != null) {
            service.loadIPList();
        }
    }

    /**
     * refresh all ips for services .
     */
    public static void refreshCache() {
        if (service != null) {
            service.refreshCache();
        }
    }

    /**
     * clear a host's ip cache.
     */
    public static void clearCache(String host, boolean renew) {
        if (service != null) {
            service.clearCache(host, renew);
        }
    }

    /**
     * renew a host.
     */
    public static void renewCachedIp(String host) {
        if (service != null) {
            service.renewCacheIp(host);
        }
    }

    /**
     * notify it when network changed.
     */
    public static void notifyNetworkChanged() {
        NetworkHandler.notifyNetworkChanged();
    }

    /**
     * set a network change handler
     * allow user clear ips or do something else
     */
    public static void setNetworkChangedHandler(NetworkHandler.INetworkHandler handler, long delay) {
        NetworkHandler.setNetworkHandler(handler, delay);
    }

    /**
     * set a custom logger
     */
    public static void setLogger(Logger logger) {
        LoggerAdapter.setDefaultLogger(logger);
    }

    public interface Reporter {
        void report(int type, String domain, int request, String result, String ip, Properties properties);
    }

    /**
     * set a custom reporter
     */
    public static void setReporter(Reporter reporter) {
        ReportHelper.setReporter(reporter);
    }

    /**
     * config supported host suffix.
     */
    public static void setSupportedHost(String[] hosts) {
        // A null array is rejected, while an empty one is accepted. The array is stored by
        // reference, so later changes the caller makes to it are visible to HttpDNSService.
        if (hosts == null) {
            throw new NullPointerException("hosts should not be null");
        }
        HttpDNSService.sSupportHost = hosts;
    }

    /**
     * update bgp ip list interval
     */
    public static void setQueryBGPIPListInterval(long upateInterval) {
        HttpDNSService.setQueryBGPIPListInterval(upateInterval);
    }

    /**
     * set bgp ip & default ip request url
     */
    public static void setBGPIPUrl(String updateUrl) {
        HttpDNSService.setUpdateBGPIPUrl(updateUrl);
    }

    /**
     * use native dns hook
     */
    public static void enableDnsHook() {
        // A native result below 1 is logged as a failure; nothing else is done on failure.
        if (sInit && sLibLoaded) {
            if( native_hook_dns() < 1){
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "enableDnsHook,failed.");
            } else {
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "enableDnsHook,success.");
            }
        }
    }

    /**
     * 对connect做hook
     */
    public static void enableConnectHook() {
        if (sInit && sLibLoaded) {
            native_hook_connect();
        }
    }

    /**
     * hook strcmp
     */
    public static void enableStrcmpHook() {
        if (sInit && sLibLoaded) {
            native_hook_strcmp();
        }
    }

    /**
     * use native hook for webview
     */
    public static void enableWebviewHook() {
        if (sInit && sLibLoaded) {
            if( native_hook_webview() < 1){
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "enableWebviewHook,failed.");
            } else {
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "enableWebviewHook,success.");
            }
        }
    }

    /**
     * 初始化webview要hook的so列表
     * sopath so的路径
     */
    public static void initHookWebviewSoPath(String sopath) {
        // The path is always recorded for reportHookOnce. When called before init or without the
        // library, it never reaches native code, because no later call passes it on.
        sLibwebviewPath = sopath;
        if (sInit && sLibLoaded) {
            native_init_hookwebview_sopath(sopath);
        }
    }

    /**
     * 设置要hook的公共so路径：libc libjavacore runtime 以及一个外部so
     */
    public static void initHookCommSoPaths(String libcSoPath, String libJavacoreSopath, String libAndroidRuntimeSoPath, String externalCommSoPath) {
        // Same pattern as initHookWebviewSoPath: record for reporting, and forward to native code
        // only when it is loaded.
        sLibcPath = libcSoPath;
        sLibjavacorePath = libJavacoreSopath;
        sLibrumtimePath = libAndroidRuntimeSoPath;
        sLibExternalPath = externalCommSoPath;

        if (sInit && sLibLoaded) {
            native_init_hookcomm_sopath(libcSoPath, sLibjavacorePath, libAndroidRuntimeSoPath, externalCommSoPath);
        }
    }

    /**
     * 设置某个域名对应的默认ip
     * 当httpdns请求失败或者dns劫持的时候，需要重定向这个域名到另外一个ip
     */
    public static void setHostDefaultIP(String defaultHost, String defaultIplist) {
        LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "setHostDefaultIP, defaultHost:" + defaultHost + ", ip:" + defaultIplist);
        // An empty host or IP string leaves the previous configuration intact; otherwise the
        // domain and the whole list are replaced. Every new item starts UNKNOWN. Example: "a;b"
        // gives two items, and "a;;b" gives three, the middle one with an empty ip.
        if (!TextUtils.isEmpty(defaultHost) && !TextUtils.isEmpty(defaultIplist)) {
            //当前只支持一个默认域名，不过可以对这个默认域名设置多个默认ip
            sDefaultDomain = defaultHost;
            sDefaultIPlist.clear();

            String[] ips = defaultIplist.split(";");
            int length = ips.length;
            for (int i = 0; i < length; i++) {
                DefaultIPItem item = new DefaultIPItem();
                item.ip = ips[i];

                sDefaultIPlist.add(item);
            }
        }
    }

    /**
     * 设置默认ip成功或者失败的状态
     */
    public static void setDefaultIPStatus(String defaultIP, boolean sucess) {
        // Every item whose ip equals defaultIP is updated, so duplicate entries change together;
        // an IP not in the list is ignored.
        if (!TextUtils.isEmpty(defaultIP)) {
            for (int i = 0; i < sDefaultIPlist.size(); i++) {
                DefaultIPItem item = sDefaultIPlist.get(i);

                if (!TextUtils.isEmpty(item.ip) && item.ip.equals(defaultIP)) {

                    if (sucess) {
                        item.type = DEFAULTIPITEM_STATUS_SUCCESS;
                    } else {
                        item.type = DEFAULTIPITEM_STATUS_FAILED;
                    }
                }
            }
        }
    }

    /**
     * 获取host对应的ip,如果httpdns提供的ip是空的并且是默认域名的请求
     * 则返回默认ip
     */
    public static String getHostDefaultIP(String host, boolean canUseDefaultIP) {
        // The cached resolver IP always wins. The defaults are used only when the caller allows
        // them, the cache has no IP, and the host contains the default domain as a substring.
        // Returns "" for an empty host.
        String ret = "";
        if (!TextUtils.isEmpty(host)) {
            ret = IpCacheManager.getIp(host);

            if (canUseDefaultIP && TextUtils.isEmpty(ret)) {
                if (!TextUtils.isEmpty(sDefaultDomain) && host.contains(sDefaultDomain)) {
                    if (sDefaultIPlist.size() > 0) {
                        boolean isFind = false;

                        //查找是否状态可用
                        for (int i = 0; i < sDefaultIPlist.size(); i++) {
                            // Example: statuses [FAILED, UNKNOWN, SUCCESS] return the third IP
                            // here, without looking at the UNKNOWN one.
                            if (sDefaultIPlist.get(i).type == DEFAULTIPITEM_STATUS_SUCCESS) {
                                ret = sDefaultIPlist.get(i).ip;
                                isFind = true;
                                break;
                            }
                        }

                        //查找是否状态未知
                        if (!isFind) {
                            for (int i = 0; i < sDefaultIPlist.size(); i++) {
                                if (sDefaultIPlist.get(i).type == DEFAULTIPITEM_STATUS_UNKNOWM) {
                                    ret = sDefaultIPlist.get(i).ip;
                                    isFind = true;
                                    break;
                                }
                            }
                        }

                        //都不可用
                        if (!isFind) {
                            // Example: [FAILED, FAILED] resets both to UNKNOWN and returns the
                            // first IP, so the next call would pick that same first IP through the
                            // UNKNOWN loop.
                            for (int i = 0; i < sDefaultIPlist.size(); i++) {
                                sDefaultIPlist.get(i).type = DEFAULTIPITEM_STATUS_UNKNOWM;     //重置所有默认ip的状态
                            }

                            ret = sDefaultIPlist.get(0).ip; //都不可用的情况下，直接返回第一个ip,并且重置默认ip的状态
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 返回一个本地获取的非被使用ip
     * 提供给上层去做重试用，重试的时候不要用httpdns已经返回的那个ip地址
     */
    public static String getUnusedIp(String host, String usedIPs) {
        String newip = "";

        // A stale cache entry is renewed before picking, so the choice below can draw on fresher
        // addresses; how usedIPs is parsed is left to IpCacheManager.
        if (IpCacheManager.checkIfNeedRefresh(host)) {
            renewCachedIp(host);
        }

        newip = IpCacheManager.getUnusedIp(host, usedIPs);

        LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "getUnusedIp.host=" + host + ",usedips=" + usedIPs + ",unused=" + newip);

        return newip;
    }

    /**
     * 上报一次hook失败的情况
     */
    public static void reportHookOnce() {
        // The flag is set before the hook check, so only the first call can ever report. If the
        // hook had already worked by then, no report is sent at all.
        if (!sIsReportedHook) {
            sIsReportedHook = true;

            if (!sIsHookSuccessReally) {
                String msg = HttpDNS.getHookFailMsg();
                int code = HttpDNS.getHookFailCode();
                LoggerAdapter.defaultLogger.log(Log.DEBUG, TAG, "reportHookOnce hookFailMsg=" + msg + ",hookFailCode=" + code + " ,sLibcPath=" + sLibcPath + ",sLibjavacorePath=" + sLibjavacorePath + ",sLibrumtimePath=" + sLibrumtimePath + ",sLibwebviewPath=" + sLibwebviewPath);
                ReportHelper.reportHookFailReally(msg, code, sLibcPath, sLibjavacorePath, sLibrumtimePath, sLibExternalPath, sLibwebviewPath);
            }
        }
    }

    /**
     * Lets impl call whichever native resolver variant was hooked. impl passes resultNeedConvert
     * true when it hands over an IP string it chose itself, and false when it passes the original
     * hostname through.
     */
    interface Delegate {
        int nativeCall(boolean resultNeedConvert, String hostname, String family,
                       int addrinfoHints, int netcontext, int appUid, int addrinfoPointer);
    }

    /**
     * Its toString is used as the label in exception and null-host reports, to tell the three
     * hooked variants apart.
     */
    private static final Delegate getaddrinfofornetDelegate = new Delegate() {
        @Override
        public int nativeCall(boolean resultNeedConvert, String hostname, String family,
                              int addrinfoHints, int netcontext, int appUid, int addrinfoPointer) {
            return native_android_getaddrinfofornet(resultNeedConvert, hostname, family, addrinfoHints, netcontext, appUid, addrinfoPointer);
        }

        @Override
        public String toString() {
            return "android_getaddrinfofornet@" + hashCode();
        }
    };

    /**
     * The plain getaddrinfo variant has no network context, so netcontext and appUid are dropped.
     */
    private static final Delegate getaddrinfoDelegate = new Delegate() {
        @Override
        public int nativeCall(boolean resultNeedConvert, String hostname, String family,
                              int addrinfoHints, int netcontext, int appUid, int addrinfoPointer) {
            return native_getaddrinfo(resultNeedConvert, hostname, family, addrinfoHints, addrinfoPointer);
        }

        @Override
        public String toString() {
            return "getaddrinfo@" + hashCode();
        }
    };

    private static final Delegate getaddrinfofornetcontextDelegate = new Delegate() {
        @Override
        public int nativeCall(boolean resultNeedConvert, String hostname, String family,
                              int addrinfoHints, int netcontext, int appUid, int addrinfoPointer) {
            return native_android_getaddrinfofornetcontext(resultNeedConvert, hostname, family, addrinfoHints, netcontext, appUid, addrinfoPointer);
        }

        @Override
        public String toString() {
            return "android_getaddrinfofornetcontext@" + hashCode();
        }
    };

    // called from the native hook
    private static int android_getaddrinfofornetcontext(String hostname, int aiFlags,
                                                        String servname, int hintsPtr, int netid, int mark, int resPtr) {
        // The native netid and mark arrive in the delegate's netcontext and appUid parameters,
        // respectively.
        return impl(getaddrinfofornetcontextDelegate, hostname, aiFlags, servname, hintsPtr, netid, mark, resPtr);
    }

    /**
     * Shared body of all hooked lookups. Proxy hosts, IP literals and AI_NUMERICHOST requests skip
     * the HTTP resolver. Otherwise a valid resolver IP is returned at once through the delegate.
     * Every other path, including exceptions, ends in the system lookup of the original hostname,
     * so the native caller always gets a return code.
     */
    private static int impl(Delegate delegate, String hostname, int aiFlags,
                            String servname, int hintsPtr, int netid, int mark, int resPtr) {
        sIsHookSuccessReally = true;

        long currentTime = System.nanoTime();
        int ret;
        boolean requestByIp = false;
        if (null != service && !TextUtils.isEmpty(hostname)) {
            boolean bSystemHttpProxy = false;
            //是否为系统代理
            Properties systemProperties = System.getProperties();

            if (null != systemProperties) {
                // Lookups for the configured http or https proxy host are left to the system
                // resolver, so connections to the proxy itself are never redirected.
                String httpHost = (String) systemProperties.get("http.proxyHost");

                //http系统代理
                if (hostname.equals(httpHost)) {
                    bSystemHttpProxy = true;
                }

                //https代理
                if (!bSystemHttpProxy) {
                    //https系统代理
                    String httpsHost = (String) systemProperties.get("https.proxyHost");

                    if (hostname.equals(httpsHost)) {
                        bSystemHttpProxy = true;
                    }
                }
            }

            //是系统代理则不处理
            if (!bSystemHttpProxy) {
                try {
                    // find() rather than matches(), so any hostname containing an IPv4-like
                    // substring counts as a literal and bypasses the resolver.
                    requestByIp = Patterns.IP_ADDRESS.matcher(hostname).find();

                    // AI_NUMERICHOST means the caller asked for no name lookup, so the resolver
                    // must not be consulted.
                    boolean shouldQueryDns = !requestByIp && aiFlags != AddrInfo.AI_NUMERICHOST;

                    String httpDnsIp = null;
                    if (shouldQueryDns) {
                        if (!service.isValidIp(httpDnsIp)) {
                            httpDnsIp = service.resolveHost(hostname, true);
                        }
                    }


                    // When no valid IP comes back, control falls through to the system lookup
                    // below instead of returning an error.
                    if (service.isValidIp(httpDnsIp)) {
                        ret = delegate.nativeCall(true, httpDnsIp, servname, hintsPtr, netid, mark, resPtr);
                        long cost = System.nanoTime() - currentTime;
                        LoggerAdapter.defaultLogger.log(Log.INFO, TAG,
                                "[httpdns] resolve: " + hostname + "=>" + httpDnsIp + ", ");
                        return ret;
                    }
                    // The timer restarts so that the local DNS timing logged later excludes the
                    // HTTP resolver attempt.
                    currentTime = System.nanoTime();
                } catch (Exception e) {
                    // Exceptions are reported and swallowed so that a resolver problem degrades to
                    // a system lookup and never propagates into native code.
                    ReportHelper.reportImplException(delegate.toString(), hostname, e);
                }
            }
        } else {
            // not initialized, or hostname is null or empty
            if (null == service) {
                // With no service, or with an empty hostname, the lookup is reported and then
                // passed straight to the system resolver.
                ReportHelper.reportNotInit(hostname);
            } else {
                ReportHelper.reportHostNull(delegate.toString());
            }
        }
        ret = delegate.nativeCall(false, hostname, servname, hintsPtr, netid, mark, resPtr);
        if (aiFlags != AddrInfo.AI_NUMERICHOST && ret != Error.NO_ERROR && !sGaiExceptionExist) {
            LoggerAdapter.defaultLogger.log(Log.INFO, TAG,
                    "gaiException not found.ret=" + ret + ",flag=" + aiFlags);
            ret = delegate.nativeCall(true, "0.0.0.0", servname, hintsPtr, netid, mark, resPtr);
        }
        // Reads the resolved address back out of the native result, and is used only for the log
        // line below.
        String localDnsIp = getIpStr(resPtr);

        if (!requestByIp && aiFlags != AddrInfo.AI_NUMERICHOST) {
            try {
                long cost = System.nanoTime() - currentTime;
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG,
                        "[localdns] resolve: " + hostname + "=>" + localDnsIp + ", " +
                                convertNanos(cost) + "ms");
            } catch (Exception e) {
                LoggerAdapter.defaultLogger.log(Log.WARN, TAG,
                        "impl exception with localdns!!\n" + Log.getStackTraceString(e));
            }
        }

        return ret;
    }

    /**
     * Converts nanoseconds to milliseconds rounded to two decimals. Example: 12345678 ns is
     * 12.345678 ms; times 100 is 1234.5678, which rounds to 1235 and gives 12.35.
     */
    private static float convertNanos(long cost) {
        return Math.round(cost / 1000.0f / 1000.0f * 100.0f) / 100.0f;
    }

    /**
     * In-flight non-blocking connects keyed by file descriptor: added on begin, removed on end or
     * error. It is concurrent because native callbacks may arrive on different threads.
     */
    static final Map<Integer, NonBlockingConnection> nonBlockingConnections = new ConcurrentHashMap<>();

    static class NonBlockingConnection {
        String ip;
        int port;
        int fd;
        long start;

        /**
         * Reuses a pooled record when one is available, and overwrites every field, including the
         * start time, so no stale data carries over.
         */
        static NonBlockingConnection acquire(int fd, String ip, int port) {
            NonBlockingConnection object = pool.poll();
            if (null == object) {
                object = new NonBlockingConnection();
            }
            object.fd = fd;
            object.ip = ip;
            object.port = port;
            object.start = System.nanoTime();
            return object;
        }

        static void release(NonBlockingConnection object) {
            // The pool is capped at 128 spare records; any extra is simply dropped for the garbage
            // collector.
            if (pool.size() < 128) {
                pool.offer(object);
            }
        }
    }

    private static class Error {
        public static final int NO_ERROR = 0;
    }

    private static class AddrInfo {
        /* Constants for getaddrinfo(3)  */
        public static final int AI_NUMERICHOST = 0x00000004;  /* Numeric hostname */
    }

    /**
     * Shared spare-record pool for NonBlockingConnection.acquire and release; it is lock-free,
     * since connect callbacks can come from any thread.
     */
    private static ConcurrentLinkedQueue<NonBlockingConnection> pool = new ConcurrentLinkedQueue<>();

    // called from the native hook
    private static int android_getaddrinfofornet(String hostname, int aiFlags, String servname,
                                                 int hintsPtr, int netid,
                                                 int mark, int resPtr) {
        return impl(getaddrinfofornetDelegate, hostname, aiFlags, servname, hintsPtr, netid, mark, resPtr);
    }

    // called from the native hook
    private static int getaddrinfo(String hostname, int aiFlags, String servname, int hintsPtr, int resPtr) {
        // Plain getaddrinfo has no network id or mark, so zeros fill those slots.
        return impl(getaddrinfoDelegate, hostname, aiFlags, servname, hintsPtr, 0, 0, resPtr);
    }

    /**
     * ret is 0 for success and -1 for failure, and t is the elapsed time in nanoseconds.
     * Exceptions are logged rather than thrown, so they never reach the native caller.
     */
    private static void onConnect(String ip, int port, int ret, long t) {
        try {
            IpCacheManager.update(ret, ip, t);
        } catch (Exception e) {
            LoggerAdapter.defaultLogger.log(Log.ERROR, TAG,
                    "onConnect exception: " + e);
        }
    }

    private static void onNonBlockingConnectBegin(int fd, String ip, int port) {
        // If a record already exists for this fd, it is replaced, and the earlier one is left to
        // the garbage collector instead of returning to the pool.
        nonBlockingConnections.put(fd, NonBlockingConnection.acquire(fd, ip, port));
    }

    private static void onNonBlockingConnectEnd(int fd) {
        // The end time is captured first, so the map lookup and native check below are not counted
        // in the connect duration.
        long end = System.nanoTime();
        NonBlockingConnection conn = nonBlockingConnections.remove(fd);
        if (null != conn) {
            // Asks native code whether the socket really connected, and maps that to the 0/-1 code
            // that onConnect expects.
            int r = native_is_connected(fd) ? 0 : -1;
            onConnect(conn.ip, conn.port, r, end - conn.start);
            NonBlockingConnection.release(conn);
        }
    }

    /**
     * The same as a finished connect, except that the outcome is always recorded as failure
     * without asking native code.
     */
    private static void onNonBlockingConnectError(int fd) {
        long end = System.nanoTime();
        NonBlockingConnection conn = nonBlockingConnections.remove(fd);
        if (null != conn) {
            onConnect(conn.ip, conn.port, -1, end - conn.start);
            NonBlockingConnection.release(conn);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // native methods
    ///////////////////////////////////////////////////////////////////////////

    private static native int native_android_getaddrinfofornet(
            boolean resultNeedConvert, String hostname, String family, int addrinfoHints,
            int netcontext, int appUid, int addrinfoPointer);

    private static native int native_android_getaddrinfofornetcontext(boolean resultNeedConvert, String hostname
            , String family, int addrinfoHints, int netcontext, int appUid, int addrinfoPointer);

    private static native int native_getaddrinfo(boolean resultNeedConvert, String hostname,
                                                 String family, int addrinfoHints, int addrinfoPointer);

    /**
     * Reads the IP text out of the native result that addrinfoPointer points to.
     */
    private static native String getIpStr(int addrinfoPointer);

    private static native void setIpStr(int pointer, String ip);

    private static native boolean native_is_connected(int fd);

    private static native int native_hook_dns();

    private static native void native_hook_connect();

    private static native void native_hook_strcmp();

    private static native int native_hook_webview();

    private static native void native_init_hookwebview_sopath(String webview_soname);

    private static native void native_init_hookcomm_sopath(String libcname, String libjavacore, String libandroidruntime, String libexternal);

    private static native String getHookFailMsg();

    private static native int getHookFailCode();


    ///////////////////////////////////////////////////////////////////////////
    //   BGP ip list remote  提供给用户查询IP库的接口
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 获取匹配后的URL
     */
    public static String makeBGPIPRequestUrl() {
        // Joins the base config URL, fixed query parameters and the common SDK suffix. It logs
        // through android.util.Log directly, so a custom Logger never sees this line.
        final StringBuilder sb = new StringBuilder();

        sb.append(DEFAULT_CGI_GLOBAL_CONFIG);

        sb.append("cfg_names=httpdns_svr_ip&need_client_ip=0&need_server_time=0&protocol_version=1&user_info={}&version=0&format=json&");

        sb.append(MtaSdkUtils.getCommonUrlSuffix());

        android.util.Log.i(TAG, "makeBGPIPRequestUrl=" + sb.toString());

        return sb.toString();
    }

    /**
     * The level values are android.util.Log priorities, as every call in this class passes them.
     */
    public interface Logger {
        void log(int level, String tag, String msg);
    }
}
