/*
 * Chooses each service's server host from the license the SDK's main instance reports. The license
 * is read once, when the single lazily built instance is created, and every host getter then runs
 * the same chain of case-insensitive comparisons against it. Each service has five hosts: four
 * partner hosts picked by license names, and a default used when nothing matches, including a null
 * license. Only the TV host can also be replaced by a system property.
 */
package com.tencent.ktsdk.common.common;

import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;

public class DomainConfig {

    /**
     * Set only in the constructor, so a license change after the first getInstance is not seen by
     * this instance.
     */
    private String license;

    /**
     * Each block of five below is one service's set: four partner hosts and that service's
     * default.
     */
    private final String monitorPartnerAHost = "monitor.partner-a.example";
    private final String monitorPartnerBHost = "monitor.partner-b.example";
    private final String monitorPartnerCHost = "monitor.partner-c.example";
    private final String monitorPartnerDHost = "monitor.partner-d.example";
    private final String monitorDefaultHost = "monitor.default.example";

    private final String statsPartnerAHost = "stats.partner-a.example";
    private final String statsPartnerBHost = "stats.partner-b.example";
    private final String statsPartnerCHost = "stats.partner-c.example";
    private final String statsPartnerDHost = "stats.partner-d.example";
    private final String statsDefaultHost = "stats.default.example";

    private final String tvPartnerAHost = "tv.partner-a.example";
    private final String tvPartnerBHost = "tv.partner-b.example";
    private final String tvPartnerCHost = "tv.partner-c.example";
    private final String tvPartnerDHost = "tv.partner-d.example";
    private final String tvDefaultHost = "tv.default.example";

    private final String logPartnerAHost = "log.partner-a.example";
    private final String logPartnerBHost = "log.partner-b.example";
    private final String logPartnerCHost = "log.partner-c.example";
    private final String logPartnerDHost = "log.partner-d.example";
    private final String logDefaultHost = "log.default.example";

    private final String pingmidPartnerAHost = "pingmid.partner-a.example";
    private final String pingmidPartnerBHost = "pingmid.partner-b.example";
    private final String pingmidPartnerCHost = "pingmid.partner-c.example";
    private final String pingmidPartnerDHost = "pingmid.partner-d.example";
    private final String pingmidDefaultHost = "pingmid.default.example";

    private final String mtracePartnerAHost = "mtrace.partner-a.example";
    private final String mtracePartnerBHost = "mtrace.partner-b.example";
    private final String mtracePartnerCHost = "mtrace.partner-c.example";
    private final String mtracePartnerDHost = "mtrace.partner-d.example";
    private final String mtraceDefaultHost = "mtrace.default.example";

    private final String btracePartnerAHost = "btrace.partner-a.example";
    private final String btracePartnerBHost = "btrace.partner-b.example";
    private final String btracePartnerCHost = "btrace.partner-c.example";
    private final String btracePartnerDHost = "btrace.partner-d.example";
    private final String btraceDefaultHost = "btrace.default.example";

    /**
     * Stays null until the first getInstance and is never reset.
     */
    private static DomainConfig instance = null;

    private DomainConfig() {
        loadLicense();
    }

    public String getTvHost() {
        String host = "tv.default.example";
        // equalsIgnoreCase matches any letter case and returns false for a null license, so a null
        // license falls through every branch and keeps the default literal; this first pair of
        // names chooses the B host.
        if ("CIBN".equalsIgnoreCase(license) || "CIBNTV".equalsIgnoreCase(license)) {
            host = tvPartnerBHost;
        } else if ("CNTV".equalsIgnoreCase(license) || "ICNTV".equalsIgnoreCase(license)) {
            host = tvPartnerCHost;
        } else if ("SNM".equalsIgnoreCase(license)) {
            host = tvPartnerDHost;
        } else if ("SARFT".equalsIgnoreCase(license)) {
            // This branch chooses the default host, which gives the same result as no match.
            host = tvDefaultHost;
        } else if ("GITV".equalsIgnoreCase(license) || "CNR".equalsIgnoreCase(license)) {
            host = tvPartnerAHost;
        }
        // The setting "kids.server" (host:port) points the video SDK's TV services at a server on this machine.
        String server = System.getProperty("kids.server");
        // A set property wins over whatever host the license picked.
        return server == null ? host : server;
    }

    private String getPingmidHost() {
        // Same branch order as getTvHost: the first pair gives B, the second pair C, the next
        // single name D, the one after it the default, and the last pair A.
        String host = "pingmid.default.example";
        if ("CIBN".equalsIgnoreCase(license) || "CIBNTV".equalsIgnoreCase(license)) {
            host = pingmidPartnerBHost;
        } else if ("CNTV".equalsIgnoreCase(license) || "ICNTV".equalsIgnoreCase(license)) {
            host = pingmidPartnerCHost;
        } else if ("SNM".equalsIgnoreCase(license)) {
            host = pingmidPartnerDHost;
        } else if ("SARFT".equalsIgnoreCase(license)) {
            host = pingmidDefaultHost;
        } else if ("GITV".equalsIgnoreCase(license) || "CNR".equalsIgnoreCase(license)) {
            host = pingmidPartnerAHost;
        }
        return host;
    }

    public String getMtraceHost() {
        // The same mapping as getPingmidHost, applied to the mtrace hosts; there is no property
        // override here.
        String host = "mtrace.default.example";
        if ("CIBN".equalsIgnoreCase(license) || "CIBNTV".equalsIgnoreCase(license)) {
            host = mtracePartnerBHost;
        } else if ("CNTV".equalsIgnoreCase(license) || "ICNTV".equalsIgnoreCase(license)) {
            host = mtracePartnerCHost;
        } else if ("SNM".equalsIgnoreCase(license)) {
            host = mtracePartnerDHost;
        } else if ("SARFT".equalsIgnoreCase(license)) {
            host = mtraceDefaultHost;
        } else if ("GITV".equalsIgnoreCase(license) || "CNR".equalsIgnoreCase(license)) {
            host = mtracePartnerAHost;
        }
        return host;
    }

    public String getBtraceHost() {
        // The same mapping again, applied to the btrace hosts.
        String host = "btrace.default.example";
        if ("CIBN".equalsIgnoreCase(license) || "CIBNTV".equalsIgnoreCase(license)) {
            host = btracePartnerBHost;
        } else if ("CNTV".equalsIgnoreCase(license) || "ICNTV".equalsIgnoreCase(license)) {
            host = btracePartnerCHost;
        } else if ("SNM".equalsIgnoreCase(license)) {
            host = btracePartnerDHost;
        } else if ("SARFT".equalsIgnoreCase(license)) {
            host = btraceDefaultHost;
        } else if ("GITV".equalsIgnoreCase(license) || "CNR".equalsIgnoreCase(license)) {
            host = btracePartnerAHost;
        }
        return host;
    }

    public String getPingmidUrl() {
        // Wraps the pingmid host in the scheme, an explicit port 80 and a trailing slash, giving a
        // base URL to which paths can be appended.
        return "http://" + getPingmidHost() + ":80/";
    }

    public static DomainConfig getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (DomainConfig.class) {
                if (instance == null) {
                    instance = new DomainConfig();
                }
            }
        }
        return instance;
    }

    private void loadLicense() {
        // The value is logged as it was read; a null license is logged as the text "null".
        license = TvTencentSdk.getmInstance().getLicense();
        Log.i("ConfigDataMng", "initConfig, grant: " + license);
    }

}
