/*
 * Holds the province and city codes as process-wide static strings, both empty until set; the
 * setters store whatever they receive, null included.
 */
package com.dradavex.define;

public class NetMonitorConfig {
    // 省份
    private static String provinceCode = "";

    // 城市
    private static String cityCode = "";

    public static String getProvinceCode() {
        return provinceCode;
    }

    public static void setProvinceCode(String provinceCode) {
        NetMonitorConfig.provinceCode = provinceCode;
    }

    public static String getCityCode() {
        return cityCode;
    }

    public static void setCityCode(String cityCode) {
        NetMonitorConfig.cityCode = cityCode;
    }
}
