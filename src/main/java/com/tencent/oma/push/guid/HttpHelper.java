/*
 * Posts a UTF-8 string and returns the answer body as UTF-8 text, blocking for up to 15 seconds on
 * the connect and 15 seconds on each read.
 */
package com.tencent.oma.push.guid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a request body to the guid server and returns its answer. */
class HttpHelper {
    static String post(String url, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            OutputStream out = con.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 becomes an IOException that carries that status, so
            // callers see a single failure type for transport and server errors.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("guid server answered " + con.getResponseCode());
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Buffers the whole answer before decoding it, so a multi-byte character that spans
            // two reads stays intact.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                answer.write(buf, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            // Runs on every path, including the throw above.
            con.disconnect();
        }
    }
}
