/*
 * Declares the facade a host app uses to drive the ad SDK. It starts and stops the ad service and
 * asks for splash, banner, detail banner, poster, sponsored, exit and channel ads. It also fires
 * click, exposure and mind pings and reads screen size, density and network state. Every request
 * method returns void and hands its result to the nested listener or callback type passed in.
 * updateActivity, changeAppStatus and setCurChannelId give the implementation the current
 * activity, foreground state and channel.
 */
package com.tencent.tads.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

public abstract interface IAdUtil
{
  /**
   * Plain constants shared by implementers and callers; nothing in this interface gives their
   * values meaning.
   */
  public static final String ACTID_TYPE_STREAM_AD_VIDEO_FINISH = "10244";
  public static final String ACTID_TYPE_STREAM_AD_VIDEO_START = "10243";
  public static final String DEFAULT_CHANNEL_ID = "stock_msg_top";
  /**
   * Default stream size for callers with no measured size: 640 wide by 330 high.
   */
  public static final int DEFAULT_STREAM_HEIGHT = 330;
  public static final int DEFAULT_STREAM_WIDTH = 640;
  public static final int LOID_NEWS_FLOW = 1;

  public abstract void addChannelAd(IChannelAdLoader loader);

  public abstract void addImpressionItem(View paramView1, View paramView2, Object paramObject, int paramInt);

  public abstract void addReportItem(int paramInt1, int paramInt2);

  public abstract void addReportItem(String paramString, int paramInt);

  public abstract void changeAppStatus(Context context);

  public abstract int dip2px(int dip);

  public abstract void doChannelExposure(ITadOrder order);

  public abstract void doClickPing(String paramString);

  public abstract void doExposurePing(String paramString);

  public abstract void doMindPing(String paramString1, String paramString2);

  public abstract void getChannelAd(IChannelAdLoader loader);

  public abstract ITadWrapper getExitAdWrapper();

  public abstract int getImpressionCount();

  public abstract int getImpressionRatio();

  public abstract int getImpressionUnit();

  public abstract ITadOrder getOrder(String paramString);

  public abstract ITadOrder getOrderByOid(String oid);

  public abstract float getSdensity();

  public abstract int getSheight();

  public abstract int getSwidth();

  /**
   * The item arrives only through onSuccess, and VideoUrlCallback has no failure method, so a
   * caller gets no call on failure.
   */
  public abstract void getVideoItemByVid(String vid, VideoUrlCallback callback);

  public abstract boolean hasSplashAd();

  public abstract boolean isWifi();

  public abstract void preloadExitAd();

  /**
   * These request methods return nothing; any loaded result reaches the caller through
   * onAdResponse on the listener given.
   */
  public abstract void requestBannerAd(String paramString, OnAdRefreshListener listener);

  public abstract void requestDetailBannerAd(String paramString1, String paramString2, OnAdRefreshListener listener);

  public abstract void requestPosterAd(String paramString1, String paramString2, OnAdRefreshListener listener);

  public abstract void requestSponsoredAd(String paramString1, String paramString2, OnAdRefreshListener listener);

  /**
   * The listener both answers queries (id, loid, logo, whether home is ready) and receives start,
   * jump, received and end events.
   */
  public abstract void requestTad(IAdUtil.ITadRequestListener listener, Context context);

  public abstract void setCurChannelId(String channelId);

  public abstract void setSplashLPAnimIDs(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void startADActivity(Context context, ITadOrder order);

  public abstract void startTadManager();

  public abstract void stopADService();

  public abstract void updateActivity(Activity activity);

  public abstract void updateChannelAd(ArrayList<String> paramArrayList);

  public abstract void updateQQ(String qq);

  public static abstract interface OnAdRefreshListener
  {
    public abstract void onAdResponse(IAdLoader loader);
  }

  public static abstract interface VideoUrlCallback
  {
    public abstract void onSuccess(IAdVideoItem item);
  }

  /**
   * onTadReceived returns a boolean, while the other on* methods only report; the retrieve methods
   * and isHomeReady supply data to the requester.
   */
  public static abstract interface ITadRequestListener
  {
    public abstract boolean isHomeReady();

    public abstract void onTadEnd(boolean paramBoolean);

    public abstract void onTadJump();

    public abstract boolean onTadReceived(ITadWrapper wrapper);

    public abstract void onTadStart(ITadView view);

    public abstract String retrieveId();

    public abstract int retrieveLoid();

    public abstract Bitmap retrieveSplashLogo();
  }
}
