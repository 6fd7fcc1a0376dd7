/*
 * Back button handler for the ad page that either dismisses the error page or moves the WebView
 * back one step in its history.
 */
package com.tencent.adcore.view;

import android.view.View;

/**
 * 返回按钮监听器：错误页显示时恢复WebView，否则让WebView回退。
 */
class NavBackClickListener implements View.OnClickListener {

	final AdCorePageView page;

	NavBackClickListener(AdCorePageView browser) {
		this.page = browser;
	}

	@Override
	public void onClick(View v) {
		if (this.page.webView != null) {
			// While the error page is showing, back first dismisses it and restores the WebView
			// and title, without navigating.
			if(this.page.errorLayout != null && this.page.errorLayout.isShown()) {
				this.page.errorLayout.setVisibility(View.GONE);
				// Hides the back button when there is no history left to return to.
				if (!this.page.webView.canGoBack()) {
					this.page.backButton.setVisibility(View.GONE);
				}
				this.page.loadingText.setText(this.page.shareAdKey);
				this.page.webView.setVisibility(View.VISIBLE);
			} else {
				this.page.webView.goBack();
			}
		}
	}

}
