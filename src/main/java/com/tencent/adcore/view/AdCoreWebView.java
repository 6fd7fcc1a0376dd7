/*
 * A WebView for ad pages built on AdWebViewAdapter. The boolean constructor turns on wide
 * viewport, gesture-free media playback, mixed content and geolocation. setJsWebChromeClient
 * enables JavaScript and storage and links a JS bridge to this view, so call it before loading
 * content that relies on scripts or the bridge.
 */
package com.tencent.adcore.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;

import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.js.JsWebChromeClient;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adwebviewadapter.view.AdWebViewAdapter;

/**
 * 用于展示广告页的WebView，通过setJsWebChromeClient绑定响应js请求的bridge。
 */
public class AdCoreWebView extends AdWebViewAdapter {

	private static final String TAG = "AdCoreWebView";

	public AdCoreWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdCoreWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdCoreWebView(Context context) {
		super(context);
	}

	public AdCoreWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public AdCoreWebView(Context context, boolean isLearn) {
		super(context);
		// With wide viewport on, the page's viewport meta tag sets the layout width. isLearn
		// additionally zooms out so the whole page fits.
		getSettings().setUseWideViewPort(true);
		if(isLearn) {
		    getSettings().setLoadWithOverviewMode(true);
		}
		if(Build.VERSION.SDK_INT >= 17) {
			getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		if(Build.VERSION.SDK_INT >= 21) {
			// Value 2 is WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, which lets an https page
			// load some http subresources.
			getSettings().setMixedContentMode(2);
		}
		getSettings().setGeolocationEnabled(true);
	}

	public void setJsWebChromeClient(AdCoreJsBridge jsBridge, WebChromeClient chromeClient) {
		try {
			getSettings().setJavaScriptEnabled(true);
		}catch (Exception e) {
			AdLog.error(TAG, e.getMessage());
		}
		getSettings().setDomStorageEnabled(true);
		getSettings().setDatabaseEnabled(true);
		// Below API 19, database storage needs an explicit path, so one is built under the app's
		// own data directory.
		if (Build.VERSION.SDK_INT < 19) {
			getSettings().setDatabasePath(
					"/data/data/" + getContext().getPackageName()
							+ "/databases/");
		} 
		if(chromeClient != null) {
		    setWebChromeClient(chromeClient);
		}
		
		// A caller-supplied chromeClient takes priority. Only when it is null does the bridge get
		// a JsWebChromeClient wrapping it, but in both cases the bridge is given this view.
		if (jsBridge != null) {
			if(chromeClient == null) {
	    		setWebChromeClient(new JsWebChromeClient(jsBridge));
	    	}
			jsBridge.setWebView(this);
		}
	}
}
