/*
 * Shows one open-screen ad, either a video played through the player or a bitmap, with overlays
 * for the remaining time, a skip hint and a link prompt. Callers set the callback and call
 * setDataInfo before playVideoAd or playPictureAd, because the duration and the skip and link
 * flags come from that data. Picture ads are timed by a CountDownTimer and video ads by player
 * position events. Both paths end in refreshTime, which updates the seconds left and the skip
 * countdown, and fires onReadySkip once. The callback receives onStart, onFinish and onError;
 * release stops the timer, detaches the callback and destroys the player.
 */
package com.lib.ad.open;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.ad.R;
import com.lib.ad.open.define.AdDefine;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.belravex.player.MoreTvPlayer;
import com.belravex.player.MoreTvPlayerStore;
import com.belravex.player.core.MediaEventCallback;
import com.plugin.res.ResManager;

/**
 *   開屏廣告展示控件
 */
public class OpenScreenView extends FocusRelativeLayout {

    private static final String TAG = "OpenScreenView";

    private FocusFrameLayout mVideoAdLayout;
    private FocusImageView mPictureAdView;
    private FocusRelativeLayout mTimeLayout;
    private FocusTextView mTimeCountView;
    private FocusTextView mNoCountView;
    private FocusRelativeLayout mSkipLayout;
    private FocusTextView mSkipTimeView;
    private FocusImageView mSkipRightView;
    private FocusRelativeLayout mLinkLayout;
    private FocusImageView mLinkOkView;
    private FocusTextView mLinkTitleView;

    /**
     * Created in initView and bound to mVideoAdLayout; release destroys it and sets it to null.
     */
    private MoreTvPlayer mPlayer;

    private AdDefine.OpenScreenAdInfo mAdInfo;
    /**
     * Seconds of playback after which skipping is allowed. It stays 0 unless minDuration fits
     * inside the ad duration.
     */
    private int mSkipDuration = 0;
    /**
     * True when the creative type is exactly "internal"; such ads show no time overlay.
     */
    private boolean mIsInternal;
    private int mAdPlayDuration;
    /**
     * Remaining seconds last passed to refreshTime. getPlayDuration uses it to derive elapsed
     * time, and the position handler uses it to ignore backward jumps.
     */
    private int mRemainDuration = 0;
    private boolean mIsSkip = false;
    private boolean mIsLink = false;

    /**
     * Latch set by a play error; every later player event is then ignored.
     */
    private boolean mIsVideoError = false;
    /**
     * Latch that keeps onFinish from firing twice, once from a position past the end and again
     * from the play-complete event.
     */
    private boolean mIsVideoPlayComplete = false;

    /**
     * Stays true until the skip countdown reaches zero. Both calls to setSkipTime check it, so
     * onReadySkip fires at most once.
     */
    private boolean mIsNeedRefreshSkipTime = true;
    /**
     * Set by showAdInfo when skipping is on but the duration is not positive; the skip text then
     * counts the time value directly.
     */
    private boolean mIsSkipTime = false;

    /**
     * Used only by picture ads. It is built once and kept until release.
     */
    private CountDownTimer mCountDownTimer;

    private OpenScreenManager.PlayAdCallback mPlayAdCallback;

    public OpenScreenView(Context context) {
        super(context);
        initView();
    }

    public OpenScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OpenScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 設置播放回调
     */
    public void setPlayCallback(OpenScreenManager.PlayAdCallback playAdCallback) {
        mPlayAdCallback = playAdCallback;
    }

    /**
     * 設置數據源
     */
    public void setDataInfo( AdDefine.OpenScreenAdInfo adInfo) {
        mAdInfo = adInfo;
        if (mAdInfo != null) {
            mAdPlayDuration = mAdInfo.adDuration;
            Logger.getInstance().log(TAG, "mAdPlayDuration = " + mAdPlayDuration);
            mIsInternal = "internal".equals(mAdInfo.creativeType);
            mIsSkip = mAdInfo.supportSkip == 1;
            mIsLink = mAdInfo.supportLink == 1;
            // Example: adDuration 10 and minDuration 5 give a skip after 5 seconds. minDuration 12
            // turns skipping off. minDuration 0 leaves mSkipDuration unchanged, so skipping can be
            // ready at the first refresh.
            if (mAdInfo.minDuration > 0 && mAdInfo.minDuration <= mAdPlayDuration) {
                mSkipDuration = mAdInfo.minDuration;
            } else if (mAdPlayDuration < mAdInfo.minDuration) {
                mIsSkip = false;
            }
        }
    }

