/*
 * An HTTP client for scripts, configured by setters and then used in steps. getResponse opens and
 * sends the request, getStatus and getSerializedHeader read the reply, and getContent reads the
 * body and disconnects, so it comes last. Settings persist on the instance between requests,
 * except the https hostname allowance, which getResponse resets after each non-empty url.
 * Connections come from HttpDnsUtil.createURLConnection. Failures are printed and leave null or
 * fixed values (status 600, body "Error", headers "") instead of throwing. A Hessian proxy call
 * fetches album data.
 */
package org.ixnefen.extend;

import android.text.TextUtils;
import android.util.Log;

import com.caucho.hessian.client.HessianProxyFactory;
import com.belravex.parserutils.HttpDnsUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaHttpLib {

    private final static String TAG = "luaModule.LuaHttpLib";

    /**
     * Gates debugLog, which prints urls, request and response headers and whole bodies.
     */
    private boolean mDebug = false;

    private boolean mAllowAllHttpsHostname = false;

    private String mMethod = "get";

    private String mBody = "";

    /**
     * Milliseconds, used as both the connect and the read timeout; setTimeOut takes seconds, so 15
     * becomes 15000.
     */
    private int mTimeOut = 15 * 1000;

    /**
     * -1 means no limit. A value of 0 or more adds a Range header and stops getContent once that
     * many characters have been read.
     */
    private int mReceivedBytes = -1;

    /**
     * Also passed to setInstanceFollowRedirects, so the platform follows some redirects itself;
     * getResponse re-requests the rest by hand.
     */
    private boolean mAutoRedirect = false;

    /**
     * Only adds the Transfer-Encoding header; chunked streaming mode is set for every POST
     * whatever this flag is.
     */
    private boolean mPostTrunked = false;

    /**
     * Kept across requests until clearHeader; setRequestProperty lets an entry here replace the
     * default Accept-Encoding.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();

    public void setMethod(String method) {
        mMethod = method;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void autoRedirect(boolean autoRedirect) {
        mAutoRedirect = autoRedirect;
    }

    public void autoRedirect() {
        mAutoRedirect = true;
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public void setTimeOut(final int seconds) {
        mTimeOut = 1000 * seconds;
    }

    public void setPostTrunked(boolean postTrunked) {
        mPostTrunked = postTrunked;
    }

    public void setRecvBytes(int bytes) {
        mReceivedBytes = bytes;
    }

    public void clearHeader() {
        // Also resets the chunked flag, but leaves the method, body, timeout, byte limit and
        // redirect setting as they are.
        mHeaders.clear();
        mPostTrunked = false;
    }

    public void clearCookie() {
    }

    public void allowAllHttpsHostname() {
        allowAllHttpsHostname(true);
    }

    public void allowAllHttpsHostname(boolean allowOrNot) {
        mAllowAllHttpsHostname = allowOrNot;
    }

    public HttpURLConnection getResponse(String url) {
        HttpURLConnection connection = null;
        // A null or empty url returns null and leaves the hostname allowance unchanged.
        if (!TextUtils.isEmpty(url)) {
            debugLog("url: " + url + " method: " + mMethod
                    + " auto redirect: " + mAutoRedirect + " timeout: " + mTimeOut);
            OutputStream out = null;
            try {
                // getHttpURLConnection swallows its own errors and may return null; the next call
                // on it then throws into the catch below, and null is returned.
                connection = getHttpURLConnection(url, mMethod);
                // The method is compared in upper case, so "post" also sends the body; other
                // methods send none.
                if (mMethod.toUpperCase().equals("POST")) {
                    if (mPostTrunked) {
                        connection.addRequestProperty("Transfer-Encoding", "chunked");
                    }
                    connection.setDoOutput(true);
                    // A chunk length of 0 selects the default chunk size; this has to be set
                    // before getOutputStream.
                    connection.setChunkedStreamingMode(0);
                    out = new BufferedOutputStream(connection.getOutputStream());
                    // The body is encoded with the platform's default charset.
                    out.write(mBody.getBytes());
                    out.flush();
                }
                // Sends the request and blocks for the status line, bounded by mTimeOut.
                int resCode = connection.getResponseCode();
                if (mAutoRedirect) {
                    if (resCode >= 300 && resCode < 400) {
                        String location = null;
                        Map<String, List<String>> headerFields = connection.getHeaderFields();
                        // Both spellings of the header name are checked, the lower-case one first.
                        if (headerFields.containsKey("location")) {
                            location = connection.getHeaderField("location");
                        } else if (headerFields.containsKey("Location")) {
                            location = connection.getHeaderField("Location");
                        }
                        if (!TextUtils.isEmpty(location)) {
                            // Because "https" also starts with "http", this holds for any absolute
                            // location when url is https, and for an https location when url is
                            // http; only an http-to-http redirect is left to the platform, and
                            // relative locations are never re-requested.
                            if ((url.startsWith("https") && location.startsWith("http"))
                                    || (url.startsWith("http") && location.startsWith("https"))) {
                                // close origin connection.
                                connection.disconnect();
                                // The second request is always a GET without the body, and its
                                // response code is not read here.
                                connection = getHttpURLConnection(location, "GET");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On failure the connection built so far is still returned.
                e.printStackTrace();
            } finally {
                closeIfNotNull(out);
            }
            // reset this 'allow' status
            allowAllHttpsHostname(false);
        }
        return connection;
    }

    private HttpURLConnection getHttpURLConnection(String url, String method) {
        HttpURLConnection connection = null;
        try {
            // Applies the instance's settings in turn; any exception is printed and a null or
            // partly set connection is returned.
            connection = HttpDnsUtil.createURLConnection(url);
            connection.setRequestMethod(method.toUpperCase());
            connection.setInstanceFollowRedirects(mAutoRedirect);
            connection.setConnectTimeout(mTimeOut);
            connection.setReadTimeout(mTimeOut);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            // set http request headers
            if (mReceivedBytes >= 0) {
                debugLog("received bytes: " + mReceivedBytes);
                // The Range end is inclusive: 1023 gives "bytes=0-1023", which asks for 1024
                // bytes.
                String rangeBytes = String.format("bytes=0-%d", mReceivedBytes);
                connection.addRequestProperty("Range", rangeBytes);
            }
            if (mHeaders.size() > 0) {
                Set<Map.Entry<String, String>> headerSet = mHeaders.entrySet();
                debugLog("request headers:");
                for (Map.Entry<String, String> header : headerSet) {
                    String key = header.getKey();
                    String value = header.getValue();
                    connection.setRequestProperty(key, value);
                    debugLog(key + ": " + value);
                }
            }
            //do not check ssl certificate validity
            if (connection instanceof HttpsURLConnection && mAllowAllHttpsHostname) {
                debugLog("https allow all hostname.");
                disableSSLCertificateChecking((HttpsURLConnection)connection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }

    public int getStatus(HttpURLConnection connection) {
        // 600 lies outside the HTTP status range; it is returned when the connection is null or
        // getResponseCode throws.
        int status = 600;
        if (connection != null) {
            try {
                status = connection.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    public String getSerializedHeader(HttpURLConnection connection) {
        String json = "";
        if (connection != null) {
            // The status line shows up under a null key; that key is logged but left out of the
            // JSON. For a repeated header, getHeaderField yields only its last value.
            Map<String, List<String>> headers = connection.getHeaderFields();
            JSONObject jsonObject = new JSONObject();
            debugLog("response headers:");
            for (String key : headers.keySet()) {
                try {
                    if (key != null) {
                        jsonObject.put(key, connection.getHeaderField(key));
                    }
                    debugLog(key + ": " + connection.getHeaderField(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            json = jsonObject.toString();
        }

        return json;
    }

    public String getContent(HttpURLConnection connection) {
        StringBuilder stringBuilder = new StringBuilder();
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // A null connection throws here and the result is "Error".
            int responseCode = connection.getResponseCode();
            debugLog("response status: " + responseCode);
            // if response code is 400 or more, the data stream is located in error stream.
            InputStream inputStream;
            // For status 400 and above the body comes from getErrorStream, which is null when
            // there is no body; the reader then throws and the result is "Error".
            if (responseCode < 400) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }

            // allow gzip
            if ("gzip".equals(connection.getContentEncoding())) {
                inputStream = new GZIPInputStream(inputStream);
            }
            // Decodes with the platform's default charset.
            isr = new InputStreamReader(inputStream);
            br = new BufferedReader(isr);
            char[] buffer = new char[1024];

            int byteSum = 0, byteRead;
            // The limit counts characters, not bytes, and is checked only after a whole read is
            // appended, so the text can exceed it: with a limit of 100, a first read of 1024
            // characters keeps all 1024.
            while ((byteRead = br.read(buffer)) > 0) {
                byteSum += byteRead;
                stringBuilder.append(buffer, 0, byteRead);
                if (mReceivedBytes >= 0 && byteSum >= mReceivedBytes) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Partial text is dropped on any failure, so a server body of "Error" looks the same
            // as a failure.
            stringBuilder.setLength(0);
            stringBuilder.append("Error");
        } finally {
            closeIfNotNull(isr);
            closeIfNotNull(br);
        }
        if (connection != null) {
            // Disconnects even after a read failure, so the connection can't be used after this
            // call.
            connection.disconnect();
        }

        String resp = stringBuilder.toString();
        debugLog("response string: " + resp);
        return resp;
    }

    private void closeIfNotNull(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are printed, not rethrown.
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void disableSSLCertificateChecking(HttpsURLConnection connection) {
        if (connection == null) {
            return;
        }
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        } };

        try {
            // set a hostname verifier that always returns true:
            // now the secured connection can have any hostname, not only
            // the hostname mentioned in the certificate.
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            // Install the all-trusting trust manager
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            connection.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    private void debugLog(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }

    /* Hessian interface */
    public String getHessianContent(String url, String albumTitle, String albumInfo, int category) {
        // The int category is passed on as its decimal string to the String overload.
        return this.getHessianContent(url, albumTitle, albumInfo, String.valueOf(category));
    }

    public String getHessianContent(String url, String airPlayUDN, String airPlayInfo, String crtLangId) {
        // Each call builds a new proxy with chunked POST off and passes "0" as getAlbum's fourth
        // argument. It returns null on any failure or a null result, and the result's toString()
        // otherwise.
        HessianProxyFactory factory = new HessianProxyFactory();
        Object object = null;
        try {
            factory.setChunkedPost(false);
            AlbumInterface receiver = (AlbumInterface) factory.create(AlbumInterface.class, url);
            // The arguments map onto getAlbum by position, whatever the parameter names say.
            object = receiver.getAlbum(airPlayUDN, airPlayInfo, crtLangId, "0");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object == null ? null : object.toString();
    }

    /**
     * The interface the Hessian proxy implements; only its String overload is called here.
     */
    public interface AlbumInterface {
        public Object getAlbum(int airPlayId, int mediaId, int coverUrl, int hotLevel);

        public Object getAlbum(String airPlayId, String mediaId, String coverUrl, String hotLevel);
    }
}
