package com.tencent.tads.main;

import com.tencent.tads.view.TadServiceHandler;

import java.util.List;

public abstract interface IAdConfig
{
  public static final int BROWSER = 0;
  public static final int NOT_SET = -99;
  public static final String STOCK = "16";
  public static final int WEBVIEW = 1;

  public abstract void init();

  public abstract boolean isPlayingAd();

  public abstract void setAdDetailShowTime(int paramInt);

  public abstract void setAdRequestTimeout(int paramInt);

  public abstract void setAdServiceHandler(TadServiceHandler paramTadServiceHandler);

  public abstract void setAppChannel(String paramString);

  public abstract void setAppUI(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5, boolean paramBoolean6);

  public abstract void setAssetsPath(String paramString);

  public abstract void setEnableAdForCacheVideo(boolean paramBoolean);

  public abstract void setEnableH5(boolean paramBoolean);

  public abstract void setEnableWarnerHaveAd(boolean paramBoolean);

  public abstract void setInterceptList(List<String> paramList, boolean paramBoolean);

  public abstract void setIsShowAdDetailButton(boolean paramBoolean);

  public abstract void setLandingPageBackgroundColor(int paramInt);

  public abstract void setMaxAdAmount(int paramInt);

  public abstract void setMaxAdFrequencyPerDay(int paramInt);

  public abstract void setMaxSameAdInterval(int paramInt);

  public abstract void setMinAdInterval(int paramInt);

  public abstract void setMinVideoDurationForAd(int paramInt);

  public abstract void setOpenLandingPageWay(int paramInt);

  public abstract void setShowAdLog(boolean paramBoolean);

  public abstract void setSkipAdText(String paramString);

  public abstract void setSkipAdThreshold(int paramInt);

  public abstract void setSupportFullscreenClick(boolean paramBoolean);

  public abstract void setTestMode(boolean paramBoolean);

  public abstract void setTvChid(String paramString);

  public abstract void setUseFullScreenClick(boolean paramBoolean);

  public abstract void setUseMma(boolean paramBoolean);

  public abstract boolean shouldAutoPlay();
}
