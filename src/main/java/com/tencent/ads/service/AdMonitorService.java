/*
 * Sends fire-and-forget event pings to the log url taken from AdConfig. reportEvent builds the
 * query from an action id and an oid, and ping hands the request to TaskManager, so the caller
 * never waits on the network; a failure is only logged.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.IoUtils;
import com.tencent.adcore.utility.TaskManager;
import com.tencent.tads.service.AdConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 广告监控上报: sends the ad SDK's event pings to the ad log url, in the background.
 */
public class AdMonitorService {
    private static final String TAG = "AdMonitorService";

    /** The QR code of the listed orders (comma separated oids) was shown. */
    public static void reportQRCodeExposure(String oidList) {
        // The whole comma list travels as one oid value, so its commas are percent-encoded; for
        // example, "1,2" is sent as oid=1%2C2.
        reportEvent(oidList, "10800");
    }

    /** An event (action id) happened for an ad (its oid, or a report url). */
    public static void reportEvent(String oid, String actId) {
        String base = AdConfig.getInstance().getLogUrl();
        // Nothing is sent when no log url is configured.
        if (TextUtils.isEmpty(base)) {
            return;
        }
        try {
            // Uses "&" when the base already has a query and "?" otherwise. Only oid is encoded;
            // actId goes in raw, and a null oid is sent as an empty value.
            ping(base + (base.contains("?") ? "&" : "?") + "actid=" + actId + "&oid="
                    + URLEncoder.encode(oid == null ? "" : oid, "UTF-8"));
        } catch (Exception e) {
            AdLog.error(TAG, e);
        }
    }

    private static void ping(final String url) {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url.contains("://") ? url : "http://" + url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // getResponseCode is what actually sends the request; the response body is
                    // never read.
                    AdLog.debug(TAG, "ping " + url + " -> " + conn.getResponseCode());
                } catch (Exception e) {
                    AdLog.error(TAG, "ping failed: " + url, e);
                } finally {
                    IoUtils.disconnectQuietly(conn);
                }
            }
        });
    }
}
