/*
 * Web view callbacks for an AdPage that read and write its fields directly. onPageStarted shows
 * the loading state, and onReceivedError switches to the error view. onPageFinished restores the
 * title and views unless an error was seen. shouldOverrideUrlLoading handles every navigation
 * itself, sending intercept urls to the error page, http urls into this web view and other schemes
 * to an external activity. The loadError, loadState and redirect flags carry state between these
 * calls, and only AdQuality's first markLoadEnd fixes the load time.
 */
package com.tencent.ads.view;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.tads.main.ICommonLPTitleBar;

/**
 * Drives title text, error view, back button and load-quality timing from web view events.
 */
class AdPageWebViewClient extends com.tencent.adcore.js.JsWebViewClient
{
	/**
	 * Set when a navigation arrives before the current page finished, so that page's finish does
	 * not mark load end.
	 */
	private boolean isRedirect;
	/**
	 * False from onPageStarted until onPageFinished; shouldOverrideUrlLoading reads it to flag
	 * redirects.
	 */
	private boolean isLoadFinished;
	AdPageWebViewClient(AdPage adPage, AdCoreJsBridge jsBridge)
	{
		super(jsBridge);
		this.adPage = adPage;
	}

	public void onReceivedError(android.webkit.WebView webView, int i, String s, String s2)
	{
		super.onReceivedError(webView, i, s, s2);
		// Marking here fixes the load time at the error, since a later finish cannot overwrite it.
		if (adPage.adQuality != null) adPage.adQuality.markLoadEnd();
		// Set before onPageFinished runs, so that finish leaves the title empty and the views as
		// they are.
		adPage.loadError = true;
		AdLog.debug("AdPage", "onReceivedError: " + s2);
		if (adPage.titleView != null) adPage.titleView.setText(null);
		// LOAD_STATE_ERROR selects the network-error image.
		adPage.loadState = AdPage.LOAD_STATE_ERROR;
		// loadState must be set before this call, because it picks the image the error page shows.
		adPage.showErrorPage();
		// Hiding the web view leaves only the error view on screen.
		if (adPage.webView != null) adPage.webView.setVisibility(View.INVISIBLE);
	}

