/*
 * Resolves host names to IP addresses over HTTP by querying one of a list of resolver server IPs,
 * and keeps that server list refreshed from a configurable URL and persisted in SharedPreferences.
 * resolveHost is the central path: it triggers a background server-list refresh, checks host
 * support and the IpCacheManager cache, applies a per-host failure throttle, then sends the query
 * with failover across servers and stores the parsed IPs in the cache. The current server index,
 * the server list and the failure map are instance state shared by caller threads and executor
 * tasks. Resolved cache contents are persisted only after loadIPList has been called.
 */
package com.tencent.httpdns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.tencent.httpdns.model.BGPIPListItem;
import com.tencent.httpdns.model.IpCachedItem;
import com.tencent.httpdns.utils.LoggerAdapter;
import com.tencent.httpdns.utils.ReportHelper;
import com.tencent.ktsdk.common.common.CommonURLConnReq;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

class HttpDNSService {

    private static final String TAG = "HttpDNSService";

    /**
     * Total attempts per resolve, counting the first request, so a failed query gets at most two
     * retries on other servers.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private static final String SP_NAME = "httpdnsinfo";
    private static final String KEY_FLAG = "BGPIP_flag";
    private static final String KEY_IPLIST = "BGPIP_ipList";
    private static final String KEY_LASTTIME = "BGPIP_lastUpdateTime";
    private static final String DEFAULT_BGPIP = "119.29.29.29";
    /**
     * Index into mBGPIPListItem.mIPlist used for the first attempt of each query; it moves only
     * when a retry succeeds and resets to 0 when a new list is installed.
     */
    private int nIndexOfBGPIP = 0; //当前正在使用的BGPIP
    private BGPIPListItem mBGPIPListItem;
    private SharedPreferences mSp;

    private static final String KEY_CACHEIPLIST = "cache_iplist";
    private String mIpListContent = "";
    private boolean mSaveIPList = false;

    /**
     * Static, so it is shared by all instances; a key is present while a background renew for that
     * host is queued or running.
     */
    private static final Map<String, Boolean> renewMap = new ConcurrentHashMap<>();
    /**
     * Set while a server-list refresh task is pending, so at most one refresh runs at a time.
     */
    private AtomicBoolean isUpdatingBGPIP = new AtomicBoolean();
    private ConcurrentHashMap<String, RequestFailStatus> requestFailStatusMap;
    private static final int MAX_FAIL_COUNT = 3;
    /**
     * One hour in milliseconds: a host that reached MAX_FAIL_COUNT failures is blocked until this
     * long after its first failure.
     */
    private static final long MAX_FAIL_TIME_INTERVAL = 3600 * 1000L;

    /**
     * Per-host failure record kept in requestFailStatusMap; firstFailTime is set once when the
     * record is created and is not moved by later failures.
     */
    private class RequestFailStatus {

        private String domain;
        private int failCount;
        private long firstFailTime;

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public int getFailCount() {
            return failCount;
        }

        public void setFailCount(int failTime) {
            this.failCount = failTime;
        }

        public long getFirstFailTime() {
            return firstFailTime;
        }

