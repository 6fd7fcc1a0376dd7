/*
 * Keeps an in-memory cache of resolved IP entries per host and picks which IP a caller should use.
 * Each lookup sorts a host's entries into buckets by average elapsed time, with recently failed
 * entries last, and takes a random entry from the first non-empty bucket or the first entry not
 * excluded. Request results are posted to the SDK's shared handler thread, which updates failure
 * time, hit count and a running average. The cache can be written to a JSON array string and read
 * back, and reading skips hosts already in memory.
 */
package com.tencent.httpdns;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpdns.model.IpCachedItem;
import com.tencent.httpdns.utils.LoggerAdapter;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IpCacheManager {

    /**
     * Each host's list object is also the lock that guards its entries and that host's reusable
     * buckets.
     */
    private static final ConcurrentHashMap<String, List<IpCachedItem>> CACHED_MAP = new ConcurrentHashMap<>();
    /**
     * Upper bounds for mAvgElapse, compared with strict less-than: 30000 goes to bucket 0, 120000
     * to bucket 1, and 250000 falls through to the slow bucket.
     */
    private static final int[] SPEED_SECTION = {50 * 1000, 200 * 1000};
    /**
     * Bucket lists are reused per host and filled in place, so every caller must clear them after
     * use or the next sort would see these entries twice.
     */
    private static final ConcurrentHashMap<String, List<List<IpCachedItem>>> SECTION_LIST_MAP = new ConcurrentHashMap<>();
    /**
     * Ten minutes in milliseconds; an entry that failed within this window goes to the last bucket
     * whatever its speed.
     */
    private static final long GETIP_FAIL_TIME_INTERVAL = 10 * 60 * 1000;
    /**
     * Created at class load, so the SDK instance and its common handler thread must already exist;
     * updates then run one at a time on that thread.
     */
    private static Handler sHandler = new Handler(TvTencentSdk.getmInstance().getCommonHandlerThread().getLooper());

    /**
     * Returns the live map itself, so changes made through it affect every lookup.
     */
    public static ConcurrentHashMap<String, List<IpCachedItem>> getCacehdMap() {
        return CACHED_MAP;
    }

    /**
     * Replaces any existing list for the host, and the new list becomes the lock used by lookups
     * and updates.
     */
    public static void add(String host, List<IpCachedItem> itemList) {
        CACHED_MAP.put(host, itemList);
    }

    /**
     * Does not block; ret 0 counts as success and clears the failure time, and any other value
     * records a failure at the time the task runs.
     */
    public static void update(int ret, String ip, long elapse) {
        sHandler.post(UpdateTask.acquire(ret, ip, elapse));
    }

    /**
     * Returns null for an unknown or empty host; when a refresh is due, renewal is only requested,
     * and the caller still gets an IP from the current entries.
     */
    public static String getIp(String host) {
        List<IpCachedItem> itemList = CACHED_MAP.get(host);
        if (itemList == null || itemList.size() == 0) return null;

        if (checkIfNeedRefresh(host)) {
            LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "over TTL's 0.75, request new ip");
            HttpDNS.renewCachedIp(host);
        }

        // The lock is needed because sorting fills the shared per-host buckets.
        synchronized (itemList){
            return getRandomIp(host, itemList);
        }

    }


    /**
     * Age is read from the first entry only, and TTL is in seconds: mTTL 600 gives 600000 ms, so a
     * refresh is due once 450000 ms have passed since mLastUpdateTime; an empty or unknown host
     * always needs one.
     */
    public static boolean checkIfNeedRefresh(String host) {
        boolean ret = false;
        List<IpCachedItem> itemList = CACHED_MAP.get(host);
        if (itemList == null || itemList.size() == 0) {
            ret = true;
        } else {
            IpCachedItem testItem = itemList.get(0);
            long interval = System.currentTimeMillis() - testItem.mLastUpdateTime;
            long ttl = testItem.mTTL * 1000L;
            if (interval >= ttl * 0.75) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * @param host 更换的域名
     * @param ips  当前无法使用的ip串
     * @return 新的可用ip
     */
    public static String getUnusedIp(String host, String ips) {
        // Walks the buckets in order and returns the first IP that does not appear anywhere inside
        // ips; returns an empty string when every entry is excluded.
        String result = "";
        List<IpCachedItem> itemList = CACHED_MAP.get(host);
        // The host must already be cached, because its list is the lock taken here.
        synchronized (itemList) {
            List<List<IpCachedItem>> sectionList = sortIplist(host, itemList);
                    for (List<IpCachedItem> list : sectionList) {
                        for (IpCachedItem item : list) {
                            if (TextUtils.isEmpty(ips) || !ips.contains(item.mIp)) {
                                result = item.mIp;
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(result)) {
                            break;
                        }
                    }
            // 释放空间，一定要手动释放这里的引用。
            for (List<IpCachedItem> list : sectionList) {
                list.clear();
            }
        }
        return result;
    }

    // 按测速结果将ip分组，平均耗时小的分组在前；未命中任何速度区间的在倒数第二组，近期失败过的在最后一组
    private static List<List<IpCachedItem>> sortIplist(String host, List<IpCachedItem> itemList) {
        List<List<IpCachedItem>> sectionList;

        sectionList = SECTION_LIST_MAP.get(host);
        if (sectionList == null) {
            sectionList = new ArrayList<>();
            for (int i = 0; i < SPEED_SECTION.length + 2; i++) {
                sectionList.add(new ArrayList<IpCachedItem>());
            }
            SECTION_LIST_MAP.put(host, sectionList);
        }

        for (IpCachedItem item : itemList) {
            boolean hasAdded = false;
            // mLastFailTime 0 means no recorded failure; a failure 3 minutes ago sets the flag,
            // and one 11 minutes ago does not.
            boolean failFlite = (item.mLastFailTime > 0 && System.currentTimeMillis() - item.mLastFailTime < GETIP_FAIL_TIME_INTERVAL);
            LoggerAdapter.defaultLogger.log(Log.DEBUG, "HttpDNS", "sortIplist.ip=" + item.mIp + ",time=" + item.mAvgElapse);
            for (int i = 0; i < SPEED_SECTION.length; i++) {
                if (item.mAvgElapse < SPEED_SECTION[i] && !failFlite) {
                    sectionList.get(i).add(item);
                    hasAdded = true;
                    break;
                }
            }

            if (!hasAdded) {
                int i;
                // With two bounds, index 3 holds recent failures and index 2 holds slow entries;
                // because i is never negative, every entry lands in some bucket.
                if (failFlite) {
                    i = sectionList.size() - 1;
                } else {
                    i = sectionList.size() - 2;
                }
                if (i >= 0) {
                    sectionList.get(i).add(item);
                }
            }
        }

        return sectionList;

    }

    /**
     * Picks uniformly within the fastest non-empty bucket; since every entry is placed somewhere,
     * a non-empty list always yields an IP.
     */
    private static String getRandomIp(String host, List<IpCachedItem> itemList) {
        SystemClock.elapsedRealtime();
        IpCachedItem resultItem = null;
        List<List<IpCachedItem>> sectionList = sortIplist(host, itemList);
                for (List<IpCachedItem> list : sectionList) {
                    int size = list.size();
                    if (size > 0) {
                        Random random = new Random();
                        int r = random.nextInt(size);
                        resultItem = list.get(r);
                        break;
                    }
                }
        String result = null;
        if (resultItem != null) result = resultItem.mIp;
        // 释放空间，一定要手动释放此处的引用
        for (List<IpCachedItem> list : sectionList) {
            list.clear();
        }
        return result;
    }


    /**
     * Carries one measurement from update to the handler thread; each acquire builds a new task.
     */
    private static class UpdateTask implements Runnable {
        static UpdateTask sInstance = new UpdateTask();
        int mRet;
        String mIp;
        long mElapse;

        static UpdateTask acquire(int ret, String ip, long elapse) {
            UpdateTask task = new UpdateTask();
            task.mRet = ret;
            task.mIp = ip;
            task.mElapse = elapse;
            return task;
        }

        @Override
        public void run() {
            LoggerAdapter.defaultLogger.log(Log.DEBUG, "HttpDNS", "update ip elapse." + "ip: " + mIp + ", ret: " + mRet + ",elapse:" + mElapse);
            // Updates only the first entry, in any host, whose IP matches, then stops searching.
            for (List<IpCachedItem> itemList : CACHED_MAP.values()) {
                for (IpCachedItem item : itemList) {
                    if (item.mIp.equals(mIp)) {
                        synchronized (itemList) {
                            if (mRet == 0) {
                                item.mLastFailTime = 0;
                            } else {
                                item.mLastFailTime = System.currentTimeMillis();
                            }
                            // A negative hit count is reset before counting this hit.
                            if (item.mHitTime < 0) item.mHitTime = 0;
                            item.mHitTime += 1;
                            // mElapse is divided by 1000 before entering the running mean: with an
                            // average of 100 over 1 hit and an elapse of 300000, the result is
                            // (100*1 + 300)/2 = 200.
                            item.mAvgElapse = (item.mAvgElapse * (item.mHitTime - 1) + mElapse / 1000) / item.mHitTime;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Produces an array of {host, iplist} objects, where iplist holds each entry's
     * writeToStringForSave string; a host whose object fails to build is left out.
     */
    public static String getIPListContent(){
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, List<IpCachedItem>> item:CACHED_MAP.entrySet()){
            String key = item.getKey();
            List<IpCachedItem> value = item.getValue();
            try {
                JSONObject json = new JSONObject();
                json.put("host",key);
                JSONArray ipList = new JSONArray();
                for (IpCachedItem ipItem:value){
                    ipList.put(ipItem.writeToStringForSave());
                }
                json.put("iplist",ipList);
                jsonArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    /**
     * Reads the format written by getIPListContent; entries already in memory take priority, and a
     * JSON error stops the loop but keeps hosts added before it.
     */
    public static void loadIPListContent(String content){
        LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "loadIPListContent: content=" + content);
        if(TextUtils.isEmpty(content))  return;
        try {
            JSONArray itemList = new JSONArray(content);
            for (int i = 0;i<itemList.length();i++){
                JSONObject item = itemList.getJSONObject(i);
                String host = item.optString("host");
                if(TextUtils.isEmpty(host))    continue;
                if(CACHED_MAP.containsKey(host))    continue;   //内存中已包含
                JSONArray iplist = item.optJSONArray("iplist");
                if(iplist.length() < 1) continue;
                ArrayList<IpCachedItem> ipItemList = new ArrayList<IpCachedItem>();
                for (int j = 0;j<iplist.length();j++){
                    String ip = iplist.getString(j);
                    IpCachedItem ipCachItem = new IpCachedItem();
                    // Each entry is parsed from its saved string, and the host is taken from the
                    // enclosing object.
                    ipCachItem.readFromString(ip);
                    ipCachItem.mHost = host;
                    ipItemList.add(ipCachItem);
                }
                add(host,ipItemList);
                LoggerAdapter.defaultLogger.log(Log.INFO, "HttpDNS", "loadIPListContent: host=" + host+",iplist="+iplist.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
