/*
 * Receives page HTML from a script and clears the web load flag on WebViewManager when the text
 * contains "404 Not Found"; null HTML or a null manager make it do nothing.
 */
package com.app.web.home.bridge;

import android.webkit.JavascriptInterface;

import com.app.web.home.manager.WebViewManager;

/**
 * @Title: 页面源码
 */
public class WebSourceJsInterface {
    private WebViewManager mWebViewManager;

    public WebSourceJsInterface(WebViewManager webViewManager) {
        this.mWebViewManager = webViewManager;
    }

    @JavascriptInterface
    public void showSource(String html) {
        if (html == null) {
            return;
        }
        if (html.contains("404 Not Found")) {
            if (mWebViewManager != null) {
                mWebViewManager.setWebLoadFlag(false);
            }
        }
    }
}
