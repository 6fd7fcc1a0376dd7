/*
 * Message handler bound to one AdPage; it reads and drives that page's fields directly on the
 * handler's looper. It either reloads the page's web view or hides the title bar's loading
 * indicator.
 */
package com.tencent.ads.view;

/**
 * MSG_RELOAD re-checks the intercept-error state when delivered. Message 1003 hides the loading
 * indicator.
 */
class AdPageHandler extends android.os.Handler {
	AdPageHandler(AdPage adPage) {
		this.adPage = adPage;
	}

	public void handleMessage(android.os.Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			case AdPage.MSG_RELOAD:
				// While the intercept image is shown (error view visible with LOAD_STATE_OK), the
				// page is not reloaded; the loading indicator is hidden 2 s later instead. Any
				// other state reloads the web view, and a failed reload is ignored.
				if ((adPage.errorView != null) && (adPage.errorView.isShown())
						&& (adPage.loadState == AdPage.LOAD_STATE_OK)) {
					adPage.handler.sendEmptyMessageDelayed(1003, 2000);
				} else {
					if (adPage.webView != null) {
						try {
							adPage.webView.reload();
						} catch (Throwable t) {
						}
					}
				}
				break;
			case 1003:
				// Does nothing when the page has no title bar.
				if ((adPage.titleBarHolder != null) && (adPage.titleBarHolder.getTitleBar() != null)) {
					adPage.titleBarHolder.getTitleBar().onProcess(com.tencent.tads.main.ICommonLPTitleBar.WEBVIEW_STATUS.DISMISS_LOADING_VIEW);
				}
				break;
		}
	}

	final AdPage adPage;
}
