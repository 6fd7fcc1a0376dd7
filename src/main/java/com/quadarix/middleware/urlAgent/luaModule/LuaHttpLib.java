/*
 * Wraps Apache HttpClient for single requests: callers set the method, headers, body, timeout and
 * byte limit, call getResponse, then read the reply with getStatus, getContent and
 * getSerializedHeader. Cookies taken from Set-Cookie headers are kept in the object and sent back
 * as one cookie header on later requests, until a request goes to a different host, which clears
 * them. Each request builds a new DefaultHttpClient, so only this object's fields carry over
 * between calls. Network failures are swallowed and show up as a null response, status 600, "" or
 * "Error".
 */
package com.quadarix.middleware.urlAgent.luaModule;

import android.net.Uri;

import com.a.a.a.e;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Easy http session class
 */
public class LuaHttpLib {
    // Set default user-Agent
    private final String defaultUa = "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";

    private final static String TAG = "luaModule.LuaHttpLib";
    private String url = "";
    private String method = "get";
    private String body = "";
    /**
     * Extra headers are added to every request until clearHeader is called; putting the same key
     * again replaces its value.
     */
    private Map headers;
    /**
     * Holds Cookie entries in the order they arrived; duplicates are kept.
     */
    private List cookies;
    private String user_agent = "";
    /**
     * Host of the most recent request; a request to another host clears the cookie list first.
     */
    private String domain = "";
    // Connection time out
    private int time_out = 15000;
    // Received bytes
    private int received_bytes = -1;
    // Redirect
    private boolean auto_redirect = false;
    // Post file
    private boolean post_file = false;
    /**
     * When true, the POST body is sent with chunked transfer encoding.
     */
    private boolean post_trunked = false;

    public LuaHttpLib() {
        headers = new HashMap();
        cookies = new ArrayList();
    }

    /**
     * Adds no header when there are no cookies, rather than an empty one.
     */
    private void AddCookies(HttpGet httpRequest) {
        String cookie = getCookie();
        if (!cookie.equals("")) {
            httpRequest.addHeader("cookie", cookie);
        }
    }

    private void AddCookies(HttpPost httpRequest) {
        String cookie = getCookie();
        if (!cookie.equals("")) {
            httpRequest.addHeader("cookie", cookie);
        }
    }

    /**
     * The first name=value pair is the cookie; the attributes after it are matched
     * case-insensitively. "sid=ab; Path=/" gives name sid, value ab, path /. Splitting at the
     * first "=" keeps the whole rest as value: "t=a=b" stores value "a=b". Cookies are appended, so
     * a name set twice is sent twice.
     */
    private void SaveCookies(HttpResponse response) {
        // Add cookies

        Header[] hs = response.getHeaders("Set-Cookie");
        // Responses without Set-Cookie leave the stored cookies unchanged.
        if (hs == null) {
            return;
        } else {
            for (int i = 0; i < hs.length; i++) {
                String sp[] = hs[i].getValue().split(";");
                Cookie c = new Cookie();
                for (int j = 0; j < sp.length; j++) {
                    String as[] = sp[j].split("=", 2);
                    String key = as[0].trim();
                    String val = "";
                    if (as.length > 1) {
                        val = as[1].trim();
                    }
                    // The first pair is also checked against the attribute names, so a cookie
                    // whose first pair is "path=x" gets both name "path" and path "x".
                    if (j == 0) {
                        c.name = key;
                        c.value = val;
                    }
                    if (key.equalsIgnoreCase("expires")) {
                        c.expires = val;
                    } else if (key.equalsIgnoreCase("path")) {
                        c.path = val;
                    } else if (key.equalsIgnoreCase("domain")) {
                        c.domain = val;
                    } else if (key.equalsIgnoreCase("Version")) {
                        c.version = val;
                    }
                }
                cookies.add(c);
            }
        }
    }

    /*
	 * Add header
	 */
    public void addHeader(String k, String v) {
        headers.put(k, v);
    }

    /*
	 * Need redirect
	 */
    public void autoRedirect() {
        auto_redirect = true;
    }

    /*
	 * Clear cookie
	 */
    public void clearCookie() {
        cookies.clear();
    }

    /*
	 * Clear header
	 */
    public void clearHeader() {
        // Also resets the post flags, but leaves cookies, method, body and the byte limit
        // unchanged.
        headers.clear();
        post_file = false;
        post_trunked = false;
    }

    /*
	 * Close
	 */
    public void close() {

    }

