/*
 * Click listener for the overlay strip itself; it only writes a debug log, so taps outside the
 * buttons trigger no action.
 */
package com.tencent.ads.view.linkage;

import android.view.View;

import com.tencent.adcore.utility.AdLog;

class LinkageViewClickListener implements View.OnClickListener {
	final LinkageView linkageView;
	
	LinkageViewClickListener(LinkageView linkageView) {
		this.linkageView = linkageView;
	}
	
	@Override
	public void onClick(View v) {
		AdLog.debug("LinkageView", "LinkageView clicked.");
	}
}
