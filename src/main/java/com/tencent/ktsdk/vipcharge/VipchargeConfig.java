/*
 * Holds static settings for the vip-charge module and builds its endpoint URLs. The HTTPS URLs use
 * the license domain from TvTencentSdk, read again on each call, while getCidBidsUrl uses plain
 * HTTP on a host chosen from the license tag. cachedValue is a shared mutable string that
 * setCachedValue replaces and QqTokenFetcher sends as not_tx_tv.
 */
package com.tencent.ktsdk.vipcharge;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.main.TvTencentSdk;

public class VipchargeConfig {
    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static String wxAppId = "YOUR_WX_APP_ID";
    public static int defaultFlag = 0;
    public static int secondaryFlag = 0;
    public static String cachedValue= "0";
    public static String getDomain() {
        return TvTencentSdk.getmInstance().getLicenseDomain();
    }


    /**
     * 获取licese的域名
     */
    private static String getLicenseHost() {
        // The SDK license tag is compared case-insensitively against four known tags; any other
        // tag, or null, keeps this default host.
        String host = "default-license.example";

        if (CommonShellAPI.LICENSE_TAG_ICN.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            host = "license-a.example";
        } else if (CommonShellAPI.LICENSE_TAG_CIBN.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            host = "license-b.example";
        } else if (CommonShellAPI.LICENSE_TAG_SNM.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            host = "license-c.example";
        }else if (CommonShellAPI.LICENSE_TAG_CNR.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            host = "license-d.example";
        }
        return host;
    }

    public static String getCidBidsUrl() {
        String host = getLicenseHost();
        return "http://pay-video.play." +host+ "/fcgi-bin/ott_get_cid_bids?";
    }

    public static String getPayVipUrl() {
        return "https://" + getDomain() + "/v3/video/get_ott_payvip?";
    }

    public static String getAuthRefreshUrl() {
        return "https://" + getDomain() + "/i-tvbin/login/authrefresh?";
    }


    public static void setCachedValue(String senleurl) {
        cachedValue = senleurl;
    }
    public static String getCachedValue() {
        return  cachedValue;
    }
}