    /*
	 * Get cookie
	 */
    public String getCookie() {
        // For example, cookies a=1 and b=2 give "a=1;b=2;" with a trailing semicolon; an empty
        // list gives "".
        String ret = "";
        if (cookies.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cookies.size(); i++) {
                Cookie c = (Cookie) cookies.get(i);
                sb.append(c.name).append("=").append(c.value).append(";");
            }
            ret = sb.toString();
        }
        return ret;
    }

    public String getHessianContent(String urlStr, String albumId, String tvId, int episode) {
        return getHessianContent(urlStr, albumId, tvId, String.valueOf(episode));
    }

    /**
     * Returns "" when the call throws or yields null.
     */
    public String getHessianContent(String urlStr, String albumId, String tvId, String episode) {
        Object res = null;
        e factory = new e();
        try {
            factory.a(false);
            AlbumInterface basic = (AlbumInterface) factory
                    .a(AlbumInterface.class, urlStr);
            res = basic.getAlbum(
                    albumId,
                    tvId,
                    episode,
                    "0");

        } catch (java.net.MalformedURLException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res == null ? "" : res.toString();
    }

    /*
	 * Get http/https response
	 */
    public HttpResponse getResponse(String urlString) {
        // Response
        HttpResponse response = null;
        if (urlString == "") {
            return null;
        }
        // Compares hosts case-insensitively; moving from one host to another drops the old cookies
        // before this request is sent.
        String host = Uri.parse(urlString).getHost();
        if (!domain.equalsIgnoreCase(host)) {
            domain = host;
            cookies.clear();
        }
        HttpClient hc;

        // Redirect handling and both timeouts are set on the new client each time, so changes made
        // with setTimeOut or autoRedirect apply from the next call.
        hc = new DefaultHttpClient();
        HttpParams params = hc.getParams();
        params.setParameter("http.protocol.handle-redirects", auto_redirect);
        HttpConnectionParams.setConnectionTimeout(params, time_out);
        HttpConnectionParams.setSoTimeout(params, time_out);
        // The method is matched case-insensitively; anything other than GET or POST returns null
        // without sending a request.
        if (method.toUpperCase().equals("GET")) {
            HttpGet hr = new HttpGet(urlString);
            // For example, received_bytes 1023 gives "bytes=0-1023"; the Range header is added
            // before the custom headers.
            if (received_bytes >= 0) {
                String range = String.format("bytes=0-%d", received_bytes);
                hr.addHeader("Range", range);
            }
            // Add headers
            if (headers.size() > 0) {
                Iterator iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry entry = (Entry) iterator.next();
                    hr.addHeader((String) entry.getKey(),
                            (String) entry.getValue());
                }
            }
            // Cookies are added after the custom headers, so a "cookie" key in the header map is
            // sent as an extra header next to this one.
            AddCookies(hr);
            try {
                // Get response
                response = hc.execute(hr);
                if (response != null) {
                    SaveCookies(response);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (method.toUpperCase().equals("POST")) {
            try {
                HttpPost hp = new HttpPost(urlString);
                if (received_bytes >= 0) {
                    String range = String.format("bytes=0-%d", received_bytes);
                    hp.addHeader("Range", range);
                }
                if (headers.size() > 0) {
                    Iterator iterator = headers.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry entry = (Entry) iterator.next();
                        hp.addHeader((String) entry.getKey(),
                                (String) entry.getValue());
                    }
                }
                // Sends the stored body even when it is empty; setBody must be called before
                // getResponse.
                StringEntity entity = new StringEntity(body);
                if (this.post_trunked) {
                    entity.setChunked(true);
                }

                hp.setEntity(entity);
                AddCookies(hp);
                // Get response
                response = hc.execute(hp);
                if (response != null) {
                    SaveCookies(response);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return response;
    }

    /*
         * Get page content
         */
    public String getContent(HttpResponse response) {
        String result = "";
        try {

            if (response.toString() == null
                    || response.toString() == "") {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            InputStreamReader isr = null;
            Header header = response.getEntity().getContentEncoding();
            // Gzip support
            String header_val = "";
            if (header != null)
                header_val = header.getValue();

            // Only the exact value "gzip" is decompressed, and that path decodes with the
            // platform's default charset; every other response is decoded as UTF-8.
            if (header_val != null && header_val.equals("gzip")) {
                InputStream iss;
                iss = response.getEntity().getContent();
                GZIPInputStream gzin = null;
                gzin = new GZIPInputStream(iss);
                isr = new InputStreamReader(gzin);
            } else {
                isr = new InputStreamReader(response.getEntity().getContent(),
                        "utf-8");
            }
            // Counts characters, not bytes, and drops the line breaks. The limit is checked after
            // each line is appended, so the result can go past it; for example, with a limit of 10
            // and lines of 8 and 6 characters, 14 characters are kept.
            int current_recv_bytes = 0;
            BufferedReader br = new BufferedReader(isr);
            for (String line = br.readLine(); line != null; line = br
                    .readLine()) {
                sb.append(line);
                current_recv_bytes = current_recv_bytes + line.length();
                if ((received_bytes >= 0)
                        && (current_recv_bytes > received_bytes)) {
                    break;
                }
            }

            result = sb.toString();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a null entity, returns the literal "Error" instead of throwing.
            result = "Error";
        }
        return result;
    }

    /**
     * Response headers become one JSON object; when a name appears more than once, the later value
     * replaces the earlier one, so only the last Set-Cookie is kept. A null response gives "".
     */
    public String getSerializedHeader(HttpResponse response) {
        String ret = "";

        if (response != null) {
            JSONObject obj = new JSONObject();
            Header[] headers = response.getAllHeaders();
            for (int i = 0; i < headers.length; i++) {
                Header h = headers[i];
                try {
                    obj.put(h.getName(), h.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return obj.toString();
        } else {
            return ret;
        }
    }

    /*
	 * Get HTTP Status
	 */
    public int getStatus(HttpResponse response) {
        // A null response, which getResponse returns on failure or an unsupported method, is
        // reported as 600 instead of throwing.
        if (response == null) {
            return 600;
        }
        return response.getStatusLine().getStatusCode();
    }

    /*
	 * Set POST body
	 */
    public void setBody(String str) {
        body = str;
    }

    /*
	 * Set http method(post and get)
	 */
    public void setMethod(String str) {
        method = str;
    }
    public void setPostFile(boolean b) {
        this.post_file = b;
    }
    public void setPostTrunked(boolean b) {
        this.post_trunked = b;
    }
    /*
	 * Set received bytes
	 */
    public void setRecvBytes(int bytes) {
        // Affects both the Range header that getResponse sends and the point where getContent
        // stops reading.
        received_bytes = bytes;
    }

    /*
	 * Set connect timeout
	 */
    public void setTimeOut(int second) {
        // Takes seconds and stores milliseconds: setTimeOut(20) sets 20000.
        time_out = second * 1000;
    }

    /*
	 * Set User-Agent
	 */
    public void setUserAgent(String str) {
        user_agent = str;
    }
}
