/*
 * Declares the setup contract an ad configuration implements: init, setters for ad limits, timing,
 * UI switches, landing pages and logging, and queries for whether an ad is playing and whether to
 * autoplay.
 */
package com.tencent.tads.main;

import com.tencent.tads.view.TadServiceHandler;

import java.util.List;

/**
 * public abstract here and on the methods adds nothing: interfaces are implicitly abstract, their
 * methods public abstract and their fields public static final.
 */
public abstract interface IAdConfig
{
  public static final int BROWSER = 0;
  public static final int NOT_SET = -99;
  /**
   * STOCK is a String, unlike the int constants around it.
   */
  public static final String STOCK = "16";
  public static final int WEBVIEW = 1;

  public abstract void init();

  public abstract boolean isPlayingAd();

  public abstract void setAdDetailShowTime(int adDetailShowTime);

  public abstract void setAdRequestTimeout(int adRequestTimeout);

  public abstract void setAdServiceHandler(TadServiceHandler handler);

  public abstract void setAppChannel(String channel);

  /**
   * Six independent UI switches set together in one call, so an implementation gets all of them at
   * once.
   */
  public abstract void setAppUI(boolean isShowReturn, boolean isShowCountDown, boolean isShowSkip, boolean isShowVolume, boolean isShowDetail, boolean isShowFullScrn);

  public abstract void setAssetsPath(String path);

  public abstract void setEnableAdForCacheVideo(boolean enable);

  public abstract void setEnableH5(boolean enable);

  public abstract void setEnableWarnerHaveAd(boolean enable);

  /**
   * One call sets both the list and the isWhiteList flag that goes with it.
   */
  public abstract void setInterceptList(List<String> list, boolean isWhiteList);

  public abstract void setIsShowAdDetailButton(boolean isShow);

  public abstract void setLandingPageBackgroundColor(int color);

  public abstract void setMaxAdAmount(int amount);

  public abstract void setMaxAdFrequencyPerDay(int frequency);

  public abstract void setMaxSameAdInterval(int interval);

  public abstract void setMinAdInterval(int interval);

  public abstract void setMinVideoDurationForAd(int duration);

  public abstract void setOpenLandingPageWay(int openLandingPageWay);

  public abstract void setShowAdLog(boolean show);

  public abstract void setSkipAdText(String text);

  public abstract void setSkipAdThreshold(int threshold);

  public abstract void setSupportFullscreenClick(boolean support);

  public abstract void setTestMode(boolean enable);

  public abstract void setTvChid(String channel);

  public abstract void setUseFullScreenClick(boolean use);

  public abstract void setUseMma(boolean useMma);

  public abstract boolean shouldAutoPlay();
}
