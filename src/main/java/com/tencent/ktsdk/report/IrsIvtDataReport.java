/*
 * Gates play start and stop analytics behind a flag. triggerReport reads the config and sets the
 * flag, and report checks it on every call. Both public report methods use the same report path,
 * which fills null ids with "" and adds the current guid. Reports made before triggerReport runs
 * are dropped, because the flag starts false.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.odk.StatService;

import org.json.JSONObject;

import java.util.Properties;

/** Play start and stop reports, sent while the server config "irs_report_cfg" has flag "1". */
public class IrsIvtDataReport {
    private static final String TAG = "IrsIvtDataReport";
    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final IrsIvtDataReport INSTANCE = new IrsIvtDataReport();
    /**
     * Volatile because triggerReport may run on another thread than the one calling report.
     */
    private volatile boolean enabled;

    public static IrsIvtDataReport getInstance() {
        return INSTANCE;
    }

    /** Reads the config again; called once the server config has loaded. */
    public void triggerReport() {
        String cfg = CommonConfigManager.getConfig("irs_report_cfg");
        boolean on = false;
        if (!TextUtils.isEmpty(cfg)) {
            try {
                // optString turns a numeric flag into text, so both {"flag":"1"} and {"flag":1}
                // enable reporting, while {"flag":"0"} or a missing flag disables it.
                on = "1".equals(new JSONObject(cfg).optString("flag"));
            } catch (Exception e) {
                TVCommonLog.e(TAG, "bad irs_report_cfg: " + e.toString());
            }
        }
        // Assigned even when the config is empty or bad, so a later config without the flag turns
        // reporting off again.
        enabled = on;
        TVCommonLog.i(TAG, "triggerReport enabled: " + enabled);
    }

    public void reportStartPlayer(String vid, String cid, long duration, long position) {
        report("irs_play_start", vid, cid, duration, position);
    }

    public void reportStopPlayer(String vid, String cid, long duration, long position) {
        report("irs_play_stop", vid, cid, duration, position);
    }

    private void report(String event, String vid, String cid, long duration, long position) {
        Context context = TvTencentSdk.getmInstance().getContext();
        // A disabled flag or a missing SDK context drops the report without logging.
        if (!enabled || context == null) {
            return;
        }
        Properties props = new Properties();
        props.setProperty("vid", vid == null ? "" : vid);
        props.setProperty("cid", cid == null ? "" : cid);
        props.setProperty("duration", String.valueOf(duration));
        props.setProperty("position", String.valueOf(position));
        props.setProperty("guid", GuidDataMng.getGuid());
        StatService.trackCustomKVEvent(context, event, props);
    }
}
