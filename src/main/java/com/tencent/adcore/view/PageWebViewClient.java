/*
 * Drives the ad page's display from WebView navigation events. onPageStarted shows the loading
 * text and resets progress; onReceivedError switches to the error page; onPageFinished restores
 * the content, title and back button and fires MRAID ready events. shouldOverrideUrlLoading
 * handles every URL itself: blocked URLs show an error page, http URLs load in the same view
 * (reporting clicks), and other schemes open through an Intent. It shares the fields flag,
 * errorType and shareAdKey with AdCorePageView, and keeps hasError and redirecting to connect
 * calls within one load.
 */
package com.tencent.adcore.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.js.JsWebViewClient;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.ShareInfoHelper;

/**
 * 广告页WebView的客户端实现，处理URL跳转、加载状态、错误页及MRAID就绪事件。
 */
class PageWebViewClient extends JsWebViewClient {

    final AdCorePageView page;

    /**
     * Set by onReceivedError and cleared when a load starts or a new http URL is loaded. While it
     * is set, onPageFinished leaves the error view in place instead of restoring the content.
     */
    private boolean hasError;
    /**
     * Set when a URL is overridden before the current page has finished (page.flag is false),
     * marking the navigation as a redirect. onPageFinished then skips marking the page done and
     * stopping timing, and clears this field.
     */
    private boolean redirecting;

    PageWebViewClient(AdCorePageView browser, AdCoreJsBridge jsBridge) {
        super(jsBridge);
        this.page = browser;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if(this.page.quality != null) {
            this.page.quality.stopTiming();
        }
        this.hasError = true;
        AdLog.debug("AdCorePage", "onReceivedError: " + failingUrl);
        this.page.loadingText.setText(null);
        // 1 marks a load error and 2 a blocked URL. PageHandler skips its reload only for 2.
        this.page.errorType = 1;
        this.page.showErrorPage();
        this.page.webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.page.setProgress(0);
        // false marks the page as still loading. Only a finish that is not inside a redirect sets
        // it back to true.
        this.page.flag = false;
        this.hasError = false;
        AdLog.debug("AdCorePage", "onPageStarted:" + url);
        this.page.loadingText.setText("正在载入...");
        // Sends message 1003 to the page's handler 3000 ms after each load starts.
        this.page.handler.sendEmptyMessageDelayed(1003, 3000);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AdLog.debug("AdCorePage", "onPageFinished:" + url);
        this.page.setProgress(100);
        if (!this.redirecting) {
            this.page.flag = true;
            if (page.quality != null) {
                page.quality.stopTiming();
            }
        }
        this.redirecting = false;
        // Hides the back button when there is no history, or on API 19 when the page that finished
        // is about:blank.
        if (!view.canGoBack()
                || (Build.VERSION.SDK_INT == 19) && "about:blank".equals(url)) {
            this.page.backButton.setVisibility(View.INVISIBLE);
        }
        if (!this.hasError) {
            // On API 19, a finished about:blank keeps the previous title instead of showing the
            // blank page's.
            if (!((Build.VERSION.SDK_INT == 19) && "about:blank".equals(url))) {
                this.page.shareAdKey = view.getTitle();
                this.page.loadingText.setText(this.page.shareAdKey);
            }
            if (this.page.errorLayout != null && this.page.errorLayout.getVisibility() == View.VISIBLE) {
                this.page.errorLayout.setVisibility(View.GONE);
            }
            if (this.page.webView != null && this.page.webView.getVisibility() != View.VISIBLE) {
                this.page.webView.setVisibility(View.VISIBLE);
            }
        }
        // The MRAID context and ready events fire after every finished load once the bridge
        // reports it is ready.
        if(this.page.jsBridge != null && this.page.jsBridge.isMraidReady()) {
            this.page.jsBridge.fireSetAppContext(this.page.getContext());
            this.page.jsBridge.fireReadyEvent();
        }
        // Share info is injected only while the page has none. PageReadyCallbackImpl refreshes the
        // share button when the info arrives.
        if(this.page.shareInfo == null) {
            ShareInfoHelper.injectShareInfo(this.page.shareInfo, this.page.jsBridge, this.page.webView, new PageReadyCallbackImpl(this));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AdLog.debug("shouldOverrideUrlLoading: " + url);
        if (this.page.webContainer != null) {
            this.page.webContainer.setSourceText("网页由 " + this.page.getUrlHost(url) + " 提供");
        }
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        // A hit-test result of a known type is treated as a tap: the back button appears and
        // quality timing stops.
        if (hitTestResult != null
                && hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
            AdLog.debug("shouldOverrideUrlLoading CLICK ");
            this.page.backButton.setVisibility(View.VISIBLE);
            if(this.page.quality != null) {
                this.page.quality.stopTiming();
            }
        }

        // For example, a page that navigates again before onPageFinished still has flag false, so
        // redirecting becomes true and no click is reported for that URL.
        if (!this.page.flag) {
            this.redirecting = true;
        }
        if (AdCoreUtils.isUrlBlocked(url)) {
            this.page.errorType = 2;
            this.page.showErrorPage();
        } else if (AdCoreUtils.isHttpUrl(url)) {
            // Clicks are reported only for http navigations that are not redirects and that
            // isTadmindClick matches.
            if(!redirecting) {
                if(this.page.isTadmindClick(url)) {
                    this.page.reportClickEvent();
                }
            }
            // A new http load after an error hides the error page and shows the WebView again
            // before loading.
            if (hasError) {
                if(this.page.errorLayout != null) {
                    this.page.errorLayout.setVisibility(View.GONE);
                }
                this.page.webView.setVisibility(View.VISIBLE);
            }
            this.page.loadingText.setText("正在载入...");
            this.hasError = false;

            view.loadUrl(url);
        } else {
            // Non-http URLs go through filterScheme. A null result drops the URL; otherwise an
            // ACTION_VIEW Intent opens it. Any failure, such as no activity able to handle the
            // URI, is logged.
            try {
                String realUrl = this.page.filterScheme(url);
                if (realUrl != null) {
                    Uri gotoUri = Uri.parse(realUrl);
                    Intent gotoIntent = new Intent(Intent.ACTION_VIEW, gotoUri);
                    this.page.context.startActivity(gotoIntent);
                }
            } catch (Throwable e1) {
                AdLog.error("AdCorePage", e1);
            }
        }
        // Returning true stops the WebView from handling any URL itself; http URLs load only
        // through the explicit loadUrl above.
        return true;
    }
}
