/*
 * Holds one report request: a URL with an optional body, a gzip flag and a retry count. It
 * converts to and from JSON so AdCoreReporter can queue it in SharedPreferences under its JSON
 * text.
 */
package com.tencent.adcore.report;

import android.text.TextUtils;

import com.tencent.adcore.utility.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PingEvent {

    public String url;
    public String body;
    public int retryCount;//retry count
    public boolean gzip;

    public PingEvent(String urlStr) {
        this(urlStr, 0);
    }

    public PingEvent(String urlStr, int retryCount) {
        this.url = urlStr;
        this.retryCount = retryCount;
    }

    /**
     * Returns null for empty text, text that does not parse, or JSON without a url. The retry
     * count is not read and stays 0, and gzip is true only for the integer 1.
     */
    public static PingEvent fromJson(String jsonStr) {
        PingEvent resultEvent = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                if (jObj.has("url")) {
                    String url = jObj.getString("url");
                    PingEvent event = new PingEvent(url);
                    if (jObj.has("body")) {
                        event.body = jObj.getString("body");
                    }

                    if (jObj.has("gzip")) {
                        event.gzip = jObj.getInt("gzip") == 1 ? true : false;
                    }
                    resultEvent = event;
                }
            } catch (Throwable t) {
                AdLog.error(t.getLocalizedMessage());
            }
        }
        return resultEvent;
    }

    /**
     * An empty url or body is left out and gzip is written as 1 or 0. The resulting text is the
     * queue key, so equal fields always give an equal key.
     */
    public String toJson() {
        JSONObject jObj = new JSONObject();
        String resultJsonStr = "";
        try {
            if (!TextUtils.isEmpty(this.url)) {
                jObj.put("url", url);
            }
            if (!TextUtils.isEmpty(this.body)) {
                jObj.put("body", body);
            }

            if (this.gzip) {
                jObj.put("gzip", 1);
            } else {
                jObj.put("gzip", 0);
            }

            resultJsonStr = jObj.toString();
        } catch (JSONException e) {
        }
        return resultJsonStr;
    }
}
