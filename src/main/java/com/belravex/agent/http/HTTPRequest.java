/*
 * Reads one request from a client socket: the constructor parses the request line and headers at
 * once, keeping the target uri and a header list, and never reads a body. The accessors answer
 * from that parsed state, and post writes one response and then closes the socket, so each request
 * gets exactly one answer.
 */
package com.belravex.agent.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A request read from a client of the local agent; the response is posted back on its socket.
 */
public class HTTPRequest {
    private final Socket socket;
    private String uri = "";
    private final List<HTTPHeader> headers = new ArrayList<>();

    public HTTPRequest(Socket socket) throws IOException {
        this.socket = socket;
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        String line = reader.readLine();
        if (line != null) {
            String[] parts = line.split(" ");
            // The second space-separated token is the target: "GET /agent?id=1&url=abc HTTP/1.1"
            // keeps "/agent?id=1&url=abc". A missing line or token leaves "".
            uri = parts.length > 1 ? parts[1] : "";
        }
        // Headers end at the first empty line or at end of stream; lines with no colon, or with
        // the colon first, are dropped.
        while ((line = reader.readLine()) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.add(new HTTPHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
            }
        }
    }

    /** The raw (still url-encoded) value of a query parameter, or "" when it is absent. */
    public String getParameterValue(String name) {
        int q = uri.indexOf('?');
        if (q >= 0) {
            for (String pair : uri.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                // Splitting at the first '=' keeps later ones in the value, so "url=ab==" gives
                // "ab==". A pair without '=' is skipped, and the first match wins.
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return "";
    }

    public int getNHeaders() {
        return headers.size();
    }

    public HTTPHeader getHeader(int index) {
        return headers.get(index);
    }

    public String getHeaderValue(String name) {
        for (HTTPHeader header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return "";
    }

    public boolean hasHeader(String name) {
        // A header that is present but has an empty value counts as absent.
        return getHeaderValue(name).length() > 0;
    }

    /** First byte of "Range: bytes=first-last", or -1. */
    public long getContentRangeFirstPosition() {
        return rangePart(0);
    }

    /** Last byte of "Range: bytes=first-last", or -1 when open-ended. */
    public long getContentRangeLastPosition() {
        return rangePart(1);
    }

    private long rangePart(int index) {
        String range = getHeaderValue("Range");
        int eq = range.indexOf('=');
        // The -1 limit keeps a trailing empty part: "bytes=100-" splits into "100" and "", so the
        // first position is 100 and the last is -1, while "bytes=100-199" gives 100 and 199. With
        // no Range header the text is "", both parses fail, and both return -1.
        String[] parts = range.substring(eq + 1).split("-", -1);
        try {
            return Long.parseLong(parts[index].trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean post(HTTPResponse response) throws IOException {
        return post(response, false);
    }

    /** Sends the response and closes the connection; bLogRsp also logs its status and headers. */
    public boolean post(HTTPResponse response, boolean bLogRsp) throws IOException {
        try {
            OutputStream out = socket.getOutputStream();
            if (bLogRsp) {
                android.util.Log.i("HTTPRequest", uri + " -> " + response.getStatusCode());
            }
            response.writeTo(out);
            return true;
        } finally {
            // The socket closes even when writing fails, so a request cannot be posted twice.
            socket.close();
        }
    }
}
