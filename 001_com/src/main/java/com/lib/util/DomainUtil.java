package com.lib.util;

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
}
