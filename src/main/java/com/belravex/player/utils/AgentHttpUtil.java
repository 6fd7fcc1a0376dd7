/*
 * Builds HTTPResponse objects. Every factory clears the headers and sets a fixed Server header,
 * Connection: close and the status code. The factories differ only in the body source (a string or
 * an InputStream), the content type, chunked transfer, or a 302 Location redirect. The
 * fillResponse overloads copy headers from an HttpURLConnection or from a map onto an existing
 * response.
 */
package com.belravex.player.utils;

import com.belravex.agent.http.HTTPResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class AgentHttpUtil {
    /**
     * Short HTML bodies, usable as the content argument of the string-based EasyResponse
     * overloads.
     */
    public static final String RESPONSE_200 = "<h1>Tip : Your Request is OK!</h1>";
    public static final String RESPONSE_404 = "<h1>Warnning : 404 File Not Found</h1>";

    /**
     * Fixes the content type to text/html; the three-argument string overload takes any other
     * type.
     */
    public static HTTPResponse EasyResponse(int code, String content) {
        HTTPResponse response = new HTTPResponse();
        response.clearHeaders();
        response.setServer("Linux/2.6.34-g4150423-dirty HTTP/1.0");
        response.setContentType("text/html");
        response.setContent(content, true);
        response.setConnection("close");
        response.setStatusCode(code);
        return response;
    }

    public static HTTPResponse EasyResponse(int code, String content, String type) {
        HTTPResponse response = new HTTPResponse();
        response.clearHeaders();
        response.setServer("Linux/2.6.34-g4150423-dirty HTTP/1.1");
        response.setContentType(type);
        response.setContent(content, true);
        response.setConnection("close");
        response.setStatusCode(code);
        return response;
    }

    /**
     * Sets no body and no content type, only the Location header with status 302.
     */
    public static HTTPResponse EasyLocation(String location) {
        HTTPResponse response = new HTTPResponse();
        response.clearHeaders();
        response.setServer("Linux/2.6.34-g4150423-dirty HTTP/1.1");
        response.addHeader("Location", location);
        response.setConnection("close");
        response.setStatusCode(302);
        return response;
    }

    public static HTTPResponse EasyResponse(int code, InputStream stream, String type) {
        HTTPResponse response = new HTTPResponse();
        response.clearHeaders();
        response.setServer("Linux/2.6.34-g4150423-dirty HTTP/1.0");
        response.setContentType(type);
        response.setContentInputStream(stream);
        response.setConnection("close");
        response.setStatusCode(code);
        return response;
    }

    /**
     * Sets no content type. When chunked is true the Transfer-Encoding header is added; the stream
     * becomes the body either way.
     */
    public static HTTPResponse EasyResponse(int code, boolean chunked, InputStream stream) {
        HTTPResponse response = new HTTPResponse();
        response.clearHeaders();
        response.setServer("Linux/2.6.34-g4150423-dirty");
        if (chunked) {
            response.setHeader("Transfer-Encoding", "Chunked");
        }
        response.setContentInputStream(stream);
        response.setConnection("close");
        response.setStatusCode(code);
        return response;
    }

    /**
     * Copies every header from the connection; index 0 may carry a null key for the status line,
     * which is skipped.
     */
    public static void fillResponse(HTTPResponse response, HttpURLConnection httpurl) {
        int i = 0;
        while (true) {
            String key = httpurl.getHeaderFieldKey(i);
            String value = httpurl.getHeaderField(i);
            // Both being null means the index is past the last header, which ends the loop. A null
            // key with a non-null value is the status line and is only skipped.
            if (key == null && value == null) {
                break;
            }
            if (key != null) {
                response.setHeader(key, value);
            }
            i++;
        }
    }

    public static void fillResponse(HTTPResponse response, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with an empty key are skipped; a null key makes key.equals throw
            // NullPointerException.
            if (key.equals("")) {
                continue;
            }
            response.setHeader(key, value);
        }
    }
}