        public void setFirstFailTime(long firstFailTime) {
            this.firstFailTime = firstFailTime;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("domain: ").append(domain);
            sb.append(", failCount: ").append(failCount);
            sb.append(", firstFailTime: ").append(firstFailTime);
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Outcome of one HTTP request; code stays ERR_UNKNOWN unless sendHttpGet or the refresh parser
     * sets it.
     */
    private class HttpDNSResult {

        public static final int ERR_UNKNOWN = -1;
        public static final int ERR_OK = 0;
        public static final int ERR_REQUEST = 1;
        public static final int ERR_JSON_EXCEPTION = 2;
        public static final int ERR_EXCEPTION = 3;
        public int code = ERR_UNKNOWN;
        public int responseCode = -1;
        public int indexOfBGPIP = 0;
        public String result;
        public Throwable throwable = null;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("code: ").append(code);
            sb.append(", responseCode: ").append(responseCode);
            sb.append(", result: ").append(result);
            sb.append(", throwable: ").append(throwable);
            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * Reads the persisted server list synchronously, so mBGPIPListItem is never null once
     * construction finishes.
     */
    public HttpDNSService(Context context, String dbSuffix) {
        requestFailStatusMap = new ConcurrentHashMap<>();
        loadBGPIP(context);
    }

    /**
     * Restores flag, last update time and the ';'-joined list written by saveBGPIP; flag defaults
     * to 1 and time to 0, so a first run sees a stale list and refreshes on the first resolve.
     */
    private void loadBGPIP(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mBGPIPListItem = new BGPIPListItem();
        mBGPIPListItem.mFlag = mSp.getInt(KEY_FLAG, 1);
        mBGPIPListItem.mLastUpdateTime = mSp.getLong(KEY_LASTTIME, 0);
        String iplist = mSp.getString(KEY_IPLIST, null);
        // Invalid entries are dropped; if every stored entry is invalid the list ends up empty and
        // isSupportedHost rejects all hosts until a refresh succeeds.
        if (!TextUtils.isEmpty(iplist)) {
            String[] ips = iplist.split(";");
            List<String> list = new ArrayList<>();
            for (String ip : ips) {
                if (isValidIp(ip)) {
                    list.add(ip);
                }
            }
            mBGPIPListItem.mIPlist = list;
        } else {
            // Nothing stored yet, so fall back to the single built-in server address.
            List<String> list = new ArrayList<>();
            list.add(DEFAULT_BGPIP);
            mBGPIPListItem.mIPlist = list;
        }
    }

    /**
     * Writes the list in the same ';'-separated form that loadBGPIP splits; an empty list is not
     * written, so the previous stored list survives.
     */
    private void saveBGPIP() {
        if (mSp == null || mBGPIPListItem == null || mBGPIPListItem.mIPlist == null) {
            return;
        }
        int size = mBGPIPListItem.mIPlist.size();
        if (size == 0) {
            return;
        }
        String iplist = mBGPIPListItem.mIPlist.get(0);
        if (size > 1) {
            for (int i = 1; i < size; i++) {
                iplist += ";";
                iplist += mBGPIPListItem.mIPlist.get(i);
            }
        }
        mSp.edit().putInt(KEY_FLAG, mBGPIPListItem.mFlag).putLong(KEY_LASTTIME, mBGPIPListItem.mLastUpdateTime)
                .putString(KEY_IPLIST, iplist).apply();
    }

    /**
     * Keeps only entries matching the platform IP address pattern, logging each rejected one.
     */
    private List<String> filterInvalidIP(String[] array) {
        List<String> list = new ArrayList<>();
        for (String temp : array) {
            if (Patterns.IP_ADDRESS.matcher(temp).matches()) {
                list.add(temp);
            } else {
                LoggerAdapter.defaultLogger.log(Log.ERROR, TAG, "filterInvalidIP invalid ip: " + temp);
            }
        }
        return list;
    }

    public boolean isValidIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        return Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    /**
     * Starts a background re-resolve for every host currently in the cache without removing the
     * existing entries first.
     */
    public void refreshCache() {
        Map<String, List<IpCachedItem>> map = IpCacheManager.getCacehdMap();
        Set<String> cachedHost = map.keySet();
        LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "clear all cached, cachedHost: " + cachedHost);
        if (cachedHost != null && cachedHost.size() > 0) {
            for (String host : cachedHost) {
                renewCacheIp(host);
            }
        }
    }

    /**
     * Removes the host's cached IPs immediately; with requestDns true a fresh background resolve
     * is also queued.
     */
    public void clearCache(String cacheHost, boolean requestDns) {
        LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "clear single cached, host: " + cacheHost
                + ", renew: " + requestDns);
        if (!TextUtils.isEmpty(cacheHost)) {
            Map<String, List<IpCachedItem>> map = IpCacheManager.getCacehdMap();
            map.remove(cacheHost);
            if (requestDns) {
                renewCacheIp(cacheHost);
            }
        }
    }

