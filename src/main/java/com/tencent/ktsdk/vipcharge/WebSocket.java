/*
 * Runs one client connection per object. connect starts a thread named by id, which performs the
 * HTTP upgrade in open and then parses server frames in readLoop. send, close and the getters are
 * called by the page through the JS bridge on another thread. Shared state is the volatile
 * readyState and the output stream, whose writes go through the synchronized writeFrame. Every
 * event is posted to the WebView's thread, and a "close" event is raised at most once per
 * connection.
 */
package com.tencent.ktsdk.vipcharge;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.ktsdk.common.log.TVCommonLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A WebSocket for pages whose WebView has none: the page drives it through the object that
 * WebSocketFactory returns, and its events reach the page as calls of
 * WebSocket.triggerEvent({type, target, data}).
 */
public class WebSocket {
    private static final String TAG = "websocket";

    public enum Draft { DRAFT75, DRAFT76 }

    /**
     * These match the readyState numbers of the browser WebSocket, 0 to 3, so page script can
     * compare them directly.
     */
    public static final int CONNECTING = 0;
    public static final int OPEN = 1;
    public static final int CLOSING = 2;
    public static final int CLOSED = 3;

    private final WebView appView;
    private final URI uri;
    private final Draft draft;
    private final String id;
    /**
     * Volatile because the reader thread and the JS bridge thread both read and change it.
     */
    private volatile int readyState = CONNECTING;
    private Socket socket;
    private OutputStream out;

    public WebSocket(WebView appView, URI uri, Draft draft, String id) {
        this.appView = appView;
        this.uri = uri;
        this.draft = draft;
        this.id = id;
    }

