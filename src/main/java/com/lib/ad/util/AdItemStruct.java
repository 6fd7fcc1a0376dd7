/*
 * Holds the fields shared by ad item types: source, project, schedule, creative and owner ids,
 * purchase way, template, cast count and monitoring settings, with one nested AdMonitor entry per
 * monitoring point.
 */
package com.lib.ad.util;

import java.util.List;

/**
 * 广告数据信息
 */
public class AdItemStruct {
    public String adSource;               // 广告源
    public int adProjectId;               // 投放项目ID
    public int adPuttingId;               // 排期ID
    public int adCreativeId;              // 创意ID
    public int adOwnerId;                 // 广告主ID
    public String purchaseWay;            // 购买方式
    public String template;               // 模板
    public int adCastedCount;             // 投放次数
    public int monitorTime;               // 广告监控时长
    /**
     * May be null, since nothing here creates the list.
     */
    public List<AdMonitor> monitorList;   // 广告监控列表

    public static class AdMonitor {
        public String monitorWay;         // 监控方式
        public int monitorTime;           // 监控时间点
        public String monitorCode;        // 监控链接
        public String monitorCodeClick;   // 监控点击链接
        public String monitorCompany;     // 监控公司

        @Override
        public String toString() {
            // Builds a one-line debug string. Null string fields print as "null" and monitorTime
            // prints as a decimal, so way "a" with time 5 starts "[way:a, time:5".
            return String.format("[way:%s, time:%d, code:%s, codeClick:%s, company:%s]",
                    monitorWay, monitorTime, monitorCode, monitorCodeClick, monitorCompany);
        }
    }
}
