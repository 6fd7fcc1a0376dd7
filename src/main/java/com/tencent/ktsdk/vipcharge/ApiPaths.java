package com.tencent.ktsdk.vipcharge;

import com.tencent.ktsdk.report.CommonConfigManager;

/** Paths of the charge pages on the license domain; each one ends in an open query string. */
public class ApiPaths {
    /** A pay page path set by the server config "pay_path", or "" when none is set. */
    public static String getPayPath() {
        String path = CommonConfigManager.getConfig("pay_path");
        return path == null ? "" : path;
    }

    public static String getChargePath() {
        return "/i-tvbin/pay/tpl?proj=pay&page=charge";
    }
}
