/*
 * Routes an overlay's download tap back to the ad view that built it, passing the LinkageInfo's
 * source value with the view's response and current item index.
 */
package com.tencent.ads.view.linkage;

import com.tencent.ads.data.LinkageInfo;

class DownloadClickListener implements LinkageView.InternalListener {
	private final LinkageInfo linkageInfo;
	final LinkageAdView adView;
	
	DownloadClickListener(LinkageAdView adView, LinkageInfo linkageInfo) {
		this.adView = adView;
		this.linkageInfo = linkageInfo;
	}
	
	@Override
	public void onDownloadClick() {
		this.adView.doLinkageViewDownloadClick(linkageInfo.getFrom(), adView.mAdResponse, this.adView.mCurrentAdItemIndex);
	}
}
