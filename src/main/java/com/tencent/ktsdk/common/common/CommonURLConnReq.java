/*
 * Performs a blocking HTTP or HTTPS GET with an optional cookie header and returns the response
 * body as a single string. Also provides a hostname verifier that hands every check to the
 * platform default.
 */
package com.tencent.ktsdk.common.common;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CommonURLConnReq {
    private final static String TAG = CommonURLConnReq.class.getSimpleName();

    public static String connentUrl(String url, String cookie) {
        StringBuffer sb = new StringBuffer();
        try {
            URL targetUrl = new URL(url);
            HttpURLConnection con = null;
            if (targetUrl.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                con = (HttpsURLConnection) targetUrl.openConnection();
            } else {
                con = (HttpURLConnection) targetUrl.openConnection();
            }

            // An empty or null cookie sends no cookie header.
            if (!TextUtils.isEmpty(cookie)) {
                con.setRequestProperty("cookie", cookie);
            }

            con.setDoInput(true);
            con.setConnectTimeout(10000);
            con.setRequestMethod("GET");
            con.setRequestProperty("accept", "*/*");
            // getResponseCode sends the request, so only a 200 response is read; any other code
            // returns an empty string.
            int responseCode = con.getResponseCode();
            con.connect();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream input = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                String inputLine;
                // readLine drops line endings, so a body of "a\nb" comes back as "ab".
                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
                input.close();
                con.disconnect();
            }
        } catch (Exception e) {
            // Any failure is logged, and whatever was read before it is returned, which may be
            // empty or partial.
            TVCommonLog.e(TAG, "Exception: " + e.getMessage());
        }
        return sb.toString();
    }

    public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        // Captured once when this verifier is created; verify passes every hostname and session to
        // it unchanged and returns its answer.
        private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        public boolean verify(String hostname, SSLSession session) {
            return platformVerifier.verify(hostname, session);
        }
    };
}
