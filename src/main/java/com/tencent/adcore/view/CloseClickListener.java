/*
 * Close button handler for the ad page: it finishes the hosting Activity in activity mode, and
 * otherwise closes just the page.
 */
package com.tencent.adcore.view;

import android.app.Activity;
import android.view.View;

/**
 * 广告页关闭按钮监听器，实现广告页关闭处理。
 */
class CloseClickListener implements View.OnClickListener {

	final AdCorePageView page;

	CloseClickListener(AdCorePageView browser) {
		this.page = browser;
	}

    @Override
	public void onClick(View v) {
		// Activity模式下直接结束Activity，否则关闭页面
		if (this.page.activityMode) {
			// In activity mode with a non-Activity context, a click does nothing at all.
			if (page.context instanceof Activity) {
				((Activity) this.page.context).finish();
			}
		} else {
			this.page.finishPage();
		}
	}
}
