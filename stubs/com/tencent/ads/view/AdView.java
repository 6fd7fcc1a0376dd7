// Stand-in for the ad SDK's ad view: takes an ad request and answers it as an ad service with no ads would.
package com.tencent.ads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ads.service.AdResponse;

import java.util.Map;

public class AdView extends FrameLayout {
    /** Why an ad stopped before its end. */
    public enum SkipCause {
        USER_SKIP, USER_RETURN, PLAY_FAILED, PLAY_STUCK, FORCE_SKIP, OTHER_REASON
    }

    /** The error an ad request gets when the ad service has no ad for it. */
    public static final int NO_AD = 101;

    public Context mContext;
    public AdListener mAdListener;
    protected AdRequest mAdRequest;
    public AdResponse mAdResponse;
    public int mAdType;
    public int mCurrentAdItemIndex = -1;
    private boolean enableClick = true;

    public AdView(Context context) {
        super(context);
        mContext = context;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    /** Asks the ad service; its answer (no ad) reaches the listener on the main thread. */
    public void loadAd(AdRequest request) {
        mAdRequest = request;
        mAdType = request.getAdType();
        new Handler(Looper.getMainLooper()).post(() -> fireFailedEvent(new ErrorCode(NO_AD, "no ad")));
    }

    public AdRequest getAdRequest() {
        return mAdRequest;
    }

    public void setAdResponse(AdResponse response) {
        mAdResponse = response;
        mCurrentAdItemIndex = 0;
        onStartAd(0);
    }

    public void fireFailedEvent(ErrorCode errorCode) {
        if (mAdListener != null) {
            mAdListener.onFailed(errorCode);
        }
    }

    protected void onStartAd(int index) {
    }

    protected void onSwitchAd(int index) {
    }

    public void attachTo(ViewGroup parent) {
        close();
        parent.addView(this);
    }

    public void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void informAdPrepared() {
    }

    public void informAdFinished() {
        close();
    }

    public void informAdSkipped(SkipCause cause) {
        close();
    }

    public int getAdPlayedDuration() {
        return 0;
    }

    public int getVideoDuration() {
        return 0;
    }

    public boolean isWarnerVideo() {
        return false;
    }

    public boolean hasLandingView() {
        return false;
    }

    public void closeLandingView() {
    }

    public void setEnableClick(boolean enable) {
        enableClick = enable;
    }

    protected void doClick() {
        if (enableClick && mAdListener != null) {
            mAdListener.onFullScreenClicked();
        }
    }

    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    public void triggerInstantUIStrategy(Map<String, Object> strategy) {
    }
}