    /**
     * 播放視頻廣告
     */
    public void playVideoAd(String videoUrl, boolean isLocalAd) {
        Logger.getInstance().log(TAG,"playVideoAd : videoUrl = " + videoUrl + " online = " + isLocalAd);
        // Configuration values are in seconds and are multiplied by 1000 for the player timeouts;
        // without a stored config the player keeps its own limits.
        AdDefine.OpenScreenAdConfig adConfig = (AdDefine.OpenScreenAdConfig) CoreInitializer.getStorageManager().getMemoryData("open_screen_ad_config");
        if (adConfig != null) {
            Logger.getInstance().log(TAG, "loadTime = " + adConfig.loadTime + ", catonTime = " + adConfig.catonTime + ", catonFrequency = " + adConfig.catonFrequency);
            mPlayer.setPlayTimeout(adConfig.loadTime * 1000l, adConfig.catonTime * 1000l);
            mPlayer.setPlayButtferLimit(adConfig.catonFrequency);
        }

        mPlayer.playVideoSource(videoUrl, 0 ,false, true);
    }

    /**
     * 播放圖片廣告
     */
    public void playPictureAd(Bitmap bitmap) {
        Logger.getInstance().log(TAG,"playPictureAd");
        if (mPlayAdCallback != null) {
            mPlayAdCallback.onStart();
        }
        mVideoAdLayout.setVisibility(GONE);
        mPictureAdView.setVisibility(VISIBLE);
        mPictureAdView.setImageBitmap(bitmap);
        // Defaults to 3 seconds before showAdInfo runs, so a picture ad always shows the time
        // layout and never the no-count view.
        if (mAdPlayDuration <= 0) {
            mAdPlayDuration = 3;
        }

        showAdInfo();

        // A second call reuses the existing timer, keeping the duration it was built with.
        if (mCountDownTimer == null) {
            // Ticks every 100 ms over the whole duration, and convertTime turns each remaining
            // millisecond value into whole seconds.
            mCountDownTimer = new CountDownTimer(mAdPlayDuration * 1000, 100l) {
                @Override
                public void onTick(long l) {
                    Logger.getInstance().log(TAG, "onTick : l = " + l);
                    refreshTime(convertTime(l));
                }

                @Override
                public void onFinish() {
                    Logger.getInstance().log(TAG, "ad play onFinish");
                    if (mPlayAdCallback != null) {
                        mPlayAdCallback.onFinish();
                    }
                }
            };
        }
        mCountDownTimer.start();
    }

    /**
     * 返回当前是否可以跳過
     */
    public boolean isCanSkip() {
        // Becomes true only after setSkipTime has received a value of zero or less.
        return !mIsNeedRefreshSkipTime;
    }

    /**
     * 暫停視頻廣告
     */
    public void pauseVideoAd() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * 資源釋放
     */
    public void release() {
        // Overlays are hidden first, then the timer and callback are dropped so no late tick or
        // player event reaches the caller.
        mTimeLayout.setVisibility(GONE);
        mSkipLayout.setVisibility(GONE);
        mLinkLayout.setVisibility(GONE);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        mPlayAdCallback = null;
        if (mPlayer != null) {
            mPlayer.destroy();
            mPlayer = null;
        }
        mPictureAdView.setImageResource(android.R.color.transparent);

    }


