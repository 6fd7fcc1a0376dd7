/*
 * Playback bridge for page scripts. Each id is shifted by 100000 before querying or sending
 * through the WebViewManager's dispatcher, so script id 3 becomes code 100003, matching the
 * playback ranges in WebEventCodes and WebStatusCodes.
 */
package com.app.web.home.bridge;

import android.webkit.JavascriptInterface;

import com.app.web.home.manager.WebViewManager;
import com.lib.service.Logger;

/**
 * @Title: 播放控制
 */
public class WebPlayJsInterface {
    private static final String TAG = "WebPlayController";
    private WebViewManager mWebViewManager;

    public WebPlayJsInterface(WebViewManager webViewManager) {
        this.mWebViewManager = webViewManager;
    }

    @JavascriptInterface
    public String getPlayInfo(int id) {
        Logger.getInstance().debug(TAG, "getPlayInfo: " + id);
        return mWebViewManager.getDispatcher().query(100000 + id);
    }

    @JavascriptInterface
    public void execPlayEvent(int id, String value) {
        Logger.getInstance().debug(TAG, "execPlayEvent: " + id + " value:" + value);
        mWebViewManager.getDispatcher().sendEvent(100000 + id, value);
    }
}
