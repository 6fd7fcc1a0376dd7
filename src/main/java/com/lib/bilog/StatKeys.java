/*
 * Holds the string keys used for BI logging, grouped by log kind into nested classes: common log
 * fields, device-info fields, page-event codes and page-flow path values. The classes hold only
 * public static final String constants, with no methods and no state. Several keys appear in both
 * LogKeys and DeviceKeys with the same string (app_enter_way, city, keep_alive_ip,
 * android_version), so either constant can be used for those fields. Each value is a lowercase
 * snake_case string.
 */
package com.lib.bilog;

/**
 * StatKeys only serves as a namespace. Its nested classes are static, so each constant is reached
 * as StatKeys.Group.NAME without creating any instance.
 */
public class StatKeys {
    // 统一日志 Log ID使用的参数键值
    public static class LogKeys {
        /**系统运行时间*/
        public static final String SYS_UP_TIME = "sys_up_time";
        /**日志类型*/
        public static final String LOG_TYPE = "log_type";
        /**用户ID*/
        public static final String USER_ID = "user_id";
        /**账号ID*/
        public static final String ACCOUNT_ID = "account_id";
        /**设备ID*/
        public static final String DEVICE_ID = "device_id";
        /**用户类型*/
        public static final String USER_TYPE = "user_type";
        /**推广渠道*/
        public static final String PROMOTION_CHANNEL = "promotion_channel";
        /**产品型号*/
        public static final String PRODUCT_MODEL = "product_model";
        /**App版本*/
        public static final String APP_VERSION = "app_version";
        /**会话ID*/
        public static final String SESSION_ID = "session_id";
        /**页面ID*/
        public static final String PAGE_ID = "page_id";
        /**事件发生时间*/
        public static final String HAPPEN_TIME = "happen_time";
        /**硬件标识：mac地址*/
        public static final String MAC = "mac";
        /**App系列*/
        public static final String APP_SERIES = "app_series";
        /**App版本号*/
        public static final String APP_VERSION_CODE = "app_version_code";
        /**打包日期*/
        public static final String BUILD_DATE = "build_date";
        /**唯一标识*/
        public static final String UUID = "uuid";
        /**状态*/
        public static final String STATUS = "status";

        /**硬件等级*/
        public static final String DEVICE_LEVEL_GENERAL = "device_level_general";
        /**App进入方式*/
        public static final String APP_ENTER_WAY = "app_enter_way";
        /**Android版本*/
        public static final String ANDROID_VERSION = "android_version";
        /**当前ip*/
        public static final String KEEP_ALIVE_IP = "keep_alive_ip";

        /**页面路径*/
        public static final String PATH = "path";
        /**返回路径*/
        public static final String PATH_BACK = "path_back";
        /**使用功能码*/
        public static final String STUDY_CODE = "study_code";
        /**弹窗样式*/
        public static final String DIALOG_STYLE = "dialog_style";
        /**行为*/
        public static final String EVENT = "event";
        /**弹窗类型*/
        public static final String DIALOG_TYPE = "dialog_type";
        /**按钮信息*/
        public static final String BUTTON_INFO = "button_info";
        /**结果*/
        public static final String RESULT = "result";
        /**城市*/
        public static final String CITY = "city";
        /**
         * QUA, CHIP and REMAIN_MEMORY have no doc comment. Each value is simply the lowercased
         * constant name.
         */
        public static final String QUA = "qua";
        public static final String CHIP = "chip";
        public static final String REMAIN_MEMORY = "remain_memory";
    }

    // 设备信息日志 Log ID使用参数键值
    public static class DeviceKeys {
        /**App进入方式*/
        public static final String APP_ENTER_WAY = "app_enter_way";
        /**品牌*/
        public static final String BRAND = "brand";
        /**设备所在城市*/
        public static final String CITY = "city";
        /**当前ip*/
        public static final String KEEP_ALIVE_IP = "keep_alive_ip";
        /**当前Wifi名*/
        public static final String SSID = "ssid";
        /**DNS*/
        public static final String DNS = "dns";
        /**Android版本*/
        public static final String ANDROID_VERSION = "android_version";
        /**网络类型*/
        public static final String ANDROID_TYPE = "network_type";
        /**DNS解析出的ip列表*/
        public static final String IPS_FROM_IP = "ips_from_ip";
        /**由keep_alive_ip解析出的ip列表*/
        public static final String IPS_FROM_KEEP_ALIVE_IP = "ips_from_keep_alive_ip";
        /**wifi mac地址*/
        public static final String WIFI_MAC = "wifi_mac";

        /**城市等级*/
        public static final String CITY_LEVEL = "city_level";
        /**设备等级定义*/
        public static final String DEVICE_LEVEL_DEFINITION = "device_level_definition";
        /**省份*/
        public static final String PROVINCE = "province";
        /**运行内存*/
        public static final String RAM = "ram";
        /**CPU信息*/
        public static final String CPU = "cpu";
        /**设备参数*/
        public static final String DEVICE_ARGS = "device_args";
    }

    //页面相关事件日志PageEvent 日志ID使用参数键值
    public static class PageEventKeys {
        // 事件编码
        /**内存警告*/
        public static final String MEMORY_WARN = "memory_warn";
        /**用户设备信息*/
        public static final String USER_DEVICE_INFO = "user_device_info";
        /**软件页面流转记录*/
        public static final String PATH_PUSH_POP = "path_push_pop";
        /**HomeView埋点*/
        public static final String HOMEVIEW = "homeview";
        /**弹窗点击/展示事件键值*/
        public static final String POP_UP_DIALOG_ACTION = "pop_up_dialog_action";
        /**认证结果上报*/
        public static final String NFMEDIA_AUTHENTIC = "nfmedia_authentic";
    }

    //页面push pop事件Path键值
    public static class FlowKeys {
        /**
         * These four values are lowercase words, like the keys in the other groups. Any code that
         * compares path values against them depends on these exact strings.
         */
        public static final String START = "start";
        public static final String END = "end";
        public static final String PUSH = "push";
        public static final String POP = "pop";

    }
}
