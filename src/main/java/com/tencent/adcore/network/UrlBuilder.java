package com.tencent.adcore.network;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a request url from a base url and its query parameters; the request id, when there is
 * one, goes last as "requestid".
 */
public class UrlBuilder {

    public static String build(String baseUrl, Map<String, String> params, boolean encode, String requestId) {
        StringBuilder url = new StringBuilder(baseUrl == null ? "" : baseUrl);
        char sep = url.indexOf("?") >= 0 ? '&' : '?';
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null key is skipped, while a null value still gives "key=".
                if (e.getKey() == null) {
                    continue;
                }
                // Parameter order follows the map's iteration order.
                url.append(sep).append(e.getKey()).append('=').append(value(e.getValue(), encode));
                sep = '&';
            }
        }
        // A null or empty request id adds nothing.
        if (!TextUtils.isEmpty(requestId)) {
            url.append(sep).append("requestid=").append(value(requestId, encode));
        }
        return url.toString();
    }

    private static String value(String v, boolean encode) {
        if (v == null) {
            return "";
        }
        if (!encode) {
            return v;
        }
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }
}