    private void showAdInfo() {
        // Called both for picture ads and for a prepared video, after mAdInfo has been set; with
        // no data nothing is shown.
        if (mAdInfo != null) {    //內置開屏不顯示時間布局
            if (mIsInternal == false) {
                // A non-positive duration shows the no-count view instead of a countdown and
                // switches the skip text to count on its own.
                if (mAdPlayDuration <= 0) {
                    if (mIsSkip) {
                        mIsSkipTime = true;
                    }
                    mNoCountView.setVisibility(VISIBLE);
                } else {
                    mTimeLayout.setVisibility(VISIBLE);
                }
            }
            if (mIsSkip) {
                mSkipLayout.setVisibility(VISIBLE);
            }
            if (mIsLink) {
                // Without copy text, the link layout is shown with the title it already had.
                if (!TextUtils.isEmpty(mAdInfo.copyLink)) {
                    mLinkTitleView.setText(mAdInfo.copyLink);
                }
                mLinkLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 播放时间
     */
    private int convertTime(long l) {
        // Rounds up, so 2350 ms left shows 3, and any value above zero shows at least 1.
        int time = (int) Math.ceil(l * 0.001f);
        // Caps the first ticks, which can round above the duration, at the configured seconds.
        return time > mAdPlayDuration ? mAdPlayDuration : time;
    }

    /**
     * 設置跳過文本
     */
    private void setSkipTime(int time) {
        String skipString = "按右键跳过广告";
        // At zero or below, the text changes to the plain prompt and skipping becomes available
        // for the rest of the view's life.
        if (time > 0) {
            skipString = time + " 秒后按右键跳过广告";
        } else {
            mIsNeedRefreshSkipTime = false;
            if (mPlayAdCallback != null) {
                mPlayAdCallback.onReadySkip();
            }
        }
        mSkipTimeView.setText(skipString);
    }

    /**
     * 時間刷新
     */
    private void refreshTime(int time) {
        Logger.getInstance().log(TAG,"refreshTime : time = " + time);
        // When the duration is unknown, only the skip text is updated and the time text is left as
        // it is.
        if (mIsSkipTime && mIsNeedRefreshSkipTime) {
            setSkipTime(time);
            //刷新完成後，不需要再下面刷新時間文本
        } else {
            if (mIsInternal == false) {
                mTimeCountView.setText("" + time);
            }

            if (mIsSkip && mIsNeedRefreshSkipTime) {
                // Converts the remaining time into seconds until skipping. Example: duration 10,
                // skip after 5, 8 seconds left gives 8 - 10 + 5 = 3; at 5 seconds left the result
                // is 0 and skipping opens.
                setSkipTime(time - mAdPlayDuration + mSkipDuration);
            }
        }
        mRemainDuration = time;
    }

    /**
     * 獲取播放的時間秒數
     * @return 播放的時間秒數
     */
    private int getPlayDuration() {
        int time = 0;
        // Example: duration 10 with 7 seconds remaining gives 3 seconds played; an unknown
        // duration always gives 0.
        if (mAdPlayDuration > 0)
            time = mAdPlayDuration - mRemainDuration;
        if (time < 0)
            time = 0;
        return time;
    }

    /**
     * 控件初始化
     */
    private void initView() {

        //加載布局資源ID
        ResManager.getInstance().inflate(R.layout.view_open_screen, this, true);

        //獲取布局控件
        mPictureAdView = (FocusImageView) findViewById(R.id.open_screen_picture_ad);
        mVideoAdLayout = (FocusFrameLayout) findViewById(R.id.open_screen_video_ad_layout);
        mTimeLayout = (FocusRelativeLayout) findViewById(R.id.open_screen_time_layout);
        mTimeCountView = (FocusTextView) findViewById(R.id.open_screen_time_count_time);
        mNoCountView = (FocusTextView) findViewById(R.id.open_screen_no_time);
        mSkipLayout = (FocusRelativeLayout) findViewById(R.id.open_screen_skip_layout);
        mSkipTimeView = (FocusTextView) findViewById(R.id.open_screen_skip);
        mLinkLayout = (FocusRelativeLayout) findViewById(R.id.open_screen_link_layout);
        mLinkTitleView = (FocusTextView) findViewById(R.id.open_screen_link_title);
        mSkipRightView = (FocusImageView) findViewById(R.id.open_screen_skip_img);
        mSkipRightView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ad_icon_right));
        mLinkOkView = (FocusImageView) findViewById(R.id.open_screen_link_img);
        mLinkOkView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ad_icon_ok));


