/*
 * Plays a muted local video file from the bound anchor's creative material into a TextureView
 * through a GL VideoRenderer. The order of calls is bindAnchor, then optionally setStartPosition,
 * then play. play adds a TextureView, and TextureSurfaceListener calls startPlay once the surface
 * exists. startPlay builds the renderer, and the renderer's onGLComponentsInited callback creates
 * the MediaPlayer, attaches it to the renderer's texture, prepares it and starts or seeks. On
 * completion the view either reschedules a delayed message, loops, or notifies the listener.
 * status, pauseTime and completionTime are shared by pause, resume and onCompletion to resume a
 * pending wait correctly.
 */
package com.tencent.ads.view.wsj;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.ads.data.CreativeItem;
import com.tencent.adcore.utility.AdLog;

/**
 * Mobile super corner view
 */

public class MobileSuperCornerView extends FrameLayout implements MediaPlayer.OnCompletionListener,
        com.tencent.ads.view.wsj.gl.BaseRenderer.Callback, AdSuperCornerView {

    /**
     * Created lazily and reused by initPlayer; stop and onDetachedFromWindow release it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Copied from the anchor in bindAnchor; it decides whether playback repeats and whether
     * startPosition is honoured.
     */
    private boolean whole;
    /**
     * Wait in milliseconds between repeats, taken from the anchor interval; 0 together with whole
     * means MediaPlayer looping instead of a delayed repeat.
     */
    private long duration;
    private com.tencent.ads.view.wsj.gl.VideoRenderer renderer;

    PlayStateListener listener;
    TextureView textureView;
    private CreativeItem.MaterialItem material;
    private int startPosition;
    private Handler handler;
    /**
     * Set to 1 by repeatPlayback, 2 by pause and 3 by stop or onCompletion; resume and
     * onCompletion branch on it.
     */
    private int status;

    private PlayInfo2 anchor;

    /**
     * pauseTime and completionTime are wall-clock milliseconds; resume compares them to tell a
     * pause during the between-repeats wait from a pause mid-video.
     */
    private long pauseTime;
    private long completionTime;

    public MobileSuperCornerView(Context context) {
        super(context);
        handler = new SoftDecodeHandlerPlaceholder(this);
    }

    @Override
    public void bindAnchor(PlayInfo2 playInfo) {
        // anchor must be non-null; if it has no creative, material stays null and startPlay later
        // posts NoMaterialRunnable instead of rendering.
        anchor = playInfo;
        if (anchor.getCreative() != null)
            material = anchor.getCreative().getMaterial();
        whole = anchor.isWhole();
        duration = anchor.getInterval();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Reuses the existing player through reset() and builds a new one only if reset throws. The
     * returned player is always non-null, even after a configuration failure.
     */
    private MediaPlayer initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            try {
                mediaPlayer.reset();
            } catch (Throwable tt) {
                AdLog.error("AdSuperCornerView", tt);
                mediaPlayer = new MediaPlayer();
            }
        }
        try {
            mediaPlayer.setDataSource(material.getFile().getPath());
            // Zero volume on both channels keeps the corner video silent.
            mediaPlayer.setVolume(0f, 0f);
            // Looping applies only for whole playback with no interval; with a positive interval,
            // onCompletion schedules the repeat instead.
            mediaPlayer.setLooping(whole && duration == 0);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Throwable t) {
            AdLog.error("AdSuperCornerView", "initPlayer failed", t);
            // Failures are reported on the main thread through a posted runnable, so the caller
            // still gets a player object back.
            new Handler(Looper.getMainLooper()).post(new InitPlayerFailedRunnable(this));
        }


        return mediaPlayer;
    }

    @Override
    public void play() {
        AdLog.debug("AdSuperCornerView", "playAd");
        // A new TextureView is created on every play call; playback continues only once its
        // surface becomes available through TextureSurfaceListener.
        textureView = createTextureView();
        textureView.setSurfaceTextureListener(new TextureSurfaceListener(this));
        addView(textureView);
    }

    @Override
    public void pause() {
        AdLog.debug("AdSuperCornerView", "pauseAd");
        status = 2;
        pauseTime = System.currentTimeMillis();
        // Only the interval-repeat mode has a pending switch message to cancel.
        if (duration > 0 && whole) {
            handler.removeMessages(MSG_SWITCH_AFTER_INTERVAL);
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void resume() {
        AdLog.debug("AdSuperCornerView", "resumeAd");
        // The first branch applies when the pause came after a completion, that is during the wait
        // between repeats. In that case the remaining wait is rescheduled and the player is not
        // restarted. Any other case simply restarts the player.
        if (status > 1
                && completionTime > 0L
                && pauseTime > completionTime) {
            // Remaining wait before the next repeat
            if (duration > 0 && whole) {
                // Example: duration 5000, pause 2000 ms after completion gives a delay of 3000. A
                // pause 7000 ms after completion gives -2000, which is clamped to 0 so the switch
                // fires at once.
                long delayTime = duration - (pauseTime - completionTime);
                if (delayTime < 0) {
                    delayTime = 0;
                }
                anchor.setStatus(0);
                handler.removeMessages(MSG_SWITCH_AFTER_INTERVAL);
                handler.sendEmptyMessageDelayed(MSG_SWITCH_AFTER_INTERVAL, delayTime);
            }
        } else {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            } catch (Throwable e) {
                AdLog.error("AdSuperCornerView", "resumeAd failed", e);
            }
        }
    }

    @Override
    public void stop() {
        status = 3;

        // Cancels any pending repeat before releasing the player and the renderer.
        handler.removeMessages(MSG_SWITCH_AFTER_INTERVAL);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (renderer != null) {
            renderer.release();
        }
    }

    /**
     * Only restarts a player that is not already playing. Resetting completionTime to 0 keeps a
     * later resume from treating this run as a between-repeats wait.
     */
    final void repeatPlayback() {
        AdLog.info("AdSuperCornerView", "repeat");

        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                setVisibility(View.VISIBLE);
                anchor.setPlaying(true);
                status = 1;
                completionTime = 0L;
            }
        } catch (Throwable e) {
            AdLog.error("AdSuperCornerView", "repeat failed", e);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        AdLog.info("AdSuperCornerView", "onSizeChanged w:" + w + " h:" + h);
        super.onSizeChanged(w, h, oldw, oldh);
        // The renderer exists only after setupRenderer, so size changes before that are only
        // logged.
        if (renderer != null)
            renderer.setViewSize(w, h);
    }

    private TextureView createTextureView() {
        TextureView textureView = new TextureView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(lp);
        // A non-opaque TextureView lets whatever lies behind the corner view show through
        // transparent pixels.
        textureView.setOpaque(false);
        return textureView;
    }

    final void startPlay(TextureView surface, int width, int height) {
        AdLog.debug("AdSuperCornerView", "startPlay: width-" + width + " height-" + height);
        // Without material there is nothing to render, so the failure is posted to the main thread
        // and no renderer is built.
        if (material == null)
            new Handler(Looper.getMainLooper()).post(new NoMaterialRunnable(this));
        else
            setupRenderer(surface, width, height);
    }

    private void setupRenderer(TextureView surface, int width, int height) {
        // Checks the textureView field rather than the surface argument; a zero width or height
        // also leaves the renderer unbuilt.
        if (textureView == null || width == 0 || height == 0) {
            AdLog.warn("AdSuperCornerView", "setupRenderer failed: surface-" + surface + ", width-" + width + ", height-" + height);
        } else {
            // Releases any previous renderer so only one GL renderer owns this view's texture at a
            // time.
            if (renderer != null) {
                renderer.release();
            }

            renderer = new com.tencent.ads.view.wsj.gl.VideoRenderer(getContext(), surface.getSurfaceTexture(), width, height);
            // Registering this view as callback lets onGLComponentsInited start the player once GL
            // is ready.
            renderer.setCallback(this);
        }
    }

    @Override
    public void setListener(PlayStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        AdLog.debug("AdSuperCornerView", "onDetachedFromWindow");

        // Teardown order: pending messages first, then the renderer, then the player. stop and
        // release are wrapped together so a player in a bad state is only logged.
        if (handler != null) {
            handler.removeMessages(MSG_SWITCH_AFTER_INTERVAL);
        }
        if (renderer != null) {
            renderer.release();
        }

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Throwable ignored) {
                AdLog.error("AdSuperCornerView", ignored);
            }
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onGLInited() {
        AdLog.info("AdSuperCornerView", "onGLInited");
    }

    @Override
    public void onGLInitFailed() {
        AdLog.warn("AdSuperCornerView", "onGLInitFailed");
        new Handler(Looper.getMainLooper()).post(new GLInitFailedRunnable(this));
    }

    @Override
    public void onGLComponentsInited() {
        AdLog.info("AdSuperCornerView", "onGLComponentsInited");

        // Runs after the renderer has its SurfaceTexture, which the player needs as its output
        // surface.
        MediaPlayer player = this.initPlayer();
        if (player != null) {
            try {
                player.setSurface(new Surface(renderer.getSurfaceTexture()));
                player.prepare();
                AdLog.info("AdSuperCornerView", "onGLComponentsInited: videosize(" 
                        + player.getVideoWidth() + ", " + player.getVideoHeight() +")");
                // The renderer receives the decoded video size right after the synchronous
                // prepare.
                renderer.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
                // A start position is used only for non-whole playback and only above 500 ms. In
                // that case the seek-complete listener is registered before seekTo so it is in
                // place when the seek finishes, and start is not called here.
                if (!whole && startPosition > 500) {
                    AdLog.info("AdSuperCornerView", "start play, seek to: " + startPosition);
                    player.setOnSeekCompleteListener(new StartAfterSeekListener(this, player));
                    player.seekTo(this.startPosition);
                } else {
                    player.start();
                }
            } catch (Throwable e) {
                // Any failure in surface setup, prepare or start is reported on the main thread
                // and logged.
                new Handler(Looper.getMainLooper()).post(new StartFailedRunnable(this));
                Log.e("AdSuperCornerView", "start the video failed!", e);
            }
        }
    }

    @Override
    public void onGLComponentsInitFailed() {
        AdLog.warn("AdSuperCornerView", "onGLComponentsInitFailed");
        new Handler(Looper.getMainLooper()).post(new GLComponentsFailedRunnable(this));
    }

    @Override
    public void onGLComponentsDeinited() {
        AdLog.info("AdSuperCornerView", "onGLComponentsDeinited");
    }

    @Override
    public void onGLDeinited() {
        AdLog.info("AdSuperCornerView", "onGLDeinited");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AdLog.info("AdSuperCornerView", "onCompletion");
        // Recorded in every branch so resume can compute how much of the interval remains.
        completionTime = System.currentTimeMillis();
        // With a positive interval the view hides, the anchor is marked not playing, a repeat
        // message is scheduled after duration ms and the player is rewound. status 3 then lets
        // resume recognise the wait.
        if (duration > 0 && whole) {
            setVisibility(View.INVISIBLE);
            anchor.setPlaying(false);
            handler.removeMessages(MSG_SWITCH_AFTER_INTERVAL);
            handler.sendEmptyMessageDelayed(MSG_SWITCH_AFTER_INTERVAL, duration);
            mp.seekTo(0);
            status = 3;
        } else if (duration == 0 && whole) {
            // In looping mode the listener hears of completion only if status is already 3, for
            // example after stop.
            if (status == 3) {
                if (listener != null) {
                    listener.onCompletion(this);
                }
            }
        } else {
            if (listener != null) {
                listener.onCompletion(this);
            }
            status = 3;
        }
    }

    /**
     * Message id for the delayed repeat; it is sent by onCompletion and resume and removed by
     * pause, stop and onDetachedFromWindow.
     */
    private static final int MSG_SWITCH_AFTER_INTERVAL = 0;
}