	public void onPageStarted(android.webkit.WebView webView, String s, android.graphics.Bitmap bitmap)
	{
		super.onPageStarted(webView, s, bitmap);
		// A new page has started, so a navigation from now until it finishes counts as a redirect.
		isLoadFinished = false;
		AdLog.debug("AdPage", "onPageStarted:" + s);
		if ((adPage.titleBarHolder != null) && (adPage.titleBarHolder.getTitleBar() != null)) { adPage.titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.START);
		}
		if (adPage.titleView != null) adPage.titleView.setText("正在载入...");
		if ((adPage.titleBarHolder != null) && (adPage.titleBarHolder.getTitleBar() != null)) { adPage.titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.SHOW_LOADING_VIEW);
		}
		// The loading indicator is hidden after 3 s even if the page never finishes.
		adPage.handler.sendEmptyMessageDelayed(1003, 3000);
	}

	public void onPageFinished(android.webkit.WebView webView, String s)
	{
		super.onPageFinished(webView, s);
		AdLog.debug("AdPage", "onPageFinished:" + s);
		// Example: A starts, and a navigation to B arrives before A finishes. isRedirect becomes
		// true, the next finish skips markLoadEnd and clears the flag, and the finish after that
		// records the time.
		if (!isRedirect)
		{
			isLoadFinished = true;
			if (adPage.adQuality != null) adPage.adQuality.markLoadEnd();
		}
		// Cleared on every finish, so only one finish is skipped per redirect.
		isRedirect = false;
		// The back button is only hidden here; it is shown again on a user click in
		// shouldOverrideUrlLoading.
		if ((!webView.canGoBack()) && (adPage.backButton != null))
		{
			adPage.backButton.setVisibility(View.GONE);
			if ((adPage.titleBarHolder != null) && (adPage.titleBarHolder.getTitleBar() != null)) adPage.titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.BACK_BUTTON_GONE);
		}
		// After an error the title stays empty, and the error view is left as is.
		if (!adPage.loadError)
		{
			adPage.pageTitle = webView.getTitle();
			// A non-empty customTitle wins over the page's own title.
			if (adPage.titleView != null) adPage.titleView.setText(TextUtils.isEmpty(adPage.customTitle) ? adPage.pageTitle : adPage.customTitle);
			if ((adPage.titleBarHolder != null) && (adPage.titleBarHolder.getTitleBar() != null)) adPage.titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.FINISH);
			// These restore the views after a successful load that follows an error.
			if ((adPage.errorView != null) && (adPage.errorView.getVisibility() == View.VISIBLE)) adPage.errorView.setVisibility(View.GONE);
			if ((adPage.webView != null) && (adPage.webView.getVisibility() != View.VISIBLE)) adPage.webView.setVisibility(View.VISIBLE);
		}
		else if (adPage.titleView != null)
		{
			adPage.titleView.setText(null);
		}
		if ((adPage.jsBridge != null) && (adPage.jsBridge.isMraidReady()))
		{
			// The app context is set before the ready event fires.
			adPage.jsBridge.fireSetAppContext(adPage.getContext());
			adPage.jsBridge.fireReadyEvent();
		}
		// Runs on both the success and the error path.
		if ((adPage.titleBarHolder != null) && (adPage.titleBarHolder.getTitleBar() != null)) { adPage.titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.DISMISS_LOADING_VIEW);
		}
	}

	public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, final String url)
	{
		AdLog.debug("AdPage", "shouldOverrideUrlLoading: " + url);
		// a known hit test type means the navigation came from a user click
		android.webkit.WebView.HitTestResult hitTestResult = webView.getHitTestResult();
		if ((hitTestResult != null) && (hitTestResult.getType() != 0))
		{
			AdLog.debug("AdPage", "shouldOverrideUrlLoading CLICK ");
			if (adPage.backButton != null)
			{
				adPage.backButton.setVisibility(View.VISIBLE);
				if ((adPage.titleBarHolder != null) && (adPage.titleBarHolder.getTitleBar() != null)) { adPage.titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.BACK_BUTTON_VISIBLE);
				}
			}
			// A click counts as the end of loading when the page never finished.
			if (adPage.adQuality != null) { adPage.adQuality.markLoadEnd();
			}
		}
		// Set before the branches below, so the tadmindclick check already sees this navigation as
		// a redirect.
		if (!isLoadFinished) { isRedirect = true;
		}
		// LOAD_STATE_OK selects the intercept image while keeping history.
		if (AdCoreUtils.isInterceptUrl(url))
		{
			adPage.loadState = AdPage.LOAD_STATE_OK;
			// An intercept url is never loaded; only the error page is shown.
			adPage.showErrorPage();
		}
		else if (AdCoreUtils.isHttpUrl(url))
		{
			// Only first-hop clicks whose URL has tadmindclick=true are reported.
			if ((!isRedirect) && (adPage.isTadMindClick(url))) { adPage.reportAdEvent();
			}
			if (adPage.loadError)
			{
				if (adPage.errorView != null) adPage.errorView.setVisibility(View.GONE);
				if (adPage.webView != null) adPage.webView.setVisibility(View.VISIBLE);
			}
			if (adPage.titleView != null) adPage.titleView.setText("正在载入...");
			// Cleared before loadUrl, so the next finish restores the title and views.
			adPage.loadError = false;
			// HTTP URLs load in this web view, and the method always returns true.
			webView.loadUrl(url);
		}
		else
		{
			try
			{
				// Other schemes go to an external activity. A failure to start one is ignored.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				adPage.context.startActivity(intent);
			}
			catch (Throwable t)
			{
			}
		}
		// Returning true keeps the web view from loading the url on its own, since every case is
		// handled above.
		return true;
	}

	final AdPage adPage;
}
