/*
 * Forwards taps on the overlay's close image to the LinkageView's close listener, which
 * LinkageView holds only through a weak reference.
 */
package com.tencent.ads.view.linkage;

import android.view.View;

import com.tencent.adcore.utility.AdLog;

class CloseButtonClickListener implements View.OnClickListener {
	final LinkageView linkageView;
	
	CloseButtonClickListener(LinkageView linkageView) {
		this.linkageView = linkageView;
	}
	
	@Override
	public void onClick(View v) {
		AdLog.debug("LinkageView", "close button clicked. linkageViewEventListenerWeakReference: " + linkageView.linkageViewEventListenerWeakReference);
		// Either the reference or its target may be null, when no listener was set or it was
		// already collected, and then the tap is only logged.
		if (linkageView.linkageViewEventListenerWeakReference != null) {
			LinkageView.EventListener linkageViewEventListener = linkageView.linkageViewEventListenerWeakReference.get();
			AdLog.debug("LinkageView", "close button clicked. linkageViewEventListener: " + linkageViewEventListener);
			if (linkageViewEventListener != null) {
				linkageViewEventListener.onClose();
			}
		}
	}
}