        //初始化moretvPlayer并設置大小約束
        mPlayer = MoreTvPlayerStore.getPlayer(getContext().getApplicationContext(), mVideoAdLayout, mMediaEventCallback, null, MoreTvPlayer.PlayerTypes.NATIVE_PLAYER);
        // Limits the player's video area to a full 1920x1080 screen, scaled by ScaleUtil.
        mPlayer.setBoundary(0, 0, ScaleUtil.scale(1920), ScaleUtil.scale(1080));
    }

    /**
     * MoreTvPlayer事件監聽
     */
    private MediaEventCallback mMediaEventCallback = new MediaEventCallback() {
        @Override
        public void onPlayEvent(int event, Bundle bundle) {
            // After release the callback is null, so player events that arrive later are dropped.
            if (mPlayAdCallback == null) {
                return;
            }
            //視頻廣告刷新時間和回調使用
            if (mIsVideoError) {
                Logger.getInstance().log(TAG, "mediaEventCallback video play error has occurred");
            } else {
                switch (event){
                    case MediaEventCallback.EVENT_MEDIA_STARTPLAY:
                        Logger.getInstance().log(TAG,"mediaEventCallback EVENT_MEDIA_STARTPLAY");
                        // onStart is posted to the view's thread, and the callback is checked
                        // again because release may have run before the post executes.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mPlayAdCallback != null) {
                                    mPlayAdCallback.onStart();
                                }
                            }
                        });
                        break;
                    case MediaEventCallback.EVENT_MEDIA_PLAY_ERROR:
                        Logger.getInstance().log(TAG, "mediaEventCallback EVENT_MEDIA_PLAY_ERROR");
                        mIsVideoError = true;
                        String errorCode = "";
                        if (bundle != null) {
                            // String.valueOf turns a missing value into the text "null" rather
                            // than failing.
                            errorCode = String.valueOf(bundle.get("BIString"));
                        }
                        mPlayAdCallback.onError(errorCode);
                        break;
                    case MediaEventCallback.EVENT_MEDIA_PREPARED:
                        Logger.getInstance().log(TAG,"mediaEventCallback EVENT_MEDIA_PREPARED");
                        mVideoAdLayout.setVisibility(VISIBLE);
                        showAdInfo();
                        // Starts the countdown at the full duration so the first position events
                        // are measured against it.
                        mRemainDuration = mAdPlayDuration;
                        refreshTime(mAdPlayDuration);
                        break;
                    case MediaEventCallback.EVENT_MEDIA_POSITION_CHANGED:
                        long currentTime = bundle.getLong("time");
                        Logger.getInstance().log(TAG,"mediaEventCallback EVENT_MEDIA_POSITION_CHANGED, currentTime = " + currentTime);
                        // Rounds milliseconds to the nearest second, so 3400 becomes 3 and 2600
                        // becomes 3.
                        int tmpTime = (int) Math.round(currentTime/1000.0);
                        Logger.getInstance().log(TAG,"mediaEventCallback EVENT_MEDIA_POSITION_CHANGED, tmpTime = " + tmpTime);
                        // If the rounded position equals the seconds already counted as played,
                        // the display is unchanged and nothing is posted.
                        if(tmpTime == getPlayDuration()){
                            return;
                        }

                        int diff = mAdPlayDuration - tmpTime;
                        // A position that moved backward would raise the remaining time. Example:
                        // 5 seconds shown and a position giving 7 is ignored, so the countdown
                        // never goes up.
                        if(mRemainDuration > 0 && diff > mRemainDuration){
                            return;
                        }

                        // Finishes only once the position is past the duration, for example 11
                        // seconds for a 10-second ad; a position exactly at the end is posted and
                        // shown as 1.
                        if(mAdPlayDuration > 0 && tmpTime > mAdPlayDuration && !mIsVideoPlayComplete) {
                            Logger.getInstance().log(TAG,"mediaEventCallback EVENT_MEDIA_POSITION_CHANGED time finish");
                            mIsVideoPlayComplete = true;
                            mPlayAdCallback.onFinish();
                            return;
                        }
                        // The view update is posted to the view's thread with the remaining
                        // seconds.
                        post(new RefreshTime(diff));
                        break;
                    case MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE:
                        // Fires onFinish only if the position handler has not already done so.
                        if(!mIsVideoPlayComplete) {
                            Logger.getInstance().log(TAG,"mediaEventCallback PLAY_COMPLETE");
                            mIsVideoPlayComplete = true;
                            mPlayAdCallback.onFinish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 處理刷新時間的類
     */
    private class RefreshTime implements Runnable {
        private int mShowTime;

        private RefreshTime(int time) {
            mShowTime = time;
        }

        public void run() {
            // A refresh posted before completion is dropped, so the overlays do not change after
            // onFinish.
            if (mIsVideoPlayComplete) {
                return;
            }
            // Remaining time is clamped to at least 1, so the countdown does not show 0 before the
            // finish event arrives.
            if (mShowTime < 1) {
                mShowTime = 1;
            }
            refreshTime(mShowTime);
        }
    }
}
