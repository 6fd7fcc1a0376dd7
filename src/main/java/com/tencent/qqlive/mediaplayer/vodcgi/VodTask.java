/*
 * Runs one play-info request on a new thread: builds the CGI url from the request, fetches it with
 * retries, parses the JSON into a VideoInfo and reports to the callback. Cancellation is checked
 * between tries and once more before answering, so a cancelled callback gets neither onSuccess nor
 * onFailure. Failures come back with -1 when no try got a 200 answer and -2 when the body is not
 * valid JSON; otherwise the answer's own error code is passed on.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import android.net.Uri;
import android.os.SystemClock;

import com.tencent.qqlive.mediaplayer.config.ConfigDispatcher;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One play-info request on its own thread: asks the vkey CGI for the urls of a video id
 * (vid, defn, platform, otype=json, plus the request's params) and answers the callback with a
 * VideoInfo, unless the callback was cancelled. The JSON answer: "ret" (0 = ok), "url", "cdn" and
 * "backup" (url arrays), "fmt", "em" (error code) and "msg".
 */
class VodTask {
    /**
     * Applied to both connect and read, so one try can take about 20 s before it fails.
     */
    private static final int TIMEOUT_MS = 10000;
    private final int requestId;
    private final PlayRequest request;
    private final VideoInfoCallback callback;

    VodTask(int requestId, PlayRequest request, VideoInfoCallback callback) {
        this.requestId = requestId;
        this.request = request;
        this.callback = callback;
    }

    void start() {
        // A fresh thread per task, named with the request id, rather than the shared pools.
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, "TVK_VodTask_" + requestId).start();
    }

    private String buildUrl() {
        // vid is filled from request.getUrl(), and a null definition is sent as an empty defn;
        // Uri.Builder percent-encodes each value.
        Uri.Builder b = Uri.parse(ConfigDispatcher.vkeyUrl).buildUpon()
                .appendQueryParameter("vid", request.getUrl())
                .appendQueryParameter("defn", request.getDefinition() == null ? "" : request.getDefinition())
                .appendQueryParameter("platform", CaptureSupport.getPlatform())
                .appendQueryParameter("otype", "json");
        Map<String, String> params = request.getParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Extra params are appended after the fixed ones; a key equal to a fixed one is
                // added a second time, not replaced.
                b.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return b.build().toString();
    }

    private void execute() {
        long start = SystemClock.elapsedRealtime();
        VideoInfo info = new VideoInfo();
        // getRetryCount counts retries, so tries is one more, and a negative count still gives one
        // try. Example: retry count 2 gives 3 tries.
        int tries = Math.max(1, request.getRetryCount() + 1);
        String body = null;
        // Stops at the first non-null body or at a cancel; the url is rebuilt from the same
        // request on each try.
        for (int i = 0; i < tries && body == null && !callback.isCancelled(); i++) {
            body = fetch(buildUrl());
        }
        info.setCostMs(SystemClock.elapsedRealtime() - start);
        // Checked again so that a cancel during the last fetch also suppresses the answer.
        if (callback.isCancelled()) {
            return;
        }
        if (body == null) {
            info.setErrorCode(-1);
            info.setErrorInfo("no answer");
            callback.onFailure(requestId, -1, info);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            info.setRawInfo(body);
            // A missing "ret" counts as -1, so such an answer is treated as failed.
            info.setRetCode(json.optInt("ret", -1));
            info.setErrorCode(json.optInt("em", 0));
            info.setErrorInfo(json.optString("msg"));
            info.setVideoFormat(json.optInt("fmt", 0));
            info.setPlayUrl(json.optString("url"));
            info.setCdnUrls(strings(json.optJSONArray("cdn")));
            info.setBackupUrls(strings(json.optJSONArray("backup")));
            // Success is decided by ret alone; em becomes the failure code and is 0 when absent,
            // so onFailure can be called with 0.
            if (info.getRetCode() == 0) {
                callback.onSuccess(requestId, info);
            } else {
                callback.onFailure(requestId, info.getErrorCode(), info);
            }
        } catch (Exception e) {
            info.setErrorCode(-2);
            info.setErrorInfo("bad answer: " + e.getMessage());
            callback.onFailure(requestId, -2, info);
        }
    }

    private static String[] strings(JSONArray array) {
        // A missing array gives an empty one; optString turns non-string items into their string
        // form.
        if (array == null) {
            return new String[0];
        }
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optString(i);
        }
        return out;
    }

    private String fetch(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            // The Cookie header is sent only when the request has a non-empty cookie.
            if (request.getCookie() != null && !request.getCookie().isEmpty()) {
                con.setRequestProperty("Cookie", request.getCookie());
            }
            // Any status but 200 yields a null body, which execute counts as a failed try.
            if (con.getResponseCode() != 200) {
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.log("VodTask.java", 0, 20, "MediaPlayerMgr", "vinfo request failed: " + e);
            // Every exception becomes a null body, which execute treats as a failed try and may
            // retry.
            return null;
        } finally {
            if (con != null) {
                // Runs on every outcome, so the connection is released after a failed try too.
                con.disconnect();
            }
        }
    }
}
