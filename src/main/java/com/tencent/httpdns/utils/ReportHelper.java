/*
 * Turns each kind of httpdns failure into a report with its own error code and details as string
 * properties. Every report is logged at WARN through LoggerAdapter, then forwarded at ERROR under
 * the domain "httpdns" when a reporter is set. The public report methods only gather fields;
 * report and props do the shared work, and every call passes an empty ip.
 */
package com.tencent.httpdns.utils;

import android.util.Log;

import com.tencent.httpdns.HttpDNS;
import com.tencent.httpdns.model.BGPIPListItem;

import java.util.Properties;

/**
 * Turns httpdns failures into reports for the reporter set through HttpDNS.setReporter. Each
 * failure kind has its own error code; details go in the properties.
 */
public class ReportHelper {
    private static final String DOMAIN = "httpdns";
    public static final int ERR_GAI_EXCEPTION_NOT_FOUND = 1;
    public static final int ERR_HOOK_FAIL = 2;
    public static final int ERR_IMPL_EXCEPTION = 3;
    public static final int ERR_NOT_INIT = 4;
    public static final int ERR_HOST_NULL = 5;
    public static final int ERR_UPDATE_BGPIP_NULL = 6;
    public static final int ERR_UPDATE_BGPIP = 7;
    public static final int ERR_NOT_SUPPORT = 8;
    public static final int ERR_RESOLVE_NO_IP = 9;
    public static final int ERR_RESOLVE = 10;
    public static final int ERR_RESOLVE_EXCEPTION = 11;

    /**
     * Volatile, so a reporter set on one thread is seen by reporting threads.
     */
    private static volatile HttpDNS.Reporter reporter;

    /**
     * Null is allowed and turns off forwarding; logging still goes on.
     */
    public static void setReporter(HttpDNS.Reporter r) {
        reporter = r;
    }

    private static void report(int errCode, String errMsg, String ip, Properties props) {
        LoggerAdapter.defaultLogger.log(Log.WARN, HttpDNS.TAG, "report " + errCode + ": " + errMsg + " " + props);
        // Read once into a local, so a setReporter call between the check and the call cannot
        // leave a null.
        HttpDNS.Reporter r = reporter;
        if (r != null) {
            r.report(Log.ERROR, DOMAIN, errCode, errMsg, ip, props);
        }
    }

    /**
     * Takes key and value pairs, and a trailing odd key is dropped. A null value becomes "",
     * because Properties rejects nulls: props("host", null) gives host="".
     */
    private static Properties props(String... kv) {
        Properties p = new Properties();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.setProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return p;
    }

    public static void reportGaiExceptionNotFound() {
        // Carries no properties, only the code and the message.
        report(ERR_GAI_EXCEPTION_NOT_FOUND, "GaiException not found", "", props());
    }

    public static void reportHookFailReally(String msg, int code, String libc, String libjavacore, String libruntime,
                                            String libexternal, String libwebview) {
        // Each library argument is stored under its own name, and null ones are stored as "".
        report(ERR_HOOK_FAIL, msg, "", props("code", String.valueOf(code), "libc", libc, "libjavacore", libjavacore,
                "libruntime", libruntime, "libexternal", libexternal, "libwebview", libwebview));
    }

    public static void reportImplException(String delegate, String host, Throwable e) {
        // The message is the throwable's text, or "null" when e is null.
        report(ERR_IMPL_EXCEPTION, String.valueOf(e), "", props("delegate", delegate, "host", host));
    }

    public static void reportNotInit(String host) {
        report(ERR_NOT_INIT, "httpdns not init", "", props("host", host));
    }

    public static void reportHostNull(String delegate) {
        report(ERR_HOST_NULL, "host is empty", "", props("delegate", delegate));
    }

    public static void reportUpdateBGPIPNULL(long elapse, String result, String url) {
        // elapse is stored as text next to the raw result and the url.
        report(ERR_UPDATE_BGPIP_NULL, "no resolver ip in answer", "", props("elapse", String.valueOf(elapse),
                "result", result, "url", url));
    }

    public static void reportUpdateBGPIPError(long elapse, int code, int responseCode, String url, String throwable) {
        // The throwable text becomes the message, and both int codes go in as strings.
        report(ERR_UPDATE_BGPIP, throwable, "", props("elapse", String.valueOf(elapse), "code", String.valueOf(code),
                "responseCode", String.valueOf(responseCode), "url", url));
    }

    public static void reportResolveHttpDnsNotSupport(String host, BGPIPListItem item, String supportHosts) {
        // The item is stored as its toString, for example "flag=1,ips=[...],time=0", or as "null".
        report(ERR_NOT_SUPPORT, "host not supported", "", props("host", host, "bgpip", String.valueOf(item),
                "supportHosts", supportHosts));
    }

    public static void reportResolveHttpDnsNoIp(long elapse, String host, String url, String result) {
        // elapse, host, url and result are kept for the report, and null ones become "".
        report(ERR_RESOLVE_NO_IP, "no ip in answer", "", props("elapse", String.valueOf(elapse), "host", host,
                "url", url, "result", result));
    }

    public static void reportResolveHttpDnsError(long elapse, String host, String url, int code, int responseCode,
                                                 String throwable) {
        // Same fields as the resolve-error report, plus both int codes as strings.
        report(ERR_RESOLVE, throwable, "", props("elapse", String.valueOf(elapse), "host", host, "url", url,
                "code", String.valueOf(code), "responseCode", String.valueOf(responseCode)));
    }

    public static void reportResolveHttpDnsException(String host, Throwable e) {
        // The message is String.valueOf(e), and only the host goes in the properties.
        report(ERR_RESOLVE_EXCEPTION, String.valueOf(e), "", props("host", host));
    }
}
