/*
 * Keeps the bridge's pageReady flag in step with page loads and answers requests from local
 * streams: first the bridge, then the H5 file mapped to the exact url, else the network.
 */
package com.tencent.adcore.js;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Web view client of the ad pages: tells the bridge when a page starts and ends, and answers
 * requests from the bridge's own scripts and from the local copies of H5 resources (url to file).
 */
public class JsWebViewClient extends WebViewClient {
    protected final AdCoreJsBridge jsBridge;
    private HashMap<String, String> h5Resources;

    public JsWebViewClient(AdCoreJsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    public void setH5Resources(HashMap<String, String> h5Resources) {
        // The map is held by reference, so later changes the caller makes to it show up in
        // lookups.
        this.h5Resources = h5Resources;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (jsBridge != null) {
            // Cleared at every page start and set again in onPageFinished, so it stays false while
            // a page loads.
            jsBridge.pageReady = false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (jsBridge != null) {
            jsBridge.pageReady = true;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        InputStream in = jsBridge == null ? null : jsBridge.handleInterceptRequest(url);
        String path = h5Resources == null || url == null ? null : h5Resources.get(url);
        // The bridge's stream wins; the local file is opened only when the path names an existing
        // regular file, and a failed open leaves in null so the request goes to the network.
        if (in == null && !TextUtils.isEmpty(path) && new File(path).isFile()) {
            try {
                in = new FileInputStream(path);
            } catch (Exception e) {
                in = null;
            }
        }
        if (in != null) {
            // The type is guessed from the url's file name, so an unknown extension is served as
            // JavaScript; the text is always declared UTF-8.
            String mime = URLConnection.guessContentTypeFromName(url);
            return new WebResourceResponse(mime == null ? "text/javascript" : mime, "UTF-8", in);
        }
        return super.shouldInterceptRequest(view, url);
    }
}
