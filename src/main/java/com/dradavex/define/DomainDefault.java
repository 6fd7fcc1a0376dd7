/*
 * Static registry of fallback domains by key, kept in two tables. The built-in table is filled
 * when the class loads, and the common table is filled by callers at runtime. Lookups check the
 * common table first, so addCommonDomain overrides a built-in entry with the same key, and an
 * unknown key gives null. clearOriginDomain empties only the built-in table, and common entries
 * keep answering.
 */
package com.dradavex.define;

import java.util.HashMap;
import java.util.Map;

/**
 * 域名默认数据缓存
 */
public class DomainDefault {
    /**
     * Built-in table, keyed by the names callers pass, such as "api" or "passport".
     */
    private static Map<String, String> mDomainMap = new HashMap<>();

    static {
        mDomainMap.put("member", "vip.mediahost.example");
        mDomainMap.put("account", "account.mediahost.example");
        mDomainMap.put("ad", "ad.adhost.example");
        mDomainMap.put("api", "api.mediahost.example");
        mDomainMap.put("bus", "bus.mediahost.example");
        mDomainMap.put("danmu", "danmu.mediahost.example");
        mDomainMap.put("deadlink", "deadlink.mediahost.example");
        mDomainMap.put("disp", "disp.mediahost.example");
        mDomainMap.put("help", "help.mediahost.example");
        mDomainMap.put("log", "log.mediahost.example");
        mDomainMap.put("logcat", "logcat.mediahost.example");
        mDomainMap.put("logupload", "logupload.mediahost.example");
        mDomainMap.put("media", "media.mediahost.example");
        mDomainMap.put("medusalog", "medusalog.mediahost.example");
        mDomainMap.put("ms", "ms.mediahost.example");
        mDomainMap.put("sports", "new-sports.mediahost.example");
        mDomainMap.put("openApi", "openApi.mediahost.example");
        mDomainMap.put("parse", "parse.mediahost.example");
        mDomainMap.put("passport", "passport.mediahost.example");
        mDomainMap.put("portal", "portal.mediahost.example");
        mDomainMap.put("rec", "rec.mediahost.example");
        mDomainMap.put("search", "search.mediahost.example");
        mDomainMap.put("u", "u.mediahost.example");
        mDomainMap.put("uc", "uc.mediahost.example");
        mDomainMap.put("ucserver", "ucserver.mediahost.example");
        mDomainMap.put("upgrade", "upgrade.middleware.mediahost.example");
        mDomainMap.put("vod", "vod.mediahost.example");
        mDomainMap.put("sc", "sc.mediahost.example");
        mDomainMap.put("activity", "activity.mediahost.example");
        mDomainMap.put("crm", "crm.mediahost.example");

        mDomainMap.put("testlog", "test-log.mediahost.example");
        // This key maps to a literal IP address rather than a host name.
        mDomainMap.put("testip", "203.0.113.10");

        mDomainMap.put("longdownload", "u.backuphost.example");
        mDomainMap.put("game", "game.mediahost.example");
        // The numbered keys map to hosts that differ from their base key's host, each as its own
        // entry.
        mDomainMap.put("passport1", "passport2.mediahost.example");
        mDomainMap.put("passport2", "passport3.mediahost.example");
        mDomainMap.put("passport3", "passport2.backuphost.example");
        mDomainMap.put("passport4", "passport3.backuphost.example");

        mDomainMap.put("api1", "api2.mediahost.example");
        mDomainMap.put("api2", "api3.mediahost.example");
        mDomainMap.put("api3", "api2.backuphost.example");
        mDomainMap.put("api4", "api3.backuphost.example");

        mDomainMap.put("shop", "shop.mediahost.example");
        mDomainMap.put("p2pvodtracker", "tracker.p2pvod.mediahost.example");
        mDomainMap.put("opinfo", "opinfo.mediahost.example");
        mDomainMap.put("biconfig", "biconfig.mediahost.example");
    }

    // 存放公共数据
    private static HashMap<String, String> mCommonDomainMap = new HashMap<>();

    /**
     * A null map is ignored; keys already present are overwritten by the new values.
     */
    public static void addCommonDomain(Map<String, String> map) {
        if (map != null)
            mCommonDomainMap.putAll(map);
    }

    public static void addCommonDomain(String key, String domain) {
        mCommonDomainMap.put(key, domain);
    }

    public static String getDefaultDomain(String key) {
        String domain = null;

        // containsKey is used instead of a null test on get, so a common entry explicitly set to
        // null still wins and returns null rather than the built-in value.
        if (mCommonDomainMap != null && mCommonDomainMap.containsKey(key)) {
            domain = mCommonDomainMap.get(key);
        } else if (mDomainMap != null && mDomainMap.containsKey(key)) {
            domain = mDomainMap.get(key);
        }

        return domain;
    }

    /**
     * Every key with its default domain; a common domain wins over the built-in one of its key.
     */
    public static Map<String, String> getDefaultDomains() {
        // Built from a new map, so callers can change the result without touching either table.
        // For example, a common "api" entry replaces the built-in "api" value in the result.
        Map<String, String> domains = new HashMap<>(mDomainMap);
        domains.putAll(mCommonDomainMap);
        return domains;
    }

    /**
     * After this, keys with only a built-in entry make getDefaultDomain return null.
     */
    public static void clearOriginDomain() {
        if (mDomainMap != null)
            mDomainMap.clear();
    }

}
