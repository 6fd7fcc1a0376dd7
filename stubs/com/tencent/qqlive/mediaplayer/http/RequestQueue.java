// Stand-in for the closed TVK player engine's http stack: sends requests on a worker thread and hands the answers on the main thread.
package com.tencent.qqlive.mediaplayer.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RetryPolicy policy = request.getRetryPolicy();
                int attempts = 1 + (policy == null ? 0 : Math.max(0, policy.getCurrentRetryCount()));
                VolleyError error = null;
                for (int i = 0; i < attempts; i++) {
                    try {
                        final T result = request.parseNetworkResponse(perform(request));
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                request.deliverResponse(result);
                            }
                        });
                        return;
                    } catch (VolleyError e) {
                        error = e;
                    } catch (Exception e) {
                        error = new VolleyError(e);
                    }
                }
                final VolleyError failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverError(failure);
                    }
                });
            }
        });
        return request;
    }

    private static NetworkResponse perform(Request<?> request) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            int timeout = request.getRetryPolicy() == null ? 15000 : request.getRetryPolicy().getCurrentTimeout();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            Map<String, String> params = request.getParams();
            if (request.getMethod() == 1) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                StringBuilder body = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        body.append(body.length() > 0 ? "&" : "").append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
                    }
                }
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                data.write(buf, 0, n);
            }
            NetworkResponse response = new NetworkResponse(code, data.toByteArray());
            if (code >= 400) {
                throw new VolleyError(response);
            }
            return response;
        } finally {
            conn.disconnect();
        }
    }
}