    /** Opens the connection on a new thread, which then reads messages until the socket closes. */
    public Thread connect() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    open();
                    readLoop();
                } catch (IOException e) {
                    TVCommonLog.e(TAG, id + " " + e.toString());
                    // When close() has already set CLOSED, the IOException from the closed socket
                    // is not reported as an error.
                    if (readyState != CLOSED) {
                        event("error", e.toString());
                    }
                } finally {
                    // Runs on every exit, so the socket is closed even when open fails halfway.
                    closeQuietly();
                }
            }
        }, id);
        thread.start();
        return thread;
    }

    private void open() throws IOException {
        boolean secure = "wss".equalsIgnoreCase(uri.getScheme());
        int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
        socket = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
        // The SSL socket factory does not match the certificate to the host by itself, so the
        // default HTTPS verifier checks it here.
        if (secure && !HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.getHost(), ((SSLSocket) socket).getSession())) {
            throw new IOException("host name not verified: " + uri.getHost());
        }
        out = socket.getOutputStream();
        // Version 13 of the protocol needs 16 random bytes, sent in Base64 as Sec-WebSocket-Key.
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        String request = "GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + "\r\nUpgrade: websocket\r\n"
                + "Connection: Upgrade\r\nSec-WebSocket-Key: " + Base64.encodeToString(nonce, Base64.NO_WRAP)
                + "\r\nSec-WebSocket-Version: 13\r\n\r\n";
        out.write(request.getBytes("UTF-8"));
        out.flush();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String status = readLine(in);
        // Example: "HTTP/1.1 101 Switching Protocols" passes, and any other status line or a
        // closed stream fails the connection.
        if (status == null || !status.contains(" 101")) {
            throw new IOException("handshake refused: " + status);
        }
        String line;
        // Reads until the blank line that ends the headers, so the next byte is the first frame.
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            // headers are not needed
        }
        readyState = OPEN;
        event("open", "");
    }

    /**
     * Reads one byte at a time. DataInputStream does not buffer, so no frame bytes after the
     * headers are lost when readLoop opens its own stream on the same socket. A trailing "\r" is
     * dropped. It returns null only when the stream ends before any byte of the line.
     */
    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                buf.write(b);
            }
        }
        return b == -1 && buf.size() == 0 ? null : buf.toString("UTF-8");
    }

    private void readLoop() throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (readyState == OPEN) {
            // In b0 the top bit 0x80 marks the final fragment and the low four bits give the
            // opcode. The low seven bits of b1 give the length: 126 means two more length bytes
            // follow, and 127 means eight. Example: b1 0x7E followed by 0x01 0x00 gives a 256-byte
            // payload.
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            long len = b1 & 0x7f;
            if (len == 126) {
                len = in.readUnsignedShort();
            } else if (len == 127) {
                len = in.readLong();
            }
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            int opcode = b0 & 0x0f;
            // Opcode 8 is close. Because readyState is already CLOSED here, the closeQuietly in
            // connect's finally does not send a second "close".
            if (opcode == 8) {
                readyState = CLOSED;
                event("close", "");
                return;
            } else if (opcode == 9) {
                // Opcode 9 is ping, answered with a pong (10) that carries the same payload.
                writeFrame(10, payload);
            } else if (opcode == 0 || opcode == 1) {
                message.write(payload);
                if ((b0 & 0x80) != 0) {
                    event("message", message.toString("UTF-8"));
                    message.reset();
                }
            }
        }
    }

    /**
     * Synchronized because the reader thread (pong) and the JS bridge thread (send, close) both
     * write to out. Client frames set the mask bit 0x80 in the length byte. Lengths of 126 and
     * more use the marker 126 plus two big-endian bytes, so 300 bytes become 0xFE, 0x01, 0x2C.
     */
    private synchronized void writeFrame(int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(0x80 | payload.length);
        } else {
            frame.write(0x80 | 126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        }
        byte[] mask = new byte[4];
        new SecureRandom().nextBytes(mask);
        frame.write(mask);
        // Each payload byte is XORed with mask byte i % 4, as the protocol requires for frames a
        // client sends.
        for (int i = 0; i < payload.length; i++) {
            frame.write(payload[i] ^ mask[i % 4]);
        }
        out.write(frame.toByteArray());
        out.flush();
    }

    @JavascriptInterface
    public void send(String text) {
        // A send before the handshake ends or after close reaches the page as an "error" event
        // with data "not open".
        if (readyState != OPEN) {
            event("error", "not open");
            return;
        }
        try {
            writeFrame(1, text.getBytes("UTF-8"));
        } catch (IOException e) {
            event("error", e.toString());
        }
    }

    @JavascriptInterface
    public void close() {
        // The close frame goes out only while OPEN. The socket is then closed without waiting for
        // the server's reply, and the blocked reader ends through its IOException.
        if (readyState == OPEN) {
            readyState = CLOSING;
            try {
                writeFrame(8, new byte[0]);
            } catch (IOException e) {
                TVCommonLog.e(TAG, id + " close: " + e.toString());
            }
        }
        closeQuietly();
    }

    @JavascriptInterface
    public String getId() {
        return id;
    }

    @JavascriptInterface
    public int getReadyState() {
        return readyState;
    }

    private void closeQuietly() {
        // CONNECTING and CLOSING both count as open here, so exactly the first call from any state
        // before CLOSED raises "close".
        boolean wasOpen = readyState != CLOSED;
        readyState = CLOSED;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        if (wasOpen) {
            event("close", "");
        }
    }

    /**
     * Builds the JS call from a JSONObject so the type, id and data text arrive as one valid
     * literal. If building fails, the event is dropped.
     */
    private void event(String type, String data) {
        final String js;
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("target", id);
            json.put("data", data);
            js = "javascript:WebSocket.triggerEvent(" + json.toString() + ")";
        } catch (Exception e) {
            return;
        }
        // The WebView may only be used on its own thread, while events come from the reader and
        // bridge threads.
        appView.post(new Runnable() {
            @Override
            public void run() {
                appView.loadUrl(js);
            }
        });
    }
}
