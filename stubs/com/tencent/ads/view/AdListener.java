// Stand-in for the ad SDK's listener interface: what an ad view tells its player about the ad.
package com.tencent.ads.view;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;

import java.util.List;

public interface AdListener {
    void onReceiveAd(AdVideoItem[] items, int type);

    void onFailed(ErrorCode errorCode);

    void onReceiveAdSelector(int selector);

    void onSeekAd(int progress);

    void onVolumnChange(float volume);

    Object onCustomCommand(String command, Object param);

    int getDevice();

    void onFullScreenClicked();

    void onLandingViewClosed();

    void onLandingViewPresented();

    void onLandingViewWillPresent();

    void onPauseApplied();

    void onReturnClicked();

    void onResumeApplied();

    void onSkipAdClicked();

    void onWarnerTipClick();

    void onGetTickerInfoList(List<AdTickerInfo> tickerInfoList);

    int reportPlayPosition();

    void onForceSkipAd(boolean skippedNext);

    void onIvbDestoryed();
}
