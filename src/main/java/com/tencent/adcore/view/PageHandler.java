/*
 * Handles messages for the page. Message 1000 clears the JS bridge, then either reloads the
 * WebView or, while a blocked-URL error page is showing, posts message 1003 after a delay instead
 * of reloading. This handler ignores every other message code.
 */
package com.tencent.adcore.view;

import android.os.Handler;
import android.os.Message;

import com.tencent.adcore.utility.AdLog;

class PageHandler extends Handler {

	PageHandler(AdCorePageView browser) {
		this.page = browser;
	}

	final AdCorePageView page;

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 1000:
			if (page.jsBridge != null) {
				page.jsBridge.clear();
			}

			// errorType 2 is set by PageWebViewClient for blocked URLs. In that case reloading is
			// skipped, and message 1003 is sent to the page's handler after 2000 ms.
			if (page.errorLayout != null && page.errorLayout.isShown() && page.errorType == 2 ) {
				page.handler.sendEmptyMessageDelayed(1003, 2000);
			} else {
				if (page.webView != null) {
					try {
						// Errors thrown by reload are logged so that handling the message cannot
						// crash.
						page.webView.reload();
					} catch (Throwable e) {
						AdLog.error("AdCorePage", e.getMessage());
					}
				}
			}

			break;
		}
	}

}