    /**
     * Runs resolveHost with the cache bypassed on the shared executor, so the call returns at
     * once.
     */
    public void renewCacheIp(final String cacheHost) {
        if (TextUtils.isEmpty(cacheHost)) {
            return;
        }

        // put returns null only for the first caller, so concurrent renew requests for the same
        // host collapse into one task until it removes the key.
        if (renewMap.put(cacheHost, true) == null) {
            LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "renew cached ip, host: " + cacheHost);
            TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    resolveHost(cacheHost, false);
                    renewMap.remove(cacheHost);
                }
            });
        }
    }

    private BGPIPListItem parseUpdateBGPIPListResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        BGPIPListItem item = new BGPIPListItem();
        int index = result.lastIndexOf(",");
        if (index != -1) {
            String flag = result.substring(index + 1);
            String ips = result.substring(0, index);
            String[] ipArray = ips.split(";");
            try {
                // A bad flag is only logged, leaving the new item's default mFlag in place while
                // the IP list is still used.
                item.mFlag = Integer.parseInt(flag.trim());
            } catch (Exception e1) {
                LoggerAdapter.defaultLogger.log(Log.ERROR, TAG, "parse error!!\n" + Log.getStackTraceString(e1));
            }
            item.mIPlist = filterInvalidIP(ipArray);

        } else {
            return null;
        }
        return item;
    }

    private List<IpCachedItem> parseResult(String result, String host) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        List<IpCachedItem> list = null;
        try {
            // Without a comma lastIndexOf is -1, substring(0, -1) throws, and the catch below
            // returns null; a non-numeric TTL fails the same way.
            int index = result.lastIndexOf(",");
            String ttl = result.substring(index + 1);
            String ips = result.substring(0, index);
            String[] ipArray = ips.split(";");
            list = new ArrayList<>();
            for (String ip : ipArray) {
                if (isValidIp(ip)) {
                    IpCachedItem item = new IpCachedItem();
                    item.mIp = ip;
                    item.mHost = host;
                    item.mTTL = Long.parseLong(ttl.trim());
                    item.mLastUpdateTime = System.currentTimeMillis();
                    list.add(item);
                }

            }
        } catch (Exception e1) {
            LoggerAdapter.defaultLogger.log(Log.ERROR, TAG, "parse error!!\n" + Log.getStackTraceString(e1));
            list = null; //包括了内容为"null"等无法解析的情况
        }
        return list;
    }

    /**
     * Records the server index current at call time; retries overwrite it with the index they
     * actually used.
     */
    private HttpDNSResult sendHttpGet(String url) {
        HttpDNSResult nhr = new HttpDNSResult();
        nhr.indexOfBGPIP = nIndexOfBGPIP;
        long sTime = SystemClock.elapsedRealtime();
        try {
            String result = CommonURLConnReq.connentUrl(url, null);
            long elapse = SystemClock.elapsedRealtime() - sTime;
            boolean success = !TextUtils.isEmpty(result);
            nhr.code = (success ? HttpDNSResult.ERR_OK : HttpDNSResult.ERR_REQUEST);
            // No real HTTP status is available here, so 200 is assumed for any non-empty body and
            // -1 otherwise.
            nhr.responseCode = (TextUtils.isEmpty(result) ? -1 : 200);
            nhr.result = result;
            LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "http request, success: " + success + ", elapse: " + elapse + "ms, " +
                    "result: " + nhr);
        } catch (Throwable throwable) {
            nhr.code = HttpDNSResult.ERR_EXCEPTION;
            nhr.throwable = throwable;
            LoggerAdapter.defaultLogger.log(Log.WARN, TAG, "http request error!! elapse: " + (SystemClock.elapsedRealtime
                    () - sTime) + "ms, " +
                    "Throwable: " + throwable + ",url=" + url);

        }
        return nhr;
    }


    private static String sUpdateBGPIPUrl = "";
    /**
     * Default refresh interval of one hour in milliseconds.
     */
    private static long sUpdateBGPIPInterval = 3600000L;

    public static void setUpdateBGPIPUrl(String url) {
        sUpdateBGPIPUrl = url;
    }

    public static void setQueryBGPIPListInterval(long interval) {
        sUpdateBGPIPInterval = interval;

    }

    public boolean isUpdatingBGPIP() {
        return isUpdatingBGPIP.get();
    }

    /**
     * Called on every resolve; returns without work when no refresh URL is set or the last attempt
     * is recent.
     */
    private void updateBGPIPList() {
        String url = sUpdateBGPIPUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        long interval = System.currentTimeMillis() - mBGPIPListItem.mLastUpdateTime;
        // A request is allowed when the last update is older than the interval or lies in the
        // future (negative difference after a clock change); e.g. with the default interval and
        // lastUpdateTime 0, the difference is far above 3600000, so it refreshes.
        boolean canRequest = !(interval >= 0 && interval <= sUpdateBGPIPInterval);
        // The flag is only claimed after the time check passes; claiming it first would leave it
        // set with no task running to clear it, blocking refreshes for good.
        canRequest = canRequest ? !isUpdatingBGPIP.getAndSet(true) : canRequest; //注意条件依赖顺序

        if (canRequest) {
            TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {

                @Override
                public void run() {
                    boolean isBGPIPUpdated = false;
                    long sTime = SystemClock.elapsedRealtime();
                    HttpDNSResult httpDNSResult = sendHttpGet(sUpdateBGPIPUrl);
                    long elapse = SystemClock.elapsedRealtime() - sTime;
                    LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "sendBGPIPHttpGet done, elapse: " + elapse
                            + ", result: " + httpDNSResult);
                    if (httpDNSResult.code == HttpDNSResult.ERR_OK && !TextUtils.isEmpty(httpDNSResult.result)) {
                        // 解析逻辑：合法json + result.ret=0 + data.httpdns_svr_ip 中的 value
                        try {
                            JSONObject jsonObject = new JSONObject(httpDNSResult.result);
                            JSONObject jsonObjRet = jsonObject.getJSONObject("result");
                            // When ret is not 0 the body is left in result unchanged and goes on
                            // to the list parser as is.
                            if (jsonObjRet.getInt("ret") == 0) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String ipsString = dataObject.getString("httpdns_svr_ip");
                                JSONObject ipsObject = new JSONObject(ipsString);
                                String ipList = ipsObject.getString("value");
                                httpDNSResult.result = ipList;
                            }
                        } catch (JSONException e) {
                            httpDNSResult.result = "";
                            httpDNSResult.code = HttpDNSResult.ERR_JSON_EXCEPTION;
                        }
                    }
                    if (httpDNSResult.code == HttpDNSResult.ERR_OK) {
                        BGPIPListItem newBGPIPListItem = parseUpdateBGPIPListResult(httpDNSResult.result);
                        if (newBGPIPListItem != null && newBGPIPListItem.mIPlist != null && newBGPIPListItem.mIPlist.size() > 0) {
                            isBGPIPUpdated = true;
                            // Reset the index because the old position may not exist in the new
                            // list.
                            nIndexOfBGPIP = 0;
                            mBGPIPListItem = newBGPIPListItem;
                        } else {
                            ReportHelper.reportUpdateBGPIPNULL(elapse, httpDNSResult.result, sUpdateBGPIPUrl);
                        }
                    } else {
                        ReportHelper.reportUpdateBGPIPError(elapse, httpDNSResult.code, httpDNSResult.responseCode,
                                sUpdateBGPIPUrl, (httpDNSResult.throwable != null ? httpDNSResult.throwable.toString() : ""));
                    }
                    // Stamped even after a failure, so a failing refresh is not retried until the
                    // interval passes; only a successful update is persisted.
                    mBGPIPListItem.mLastUpdateTime = System.currentTimeMillis();
                    if (isBGPIPUpdated) {
                        saveBGPIP();
                    }
                    // Cleared last, after the list and timestamp are set, letting the next refresh
                    // proceed.
                    isUpdatingBGPIP.getAndSet(false);
                }
            });
        }
    }

    /**
     * An index beyond the list wraps to 0; ttl=1 asks the server to include a TTL, which
     * parseResult reads after the last comma.
     */
    private String generateQueryUrl(String host, int index) {
        String queryUrl = null;
        if (mBGPIPListItem != null && mBGPIPListItem.mIPlist != null && mBGPIPListItem.mIPlist.size() > 0) {
            if (mBGPIPListItem.mIPlist.size() <= index) {
                index = 0;
            }
            queryUrl = "http://" + mBGPIPListItem.mIPlist.get
                    (index) + "/d?dn=" + host + "&ttl=1";
        }


        return queryUrl;
    }

    //域名白名单控制
    public static String[] sSupportHost = new String[]{".qq.com"}; //支持名单

    /**
     * 判断host是否属于白名单中
     *
     * @param host
     * @return true:支持；false:不支持
     */
    public boolean isInWhitelist(String host) {
        // Suffix match against each sSupportHost entry; null or empty hosts are never supported.
        if (!TextUtils.isEmpty(host)) {
            for (String support : sSupportHost) {
                if (host.endsWith(support)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires a non-zero flag from the server list, at least one server and a whitelisted host,
     * so a refresh returning flag 0 switches resolving off.
     */
    private boolean isSupportedHost(String host) {
        return mBGPIPListItem != null && mBGPIPListItem.mFlag != 0 && mBGPIPListItem.mIPlist != null && mBGPIPListItem.mIPlist.size() > 0 && isInWhitelist(host);
    }

    /**
     * Returns an IP string or null; null covers unsupported hosts, throttled hosts, failed queries
     * and exceptions, which callers treat alike.
     */
    public String resolveHost(String host, boolean useCache) {
        boolean isSupport = isSupportedHost(host);
        LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "resolveHost, isSupport: " + isSupport + ", host: " + host);
        // Runs before the support check, so even unsupported hosts can trigger a server-list
        // refresh, which may later enable support.
        updateBGPIPList(); //update bgpip

        if (!isSupport) {
            ReportHelper.reportResolveHttpDnsNotSupport(host, mBGPIPListItem, Arrays.toString(sSupportHost));
            return null;
        }

        try {
            if (useCache) {
                String cachedIp = IpCacheManager.getIp(host);
                if (!TextUtils.isEmpty(cachedIp)) {
                    return cachedIp;
                }
            }

            // Hosts that failed MAX_FAIL_COUNT times within the last hour skip the network
            // entirely.
            boolean canDns = filterRequest(host);
            if (canDns) {
                String queryUrl = generateQueryUrl(host, nIndexOfBGPIP); //queryUrl指向nIndexOfBGPIP
                if (!TextUtils.isEmpty(queryUrl)) {
                    long sTime = SystemClock.elapsedRealtime();
                    //首次请求
                    HttpDNSResult httpDNSResult = sendHttpGet(queryUrl);

                    //retry请求
                    if (httpDNSResult.code != HttpDNSResult.ERR_OK) {
                        int retryCount = 1;
                        int lIndexOfBGPIP = nIndexOfBGPIP;
                        // Each retry moves to the next server with wraparound; e.g. with two
                        // servers and index 0 failing, attempts go 0, 1, 0. If a URL cannot be
                        // built the previous failed result is kept.
                        while (retryCount < MAX_RETRY_COUNT && httpDNSResult.code != HttpDNSResult.ERR_OK) {
                            retryCount++;
                            lIndexOfBGPIP = nextBGPIPIndex(lIndexOfBGPIP); //当前失败，选择下个bgpip
                            queryUrl = generateQueryUrl(host, lIndexOfBGPIP);
                            if (!TextUtils.isEmpty(queryUrl)) {
                                httpDNSResult = sendHttpGet(queryUrl);
                            }
                            httpDNSResult.indexOfBGPIP = lIndexOfBGPIP;
                        }
                        if (httpDNSResult.code == HttpDNSResult.ERR_OK) { //retry成功，更新当前bgpip
                            // Only a successful retry moves the shared index, so later queries
                            // start on the server that answered.
                            nIndexOfBGPIP = lIndexOfBGPIP;
                            LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "resolveDns done, http get success by retry:" + retryCount);
                        }
                    }
                    long elapse = SystemClock.elapsedRealtime() - sTime;
                    LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "resolveDns done, elapse: " + elapse + ", "
                            + "result: " + httpDNSResult);
                    if (httpDNSResult.code == HttpDNSResult.ERR_OK) {
                        List<IpCachedItem> list = parseResult(httpDNSResult.result, host);
                        if (list != null && list.size() > 0) {
                            IpCacheManager.add(host, list);
                            saveIPList();
                            // Answer is read back from IpCacheManager rather than from the parsed
                            // list, so the cache decides which IP is returned.
                            return IpCacheManager.getIp(host);
                        } else {
                            ReportHelper.reportResolveHttpDnsNoIp(elapse, host, queryUrl, httpDNSResult.result);
                            // A reply without usable IPs counts as a failure toward the throttle,
                            // the same as a request error.
                            cacheFailStatus(host);
                            return null;
                        }
                    } else {
                        ReportHelper.reportResolveHttpDnsError(elapse, host, queryUrl, httpDNSResult.code,
                                httpDNSResult.responseCode, (httpDNSResult.throwable != null ? httpDNSResult.throwable
                                        .toString() : ""));
                        cacheFailStatus(host);
                    }
                } else {
                    LoggerAdapter.defaultLogger.log(Log.WARN, "HttpDNS", "queryUrl is null!! host: " + host);
                }
            } else {
                LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "resolveDns reject by filter.");
            }
        } catch (Exception e) {
            ReportHelper.reportResolveHttpDnsException(host, e);
        }

        return null;
    }

    public ConcurrentHashMap<String, RequestFailStatus> getRequestFailStatueMap() {
        return requestFailStatusMap;
    }

    /**
     * Entries with fewer than MAX_FAIL_COUNT failures never block; once the hour since the first
     * failure passes the entry is removed, so counting restarts from zero.
     */
    public boolean filterRequest(String host) {
        boolean canRequest = true;
        if (requestFailStatusMap.containsKey(host)) {
            RequestFailStatus requestFailStatus = requestFailStatusMap.get(host);
            if (requestFailStatus.getFailCount() >= MAX_FAIL_COUNT) {
                long timeInterval = System.currentTimeMillis() - requestFailStatus.getFirstFailTime();
                // E.g. failures at t, t+10min and t+20min block the host until just after t+60min.
                if (timeInterval > MAX_FAIL_TIME_INTERVAL) {
                    requestFailStatusMap.remove(host);
                    LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "over maxFailTimeInterval domain: " + host);
                } else {
                    LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "filter domain: " + host);
                    canRequest = false;
                }
            }
        }
        return canRequest;
    }

    /**
     * Read-then-increment is not atomic, so concurrent failures for one host may lose a count.
     */
    private void cacheFailStatus(String host) {
        if (requestFailStatusMap.containsKey(host)) {
            RequestFailStatus requestFailStatus = requestFailStatusMap.get(host);
            int failCount = requestFailStatus.getFailCount();
            requestFailStatus.setFailCount(failCount + 1);
        } else {
            RequestFailStatus requestFailStatus = new RequestFailStatus();
            requestFailStatus.setDomain(host);
            requestFailStatus.setFailCount(1);
            requestFailStatus.setFirstFailTime(System.currentTimeMillis());
            requestFailStatusMap.put(host, requestFailStatus);
        }
    }

    /**
     * Wraps to 0 at the list end; with no list available the index simply increases and
     * generateQueryUrl wraps it instead.
     */
    private int nextBGPIPIndex(int current) {
        current += 1;
        if (mBGPIPListItem != null && mBGPIPListItem.mIPlist != null && mBGPIPListItem.mIPlist.size() <= current) {
            current = 0;
        }
        return current;
    }

    /**
     * Does nothing until loadIPList has enabled saving; the write runs on the executor and is
     * skipped when content is empty or equals the last written text.
     */
    private void saveIPList() {
        if (mSaveIPList) {
            TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    String conent = IpCacheManager.getIPListContent();
                    if (!TextUtils.isEmpty(conent) && !conent.equals(mIpListContent) && mSp != null) {
                        LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "saveIPList: content" + conent);
                        mIpListContent = conent;
                        SharedPreferences.Editor editor = mSp.edit();
                        editor.putString(KEY_CACHEIPLIST, conent);
                        // commit writes synchronously, which is acceptable here because this runs
                        // off the caller's thread.
                        editor.commit();
                    }
                }
            });
        }
    }

    /**
     * Enables persistence before queuing the load, so results resolved meanwhile can already be
     * saved; the stored content is then handed to IpCacheManager.
     */
    public void loadIPList() {
        setSaveFlag(true);

        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "loadIPList: begin.");
                if (mSp != null) {
                    String contents = mSp.getString(KEY_CACHEIPLIST, "");
                    if (!TextUtils.isEmpty(contents)) {
                        LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "loadIPList: content" + contents);
                        IpCacheManager.loadIPListContent(contents);
                    }
                }
            }
        });
    }

    private void setSaveFlag(boolean isSaveIPList) {
        mSaveIPList = isSaveIPList;
    }

}
