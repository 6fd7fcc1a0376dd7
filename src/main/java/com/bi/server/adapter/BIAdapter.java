/*
 * Wraps raw log JSON and base info into one JSON envelope and hands it to the BI manager, either
 * as a plain post or as a beat post tied to a binder and an id. Both entry points share
 * buildLogJson and pass fixed numeric arguments along with an empty first string.
 */
package com.bi.server.adapter;

import android.os.IBinder;
import android.util.Log;

import com.bi.server.BIManager;

import org.json.JSONObject;

public class BIAdapter {
    private BIAdapter() {
    }

    public static void logWithInfo(String logs, String base_info) {
        String content = buildLogJson(logs, base_info);
        BIManager.getInstance().postBI("", 1, 0, 2, content);
    }

    /**
     * The id is passed through to postBeatBI unchanged.
     */
    public static void logWithBinder(IBinder binder, long id, String logs, String base_info) {
        String content = buildLogJson(logs, base_info);
        BIManager.getInstance().postBeatBI(binder, "", 6, 0, 2, id, content);
    }

    /**
     * Both arguments must be JSON object text. If either fails to parse, the exception is printed
     * and the empty string is returned, so callers post "" rather than failing.
     */
    private static String buildLogJson(String logs, String base_info) {
        String entry = "";
        // The raw input is logged before parsing, so it appears even when parsing fails.
        Log.v(TAG, logs);
        try {
            JSONObject json = new JSONObject();
            json.put("logs", new JSONObject(logs));
            json.put("base_info", new JSONObject(base_info));
            json.put("log_format_version", "03");
            entry = json.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    static final String TAG = "BIAdapter";
}
