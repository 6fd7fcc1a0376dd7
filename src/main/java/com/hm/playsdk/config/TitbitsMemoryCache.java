/*
 * Keeps lists of VodPlayInfoBuilder in one static map shared by all callers. The key is pid and
 * sid joined by an underscore, so pid "p1" with sid "s2" gives "p1_s2", and the one-argument add
 * gives "p1_". Adding under the same key replaces the old list, and a lookup with no entry returns
 * null.
 */
package com.hm.playsdk.config;

import android.text.TextUtils;

import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;
import com.hm.playsdk.util.PlayUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 推荐片花缓存
 */

public class TitbitsMemoryCache {

    private static Map<String, List<VodPlayInfoBuilder>> cacheMap = new HashMap<>();

    public static void addCache(String pid, List<VodPlayInfoBuilder> list) {
        addCache(pid, "", list);
    }

    public static void addCache(String pid, String sid, List<VodPlayInfoBuilder> list) {
        // Null or empty lists are not stored, so they leave any existing entry for that key
        // untouched.
        if (list != null && list.size() != 0) {
            PlayUtil.criticalLog("PlayerTitbitsMemoryCache", "addCache key:" + buildKey(pid, sid));
            cacheMap.put(buildKey(pid, sid), list);
        }
    }

    public static List<VodPlayInfoBuilder> getCache(String pid, String sid) {
        final String key = buildKey(pid, sid);
        PlayUtil.criticalLog("PlayerTitbitsMemoryCache", "getCache key:" + buildKey(pid, sid));
        return cacheMap.containsKey(key) ? cacheMap.get(key) : null;
    }

    public static void removeCacheByPrefix(String pid) {
        if (cacheMap.isEmpty() || TextUtils.isEmpty(pid)) {
            return;
        }
        final Iterator<Map.Entry<String, List<VodPlayInfoBuilder>>> iterator = cacheMap.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, List<VodPlayInfoBuilder>> next = iterator.next();
            // Matching uses a plain string prefix, so pid "12" also removes keys of pid "123".
            // iterator.remove avoids a ConcurrentModificationException while looping.
            if (next != null && next.getKey().startsWith(pid)) {
                iterator.remove();
            }
        }

    }

    private static String buildKey(String pid, String sid) {
        return pid + '_' + sid;
    }

}
