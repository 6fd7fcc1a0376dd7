/*
 * Passes taps on the overlay's download button to the LinkageView's internal listener.
 */
package com.tencent.ads.view.linkage;

import android.view.View;

import com.tencent.adcore.utility.AdLog;

/**
 * 下载按钮的点击事件
 */
class DownloadButtonClickListener implements View.OnClickListener {
	final LinkageView linkageView;
	
	DownloadButtonClickListener(LinkageView linkageView) {
		this.linkageView = linkageView;
	}
	
	@Override
	public void onClick(View v) {
		AdLog.debug("LinkageView", "download button clicked. mInternalListener: " + linkageView.mInternalListener);
		// With no internal listener set, the tap is only logged.
		if (linkageView.mInternalListener != null) {
			linkageView.mInternalListener.onDownloadClick();
		}
	}
}
