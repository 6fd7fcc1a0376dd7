/*
 * Prefixes a script with "javascript:" and posts a JsInjectTask to the main looper, since WebView
 * calls belong on the UI thread; a null view is only logged.
 */
package com.tencent.adcore.utility;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class WebViewHelper {
	
	public static void injectJavaScript(WebView webView, String script) {
		AdLog.debug("AdWebViewHelper", "injectJavaScript, webview: " + webView);
		if (webView != null) {
			script = "javascript:" + script;
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new JsInjectTask(webView, script));
		}
	}
}
