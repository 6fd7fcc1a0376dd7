/*
 * Plays the creative material through an AdVideoPlayer from the given factory. The player is
 * opened with a generated XML clip description that points at the material file. An optional "广告"
 * label is overlaid at the bottom. SoftDecodeHandler on the main looper performs the timed steps:
 * start after prepare, label display, prepare timeout, hiding after completion and delayed repeat.
 * As in the mobile view, status, pauseTime and completionTime let resume continue a pending repeat
 * wait instead of restarting the player.
 */
package com.tencent.ads.view.wsj;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ads.data.CreativeItem;
import com.tencent.ads.view.AdVideoPlayer;
import com.tencent.ads.view.AdVideoPlayerFactory;
import com.tencent.ads.view.AdView;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.tads.service.AdConfig;
import com.tencent.tads.utility.TadUtil;

/**
 * Super corner view playing through an AdVideoPlayer
 */

public class TvSuperCornerView extends FrameLayout
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, AdSuperCornerView {

    /**
     * Created once in the constructor and reused across repeats; startPlayback reopens it each
     * time.
     */
    AdVideoPlayer player = null;

    private AdVideoPlayerFactory playerFactory = null;

    private AdView adView;
    private boolean started = false;
    private boolean whole;
    /**
     * Milliseconds between repeats. Below 50 with whole playback means player loopback; 50 or more
     * means a delayed MSG_REPEATPLAY after each completion.
     */
    private long interval;

    PlayStateListener listener;
    TextView adLabel;
    boolean shouldLoop;
    private CreativeItem.MaterialItem material;
    private int startPosition;
    private Handler handler;
    /**
     * Construction time in milliseconds; seekPlayer adds the elapsed time since then to
     * startPosition.
     */
    private long createTime;

    private int status;

    PlayInfo2 anchor;

    private long pauseTime;
    private long completionTime;

    public TvSuperCornerView(Context context, AdView adView, AdVideoPlayerFactory playerFactory) {
        super(context);
        handler = new SoftDecodeHandler(this, Looper.getMainLooper());
        createTime = System.currentTimeMillis();
        this.adView = adView;
        this.playerFactory = playerFactory;

        player = this.playerFactory.createAdVideoPlayer();

        // All player events call back into this view, which then forwards them to the listener or
        // to the handler.
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);

        // The label is skipped entirely when configuration hides the icon, so adLabel may stay
        // null and every use checks it.
        if (!AdConfig.getInstance().isHideTsjIcon()) {
            adLabel = createAdLabel();
            addView(adLabel);
            updateAdLabelLayout();
        }
    }

    private TextView createAdLabel() {
        TextView adLabel = new TextView(getContext());
        adLabel.setTextColor(Color.WHITE);
        adLabel.setText("广告");
        adLabel.setShadowLayer(1F, 1F, 1F, Color.BLACK);
        // Starts invisible; MSG_SHOW_AD_LABLE makes it visible after the player is prepared.
        adLabel.setVisibility(INVISIBLE);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        adLabel.setLayoutParams(lp);

        return adLabel;
    }

    final void updateAdLabelLayout() {
        // The base size is the screen width, or the adView's height when an adView is present,
        // scaled to 18 for the text size.
        int adWidth = TadUtil.screenWidth;
        if (adView != null) {
            adWidth = adView.getHeight();
        }
        if (null != adLabel) {
            adLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdCoreUtils.scaleByWidth(adWidth, 18));
            if (adLabel.getLayoutParams() != null && adLabel.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adLabel.getLayoutParams();
                // The bottom and left margins are 1 px, or a width-scaled value of 1 on screens
                // wider than 1080 px.
                int leftMargin = 1;
                if (TadUtil.screenWidth > 1080) {
                    leftMargin = AdCoreUtils.scaleByWidth(TadUtil.screenWidth, 1);
                }
                lp.leftMargin = leftMargin;
                lp.bottomMargin = leftMargin;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The label relayout is posted rather than done inline, so it runs after the current
        // layout pass.
        handler.post(new LabelLayoutRunnable(this));
    }

    @Override
    public void play() {
        AdLog.debug("AdSuperCornerManager", "playAd:");
        // Without material there is no file to play, so the listener gets onError and the player
        // is never opened.
        if (material == null) {
            if (listener != null) {
                listener.onError(this);
            }
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {
        AdLog.debug("AdSuperCornerManager", "start play soft dec:[" + player + "]begin[" + startPosition + "]");
        if (player.getView() != null) {
            // The player view is detached before re-adding, so repeated calls from repeatPlayback
            // do not add it twice.
            if (player.getView().getParent() != null)
                removeView(player.getView());
            // A timeout is scheduled only when the configured prepare timeout is positive.
            if (AdConfig.getInstance().getPreparedTimeout() > 0)
                handler.sendEmptyMessageDelayed(SoftDecodeHandler.MSG_PREPARED_TIMEOUT, AdConfig.getInstance()
                        .getPreparedTimeout());
            // Index 0 puts the video beneath the ad label, which was added first in the
            // constructor.
            addView(player.getView(), 0);

            // startPosition is passed to the player when it opens.
            player.openPlayerByURL(buildClipXml(), startPosition);
        } else {
            if (listener != null)
                listener.onError(this);
        }
    }

    private String buildClipXml() {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buf.append("<CLIPMP4>\n");
        buf.append("<ADURL>1</ADURL>\n");
        buf.append("<CLIPSINFO>\n");
        buf.append("<CLIPINFO>\n");
        // The only variable part of the clip description is the local material path.
        buf.append("<URL>").append(material.getFile().getPath()).append("</URL>\n");
        buf.append("<DURATION>15000000</DURATION>\n");
        buf.append("</CLIPINFO>\n");
        buf.append("</CLIPSINFO>\n");
        buf.append("</CLIPMP4>\n");
        return buf.toString();
    }

    @Override
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public void bindAnchor(PlayInfo2 playInfo) {
        anchor = playInfo;
        if (anchor.getCreative() != null)
            material = anchor.getCreative().getMaterial();
        whole = anchor.isWhole();
        interval = anchor.getInterval();
        // Example: an interval of 30 gives loopback in MSG_PLAYMOVIE. An interval of 50 or more
        // repeats through onCompletion and MSG_REPEATPLAY instead.
        shouldLoop = whole && (interval < 50);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setListener(PlayStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        status = 3;
        // Clears every pending message, including a repeat, the prepare timeout and a label show,
        // before stopping the player.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void pause() {
        AdLog.debug("AdSuperCornerManager", "pauseAd");
        status = 2;
        pauseTime = System.currentTimeMillis();
        // For whole playback, every pending message is dropped, not just the repeat.
        if (interval >= 0 && whole) {
            handler.removeCallbacksAndMessages(null);
        }
        try {
            if (player != null) {
                player.pause();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void resume() {
        AdLog.debug("AdSuperCornerManager", "resumeAd");
        // The condition matches a pause that came after a completion, during the wait between
        // repeats. In that case only the remaining wait is rescheduled; otherwise the player is
        // restarted.
        if (status > 1
                && completionTime > 0L
                && pauseTime > completionTime) {
            // Remaining wait before the next repeat
            if (interval >= 0 && whole) {
                // Example: interval 3000, paused 1000 ms after completion gives a repeat in 2000
                // ms. A pause 4000 ms after completion gives -1000, which is clamped to 0.
                long duration = interval - (pauseTime - completionTime);
                if (duration < 0) {
                    duration = 0;
                }

                anchor.setStatus(0);
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(SoftDecodeHandler.MSG_REPEATPLAY, duration);
            }
        } else {
            try {
                if (player != null) {
                    player.start();
                }
            } catch (Throwable e) {
                AdLog.error("AdSuperCornerManager", "resumeAd failed", e);
            }
        }
    }

    final void seekPlayer() {
        long delatTime = System.currentTimeMillis() - createTime;
        AdLog.debug("AdSuperCornerManager", "start seek :begin["
                + startPosition + "]" + "create["
                + createTime + "]delat["
                + delatTime + "]duration["
                + anchor.getDuration() + "]");
        // Example: startPosition 2000 and 3000 ms since creation give 5000. If that is below the
        // anchor duration, seekTo receives 5000 / 1000 = 5; otherwise only an error is logged.
        if (startPosition + (int) delatTime < anchor.getDuration()) {
            player.seekTo(((int) delatTime + startPosition) / 1000);
        } else {
            AdLog.error("AdSuperCornerManager", "seek out of timesection:begin["
                    + startPosition + "]" + "create["
                    + createTime + "]delat["
                    + delatTime + "]duration["
                    + anchor.getDuration() + "]");
        }
    }

    /**
     * Reopens the player through startPlayback rather than resuming it, then shows the view.
     * completionTime is reset so a later resume is not mistaken for a between-repeats wait.
     */
    final void repeatPlayback() {
        AdLog.info("AdSuperCornerManager", "repeat");

        try {
            if (player != null) {
                startPlayback();
                setVisibility(View.VISIBLE);
                anchor.setPlaying(true);
                status = 1;
                completionTime = 0L;
            }
        } catch (Throwable e) {
            AdLog.error("AdSuperCornerManager", "repeat failed", e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Cancels the prepare timeout that startPlayback scheduled.
        handler.removeMessages(SoftDecodeHandler.MSG_PREPARED_TIMEOUT);
        AdLog.info("AdSuperCornerManager", "start play, onPrepared:isWhole[" + whole + "]begin[" + startPosition + "]player[" + player);
        // The output is muted before any play message is sent.
        player.setOutputMute(true);
        AdLog.info("AdSuperCornerManager", "start play, set mute ");

        if (!whole && startPosition > 500) {
            AdLog.info("AdSuperCornerManager", "start play, seek to: " + startPosition);
            handler.sendEmptyMessage(SoftDecodeHandler.MSG_PLAYMOVIE);
        } else {
            handler.sendEmptyMessage(SoftDecodeHandler.MSG_PLAYMOVIE);
        }
        // The label is shown only once the player is prepared.
        handler.sendEmptyMessage(SoftDecodeHandler.MSG_SHOW_AD_LABLE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AdLog.info("AdSuperCornerManager", "onCompletion:player[" + player + "]interval[" + interval + "]isWhole[" + whole + "]status[" + status + "]");
        completionTime = System.currentTimeMillis();
        // With interval repeats, status 3 on entry means playback was already stopped or
        // completed. In that case pending messages are cleared and the listener is told. Otherwise
        // the view is hidden, a repeat is queued after interval ms and status becomes 3.
        if (interval >= 50 && whole) {
            AdLog.info("AdSuperCornerManager", "onCompletion:start remove");
            if (status == 3) {
                handler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onCompletion(this);
                }
            } else {
                handler.sendEmptyMessage(SoftDecodeHandler.MSG_REMOVE_COMPLETE_VIEW);
                handler.sendEmptyMessageDelayed(SoftDecodeHandler.MSG_REPEATPLAY, interval);
                status = 3;
            }
        } else {
            // In the non-repeat case, or with loopback, completion is always final. The anchor
            // status is reset to 0 only when a listener is attached.
            status = 3;
            if (listener != null) {
                listener.onCompletion(this);
                anchor.setStatus(0);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AdLog.info("AdSuperCornerManager", "onError:what[" + what + "]extra[" + extra + "]isWhole[" + whole + "]");
        // Errors are forwarded to the listener only; player state is left unchanged here.
        if (listener != null) {
            listener.onError(this);
        }
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        AdLog.info("AdSuperCornerManager", "onSeekCompletion");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        AdLog.info("AdSuperCornerManager", "onVideoSizeChanged");
    }
}
