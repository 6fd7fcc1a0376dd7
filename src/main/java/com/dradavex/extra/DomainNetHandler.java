/*
 * Sends one HTTP request per handle call and turns its outcome into a state code that is both
 * stored in resultInfo and returned. The state is 200 only for an HTTP 200 reply, -200 when the
 * host is unknown, the connection is refused or a timeout hits, and 0 in every other case,
 * including a missing extra domain or URL. The params are URL-encoded once by encode and used
 * either as the query string or as the POST body. The reply body is read by read. All headers are
 * set before the connection is opened by getOutputStream or getResponseCode, and the connection is
 * always disconnected in the finally block.
 */
package com.dradavex.extra;

import android.text.TextUtils;

import com.dradavex.client.net.INetHandler;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.ResultInfo;
import com.dradavex.util.DomainLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * The default net handler: sends the request over HttpURLConnection, "post" as a form body and any
 * other method as GET with the params in the query, with the head params as headers. The body is
 * the result's data.
 */
public class DomainNetHandler implements INetHandler {
    private static final String TAG = "DomainNetHandler";
    private static final int TIMEOUT_MILLIS = 10000;

    @Override
    public int handle(RequestInfo requestInfo, ResultInfo resultInfo) {
        String url = requestInfo.getRequestUrl();
        // With no extra domain or no URL nothing is sent, and state 0 is stored and returned at
        // once.
        if (TextUtils.isEmpty(requestInfo.getExtraDomain()) || url == null) {
            resultInfo.setStateCode(0);
            return 0;
        }
        boolean post = "post".equalsIgnoreCase(requestInfo.getMethod());
        // encode gives "" for null or empty params, so the GET branch below then adds no
        // separator.
        String query = encode(requestInfo.getParams());
        HttpURLConnection connection = null;
        try {
            if (!post && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Request properties must be set before the connection is opened, which
            // getOutputStream or getResponseCode does below.
            if (requestInfo.getHeadParams() != null) {
                for (Map.Entry<String, String> header : requestInfo.getHeadParams().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they supplied.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int httpCode = connection.getResponseCode();
            resultInfo.setHttpCode(httpCode);
            // For codes of 400 and above getInputStream throws, so the error stream is read
            // instead. That stream may be null when there is no body, which leaves the data null.
            InputStream in = httpCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            resultInfo.setData(in == null ? null : read(in));
            // Only exactly 200 counts as success: a 204 or 302 still records httpCode but stores
            // state 0.
            resultInfo.setStateCode(httpCode == HttpURLConnection.HTTP_OK ? 200 : 0);
        } catch (UnknownHostException | ConnectException | SocketTimeoutException e) {
            DomainLog.e(TAG, "cannot reach " + url, e);
            resultInfo.setException(e);
            resultInfo.setStateCode(-200);
        } catch (Exception e) {
            DomainLog.e(TAG, "request error " + url, e);
            resultInfo.setException(e);
            resultInfo.setStateCode(0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resultInfo.getStateCode();
    }

    /**
     * Joins the entries as key=value pairs with '&', each side UTF-8 form-encoded, in the map's
     * iteration order. A null value becomes "", so {a: null} gives "a=".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                try {
                    builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
        return builder.toString();
    }

    /**
     * Buffers the whole stream in memory in 8 KB chunks and decodes it as UTF-8. The stream is
     * closed even when reading fails.
     */
    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
