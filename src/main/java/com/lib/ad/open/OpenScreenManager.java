/*
 * Fetches one open-screen ad, decides whether it can be shown, plays it as a picture or video and
 * reports exposure and click events. requestOpenScreenAd starts a 3 s timer and an HTTP request,
 * and whichever finishes first wins through the shared flags mIsRequestDown and mIsRequestTimeOut.
 * On a response, dealAdInfo reads the ad list from memory storage, picks mAdInfo and mIsMatch, and
 * signals hasAdData or hasNoAd. The host then calls execShowAd, which plays a local file, an
 * online video URL or a downloaded picture. initView must come first, because every outcome is
 * reported through the callbacks it stores.
 */
package com.lib.ad.open;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.lib.ad.open.define.AdDefine;
import com.lib.ad.open.tasks.AdHttpRequests;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.util.BaseTimer;
import com.lib.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class OpenScreenManager {
    private static final String TAG = "OpenScreenManager";
    /**
     * In milliseconds. If dealAdInfo finishes this long or longer after the request started, the
     * ad is dropped even though it is valid.
     */
    private static final int PLAY_BLOCK_SKIP_TIME = 6000;
    /**
     * In milliseconds. This is how long requestOpenScreenAd waits before mRequestTimeOutCallback
     * reports a timeout.
     */
    private static final long REQUEST_TIME_OUT_TIME = 3000l;
    /**
     * jumpAd compares this with linkValue, and only when linkType is 58.
     */
    private static final String MTVIP_TENCENT_CODE = "90";

    private ShowOpenScreenAdCallback mShowOpenScreenAdCallback = null;
    private PlayAdCallback mPlayAdCallback = null;
    private OpenScreenView mAdView = null;
    private AdDefine.OpenScreenAdInfo mAdInfo = null;
    /**
     * Set by the timeout callback or by the 6 s check in dealAdInfo. Once set, it makes the
     * request feedback and the picture download result skip showing the ad.
     */
    private boolean mIsRequestTimeOut = false;
    /**
     * Set as soon as any response arrives, so that a timer firing later does not report a timeout.
     */
    private boolean mIsRequestDown = false;
    private BaseTimer mRequestTimer = new BaseTimer();
    private long mStartTime = 0;
    private long mEndTime = 0;
    private List<AdDefine.OpenScreenAdInfo> mAdList = null;
    /**
     * Passed to adStartPlay as the online/offline flag: "0" when streaming a video URL, "1" for a
     * local video. Pictures keep whatever value was last set.
     */
    private String mOnlineStatus = "1";
    /**
     * True when the current mAdInfo's file already exists locally. hasReplacePicAd recomputes it
     * whenever it swaps in the second ad.
     */
    private boolean mIsMatch = false;

    /**
     * Receives the downloaded picture for a non-local picture ad. The ad is shown only if decoding
     * produced a bitmap and no timeout has been flagged; otherwise playback is skipped through
     * onSkip.
     */
    private OpenScreenAdFileDownLoad.AdDownloadCallback mAdDownloadCallback = new OpenScreenAdFileDownLoad.AdDownloadCallback() {
        @Override
        public void onBitMap(Bitmap bitmap) {
            if (null != bitmap && !mIsRequestTimeOut) {
                Logger.getInstance().log(TAG, "picture load success, show ad");
                if (null != mAdView && null != mAdInfo) {
                    mAdView.setDataInfo(mAdInfo);
                    mAdView.playPictureAd(bitmap);
                    uploadExposeInfo();
                }
            } else {
                Logger.getInstance().log(TAG, "picture load fail, skip ad");

                if (null != mPlayAdCallback) {
                    mPlayAdCallback.onSkip();
                }
            }
        }
    };

    /**
     * Handles the open-screen request response. The data argument is not read: dealAdInfo takes
     * the ad list from memory storage instead. A response that arrives after a timeout is ignored
     * completely.
     */
    private EventParams.Feedback mRequestOpenScreenAdFeedback = new EventParams.Feedback() {

        @Override
        public <T> void processFeedback(int result, String retMsg, boolean hasData, T data) {
            Logger.getInstance().log(TAG, "mRequestOpenScreenAdFeedback");
            // This is set before the timeout check, so a timer that fires after the response sees
            // it and stays silent.
            mIsRequestDown = true;
            if (!mIsRequestTimeOut) {
                mRequestTimer.cancel();
                if (!hasData) {
                    Logger.getInstance().log(TAG, "ad request fail");
                    hasNoAd();
                } else {
                    dealAdInfo();
                }
            }
        }
    };

    /**
     * Fires after REQUEST_TIME_OUT_TIME. The timeout is reported only if no response has arrived
     * yet, and the timer is cancelled in both cases.
     */
    private BaseTimer.TimerCallback mRequestTimeOutCallback = new BaseTimer.TimerCallback() {
        @Override
        public void callback() {
            Logger.getInstance().log(TAG, "mRequestTimeOutCallback");

            if (!mIsRequestDown) {
                mIsRequestTimeOut = true;
                if (null != mShowOpenScreenAdCallback) {
                    mShowOpenScreenAdCallback.requestOutTime();
                }

                OpenScreenBILogHelper.uploadErrorSkipBI("", "request timeOut", "1");
            }

            mRequestTimer.cancel();
        }
    };

    public interface ShowOpenScreenAdCallback {
        void hasNoAd();
        void hasAdData();
        void requestOutTime();
    }

    public interface PlayAdCallback {
        void onStart();
        void onFinish();
        void onSkip();
        void onError(String errorInfo);
        void onReadySkip();
    }

    /**
     * Must be called before requestOpenScreenAd. Otherwise the results and skips are only logged,
     * and the picture cannot be shown.
     */
    public void initView(OpenScreenView adView, ShowOpenScreenAdCallback showOpenScreenAdCallback, PlayAdCallback playAdCallback) {
        mAdView = adView;
        mShowOpenScreenAdCallback = showOpenScreenAdCallback;
        mPlayAdCallback = playAdCallback;
    }

    public void requestOpenScreenAd() {
        Logger.getInstance().log(TAG, "requestOpenScreenAd");
        OpenScreenBILogHelper.adStartRequest();

        // Uptime at the start of the request. dealAdInfo measures elapsed time from this value
        // against PLAY_BLOCK_SKIP_TIME.
        mStartTime = SystemClock.uptimeMillis();
        mRequestTimer.start(REQUEST_TIME_OUT_TIME, mRequestTimeOutCallback);
        AdHttpRequests.requestOpenScreenAd(mRequestOpenScreenAdFeedback);
    }

    public void requestAdConfig() {
        AdHttpRequests.requestAdConfig();
    }

    /**
     * Assumes dealAdInfo has set mAdInfo, which happens before hasAdData is signalled. Calling it
     * earlier dereferences a null mAdInfo.
     */
    public void execShowAd() {
        if (mIsMatch) {
            Logger.getInstance().log(TAG, "execShowAd play ad playModelOffline");
            // Holds the creative id of a video whose playback crashed earlier. If it equals this
            // video's id, the ad is skipped rather than replayed.
            String creativeId = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("open_screen_ad_crashed", "", 2);
            Logger.getInstance().log(TAG, "execShowAd crashCreativeId = " + creativeId);
            if (!TextUtils.isEmpty(creativeId) && creativeId.equals(mAdInfo.creativeId) && AdDefine.VIDEO.equals(mAdInfo.adType)) {
                Logger.getInstance().log(TAG, "last play video ad crashed");
                OpenScreenBILogHelper.uploadErrorSkipBI("" + mAdInfo.adPuttingId, "last play video ad crashed", "1");
                skipAd();
            } else {
                String filePath = OpenScreenAdFileDownLoad.getInstance().getAdFilePath(mAdInfo);
                if (AdDefine.VIDEO.equals(mAdInfo.adType)) {
                    if (null != mAdView) {
                        mOnlineStatus = "1";
                        // Marks the ad as played from a local file. copyFileToStorage acts only
                        // when playModel is "1".
                        mAdInfo.playModel = "1";
                        mAdView.setDataInfo(mAdInfo);
                        mAdView.playVideoAd(filePath, false);
                        uploadExposeInfo();
                    }
                } else {
                    if (null != mAdView) {
                        mAdView.setDataInfo(mAdInfo);
                        mAdView.playPictureAd(getLocalPicAD(filePath));
                        uploadExposeInfo();
                    }
                }
            }
        } else {
            // Not found locally: a video streams from its URL only when playModel is "0", while a
            // picture is downloaded and then shown by mAdDownloadCallback.
            if (AdDefine.VIDEO.equals(mAdInfo.adType)) {
                // Clears the crash marker and the sdcard flag before an online video plays.
                CoreInitializer.getStorageManager().saveSharedPreferenceData("open_screen_ad_crashed", "", 2);
                CoreInitializer.getStorageManager().saveSharedPreferenceData("open_screen_ad_is_sdcard", false, 2);
                if ("0".equals(mAdInfo.playModel)) {
                    Logger.getInstance().log(TAG, "execShowAd play ad playModelOnline");
                    if (null != mAdView) {
                        mOnlineStatus = "0";
                        mAdView.setDataInfo(mAdInfo);
                        mAdView.playVideoAd(mAdInfo.adMaterialUrl, true);
                        uploadExposeInfo();
                    }
                }
            } else {
                OpenScreenAdFileDownLoad.getInstance().downLoadByte(mAdInfo, mAdDownloadCallback);
            }
        }
    }

    public boolean isCanSkip() {
        return null != mAdView ? mAdView.isCanSkip() : false;
    }

    public void pauseVideoAd() {
        if (null != mAdView) {
            mAdView.pauseVideoAd();
        }
    }

    public boolean isCanLink() {
        if (null != mAdInfo) {
            return 1 == mAdInfo.supportLink;
        } else {
            return false;
        }
    }

    /**
     * Returns -1 when linking is not supported or a type-58 link is not the Tencent code;
     * otherwise returns the router result. Only a result of 0 records the jump flag and uploads
     * the click.
     */
    public int jumpAd() {
        int result = -1;

        Logger.getInstance().log(TAG, "jumpAd");
        if (null != mAdInfo && 1 == mAdInfo.supportLink) {
            // link type 58 only jumps for the Tencent code
            if (58 == mAdInfo.linkType && !MTVIP_TENCENT_CODE.equals(mAdInfo.linkValue)) {
                return result;
            }

            result = AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(),
                    new BasicRouterInfo.RouterInfoBuilder().setFrom("ad_open_screen")
                            .setLinkType(mAdInfo.linkType).setLinkValue(mAdInfo.linkValue)
                            .setContentType(mAdInfo.contentType).setSid(mAdInfo.linkValue)
                            .setLiveType(mAdInfo.liveType).setLiveType2(mAdInfo.liveType2)
                            .setRouterLauncherActivity(true).build());

            if (0 == result) {
                OpenScreenBILogHelper.fixOpenScreenPathInfo();
                StorageUtil.putMemory("open_screen_jump", true);
                uploadClickInfo();
            }
        }

        return result;
    }

    /**
     * Releases and drops the view. After this, isCanSkip returns false and the other calls do
     * nothing to the view.
     */
    public void adPlayEnd() {
        if (null != mAdView) {
            mAdView.release();
            mAdView = null;
        }
    }

    /**
     * Runs only for ads that were played from a local file (playModel "1"). The source path is
     * looked up before open_screen_ad_is_sdcard is stored as true, and the destination path after
     * it. Both paths go into a shell cp command, and any exception is printed and ignored.
     */
    public void copyFileToStorage() {
        Logger.getInstance().log(TAG, "copyFileToStorage : playModel = " + (null != mAdInfo ? mAdInfo.playModel : null));
        if (null != mAdInfo && "1".equals(mAdInfo.playModel)) {
            try {
                String from = OpenScreenAdFileDownLoad.getInstance().getAdFilePath(mAdInfo);
                CoreInitializer.getStorageManager().saveSharedPreferenceData("open_screen_ad_is_sdcard", true, 2);
                String to = OpenScreenAdFileDownLoad.getInstance().getAdFilePath(mAdInfo);
                OpenScreenAdFileDownLoad.getInstance().exec("cp  " + from + " " + to);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the exposure monitor, the single-id exposure count and the BI play and view events for
     * the current mAdInfo.
     */
    private void uploadExposeInfo() {
        AdUtil.uploadExposeMonitor(mAdInfo);
        List<Integer> adIdList = new ArrayList<>();
        adIdList.add(Integer.valueOf(mAdInfo.adPuttingId));
        AdHttpRequests.uploadExposeCount(adIdList, null);
        OpenScreenBILogHelper.adStartPlay(mAdInfo.adPuttingId, mOnlineStatus);
        OpenScreenBILogHelper.uploadViewBI(true, "", "");
    }

    private void uploadClickInfo() {
        AdUtil.uploadClickMonitor(mAdInfo);
        List<Integer> adIdList = new ArrayList<>();
        adIdList.add(Integer.valueOf(mAdInfo.adPuttingId));
        AdHttpRequests.uploadClickCount(adIdList, null);
        OpenScreenBILogHelper.uploadClickBI("ok");
    }

    /**
     * Chooses the first ad in the list. For a video that cannot play, it may fall back to the
     * second entry through hasReplacePicAd. It then applies the 6 s limit. For example, a request
     * started at uptime 1000 and finished at 7500 has taken 6500 ms, which is 6000 or more, so
     * hasNoAd is called.
     */
    private void dealAdInfo() {
        mAdList = (List<AdDefine.OpenScreenAdInfo>) CoreInitializer.getStorageManager().getMemoryData("open_screen_ad_list");
        // 是否有返回广告列表
        if (null != mAdList && mAdList.size() > 0) {
            mAdInfo = mAdList.get(0);
            if (mAdInfo == null) {
                Logger.getInstance().log(TAG, "mAdInfo is null");
                hasNoAd();
                return;
            }
            // 广告类型(VIDEO、PIC)
            if (!TextUtils.isEmpty(mAdInfo.adType) && (AdDefine.VIDEO.equals(mAdInfo.adType) || AdDefine.PICTURE.equals(mAdInfo.adType))) {

                mIsMatch = matchLocalAd();
                Logger.getInstance().log(TAG, "mIsMatch = " + mIsMatch);
                // 是否视频
                if (AdDefine.VIDEO.equals(mAdInfo.adType)) {
                    // playModel 播放方式(0 线上、 1 线下)
                    if ("0".equals(mAdInfo.playModel)) {
                        // Online video: the ad is dropped only if the URL is invalid, the file is
                        // not local and there is no second ad. Because of short-circuiting,
                        // hasReplacePicAd (which replaces mAdInfo) runs only when both earlier
                        // tests fail.
                        if (!isUrlValid() && !mIsMatch && !hasReplacePicAd()) {
                            Logger.getInstance().log(TAG, "online video ad has no replace picture ad");
                            OpenScreenBILogHelper.uploadErrorSkipBI(mAdInfo.adPuttingId + "", "url error", mAdInfo.playModel + "");
                            hasNoAd();
                            return;
                        }
                    } else if (!mIsMatch && !hasReplacePicAd()) {
                        Logger.getInstance().log(TAG, "has no replace picture ad");
                        OpenScreenBILogHelper.uploadErrorSkipBI(mAdInfo.adPuttingId + "", "has no replace picture ad", mAdInfo.playModel + "");
                        hasNoAd();
                        OpenScreenAdFileDownLoad.getInstance().downLoadFile(mAdInfo);
                        return;
                    }
                }
                // The mEndTime > mStartTime guard keeps a start time of 0 or a reversed value from
                // passing the subtraction test.
                mEndTime = SystemClock.uptimeMillis();
                if (mEndTime > mStartTime && mEndTime - mStartTime >= PLAY_BLOCK_SKIP_TIME) {
                    Logger.getInstance().log(TAG, "ad enter app, PLAY_BLOCK_SKIP_TIME, show animation");
                    // Flagging a timeout here also blocks a later picture download from showing.
                    mIsRequestTimeOut = true;
                    OpenScreenBILogHelper.uploadErrorSkipBI(mAdInfo.adPuttingId + "", "timeOut", mAdInfo.playModel + "");
                    hasNoAd();
                } else if (null != mShowOpenScreenAdCallback) {
                    mShowOpenScreenAdCallback.hasAdData();
                }
            } else {
                Logger.getInstance().log(TAG, "ad type error");
                hasNoAd();
                OpenScreenBILogHelper.uploadErrorSkipBI(mAdInfo.adPuttingId + "", "ad type error", mAdInfo.playModel + "");
            }
        } else {
            Logger.getInstance().log(TAG, "has no ad list");
            hasNoAd();
        }
    }

    /**
     * Returns null when the file is missing. The decode result is returned as it is.
     */
    private Bitmap getLocalPicAD(String filePath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Side effect: when a second ad exists, it replaces mAdInfo and mIsMatch is recomputed for it.
     * The method returns true even if that ad's file is not local.
     */
    private boolean hasReplacePicAd() {
        boolean hasAd = false;

        if (null != mAdList && mAdList.size() > 1) {
            hasAd = true;
            mAdInfo = mAdList.get(1);
            mIsMatch = matchLocalAd();
            Logger.getInstance().log(TAG, "has replace picture ad  mIsMatch = " + mIsMatch);
        }

        return hasAd;
    }

    private boolean isUrlValid() {

        if (!TextUtils.isEmpty(mAdInfo.adMaterialUrl)) {
            try {
                URI uri = new URI(mAdInfo.adMaterialUrl);
                if ((uri.getHost() == null) || (!("http".equalsIgnoreCase(uri.getScheme()) || ("https".equalsIgnoreCase(uri.getScheme()))))) {
                } else {
                    Logger.getInstance().log(TAG, "judge url : url valid");
                    return true;
                }
            } catch (URISyntaxException e) {
                Logger.getInstance().log(TAG, "judge url valid error : " + e);
            }
        }

        return false;
    }

    /**
     * Hides the view and reports no ad to the show callback. skipAd does the same through the play
     * callback's onSkip.
     */
    private void hasNoAd() {
        if (null != mAdView) {
            mAdView.setVisibility(View.GONE);
        }
        if (null != mShowOpenScreenAdCallback) {
            mShowOpenScreenAdCallback.hasNoAd();

        }
    }

    private void skipAd() {
        if (null != mAdView) {
            mAdView.setVisibility(View.GONE);
        }
        if (null != mPlayAdCallback) {
            mPlayAdCallback.onSkip();
        }
    }

    /**
     * True when the file path for mAdInfo is non-empty and that file exists on disk.
     */
    private boolean matchLocalAd() {
        String filePath = OpenScreenAdFileDownLoad.getInstance().getAdFilePath(mAdInfo);
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }
}
