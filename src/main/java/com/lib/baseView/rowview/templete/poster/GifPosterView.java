/*
 * Poster view that plays the bound card's GIF by drawing its frames into the poster image through
 * a GifDrawer. Playback goes through initBadgeText, which either starts an already loaded drawer
 * or downloads the card's gifUrl with GifFileLoader. The load listener feeds the downloaded bytes
 * to the drawer and calls initBadgeText again. Binding and scroll stop try at once and schedule a
 * retry after 1000 ms. Scrolling, detaching and recycling cancel that retry and pause or recycle
 * the drawer.
 */
package com.lib.baseView.rowview.templete.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lib.baseView.gif.GifDrawer;
import com.lib.baseView.gif.GifFileLoader;
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.util.BitmapUtils;
import com.lib.util.download.DownloadRequest;
import com.lib.util.download.FileLoadListener;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;

public class GifPosterView extends PosterView {
    private static final String TAG = "GifPosterView";
    /**
     * Created once in addContentView; recycleImg, onDetachedFromWindow and initBadgeText call it
     * without a null check, so they rely on addContentView having run with a non-null posterImage.
     */
    private GifDrawer gifDrawable;
    /**
     * Last download whose URL matched the bound card; recycleImg clears its bytes.
     */
    private DownloadRequest gifFile; //gif对应的文件
    private Handler handler = new Handler(Looper.getMainLooper());

    private GifDrawer.BitmapDrawableFactory frameDrawableFactory = new GifDrawer.BitmapDrawableFactory() {
        @Override
        public Drawable createDrawable(Bitmap bitmap) {
            Drawable drawable = null;
            // After the first frame has been shown, a frame made while the view is off screen
            // yields null and pauses playback. The first frame after a load or recycle is built
            // whatever the visibility.
            if (hasShownFrame && !visiableOnScreen(true)) {
                if (gifDrawable != null) {
                    gifDrawable.pause();
                }
                return drawable;
            }
            hasShownFrame = true;
            // 按圆角配置生成帧图
            int[] corner = getRoundArray();
            // A four-element array gives a radius for each corner in order; any other length uses
            // element 0 as one radius for all corners.
            if (corner.length == 4) {
                drawable = new CornerAdapterBitmapDisplayer.CornerAdapterDrawable(bitmap,
                        corner[0], corner[1], corner[2], corner[3], 0);
            } else {
                Bitmap roundBitmap = BitmapUtils.getRoundBitmap(bitmap, getRoundArray()[0]);
                drawable = new BitmapDrawable(roundBitmap);
            }

            return drawable;
        }
    };

    public GifPosterView(Context context) {
        super(context);
    }

    public GifPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addContentView(CardItem card) {
        super.addContentView(card);

        // Builds the drawer only once per view, even if content is added again for another card.
        if (posterImage != null && gifDrawable == null) {
            gifDrawable = new GifDrawer(posterImage);
            gifDrawable.setLoopCount(-1);
            gifDrawable.setDrawableFactory(frameDrawableFactory);
            // Keeps the default poster visible until GIF frames replace it.
            this.loadDefaultPosterImg(posterImage);
        }
    }

    @Override
    protected void loadImg(CardViewItem data) {
        initBadgeText();
        // Retries after 1000 ms in case the first attempt returned early.
        postDelayed(refreshGifRunnable, 1000);
    }

    @Override
    public void recycleImg() {
        super.recycleImg();
        if (gifFile != null) {
            gifFile.setBytes(null);
        }
        gifDrawable.recycle();
        this.loadDefaultPosterImg(posterImage);
        // Reset so the next bound card's first frame is drawn even off screen.
        hasShownFrame = false;
        // Cancels a pending retry so playback does not restart on a recycled view.
        removeCallbacks(refreshGifRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(refreshGifRunnable);
        gifDrawable.pause();
    }

    /**
     * Synchronized because it runs from the delayed runnable, from scroll changes and from the
     * load callback. It returns early when playback is already running, when nothing is bound, or
     * when the card has no gifUrl.
     */
    private synchronized void initBadgeText() {
        if (gifDrawable.isRunning() || getData() == null || TextUtils.isEmpty(getData().getCard().gifUrl)) {
            return;
        }

        if (gifDrawable.isLoaded()) {
            gifDrawable.start();
        } else {
            GifFileLoader.load(getContext(), getData().getCard().gifUrl, null, fileLoadListener);
        }
    }

    private FileLoadListener fileLoadListener = new FileLoadListener() {
        @Override
        public void onFileLoadEnd(boolean success, DownloadRequest request) {
        }

        @Override
        public void onFileLoad(boolean success, DownloadRequest request) {
            // Results for a card that is no longer bound to this view are ignored.
            if (getData() == null || !TextUtils.equals(request.getUrl(), getData().getCard().gifUrl)) {
                return;
            }
            // Kept even on failure, but only a successful load sets GIF data and retries playback.
            gifFile = request;
            if (success) {
                gifDrawable.setGifData(gifFile.getBytes());
                initBadgeText();
            }
        }
    };
    /**
     * Set by the frame factory on its first frame and cleared in recycleImg.
     */
    private boolean hasShownFrame;
    private Runnable refreshGifRunnable = new Runnable() {
        @Override
        public void run() {
            initBadgeText();
        }
    };

    @Override
    public void onScrollState(int scrollState) {
        super.onScrollState(scrollState);
        // Checks the inherited scrollState field, not the argument. Zero plays now and again after
        // 1000 ms; any other value cancels the retry and pauses.
        if (this.scrollState == 0) { //滚动停止
            initBadgeText();
            postDelayed(refreshGifRunnable, 1000);
        } else {
            removeCallbacks(refreshGifRunnable);
            if (gifDrawable != null) {
                gifDrawable.pause();
            }
        }
    }
}
