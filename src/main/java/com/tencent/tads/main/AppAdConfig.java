/*
 * Holds the host app's ad settings in one process-wide instance that ad code reads through
 * getters. Numeric limits start at NOT_SET, so readers can tell a value that was never set from a
 * chosen one. Most setters store their input as given, while a few skip empty or invalid input and
 * keep earlier values. Test mode, debug logging and auto play are not kept here but forwarded to
 * or read from AdConfigService, AdCoreSetting and AdConfig. Several switches are static and so
 * apply to the whole process, and initialized reports whether getInstance has run.
 */
package com.tencent.tads.main;

import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.adcore.service.AdConfigService;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.tads.service.AdConfig;
import com.tencent.tads.view.CommonAdServiceHandler;
import com.tencent.tads.view.TadServiceHandler;

import java.util.List;

public class AppAdConfig implements IAdConfig
{
	/**
	 * Marks a numeric setting the host app has not set; any real value has to differ from it.
	 */
	public static final int NOT_SET = -99;
	private static boolean initialized = false;

	public final static int WEBVIEW = 1;
	public final static int BROWSER = 0;
	public enum BGTYPE{
		IMAGE, LAYOUT, WINDOW_BG}
	/**
	 * Not final; its value is copied into pauseAdUiSpec when the singleton is built, so a later
	 * change does not alter the array.
	 */
	public static int DEFAULT_PAUSE_HEIGHT = 558;

	private int landingPageBackgroundColor = -1;
	private int mBGResId;
	private int mMaxAdFrequencyPerDay = NOT_SET;
	private int mMinAdInterval = NOT_SET;
	private int mMaxSameAdInterval = NOT_SET;
	private int mSkipAdThreshold = NOT_SET;
	/**
	 * Index 3 is the image height changed by setPauseAdImageHeight; indexes 0 to 2 are replaced
	 * together by setPauseAdUiSpec.
	 */
	private int pauseAdUiSpec[] = {219, 20, 219, DEFAULT_PAUSE_HEIGHT};
	private String mSkipAdText = "";
	private boolean mIsShowAdDetailButton = true;
	private int mAdDetailShowTime = NOT_SET;
	/**
	 * Takes WEBVIEW or BROWSER, though the setter stores any int without checking it.
	 */
	private int mOpenLandingPageWay = WEBVIEW;
	private int mMaxAdAmount = NOT_SET;
	private int mMinVideoDurationForAd = NOT_SET;
	private int mAdRequestTimeout = NOT_SET;
	private boolean mSupportFullscreenClick = true;
	private boolean mUseMma = true;
	private boolean mShowAdLog = false;
	private boolean mEnableAdForCacheVideo = true;
	private boolean mShouldWarnerHaveAd = true;
	private boolean mUseLocalImageForShare = false;
	private boolean mEnableH5 = true;
	private String mAssetsPath = null;


	private static AppAdConfig mAppConfig = null;

	public boolean isTestMode()
	{
		return AdConfigService.getInstance().isTestMode();
	}

	private CommonAdServiceHandler mAdServiceHandler;

	private AppAdConfig()
	{
	}

	/**
	 * initialized turns true when the first instance is created and never goes back to false.
	 */
	public static synchronized AppAdConfig getInstance()
	{
		if (mAppConfig == null)
		{
			mAppConfig = new AppAdConfig();
			initialized = true;
		}
		return mAppConfig;
	}

	@Override
	public void init()
	{

	}

	/**
	 * Nothing is stored in this object; isTestMode reads the value back from the same service.
	 */
	@Override
	public void setTestMode(boolean enable)
	{
		AdConfigService.getInstance().setTestMode(enable);
	}

	@Override
	public void setLandingPageBackgroundColor(int color)
	{
		this.landingPageBackgroundColor = color;
	}

	public int getLandingPageBackgroundColor()
	{
		return landingPageBackgroundColor;
	}

	public int getMaxAdFrequencyPerDay()
	{
		return mMaxAdFrequencyPerDay;
	}

	@Override
	public void setMaxAdFrequencyPerDay(int frequency)
	{
		mMaxAdFrequencyPerDay = frequency;
	}

	public int getMinAdInterval()
	{
		return mMinAdInterval;
	}

	@Override
	public void setMinAdInterval(int interval)
	{
		mMinAdInterval = interval;
	}

	public int getMaxSameAdInterval()
	{
		return mMaxSameAdInterval;
	}

	@Override
	public void setMaxSameAdInterval(int interval)
	{
		mMaxSameAdInterval = interval;
	}

	public int getSkipAdThreshold()
	{
		return mSkipAdThreshold;
	}

	@Override
	public void setSkipAdThreshold(int threshold)
	{
		mSkipAdThreshold = threshold;
	}

	public String getSkipAdText()
	{
		return mSkipAdText;
	}

	@Override
	public void setSkipAdText(String text)
	{
		// Null or empty text is ignored, and the previous text, initially empty, is kept.
		if(!TextUtils.isEmpty(text))
		{
			mSkipAdText = text;
		}
	}

