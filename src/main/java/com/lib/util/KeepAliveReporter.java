/*
 * Sends one "plug_service" BI event tagged "keepAlive", recording a step's type, its success or
 * fail status and its error text. Null type or text is sent as an empty string.
 */
package com.lib.util;

import com.lib.bilog.BiLogHelper;

import java.util.Map;

public class KeepAliveReporter {

    public static void report(String processType, boolean processResult, String errorMsg) {
        Map<String, String> map = BiLogHelper.getInstance().createParams();
        map.put("service_name", "keepAlive");
        map.put("process_type", processType == null ? "" : processType);
        map.put("status", processResult ? "success" : "fail");
        map.put("code", errorMsg == null ? "" : errorMsg);
        BiLogHelper.getInstance().logEvent("plug_service", false, map);
    }
}
