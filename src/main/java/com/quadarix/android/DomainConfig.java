/*
 * Fills DomainDefault's table of host keys when configureDomains is called. It first clears the
 * table, then adds a fixed host for each key. When the kids.server system property is set, it then
 * adds every key present in the defaults again, this time with that single host:port value. The
 * result is that lookups for any key reach the same server. No other state is kept here; each call
 * rebuilds the table from scratch.
 */
package com.quadarix.android;

import com.dradavex.define.DomainDefault;

public class DomainConfig {
    public static void configureDomains() {
        // Drops earlier defaults so only the keys below remain.
        DomainDefault.clearOriginDomain();
        // Each key is a short name that other code uses to look up a host. Hosts here are only
        // starting values; domain detection may report others through its update listener.
        DomainDefault.addCommonDomain("vodkids", "vod-new.kids-tv.example");
        DomainDefault.addCommonDomain("vip", "vip.kids-tv.example");
        DomainDefault.addCommonDomain("p2pvodtracker",
                "tracker.p2pvod.kids-tv.example");
        DomainDefault.addCommonDomain("api", "api.kids-tv.example");
        DomainDefault.addCommonDomain("sc", "sc.kids-tv.example");
        DomainDefault.addCommonDomain("u", "u.kids-tv.example");
        DomainDefault.addCommonDomain("rec", "rec.kids-tv.example");
        DomainDefault.addCommonDomain("account", "account.kids-tv.example");
        DomainDefault.addCommonDomain("uc", "uc.kids-tv.example");
        DomainDefault.addCommonDomain("disp", "disp.kids-tv.example");
        DomainDefault.addCommonDomain("opinfo", "opinfo.kids-tv.example");
        DomainDefault.addCommonDomain("biconfig", "biconfig.kids-tv.example");
        DomainDefault.addCommonDomain("envdetect", "envdetect.kids-tv.example");
        DomainDefault.addCommonDomain("search", "search.kids-tv.example");
        // The setting "kids.server" (host:port) points every key at a server on this machine,
        // such as the stand-in that the start command and the tests run.
        String server = System.getProperty("kids.server");
        // The loop reads the keys that getDefaultDomains holds after the adds above. Every listed
        // key, for example "api" and "search", therefore gets the same host:port value.
        if (server != null) {
            for (String key : DomainDefault.getDefaultDomains().keySet()) {
                DomainDefault.addCommonDomain(key, server);
            }
        }
    }
}
