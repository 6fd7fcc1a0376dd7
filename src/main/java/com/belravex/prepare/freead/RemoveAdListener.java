/*
 * Callback pair for ad-removal policy requests and their timeout events.
 */
package com.belravex.prepare.freead;

import com.belravex.videoParser.ad.AdPolicy;

public interface RemoveAdListener {

	public void onRemoveAdListener(AdPolicy adPolicy);
	public void onRemoveAdTimeOutEvent(int type);
}
