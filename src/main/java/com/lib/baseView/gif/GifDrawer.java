/*
 * Plays a decoded GIF into an ImageView by reposting one task on the main looper. setGifData must
 * come first; start then posts frameTask, which draws the frame at elapsed, advances elapsed and
 * reposts itself while running stays true. pause and stop clear running and remove the pending
 * task, stop also rewinds to the start, and recycle drops the movie. The task reads the shared
 * fields on the main thread, so calls from the same thread keep them consistent.
 */
package com.lib.baseView.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays a GIF into an ImageView: the GIF bytes are decoded once, and every FRAME_DELAY ms the
 * current frame is drawn into a bitmap that the drawable factory turns into the shown drawable.
 * A loop count of zero or less plays forever.
 */
public class GifDrawer {

    /** Turns a decoded frame into the drawable that is shown; null skips the frame. */
    public interface BitmapDrawableFactory {
        Drawable createDrawable(Bitmap bitmap);
    }

    /**
     * Milliseconds between ticks, used both as the repost delay and as the step in movie time.
     */
    private static final int FRAME_DELAY = 60;

    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BitmapDrawableFactory drawableFactory;
    private Movie movie;
    private int loopCount;
    private int playedLoops;
    private long elapsed;
    private boolean running;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!running || movie == null) {
                return;
            }
            // A movie that reports zero duration is taken as 1 ms long: elapsed goes 0 to 60, the
            // next tick counts a loop and resets, so each loop shows one frame.
            int duration = Math.max(movie.duration(), 1);
            if (elapsed >= duration) {
                playedLoops++;
                // With loopCount 3, playedLoops goes 1, 2, 3 at the ends of passes, and on
                // reaching 3 running is cleared without a repost; loopCount 0 or less never stops
                // here.
                if (loopCount > 0 && playedLoops >= loopCount) {
                    running = false;
                    return;
                }
                elapsed = 0;
            }
            // Frames are sampled every 60 ms of movie time, so a 1000 ms GIF shows times 0, 60, up
            // to 960 and then wraps to 0.
            showFrame((int) elapsed);
            elapsed += FRAME_DELAY;
            // Reposting the same Runnable from inside itself keeps a single pending copy, which
            // pause removes by identity.
            handler.postDelayed(this, FRAME_DELAY);
        }
    };

    public GifDrawer(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setDrawableFactory(BitmapDrawableFactory factory) {
        this.drawableFactory = factory;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** Decodes the GIF; bytes that are no GIF leave the drawer empty. */
    public void setGifData(byte[] bytes) {
        // Stopping first removes any pending tick, so the old movie is not drawn after the switch.
        stop();
        movie = bytes == null ? null : Movie.decodeByteArray(bytes, 0, bytes.length);
        // A zero-size movie would make Bitmap.createBitmap in showFrame throw, so it counts as no
        // data.
        if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
            movie = null;
        }
        elapsed = 0;
        playedLoops = 0;
    }

    public boolean hasGifData() {
        return movie != null;
    }

    public boolean isLoaded() {
        return hasGifData();
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // The running guard keeps a second start from posting a second task, which would double
        // the frame rate.
        if (movie == null || running) {
            return;
        }
        running = true;
        handler.post(frameTask);
    }

    public void startAnimation() {
        start();
    }

    /** Stops at the current frame; start goes on from there. */
    public void pause() {
        running = false;
        handler.removeCallbacks(frameTask);
    }

    /** Stops and rewinds to the first frame. */
    public void stop() {
        // pause keeps elapsed; resetting it here is what makes the next start begin at the first
        // frame and count loops from zero.
        pause();
        elapsed = 0;
        playedLoops = 0;
    }

    public void stopAnimation() {
        stop();
    }

    /** Stops and drops the decoded GIF. */
    public void recycle() {
        stop();
        movie = null;
    }

    public void release() {
        recycle();
    }

    private void showFrame(int time) {
        // A new bitmap of the movie's size is made for every frame and handed to the drawable.
        Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        movie.setTime(time);
        movie.draw(new Canvas(frame), 0, 0);
        // Without a factory the frame is wrapped in a BitmapDrawable with the view's resources; a
        // factory returning null leaves the previous frame on screen.
        Drawable drawable = drawableFactory != null ? drawableFactory.createDrawable(frame)
                : new BitmapDrawable(imageView.getResources(), frame);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }
}
