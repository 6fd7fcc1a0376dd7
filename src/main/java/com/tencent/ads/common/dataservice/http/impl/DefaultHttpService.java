/*
 * The running map ties each request to its one live Task: exec registers it before queuing, abort
 * and the main-thread delivery remove it, and a result is delivered only if its task is still the
 * registered one and not cancelled. Subclasses can supply their own Task through createTask and
 * reshape the url or the response through buildUrl and buildResponse.
 */
package com.tencent.ads.common.dataservice.http.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.ads.common.dataservice.RequestHandler;
import com.tencent.ads.common.dataservice.http.HttpRequest;
import com.tencent.ads.common.dataservice.http.HttpResponse;
import com.tencent.ads.common.dataservice.http.HttpService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Http服务: each request runs as a Task on the executor; its handler hears the result on the main
 * thread. An I/O failure is reported through onRequestFailed, any answer through onRequestFinish.
 */
public class DefaultHttpService implements HttpService {
    /**
     * One main-looper Handler is shared by all instances, so every callback after onRequestStart
     * runs on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final Context context;
    private final Executor executor;
    /**
     * At most one Task per request, with keys compared by the request's equals. The map is
     * concurrent because it is written from the caller's thread and from the main thread.
     */
    private final Map<HttpRequest, Task> running = new ConcurrentHashMap<HttpRequest, Task>();

    public DefaultHttpService(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }

    /**
     * exec calls this even when the request is already running, and then discards the new task.
     */
    protected Task createTask(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> callback) {
        return new Task(request, callback);
    }

    @Override
    public void exec(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
        Task task = createTask(request, handler);
        // A request already in the map is ignored: the second handler gets neither a start nor a
        // result.
        if (running.putIfAbsent(request, task) == null) {
            // The start is reported before the task is queued, so it always comes before the
            // outcome.
            handler.onRequestStart(request);
            executor.execute(task);
        }
    }

    @Override
    public void abort(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler, boolean cancel) {
        Task task = running.get(request);
        // Only the handler that started the request can abort it; removal and the flag both stop
        // the later delivery, while the connection itself still runs to its end.
        if (task != null && task.callback == handler) {
            running.remove(request, task);
            task.cancelled = true;
        }
    }

    public class Task implements Runnable {
        protected final HttpRequest request;
        protected final RequestHandler<HttpRequest, HttpResponse> callback;
        protected long startTime;
        /**
         * Volatile because abort writes it on the caller's thread and the delivery reads it on the
         * main thread.
         */
        volatile boolean cancelled;

        public Task(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> callback) {
            this.request = request;
            this.callback = callback;
        }

        protected String buildUrl() {
            return request.getUrl();
        }

        /** One attempt: the answer as built by buildResponse, or a response whose error is the failure. */
        public HttpResponse load(Void... params) {
            // Elapsed realtime, not wall-clock time, so a clock change during the call does not
            // skew it.
            startTime = SystemClock.elapsedRealtime();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
                // A null or empty method falls back to GET.
                String method = TextUtils.isEmpty(request.method()) ? "GET" : request.method();
                conn.setRequestMethod(method);
                // One value sets both the connect and the read timeout; 0 or less leaves the
                // connection's defaults.
                if (request.getTimeout() > 0) {
                    conn.setConnectTimeout(request.getTimeout());
                    conn.setReadTimeout(request.getTimeout());
                }
                if (request.headers() != null) {
                    for (NameValuePair header : request.headers()) {
                        conn.setRequestProperty(header.getName(), header.getValue());
                    }
                }
                // A body is sent only when input is present, and setDoOutput must come before
                // getOutputStream; the input stream is read to its end but not closed here.
                if (request.input() != null) {
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    copy(request.input(), out);
                    out.close();
                }
                // Sends the request and waits for the status line; a network failure throws here
                // and lands in the catch.
                int status = conn.getResponseCode();
                // A status of 400 and up has its body on the error stream, which can be null and
                // then leaves the body empty.
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    copy(in, body);
                    in.close();
                }
                List<NameValuePair> headers = new ArrayList<NameValuePair>();
                for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                    // The status line appears under a null key and is skipped; a header with
                    // several values becomes several pairs with the same name.
                    if (e.getKey() != null) {
                        for (String v : e.getValue()) {
                            headers.add(new BasicNameValuePair(e.getKey(), v));
                        }
                    }
                }
                return buildResponse(status, body.toByteArray(), headers);
            } catch (Exception e) {
                // Any failure, including a malformed url, gives status 0 with the exception as
                // error, which run reports through onRequestFailed.
                return new BasicHttpResponse(0, null, null, e);
            } finally {
                if (conn != null) {
                    // Disconnect runs on every path, after the body has been fully buffered.
                    conn.disconnect();
                }
            }
        }

        protected HttpResponse buildResponse(int statusCode, byte[] responseBytes, List<NameValuePair> responseHeaders) {
            // Status / 100 picks the class: 204 gives 2 and no error, 404 gives 4 and the error
            // Integer 404. That Integer is not an Exception, so run still reports it through
            // onRequestFinish.
            return new BasicHttpResponse(statusCode, responseBytes, responseHeaders,
                    statusCode / 100 == 2 ? null : Integer.valueOf(statusCode));
        }

        @Override
        public void run() {
            // Network work runs on the executor thread, and only the delivery below moves to the
            // main thread.
            final HttpResponse response = load();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // remove(request, Task.this) fails when this task was aborted or replaced by a
                    // newer exec of the same request, so a stale result never reaches a handler;
                    // when it succeeds it also frees the request for the next exec.
                    if (cancelled || !running.remove(request, Task.this)) {
                        return;
                    }
                    if (response.error() instanceof Exception) {
                        callback.onRequestFailed(request, response);
                    } else {
                        callback.onRequestFinish(request, response);
                    }
                }
            });
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop; with an 8192-byte buffer it never
        // returns 0.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
