/*
 * sGuid is a static cache shared by the static getGuid and the singleton's methods. It starts from
 * the "box_guid" preference and is reread while it stays empty. refreshGuid fetches a guid over
 * HTTPS from the tv host and writes both preference keys. scheduleInitReport and the other
 * reporters put getGuid into their events, so they send "" until a guid exists.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonURLConnReq;
import com.tencent.ktsdk.common.common.DomainConfig;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.odk.StatService;

import org.json.JSONObject;

import java.util.Properties;

/**
 * Keeps the box guid and its secret in the SDK preferences ("box_guid", "box_guid_secret") and
 * fetches them from the tv host when missing.
 */
public class GuidDataMng {
    private static final String TAG = "GuidDataMng";
    private static final String KEY_GUID = "box_guid";
    private static final String KEY_SECRET = "box_guid_secret";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile GuidDataMng instance;
    /**
     * Static, so getGuid works without the singleton; volatile because refreshGuid may write it on
     * another thread.
     */
    private static volatile String sGuid = "";

    private GuidDataMng() {
        // Fails if the SDK has no context yet, unlike getGuid, which checks for one.
        sGuid = MtaSdkUtils.getStringForKey(TvTencentSdk.getmInstance().getContext(), KEY_GUID, "");
    }

    public static GuidDataMng getInstance() {
        if (instance == null) {
            synchronized (GuidDataMng.class) {
                if (instance == null) {
                    instance = new GuidDataMng();
                }
            }
        }
        return instance;
    }

    public static String getGuid() {
        // While the value is empty it rereads the preference on every call, so a guid stored by
        // another path is picked up. Without a context it returns "".
        if (TextUtils.isEmpty(sGuid) && TvTencentSdk.getmInstance().getContext() != null) {
            sGuid = MtaSdkUtils.getStringForKey(TvTencentSdk.getmInstance().getContext(), KEY_GUID, "");
        }
        return sGuid;
    }

    /** Asks the server for a guid when none is stored, or always when force is set. */
    public synchronized void refreshGuid(boolean force) {
        // Example: with a stored guid and force false it returns at once; with force true it
        // always asks the server.
        if (!force && !TextUtils.isEmpty(getGuid())) {
            return;
        }
        Context context = TvTencentSdk.getmInstance().getContext();
        // The current guid, possibly "", goes into the query, so the server sees any guid the box
        // already has.
        String url = "https://" + DomainConfig.getInstance().getTvHost() + "/i-tvbin/guid/get_guid?format=json"
                + "&guid=" + getGuid() + "&Q-UA=" + MtaSdkUtils.genSelfMtaQUA(context, false, "");
        String rsp = CommonURLConnReq.connentUrl(url, null);
        // A failed or empty request keeps the old guid and the preferences untouched.
        if (TextUtils.isEmpty(rsp)) {
            TVCommonLog.e(TAG, "refreshGuid: no answer, keeps guid " + getGuid());
            return;
        }
        try {
            JSONObject json = new JSONObject(rsp);
            String guid = json.optString("guid");
            // An answer without "guid" changes nothing. When a guid is present, a missing
            // "guid_secret" is stored as "", because optString returns "" for absent keys.
            if (!TextUtils.isEmpty(guid)) {
                sGuid = guid;
                MtaSdkUtils.setStringForKey(context, KEY_GUID, guid);
                MtaSdkUtils.setStringForKey(context, KEY_SECRET, json.optString("guid_secret"));
                TVCommonLog.i(TAG, "refreshGuid: " + guid);
            }
        } catch (Exception e) {
            // Bad JSON is only logged; sGuid and the preferences stay as they were.
            TVCommonLog.e(TAG, "refreshGuid parse error: " + e.toString());
        }
    }

    /** Sends the buffered SDK init records (TvTencentSdk.setInitReportInfo) as analytics events. */
    public void scheduleInitReport(boolean withGuid) {
        // With withGuid set, the records stay buffered until a guid exists, so they are not sent
        // with an empty guid.
        if (withGuid && TextUtils.isEmpty(getGuid())) {
            TVCommonLog.i(TAG, "scheduleInitReport: no guid yet");
            return;
        }
        Context context = TvTencentSdk.getmInstance().getContext();
        TvTencentSdk.InitReportInfo info;
        // Sends one "unisdk_init" event per record, looping until getInitReportInfo returns null.
        // Each event carries the guid as it is at send time.
        while ((info = TvTencentSdk.getmInstance().getInitReportInfo()) != null) {
            Properties props = new Properties();
            props.setProperty("guid", getGuid());
            props.setProperty("report_time", String.valueOf(info.mReportTime));
            props.setProperty("init_cost", String.valueOf(info.mInitCost));
            props.setProperty("init_rst", String.valueOf(info.mInitRst));
            props.setProperty("dex_load_cost", String.valueOf(info.mDexLoadCost));
            props.setProperty("dex_load_rst", String.valueOf(info.mDexLoadRst));
            StatService.trackCustomKVEvent(context, "unisdk_init", props);
        }
    }
}
