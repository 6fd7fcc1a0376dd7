/*
 * Runnable that loads a fixed URL into the page's WebView when run, so it can be posted for later.
 * The WebView is checked when the task runs, not when it is created; if it is null by then,
 * nothing happens.
 */
package com.tencent.adcore.view;

/**
 * 在浏览器中加载URL的Task。
 */
class LoadUrlTask implements Runnable {
    final AdCorePageView page;

    private final String url;

    LoadUrlTask(AdCorePageView browser, String u) {
        this.page = browser;
        this.url = u;
    }

    @Override
    public void run() {
        if (this.page.webView != null) {
            this.page.webView.loadUrl(this.url);
        }
    }
}
