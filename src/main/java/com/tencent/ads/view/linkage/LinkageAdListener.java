/*
 * Extends AdListener with calls for a linkage ad switching between orders and finishing.
 */
package com.tencent.ads.view.linkage;

import com.tencent.ads.view.AdListener;

/** An ad listener that also hears of the linkage ad switching between orders and finishing. */
public interface LinkageAdListener extends AdListener {
    /** switchAdInfo is the order's switch info; view is the order's linkage bar, or null when it has none. */
    void onSwitchAd(int adType, String switchAdInfo, LinkageView view);

    /**
     * adType names the ad that finished.
     */
    void onFinishAd(int adType);
}
