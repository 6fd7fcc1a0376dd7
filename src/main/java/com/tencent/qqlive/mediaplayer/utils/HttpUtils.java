/*
 * Sends GET requests on one static RequestQueue shared by all callers. It also unwraps CGI answers
 * that come as an assignment. sendRequest uses the params' text as the query and replaces the
 * request's headers with the given map. The short overload passes an empty map.
 */
package com.tencent.qqlive.mediaplayer.utils;

import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.http.RequestQueue;
import com.tencent.qqlive.mediaplayer.http.Response;
import com.tencent.qqlive.mediaplayer.http.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

/**
 * Helpers for the player's CGI answers.
 */
public class HttpUtils {
    private static final RequestQueue queue = new RequestQueue();

    /**
     * A CGI answer may come wrapped as "name={...};": gives the JSON inside, or the text as it is.
     */
    public static String decodeResponse(String response) {
        String s = response.trim();
        int brace = s.indexOf('{');
        int eq = s.indexOf('=');
        // The answer counts as wrapped only when '=' comes before the first '{'. "QZ={"a":1};" has
        // '=' at 2 and '{' at 3, so it becomes {"a":1}. {"a":"x=y"} starts with '{', so it is left
        // as it is. Text with no '{' gives -1 and is also left alone.
        if (eq >= 0 && brace > eq) {
            s = s.substring(brace);
            // Only one trailing ';' is removed. Whitespace was trimmed before the substring, so
            // the ';' sits at the very end.
            if (s.endsWith(";")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    public static void sendRequest(String url, RequestParams params, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        sendRequest(url, params, Collections.<String, String>emptyMap(), listener, errorListener);
    }

    /** GETs url with the params as its query; the answer's text, or the failure, goes to the listeners on the main thread. */
    public static void sendRequest(String url, RequestParams params, final Map<String, String> headers,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String query = params == null ? "" : params.toString();
        // With url "cgi?x=1" and query "y=2", the result is "cgi?x=1&y=2". A url without '?' is
        // joined with "?". An empty query leaves the url unchanged.
        String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        queue.add(new StringRequest(0, full, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // The headers map is returned as given. The short overload passes
                // Collections.emptyMap, so those requests carry no headers.
                return headers;
            }
        });
    }
}
