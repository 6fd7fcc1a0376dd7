/*
 * Callback that runs once share info is ready and switches the page's button to share mode when
 * needed. It reaches the page through the PageWebViewClient it was created with.
 */
package com.tencent.adcore.view;

import com.tencent.adcore.utility.ShareInfoHelper;

/**
 * 分享信息就绪回调，需要时刷新分享按钮。
 */

class PageReadyCallbackImpl implements ShareInfoHelper.ShareCallback {

    final PageWebViewClient client;

    PageReadyCallbackImpl(PageWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onShareReady() {
        // Acts only when the button carries a Boolean tag of false and the page now reports share
        // info. A missing or non-Boolean tag leaves the button unchanged.
        if(client.page.shareOrRefreshButton != null
                && client.page.shareOrRefreshButton.getTag() != null
                &&  client.page.shareOrRefreshButton.getTag() instanceof Boolean && !((Boolean) client.page.shareOrRefreshButton.getTag())
                && client.page.hasShareInfo()) {
            client.page.updateShareButton(true, client.page.shareOrRefreshButton, true);
        }
    }
}