	public boolean isShowAdDetailButton()
	{
		return mIsShowAdDetailButton;
	}

	@Override
	public void setIsShowAdDetailButton(boolean isShow)
	{
		mIsShowAdDetailButton = isShow;
	}

	public int getAdDetailShowTime()
	{
		return mAdDetailShowTime;
	}

	@Override
	public void setAdDetailShowTime(int adDetailShowTime)
	{
		mAdDetailShowTime = adDetailShowTime;
	}

	public int getOpenLandingPageWay()
	{
		return mOpenLandingPageWay;
	}

	@Override
	public void setOpenLandingPageWay(int openLandingPageWay)
	{
		this.mOpenLandingPageWay = openLandingPageWay;
	}

	public int getMaxAdAmount()
	{
		return mMaxAdAmount;
	}

	@Override
	public void setMaxAdAmount(int amount)
	{
		mMaxAdAmount = amount;
	}

	public int getMinVideoDurationForAd()
	{
		return mMinVideoDurationForAd;
	}

	@Override
	public void setMinVideoDurationForAd(int duration)
	{
		mMinVideoDurationForAd = duration;
	}

	@Override
	public void setShowAdLog(boolean show)
	{
		mShowAdLog = show;
		// Also switches the shared debug mode, so this flag affects logging beyond this object.
		AdCoreSetting.setDebugMode(mShowAdLog);
	}

	public boolean isShowAdLog()
	{
		return mShowAdLog;
	}

	private List<String> mInterceptList = null;
	private boolean mIsWhiteList = false;

	@Override
	public void setInterceptList(List<String> list, boolean isWhiteList)
	{
		mInterceptList = list;
		mIsWhiteList = isWhiteList;
	}

	public boolean isSupportFullscreenClick()
	{
		return mSupportFullscreenClick;
	}

	@Override
	public void setSupportFullscreenClick(boolean support)
	{
		mSupportFullscreenClick = support;
	}

	public boolean isUseMma()
	{
		return mUseMma;
	}

	@Override
	public void setUseMma(boolean useMma)
	{
		mUseMma = useMma;
	}

	public int getAdRequestTimeout()
	{
		return mAdRequestTimeout;
	}

	@Override
	public void setAdRequestTimeout(int adRequestTimeout)
	{
		mAdRequestTimeout = adRequestTimeout;
	}

	public boolean isEnableAdForCacheVideo()
	{
		return mEnableAdForCacheVideo;
	}

	@Override
	public void setEnableAdForCacheVideo(boolean enable)
	{
		mEnableAdForCacheVideo = enable;
	}

	public boolean shouldWarnerHaveAd()
	{
		return mShouldWarnerHaveAd;
	}

	@Override
	public void setEnableWarnerHaveAd(boolean enable)
	{
		mShouldWarnerHaveAd = enable;
	}

	public void setUseLocalImageForShare(boolean flag)
	{
		mUseLocalImageForShare = flag;
	}

	public boolean useLocalImageForShare()
	{
		return mUseLocalImageForShare;
	}

	@Override
	public void setEnableH5(boolean enable)
	{
		mEnableH5 = enable;
	}

	public boolean isEnableH5()
	{
		return mEnableH5;
	}

	@Override
	public void setAdServiceHandler(TadServiceHandler handler)
	{
		// A null handler leaves any existing handler in place, and only clear removes it; each
		// non-null call wraps the given handler in a new CommonAdServiceHandler.
		if(handler != null)
		{
			mAdServiceHandler = new CommonAdServiceHandler(handler);
		}
	}

	public CommonAdServiceHandler getAdServiceHandler()
	{
		return mAdServiceHandler;
	}

	public void clear()
	{
		if(mAdServiceHandler != null)
		{
			mAdServiceHandler = null;
		}
	}

	private boolean isPlayingAd;

	public void setIsPlayingAd(boolean isPlaying)
	{
		isPlayingAd = isPlaying;
	}

	@Override
	public boolean isPlayingAd()
	{
		return isPlayingAd;
	}

	public void setPauseAdImageHeight(int height)
	{
		// Written without a range check.
		pauseAdUiSpec[3] = height;
	}

	public void setPauseAdUiSpec(int l, int t, int r)
	{
		// All three values must be positive or none of them changes; for (10, 0, 10) the spec
		// keeps its previous left, top and right values.
		if(l > 0 && t > 0 && r > 0)
		{
			pauseAdUiSpec[0] = l;
			pauseAdUiSpec[1] = t;
			pauseAdUiSpec[2] = r;
		}
	}

	/**
	 * Returns the live array, so writes by the caller change this config.
	 */
	public int[] getPauseAdUiSpec()
	{
		return pauseAdUiSpec;
	}

	private BGTYPE mBGType = BGTYPE.IMAGE;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

