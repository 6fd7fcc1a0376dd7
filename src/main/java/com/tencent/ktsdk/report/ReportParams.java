/*
 * Holds reporting parameters as mutable static fields, starting empty and disabled.
 */
package com.tencent.ktsdk.report;

/**
 * 上报数据参数
 */

public class ReportParams {
    public static boolean enabled = false;
    public static String   appVersion = "";
    public static String channelId ="";
    public static  String userId = "";
}
