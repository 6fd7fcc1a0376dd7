package com.lib.util;

import com.dradavex.define.DomainDefault;
import com.dradavex.domainservice.DomainServer;

public class DomainUtil {
    private static final String TAG = "DomainUtil";

    public static final String UPDATE_PACKAGE = "com.helios.middleware.domain.update";

    public static final String STANDARD_DOMAIN_URL = "http://portal.example?";

    public interface ModuleType {
        String OP_INFO = "opinfo";
        String BI_CONFIG = "biconfig";
        String SC = "sc";
        String VIP = "vip";
        String AD = "ad";
        String P2P_VOD_TRACKER = "p2pvodtracker";
        String ACCOUNT = "account";
        String U = "u";
        String REC = "rec";
        String DISP = "disp";
        String VOD_KIDS = "vodkids";
        String API = "api";
        String UC = "uc";
    }

    public static String buildHttpUrl(String gatewayId) {
        return "http://[" + gatewayId +"]";
    }

    public static String buildHttpsUrl(String gatewayId) {
        // Same form as buildHttpUrl, but with the https scheme.
        return "https://[" + gatewayId +"]";
    }

    /**
     * The base url of a service key, e.g. "vodkids" gives "http://" plus its host: the host the
     * domain server found working, else the configured default. Empty for an unknown key.
     */
    public static String getDomain(String key) {
        DomainServer server = DomainServer.getInstance();
        String host = server != null ? server.getDomain(key) : DomainDefault.getDefaultDomain(key);
        return host == null || host.isEmpty() ? "" : "http://" + host;
    }

    public static String getServiceDomain(String key) {
        // its callers post over HTTPS, whose transport opens https urls only
        return getHttpsDomain(key);
    }

    /** The https base url of a service key. */
    public static String getHttpsDomain(String key) {
        String url = getDomain(key);
        return url.isEmpty() ? url : "https://" + url.substring("http://".length());
    }
}
