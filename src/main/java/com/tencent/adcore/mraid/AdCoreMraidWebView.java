/*
 * Sets up a transparent, non-scrolling web view for MRAID content and reports page lifecycle
 * events to an optional Handler. The private client installed in the constructor forwards page
 * start, finish, errors and URL-loading decisions to the Handler set later through setHandler. It
 * also keeps the loaded flag that isLoaded exposes. Touch handling keeps parent views from taking
 * over a gesture while it is in progress.
 */
package com.tencent.adcore.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.js.JsWebViewClient;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.view.AdCoreWebView;

public class AdCoreMraidWebView extends AdCoreWebView {

	private Handler handler = null;

	@SuppressLint("SetJavaScriptEnabled")
	public AdCoreMraidWebView(Context context, boolean isSafe, AdCoreJsBridge jsBridge) {
		super(context, false);
		setJsWebChromeClient(jsBridge, null);

		setScrollContainer(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		
		setBackgroundColor(Color.TRANSPARENT);

		/**
		 * support multi window for js popup window.
		 */
		getSettings().setSupportMultipleWindows(true);
		
		getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// The software layer type is used only on API 11 to 15; from API 16 on, the default layer
		// type is left in place.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// setMediaPlaybackRequiresUserGesture only exists from API 17, so the call must stay
		// behind this check.
		if (Build.VERSION.SDK_INT >= 17) {
			// android 4.2 can auto play video with no user interaction
			getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		MraidWebViewClient mraidWebViewClient = new MraidWebViewClient(jsBridge);
		// isSafe is used only here; the base view is always built with false.
		if ( !isSafe ) {
			mraidWebViewClient.setH5Resources(AdCoreConfig.getInstance().getH5Resources());
		}
		this.setWebViewClient(mraidWebViewClient);
	}

	/**
	 * May be called after construction or not at all; every callback checks for null, so events
	 * that arrive before setHandler are dropped.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private class MraidWebViewClient extends JsWebViewClient {

		public MraidWebViewClient(AdCoreJsBridge jsBridge) {
			super(jsBridge);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// loaded is the outer view's field; it is reset on every start, so isLoaded reads
			// false until the matching finish.
			loaded = false;

			if (handler != null) {
				handler.webViewPageStarted(view);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			loaded = true;

			if (handler != null) {
				handler.webViewPageFinished(view);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (null != handler) {
				handler.webViewReceivedError(view, errorCode, description,
						failingUrl);
			}
		}

		/**
		 * Without a Handler this returns false, letting the web view load the URL itself. The cast
		 * holds because this private client is installed only by this view's constructor.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			if (handler != null) {
				result = handler.webViewShouldOverrideUrlLoading(
						(AdCoreMraidWebView) view, url);
			}

			return result;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a finger is down the view asks its ancestors not to intercept, so a scrolling
		// parent cannot steal the gesture; up or cancel hands control back to them.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.requestDisallowInterceptTouchEvent(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			this.requestDisallowInterceptTouchEvent(false);
		}

		return super.onTouchEvent(event);
	}
	
	/**
	 * baseUrl resolves relative links and assets inside html; the history URL passed to
	 * loadDataWithBaseURL is null.
	 */
	public void loadFragment(String baseUrl, String html) {
		loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
	}
	
	private boolean loaded = false;
		
	/**
	 * Whether the last started page load has finished.
	 */
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Page lifecycle callbacks. The result of webViewShouldOverrideUrlLoading is returned to the
	 * web view, where true stops it from loading the URL itself.
	 */
	public interface Handler {
		public void webViewPageStarted(WebView webView);

		public void webViewPageFinished(WebView webView);

		public void webViewReceivedError(WebView view, int errorCode,
				String description, String failingUrl);

		public boolean webViewShouldOverrideUrlLoading(
				WebView webView, String url);
	}
}
