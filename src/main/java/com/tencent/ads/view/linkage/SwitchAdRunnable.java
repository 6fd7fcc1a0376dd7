/*
 * Carries one ad switch onto the main thread: LinkageAdView posts it with the listener, item and
 * LinkageInfo captured at switch time, and run builds the overlay for a LinkageAdListener.
 */
package com.tencent.ads.view.linkage;

import com.tencent.adcore.utility.AdLog;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.LinkageInfo;
import com.tencent.ads.view.AdListener;

class SwitchAdRunnable implements Runnable {
	private final AdListener adListener;
	private final AdItem adItem;
	private final LinkageInfo linkageInfo;
	final LinkageAdView adView;
	
	SwitchAdRunnable(LinkageAdView adView, AdListener adListener, AdItem adItem, LinkageInfo linkageInfo) {
		this.adView = adView;
		this.adListener = adListener;
		this.adItem = adItem;
		this.linkageInfo = linkageInfo;
	}
	
	@Override
	public void run() {
		// Other listener types get only a warning; the overlay passed on may be null when
		// makeLinkageView lacks a context or linkage data.
		if (adListener != null && adListener instanceof LinkageAdListener) {
			AdLog.debug("LinkageAdView", "call onSwitchAd");
			((LinkageAdListener)adListener).onSwitchAd(adView.mAdType, adItem.getSwitchAdInfo(), this.adView.makeLinkageView(linkageInfo));
		} else {
			AdLog.warn("LinkageAdView", "onSwitchAd callback error.");
		}
	}
}
