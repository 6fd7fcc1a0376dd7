/*
 * Base frame view for a rich-media ad whose subclasses load the ad URL, inject JavaScript and
 * react to video, landing-page and app lifecycle events. This class holds the Context and the
 * RichMediaController the subclass calls back into. It also keeps a per-instance mute flag over
 * the system music stream. When the view is detached from its window it unmutes, so a mute set by
 * this view does not outlive it.
 */
package com.tencent.adcore.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.adcore.utility.AdLog;

public abstract class AdCoreBaseMraidAdView extends FrameLayout {
    private static final String TAG = "BaseMraidAdView";
    protected Context mContext = null;

    /**
     * Values passed to onApplicationBecomeActive and onApplicationResignActive to tell subclasses
     * what caused the change.
     */
    public enum ActiveType {
        BACKGROUND, SCREEN_LOCK, SCREEN_LIGTH, LANDING_PAGE
    };

    public RichMediaController mRichMediaAdView = null;
    /**
     * True only after this instance has muted the music stream. mute and unmute both check it, so
     * repeated calls do nothing and unmute never lifts a mute this view did not set.
     */
    private boolean isMute = false;

    public AdCoreBaseMraidAdView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public AdCoreBaseMraidAdView(Context context, RichMediaController webController) {
        super(context);
        this.mContext = context;
        this.mRichMediaAdView = webController;
    }

    public void setRichMediaAdView(RichMediaController mView) {
        this.mRichMediaAdView = mView;
    }

    public void onNetworkStatusChange(String net_state) {
    }

    public abstract void loadRichAdUrl(String url);

    public abstract void injectJavaScript(String javascript);

    public abstract void stop();

    public abstract void destroy();

    public abstract boolean onTouchEvent(View view, MotionEvent motionEvent);

    public void mute() {
        AdLog.debug(TAG, "mute, isMute: " + isMute);
        // With no Context nothing changes, including the flag, so a later unmute also does
        // nothing.
        if (mContext != null && !isMute) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            isMute = true;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
        }
    }

    public void unmute() {
        AdLog.debug(TAG, "unmute, isMute: " + isMute);
        if (mContext != null && isMute) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            isMute = false;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
        }
    }

    public boolean isMute() {
        return isMute;
    }

    public abstract void onVideoClosed();

    public abstract void onVideoDurationChanged(int durationMs);

    public abstract void onLandingPageClosed();

    public abstract void onApplicationBecomeActive(Enum<ActiveType> activeType);

    public abstract void onApplicationResignActive(Enum<ActiveType> activeType);

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLog.debug(TAG, "onDetachedFromWindow, unmute.");
        // The stream is restored only if this instance muted it, because unmute checks the flag
        // first.
        unmute();
    }

}
