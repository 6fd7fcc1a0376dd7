/*
 * Methods that page scripts call through the WebView. back closes the page through
 * ExtraBackRouter, log writes to the logger, md5Encrypt returns a hash of the input plus a fixed
 * suffix, and getCommonInfo and execCommonEvent pass numeric ids straight to the WebViewManager's
 * dispatcher. Unlike WebPlayJsInterface, these ids are not offset.
 */
package com.app.web.home.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.app.web.home.manager.WebViewManager;
import com.lib.io.Md5Utils;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;

/**
 * @Title: 公用请求参数
 */
public class WebAppJsInterface {
    private static final String TAG = "WebAppInterface";
    private WebViewManager mWebViewManager;

    public WebAppJsInterface(WebViewManager webViewManager) {
        this.mWebViewManager = webViewManager;
    }

    @JavascriptInterface
    public void back() {
        Logger.getInstance().info(TAG, "WebAppInterface, back()");
        // JavascriptInterface calls arrive on a WebView background thread, so the back navigation
        // is posted to the main looper to run on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ExtraBackRouter.handleBackPressed();
            }
        });
    }

    @JavascriptInterface
    public void log(String message) {
        Logger.getInstance().info(TAG, message);
    }

    @JavascriptInterface
    public String md5Encrypt(String str) {
        // The fixed suffix is appended before hashing, so the result differs from a plain MD5 of
        // str.
        String md5Encrypt = Md5Utils.md5(str + "YOUR_MD5_SALT");
        Logger.getInstance().debug(TAG, md5Encrypt);
        return md5Encrypt;
    }

    @JavascriptInterface
    public String getCommonInfo(String id) {
        // A null or empty id, a non-numeric id, or any exception thrown by the query all give "";
        // e.g. "12" queries code 12, while "abc" fails parsing and returns "".
        if (id != null && id.length() > 0) {
            try {
                return mWebViewManager.getDispatcher().query(Integer.parseInt(id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @JavascriptInterface
    public String execCommonEvent(int id, String value) {
        Logger.getInstance().debug(TAG, "execCommonEvent:" + id + " value:" + value);
        mWebViewManager.getDispatcher().sendEvent(id, value);
        // The reply is "0" on every call; nothing here reflects what sendEvent did.
        return "0";
    }
}
