/*
 * Lets the bridge answer the page's prompt() calls: a non-null answer from invoke becomes the
 * prompt's return value, and anything else goes to the default prompt handling.
 */
package com.tencent.adcore.js;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the page's prompt calls to the bridge; other prompts are shown as usual.
 */
public class JsWebChromeClient extends WebChromeClient {
    protected final AdCoreJsBridge jsBridge;

    public JsWebChromeClient(AdCoreJsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // With no bridge the answer is null, so every prompt takes the default path.
        String answer = jsBridge == null ? null : jsBridge.invoke(message, defaultValue);
        if (answer == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(answer);
        return true;
    }
}
