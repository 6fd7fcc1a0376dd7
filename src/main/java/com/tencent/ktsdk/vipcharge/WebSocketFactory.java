/*
 * Creates WebSocket objects for script in a WebView and keeps the latest one so closeSocket can
 * close it. getInstance builds each socket from the WebView, the parsed URI, a draft and a
 * generated id, then starts it with connect.
 */
package com.tencent.ktsdk.vipcharge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;

import java.net.URI;
import java.util.Random;

public class WebSocketFactory implements SDKWebSocketFactory {

    private static final String TAG = "websocket";
    WebSocket socket = null;
    WebView appView;

    public WebSocketFactory(WebView appView) {
        this.appView = appView;
    }

    /**
     * Exposed to page scripts; uses the DRAFT76 draft.
     */
    @JavascriptInterface
    public WebSocket getInstance(String url) {
        return getInstance(url, WebSocket.Draft.DRAFT76);
    }

    public WebSocket getInstance(String url, WebSocket.Draft draft) {
        WebSocket webSocket = null;
        Thread socketThread = null;
        TVCommonLog.e(TAG, "getInstance.");
        try {
            TVCommonLog.e(TAG, "getInstance.url="+url);
            socket = new WebSocket(appView, new URI(url), draft, getRandonUniqueId());
            socketThread = socket.connect();
            webSocket = socket;
        } catch (Exception e) {
            TVCommonLog.e(TAG, e.toString());
            if (socketThread != null)
                socketThread.interrupt();
        }

        return webSocket;
    }

    @Override
    public void closeSocket() {
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Ids are "WEBSOCKET." plus a number from 0 to 99, so two sockets can share an id.
     */
    private String getRandonUniqueId() {
        String str = "WEBSOCKET.";
        Random random = new Random();
        int number = random.nextInt(100);
        str += number;
        return str;
    }
}
