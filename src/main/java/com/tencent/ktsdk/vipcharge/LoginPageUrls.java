package com.tencent.ktsdk.vipcharge;

import com.tencent.ktsdk.report.CommonConfigManager;

/** Paths of the login pages on the license domain; each one ends in an open query string. */
public class LoginPageUrls {
    /** A login page path set by the server config "custom_login_path", or "" when none is set. */
    public static String getCustomLoginPath() {
        String path = CommonConfigManager.getConfig("custom_login_path");
        return path == null ? "" : path;
    }

    public static String getLoginPath() {
        return "/i-tvbin/tpl?proj=login&page=login";
    }

    public static String getQrcodeLoginPath() {
        return "/i-tvbin/tpl?proj=login&page=qrcode";
    }
}
