/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and turns each outcome into a
 * NetResponse code, status and message. Every public method first calls openConnection, which
 * builds the connection, sets headers and, for POST, writes the body. Any failure there is
 * recorded as HTTP_ERROR in the ConnectionState, and that response is returned as is. Otherwise
 * readResponse reads the body into the message, or a download method streams it to the payload
 * path and puts that path in the message. get, post and the two HTTPS methods run a 15 second
 * watchdog timer around the read, kept in instance fields; they and both download methods report
 * status and elapsed time to the StatsManager listener when one is set.
 */
package com.lib.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class UrlConnHttpSender implements HttpTransport {
    static final String TAG = "UrlConnHttpSend";
    /**
     * Overall watchdog for reading a response, separate from the connect and read timeouts taken
     * from config; when it expires, TimeoutTask disconnects the connection.
     */
    static final int TIMEOUT_MS = 15000;
    /**
     * These three fields describe one request at a time, so overlapping calls on the same instance
     * replace each other's timer and start time.
     */
    Timer timer;
    TimeoutTask timeoutTask;
    long startTime;
    /**
     * Supplies the connect and read timeouts and the gzip setting, and the payload whose mode
     * picks execute's branch and whose body is used as the download file path.
     */
    private RequestConfig config;

    public UrlConnHttpSender(RequestConfig config) {
        this.config = config;
    }

    /**
     * Each call creates a new Timer holding one task, which fires once after TIMEOUT_MS;
     * cancelTimeout, via reportResult, is what stops it early.
     */
    private void startTimeout(ConnectionState connectionState) {
        timer = new Timer();
        timeoutTask = new TimeoutTask(connectionState);
        startTime = System.currentTimeMillis();
        timer.schedule(timeoutTask, TIMEOUT_MS);
    }

    /**
     * The null checks make repeated calls do nothing; cancelling both the Timer and its task stops
     * the watchdog if it has not fired yet.
     */
    private void cancelTimeout() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timeoutTask) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Time cost is measured from startTime set in startTimeout. The response status field holds the
     * HTTP status code (see readResponse).
     */
    private void reportResult(String url, NetResponse response) {

        if (StatsManager.getInstance().getStatsListener() != null) {
            // startTime is set after openConnection returns, so for POST the cost covers waiting
            // for the status and reading the body, not writing the request body.
            long timeCost = System.currentTimeMillis() - startTime;
            StatsManager.getInstance().getStatsListener().onRequestComplete(url, response.getStatus(), timeCost);
        }
        //cancel timeout timer
        cancelTimeout();
    }

    @Override
    public NetResponse get(NetOptions options) {
        NetResponse result;
        ConnectionState httpState = openConnection(false, false, false, options);
        // On an openConnection failure no watchdog is started, so there is nothing to cancel and
        // no stats are reported.
        if (isError(httpState.response)) {
            result = httpState.response;
        } else {
            // The timer must start before readResponse and be cancelled by reportResult after it,
            // so only the read is bounded by TIMEOUT_MS.
            startTimeout(httpState);
            result = readResponse(httpState);
            reportResult(options.getUrl(), result);
        }
        return result;
    }

    @Override
    public NetResponse post(NetOptions options) {
        NetResponse result;
        ConnectionState httpState = openConnection(true, false, false, options);
        if (isError(httpState.response)) {
            result = httpState.response;
        } else {
            startTimeout(httpState);
            result = readResponse(httpState);
            reportResult(options.getUrl(), result);
        }
        return result;
    }

    @Override
    @SuppressLint("TrulyRandom")
    public NetResponse httpsGet(NetOptions options) {
        // The isHttps flag makes openConnection cast to HttpsURLConnection. A plain http URL fails
        // there and leaves HTTP_ERROR already set, and the cast below then fails too.
        ConnectionState state = openConnection(false, true, false, options);
        // createSslContext returns null on failure; getSocketFactory then throws a
        // NullPointerException, which this catch turns into HTTP_ERROR like any other failure.
        try {
            ((HttpsURLConnection) state.connection).setSSLSocketFactory(createSslContext().getSocketFactory());
        } catch (Exception e) {
            state.response.setCode(NetCode.HTTP_ERROR);
            state.response.setMessage(e.getMessage());
        }

        NetResponse result;
        if (isError(state.response)) {
            result = state.response;
        } else {
            startTimeout(state);
            result = readResponse(state);
            reportResult(options.getUrl(), result);
        }
        return result;
    }

    @Override
    public NetResponse httpsPost(NetOptions options) {
        // Sends as POST over HTTPS: isPost writes the body and isHttps forces the HTTPS cast.
        ConnectionState state = openConnection(true, true, false, options);
        // Any exception here, including one caused by a null context, marks the response
        // HTTP_ERROR so the read below is skipped.
        try {
            ((HttpsURLConnection) state.connection).setSSLSocketFactory(createSslContext().getSocketFactory());
        } catch (Exception e) {
            state.response.setCode(NetCode.HTTP_ERROR);
            state.response.setMessage(e.getMessage());
        }
        NetResponse result;
        if (isError(state.response)) {
            result = state.response;
        } else {
            startTimeout(state);
            result = readResponse(state);
            reportResult(options.getUrl(), result);
        }
        return result;
    }

    @Override
    public NetResponse download(NetOptions options) {
        NetResponse result;
        // The download flag only changes the Content-Type header openConnection sends; the request
        // is still a GET.
        ConnectionState httpState = openConnection(false, false, true, options);
        if (isError(httpState.response)) {
            result = httpState.response;
        } else {
            // Sets startTime directly, without startTimeout, so no watchdog runs during this
            // download; only the configured connect and read timeouts bound it.
            startTime = System.currentTimeMillis();
            result = downloadToFile(httpState, options);
            if (StatsManager.getInstance().getStatsListener() != null) {
                long timeCost = System.currentTimeMillis() - startTime;
                StatsManager.getInstance().getStatsListener().onRequestComplete(options.getUrl(), result.getStatus(), timeCost);
            }
        }
        return result;
    }

    @Override
    public NetResponse execute(NetOptions options) {
        // Download mode saves the body to the payload path; any other mode posts the options.
        return config.getPayload().getMode() == RequestConfig.MODE_DOWNLOAD ? download(options) : post(options);
    }

    // SSL context that validates certificates with the platform's default trust managers
    @SuppressLint("TrulyRandom")
    private SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new java.security.SecureRandom());
        } catch (Exception e) {
            //Ignore
        }
        // Null when getInstance or init throws.
        return sslContext;
    }

    /**
     * Only HTTP_ERROR counts as failure; any other code, including whatever a new NetResponse
     * starts with, passes.
     */
    private boolean isError(NetResponse response) {
        return (response.getCode() == NetCode.HTTP_ERROR);
    }

    private NetResponse downloadToFile(ConnectionState state, NetOptions options) {
        FileOutputStream outStream = null;
        InputStream inStream = null;
        // Replaces the Keep-Alive set by openConnection; this still takes effect because the GET
        // has not been sent yet.
        state.connection.setRequestProperty("Connection", "close");
        NetResponse result;
        // TextUtils.isEmpty treats null and "" alike, so both fail here before getResponseCode
        // sends any request.
        if (TextUtils.isEmpty(config.getPayload().getBody())) {
            state.response.setCode(NetCode.HTTP_ERROR);
            state.response.setMessage("Please config the download path");
            result = state.response;
        } else {
            File file = new File(config.getPayload().getBody());
            // The result of mkdirs is not checked; a directory that could not be made shows up as
            // an exception when the file is opened.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try {
                // getResponseCode sends the GET and waits for the status line; its IOException is
                // caught below as HTTP_ERROR.
                int status = state.connection.getResponseCode();
                // Stats listeners see this status.
                state.response.setStatus(status);
                // Any status but 200 fails, e.g. 206 or 304, and nothing is written to disk.
                if (status != HttpURLConnection.HTTP_OK) {
                    state.response.setCode(NetCode.HTTP_ERROR);
                    state.response.setMessage("server internal error status code is: " + status);
                } else {
                    state.response.setCode(NetCode.HTTP_SUCCESS);
                    inStream = state.connection.getInputStream();
                    // With isFollowRedirects true the output goes to the app's private files
                    // directory under the configured file's name only, replacing any existing file
                    // there (MODE_PRIVATE); otherwise it goes to the full configured path.
                    if (options.isFollowRedirects()) {
                        outStream = options.getContext().openFileOutput(file.getName(), Context.MODE_PRIVATE);
                    } else {
                        outStream = new FileOutputStream(file);
                    }
                    byte[] buf = new byte[4096];
                    int len = 0;
                    while ((len = inStream.read(buf)) != -1) {
                        outStream.write(buf, 0, len);
                    }
                    // On success the message carries the file's absolute path instead of a body.
                    state.response.setMessage(file.getAbsolutePath());
                }
            } catch (IOException e) {
                state.response.setCode(NetCode.HTTP_ERROR);
                state.response.setMessage(e.getMessage());
            } catch (Exception e) {
                state.response.setCode(NetCode.HTTP_ERROR);
                state.response.setMessage(e.getMessage());
            } finally {
                // Streams are closed before the disconnect in every outcome, including non-200
                // statuses where none were opened.
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (Exception e) {
                    //Ignore
                }
                if (state.connection != null) {
                    state.connection.disconnect();
                }
            }
            result = state.response;
        }
        return result;
    }

    @Override
    public NetResponse download(NetOptions options, HttpApi.ProgressListener listener) {
        // Uses a local start time rather than the startTime field, and starts no watchdog.
        long time = System.currentTimeMillis();
        NetResponse result;
        ConnectionState state = openConnection(false, false, true, options);
        if (isError(state.response)) {
            result = state.response;
        } else {
            InputStream inStream = null;
            FileOutputStream outStream = null;

            File file = new File(config.getPayload().getBody());
            // Unlike downloadToFile, this deletes an existing file first, does not create parent
            // directories and does not check the path for emptiness.
            if (file.exists()) {
                file.delete();
            }
            try {
                int status = state.connection.getResponseCode();
                state.response.setStatus(status);
                if (status != HttpURLConnection.HTTP_OK) {
                    state.response.setCode(NetCode.HTTP_ERROR);
                    state.response.setMessage("server internal error status code is: " + status);
                } else {
                    state.response.setCode(NetCode.HTTP_SUCCESS);
                    inStream = state.connection.getInputStream();
                    outStream = new FileOutputStream(file);
                    // getContentLength is -1 when the server sends no usable length.
                    float totalSize = state.connection.getContentLength();
                    byte[] buffer = new byte[4096];
                    // Bodies of 10 MiB or more are read with a 128 KiB buffer instead of 4 KiB.
                    if (isLargeFile(totalSize)) {
                        buffer = new byte[128 * 1024];
                    }
                    float progress = 0, lastProgress = 0;
                    // Locale.US makes the formatter write '.' as the decimal mark, which
                    // Float.valueOf needs to parse the string back.
                    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    int read = 0;
                    while ((read = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, read);
                        progress += read;
                        if (totalSize != 0) {
                            // Rounding to two decimals gives whole percents: with totalSize
                            // 1,000,000 and 12,288 bytes read, 0.012288 formats as "0.01", giving
                            // 1.0, and since 0 + 1 <= 1 the listener gets 1.0. With a length of -1
                            // the ratio is negative, so no progress is ever reported.
                            float tempProgress = Float.valueOf((df.format(progress / totalSize))) * 100;
                            // report only when at least one more percent is done
                            if (lastProgress + 1.0f <= tempProgress && listener != null) {
                                listener.onProgress(tempProgress);
                                lastProgress = tempProgress;
                            }
                        }
                    }
                    state.response.setMessage(file.getAbsolutePath());
                }
            } catch (IOException e) {
                state.response.setCode(NetCode.HTTP_ERROR);
                state.response.setMessage(e.getMessage());
            } catch (Exception e) {
                state.response.setCode(NetCode.HTTP_ERROR);
                state.response.setMessage(e.getMessage());
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (Exception e) {
                    //Ignore
                }
                if (state.connection != null) {
                    state.connection.disconnect();
                }
            }

            // Stats are reported for success and failure alike, with the status stored from
            // getResponseCode; if that call threw, setStatus was never called.
            if (StatsManager.getInstance().getStatsListener() != null) {
                long timeCost = System.currentTimeMillis() - time;
                StatsManager.getInstance().getStatsListener().onRequestComplete(options.getUrl(), state.response.getStatus(), timeCost);
            }
            result = state.response;
        }
        return result;
    }

    private NetResponse readResponse(ConnectionState state) {
        InputStream inStream = null;
        BufferedReader reader = null;
        InputStreamReader inputStream = null;
        StringBuffer result = new StringBuffer();
        try {
            int status = state.connection.getResponseCode();
            state.response.setStatus(status);
            // Any status but 200 counts as failure, e.g. 201 or 304, and that response's body is
            // not read.
            if (status != HttpURLConnection.HTTP_OK) {
                state.response.setCode(NetCode.HTTP_ERROR);
                state.response.setMessage("server internal error status code is: " + status);
            } else {
                state.response.setCode(NetCode.HTTP_SUCCESS);
                inStream = state.connection.getInputStream();
                // Decompression is applied only when the setting is on and the server declared a
                // gzip Content-Encoding.
                if (shouldGunzip(config, state.connection)) {
                    inStream = new GZIPInputStream(inStream);
                }
                inputStream = new InputStreamReader(inStream, "utf-8");
                reader = new BufferedReader(inputStream);
                String line;
                // readLine strips line terminators and they are not re-added, so a body "a\nb"
                // becomes the message "ab".
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                state.response.setMessage(result.toString());
            }
        } catch (IOException e) {
            state.response.setCode(NetCode.HTTP_ERROR);
            state.response.setMessage(e.getMessage());
        } catch (Exception e) {
            state.response.setCode(NetCode.HTTP_ERROR);
            state.response.setMessage(e.getMessage());
        } finally {
            // Each close has its own try, so a failure closing one stream does not skip the others
            // or the disconnect.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
            }
            if (state.connection != null) {
                state.connection.disconnect();
            }
        }

        return state.response;
    }


    /**
     * Builds the connection without reading any response. If anything fails, the returned state
     * holds HTTP_ERROR with the exception message, and its connection is null (bad URL) or only
     * partly set up.
     */
    private ConnectionState openConnection(boolean isPost, boolean isHttps, boolean isDownloadFile, NetOptions options) {
        ConnectionState state = new ConnectionState();
        URL url;
        PrintWriter out = null;
        try {
            url = new URL(options.getUrl());
            // With isHttps, a URL whose connection is not an HttpsURLConnection throws
            // ClassCastException here, which is caught below like any other failure.
            if (isHttps) {
                state.connection = (HttpsURLConnection) url.openConnection();
            } else {
                state.connection = (HttpURLConnection) url.openConnection();
            }

            // The config timeouts are in milliseconds, as HttpURLConnection expects.
            state.connection.setConnectTimeout(config.getSettings().getConnectTimeout());
            state.connection.setReadTimeout(config.getSettings().getReadTimeout());

            // Entries of getParams are sent as request header fields, not in the URL or body; the
            // fixed headers set after this loop replace any entry with the same name.
            if (!options.getParams().isEmpty()) {
                Set<String> set = options.getParams().keySet();
                Iterator<String> it = set.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = options.getParams().get(key);
                    state.connection.setRequestProperty(key, value);
                }
            }

            // POST with isCacheEnabled sends JSON. Otherwise a download declares
            // multipart/form-data, and everything else, including POST without the flag, is
            // form-encoded.
            if (isPost && options.isCacheEnabled()) {
                state.connection.setRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");
            } else if (isDownloadFile) {
                state.connection.setRequestProperty("Content-Type",
                        "multipart/form-data");
            } else {
                state.connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
            }

            state.connection.setRequestProperty("Accept-Charset", "utf-8");
            state.connection.setRequestProperty("Connection", "Keep-Alive");

            if (isPost) {
                // setDoOutput must come before getOutputStream, and the method must be set before
                // the connection opens.
                state.connection.setRequestMethod("POST");
                state.connection.setDoOutput(true);
                state.connection.setDoInput(true);
                StringBuffer contextValues = new StringBuffer();
                // With isCacheEnabled the body is getTag() as is; otherwise each getHeaders entry
                // becomes key=value, joined with '&'.
                if (options.isCacheEnabled()) {
                    contextValues.append(options.getTag());
                } else {
                    if (options != null && !options.getHeaders().isEmpty()) {
                        Set<Map.Entry<String, String>> entrys = options.getHeaders().entrySet();
                        Iterator<Map.Entry<String, String>> entryItr = entrys.iterator();
                        while (entryItr.hasNext()) {
                            Map.Entry<String, String> entry = entryItr.next();
                            contextValues.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                        }
                        // Drops the trailing '&': {a=1, b=2} builds "a=1&b=2&" and sends
                        // "a=1&b=2". The isEmpty check keeps this from running on an empty buffer.
                        contextValues.deleteCharAt(contextValues.length() - 1);
                    }
                }
                // getOutputStream opens the connection; the PrintWriter encodes the body with the
                // default charset, and the flush sends it before the writer is closed in finally.
                out = new PrintWriter(state.connection.getOutputStream());
                out.print(contextValues);
                out.flush();
            } else {
                state.connection.setRequestMethod("GET");
            }
        } catch (IOException e) {
            state.response.setCode(NetCode.HTTP_ERROR);
            state.response.setMessage(e.getMessage());
        } catch (Exception e) {
            state.response.setCode(NetCode.HTTP_ERROR);
            state.response.setMessage(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                //Ignore
            }
        }
        // The returned state always has a response; callers must check isError before using the
        // connection.
        return state;
    }

    private boolean shouldGunzip(RequestConfig config, HttpURLConnection connection) {
        return config.getSettings().isGzipEnabled() && "gzip".equals(connection.getContentEncoding());
    }

    /**
     * The threshold is 10 × 1024 × 1024 = 10,485,760 bytes, so an unknown length of -1 is never
     * large.
     */
    private boolean isLargeFile(float fileLength) {
        return fileLength >= 1024 * 1024 * 10;
    }

    /**
     * The response is created here so every path can set its code and message; connection stays
     * null if the URL could not be parsed or opened.
     */
    class ConnectionState {
        protected HttpURLConnection connection;
        protected NetResponse response;

        public ConnectionState() {
            response = new NetResponse();
        }
    }

    /**
     * Runs on the Timer's own thread, at the same time as the request thread that is reading.
     */
    private class TimeoutTask extends TimerTask {
        public ConnectionState state;

        public TimeoutTask(ConnectionState connectionState) {
            this.state = connectionState;
        }

        /**
         * Disconnects the connection readResponse may still be reading; any exception this makes
         * the read throw is caught there and becomes HTTP_ERROR.
         */
        @Override
        public void run() {
            try {
                if (state != null && state.connection != null) {
                    state.connection.disconnect();
                }
            } catch (Exception e) {
                Log.v(TAG, "disconnect exception");
            }
        }
    }


}
