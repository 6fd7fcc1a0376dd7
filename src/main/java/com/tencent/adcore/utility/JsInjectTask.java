/*
 * Runs a "javascript:" URL in a WebView through loadUrl and logs it, catching any Throwable so a
 * failed injection only produces a log line.
 */
package com.tencent.adcore.utility;

import android.webkit.WebView;

/**
 * Runnable that inject js code into webview
 * 
 */
class JsInjectTask implements Runnable {
	private final WebView webView;
	private final String script;
	
	JsInjectTask(WebView webView, String script) {
		this.webView = webView;
		this.script = script;
	}

	@Override
	public void run() {
		try {
			webView.loadUrl(script);
			AdLog.info("AdWebViewHelper", "injectScript:" + script);
		} catch (Throwable e) {
			AdLog.info("AdWebViewHelper", "injectScript with error:" + e);
		}
	}
}