	public void setSplashBackGround(int id, BGTYPE type,
			ImageView.ScaleType scaleType)
	{
		mBGResId = id;
		mBGType = type;
		// A non-null scaleType always wins; with null, WINDOW_BG forces CENTER and other types
		// keep the previous scale type, which starts as FIT_CENTER.
		if(scaleType != null)
		{
			mScaleType = scaleType;
		}
		else if(mBGType == BGTYPE.WINDOW_BG)
		{
			mScaleType = ImageView.ScaleType.CENTER;
		}
	}

	public int getBGResId()
	{
		return mBGResId;
	}

	public BGTYPE getBGType()
	{
		return mBGType;
	}

	public ImageView.ScaleType getScaleType()
	{
		return mScaleType;
	}

	// UI的控制
	private boolean isShowReturn = true;
	private boolean isShowCountDown = true;
	private boolean isShowSkip = true;
	private boolean isShowVolume = true;
	private boolean isShowDetail = true;
	private boolean isShowFullScrn = true;
	private boolean isShowPauseTip = true;
	private boolean useFullSrcnClickable = false;//内部播放器控制全屏播放的时候，是否使用播放器自身的点击事件
	private boolean isSupportRichMedia = true;

	private boolean enableVipCountdown = true;//是否开启合作用户的倒计时显示
	/**
	 * 设置是否启用合作打点的UI显示
	 */
	@Override
	public void setAppUI(boolean isShowReturn, boolean isShowCountDown,
			boolean isShowSkip, boolean isShowVolume, boolean isShowDetail,
			boolean isShowFullScrn)
	{
		this.isShowReturn = isShowReturn;
		this.isShowCountDown = isShowCountDown;
		this.isShowSkip = isShowSkip;
		this.isShowVolume = isShowVolume;
		this.isShowDetail = isShowDetail;
		this.isShowFullScrn = isShowFullScrn;
	}

	@Override
	public void setUseFullScreenClick(boolean use)
	{
		useFullSrcnClickable = use;
	}

	public void setEnableVipCountdown(boolean isEnable)
	{
		enableVipCountdown = isEnable;
	}
	public boolean isEnableVipCountdown()
	{
		return enableVipCountdown;
	}
	public boolean isShowReturn()
	{
		return isShowReturn;
	}
	public boolean isShowCountDown()
	{
		return isShowCountDown;
	}
	public boolean isShowSkip()
	{
		return isShowSkip;
	}
	public boolean isShowVolume()
	{
		return isShowVolume;
	}
	public boolean isShowDetail()
	{
		return isShowDetail;
	}
	public boolean isShowFullScrn()
	{
		return isShowFullScrn;
	}
	public void setShowPauseTip(boolean isShow)
	{
		isShowPauseTip = isShow;
	}
	public boolean isShowPauseTip()
	{
		return isShowPauseTip;
	}
	public boolean useFullSrcnClickable()
	{
		return useFullSrcnClickable;
	}
	public boolean isSupportRichMedia()
	{
		return isSupportRichMedia;
	}
	public void setSupportRichMedia(boolean isSupport)
	{
		isSupportRichMedia = isSupport;
	}

	/**
	 * This switch and the static ones below are shared by the whole process and are not reset by
	 * clear.
	 */
	private static boolean isAdDefaultOn = true;

	public static boolean isAdDefaultOn()
	{
		return isAdDefaultOn;
	}

	public static void setAdDefaultOn(boolean isOn)
	{
		isAdDefaultOn = isOn;
	}
	public static boolean initialized()
	{
		return initialized;
	}

	/**
	 * Reads AdConfig on every call; no local copy is kept.
	 */
	@Override
	public boolean shouldAutoPlay()
	{
		return AdConfig.getInstance().isAutoPlay();
	}



	private static boolean isEnableSkipAd = true;

	/**
	 * 跳过广告位接口的开关
	 */
	public static boolean isEnableSkipAd()
	{
		return isEnableSkipAd;
	}

	public static void setEnableSkipAd(boolean enable)
	{
		isEnableSkipAd = enable;
	}

	/**
	 * 栏目来源
	 */
	private String mAppChannel = "";
	/**
	 * TV_CHID
	 */
	private String mTvChid = "";

	@Override
	public void setAppChannel(String channel)
	{
		this.mAppChannel = channel;
	}

	public String getAppChannel()
	{
		return mAppChannel;
	}

	@Override
	public void setTvChid(String channel)
	{
		this.mTvChid = channel;
	}

	public String getTvChid()
	{
		return mTvChid;
	}

	public String getAssetsPath()
	{
		return mAssetsPath;
	}

	@Override
	public void setAssetsPath(String path)
	{
		this.mAssetsPath = path;
	}

	private boolean interceptVideoAdKeyevent = true;
	public void setInterceptVideoAdKeyevent(boolean isNeed)
	{
		interceptVideoAdKeyevent = isNeed;
	}
	public boolean getInterceptVideoAdKeyevent()
	{
		return interceptVideoAdKeyevent;
	}

}
