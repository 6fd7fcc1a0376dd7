/*
 * Queues each request on one background thread, so requests run one at a time in submission order
 * and listener callbacks arrive on that thread. send always POSTs the request's data and maps the
 * outcome: a non-2xx status to ERROR_HTTP, an empty body to onComplete, other bodies to onResponse
 * and exceptions to ERROR_NETWORK.
 */
package com.tencent.adcore.tad.core.network;

import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.IoUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts requests one after another on its own thread and tells each request's listener the result.
 */
public class NetworkManager {
    public static final byte ERROR_NETWORK = 1;
    public static final byte ERROR_HTTP = 2;
    private static final String TAG = "NetworkManager";
    private static final NetworkManager INSTANCE = new NetworkManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public void execute(final NetworkRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    private void send(NetworkRequest request) {
        NetworkListener listener = request.getListener();
        HttpURLConnection conn = null;
        try {
            String url = request.getUrl();
            conn = (HttpURLConnection) new URL(url.contains("://") ? url : "http://" + url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            // Null data is sent as an empty body.
            out.write(request.getData() == null ? new byte[0] : request.getData());
            out.close();
            int code = conn.getResponseCode();
            // Integer division keeps only the status class, so 200 to 299 pass; e.g. 404 reports
            // "http 404".
            if (code / 100 != 2) {
                listener.onError(request, ERROR_HTTP, "http " + code);
                return;
            }
            InputStream in = conn.getInputStream();
            String body = IoUtils.readStreamToString(in);
            in.close();
            if (body == null || body.length() == 0) {
                listener.onComplete(request);
            } else {
                listener.onResponse(request, body);
            }
        } catch (Exception e) {
            AdLog.error(TAG, e);
            // A callback that throws inside the try also lands here, so onError can follow
            // onResponse; a null message gives "null".
            listener.onError(request, ERROR_NETWORK, String.valueOf(e.getMessage()));
        } finally {
            IoUtils.disconnectQuietly(conn);
        }
    }
}
