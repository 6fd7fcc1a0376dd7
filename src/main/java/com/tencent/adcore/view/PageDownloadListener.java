/*
 * Handles a download that starts in the ad page: the page sees the url first, and only if it
 * declines is the url opened with a view intent.
 */
package com.tencent.adcore.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.tencent.adcore.utility.AdLog;

/**
 * 广告页下载监听器：下载链接交给宿主处理，宿主不处理时交给系统。
 */
class PageDownloadListener implements DownloadListener {

    final AdCorePageView page;

    PageDownloadListener(AdCorePageView page) {
        this.page = page;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // True from handleIntentUri means the url is consumed and nothing else happens.
        if (page.handleIntentUri(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed when the page's context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            page.getContext().startActivity(intent);
        } catch (Exception e) {
            // A url no app can open, or any other failure to start, is only logged.
            AdLog.error("PageDownloadListener", e);
        }
    }
}
