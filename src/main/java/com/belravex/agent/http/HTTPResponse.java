/*
 * Builds a response in memory, with headers in insertion order and the body as an InputStream, and
 * writeTo streams it out once. setHeader replaces the first header of that name regardless of
 * case, while addHeader always appends, so only addHeader can create duplicates. The status starts
 * at 200 and the body at none.
 */
package com.belravex.agent.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A response of the local agent: status, headers and a body given as text or as a stream.
 */
public class HTTPResponse {
    private final List<HTTPHeader> headers = new ArrayList<>();
    private int statusCode = 200;
    private InputStream content;

    public void clearHeaders() {
        headers.clear();
    }

    public void setHeader(String name, String value) {
        for (HTTPHeader header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                header.setValue(value);
                return;
            }
        }
        addHeader(name, value);
    }

    public void addHeader(String name, String value) {
        headers.add(new HTTPHeader(name, value));
    }

    public String getHeaderValue(String name) {
        for (HTTPHeader header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return "";
    }

    public void setServer(String server) {
        setHeader("Server", server);
    }

    public void setContentType(String type) {
        // A null type leaves any earlier Content-Type in place.
        if (type != null) {
            setHeader("Content-Type", type);
        }
    }

    public void setConnection(String connection) {
        setHeader("Connection", connection);
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The body as text; with updateLength the Content-Length header follows it. */
    public void setContent(String text, boolean updateLength) {
        // Null text gives an empty body. The length counts bytes in the platform's default
        // charset, so "abc" sets 3.
        byte[] bytes = text == null ? new byte[0] : text.getBytes();
        content = new ByteArrayInputStream(bytes);
        if (updateLength) {
            setHeader("Content-Length", String.valueOf(bytes.length));
        }
    }

    public void setContentInputStream(InputStream stream) {
        // Unlike setContent, a stream sets no Content-Length.
        content = stream;
    }

    /** Writes the status line, the headers and the body (chunked when the headers say so). */
    void writeTo(OutputStream out) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(statusCode).append(' ')
                .append(statusCode < 300 ? "OK" : statusCode < 400 ? "Found" : "Error").append("\r\n");
        for (HTTPHeader header : headers) {
            head.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes());
        boolean chunked = "chunked".equalsIgnoreCase(getHeaderValue("Transfer-Encoding"));
        if (content != null) {
            byte[] buf = new byte[16 * 1024];
            int n;
            try {
                // Reading stops at the first read that returns 0 or less. With chunked framing
                // each block is preceded by its size in hex, so a full 16384-byte block is sent as
                // "4000".
                while ((n = content.read(buf)) > 0) {
                    if (chunked) {
                        out.write((Integer.toHexString(n) + "\r\n").getBytes());
                    }
                    out.write(buf, 0, n);
                    if (chunked) {
                        out.write("\r\n".getBytes());
                    }
                }
            } finally {
                // The body stream is closed even when writing fails, so a response can be written
                // only once.
                content.close();
            }
        }
        if (chunked) {
            // The empty last chunk is written even when there is no body, which ends the chunked
            // message.
            out.write("0\r\n\r\n".getBytes());
        }
        out.flush();
    }
}
