/*
 * Callbacks a rich-media ad view uses to reach its host player and ad session, covering playback
 * control and position queries, ticker values, click and view pings, extra pages and removing the
 * ad. AdCoreBaseMraidAdView holds one as mRichMediaAdView, set through its constructor or setter.
 */
package com.tencent.adcore.plugin;

public interface RichMediaController {
    public void pause();

    public void resume();

    public boolean isFullScreen();

    public String getUserKey();

    public void openCanvasAd(String url);

    public void richMediaClickPing(boolean isClk);

    public void viewMore(String url);

    public void setRichmediaVideoPlaying(boolean isPlaying);

    public void setObjectViewable(int index, boolean show);

    public String getParams();

    public void cancelSplashAdCountdown();

    public int getTickerIndex();

    public int getPlayedPosition();

    public float getVideoPlayedProgress();

    public void richMediaViewPing();

    public int getTickerTime();

    public void removeRichAd();

    public void onH5StageReady();

    public void onH5SkipAd();

    public void onRichMediaPageLoaded();

    public void getUrlsForVids(String vid[], String ext);

    public void seekVideo(int seekTime);
}
