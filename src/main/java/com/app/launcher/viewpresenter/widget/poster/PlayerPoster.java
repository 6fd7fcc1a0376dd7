/*
 * Poster card that plays video in a PlayerView shared through the enclosing FocusManagerLayout,
 * sized to the card's area above its bottom bar. Playback runs as a chain of posted runnables:
 * setData or an idle scroll posts initRunnable, which finds or creates the player, then
 * playRunnable asks CourseTaskManager for play data and playCallback resumes the player or
 * schedules a retry. cancelPendingCallbacks runs before most new posts so only one step waits at a
 * time. stopRunnable and checkPlayingRunnable stop playback when the card scrolls or is not fully
 * visible.
 */
package com.app.launcher.viewpresenter.widget.poster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.callback.ResultCallback;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.define.PlayDefine;
import com.lib.baseView.rowview.drawable.RoundCornerDrawable;
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.entry.R;
import com.lib.service.Logger;
import com.lib.view.widget.NetFocusImageView;
import com.quadarix.rowreuse.listener.ContentCallback;
import com.quadarix.rowreuse.listener.ContentListener;
import com.plugin.res.ResManager;

public class PlayerPoster extends PosterView implements View.OnClickListener {
    private static final String LOG_TAG = "playerposter";

    /**
     * Resource keys for the tag image; playCallback compares them by reference with
     * currentTagImage, which works because only these two constants are ever assigned to it.
     */
    private static final String TASKS_TAG_IMAGE = "medusa_default:launcher_video_tag_tasks.png";
    private static final String MOVIES_TAG_IMAGE = "medusa_default:launcher_video_tag_movies.png";

    /**
     * Player taken from the FocusManagerLayout; set to null when it is no longer alive or on
     * release.
     */
    private PlayerView playerView;
    private FocusDrawable focusShadow;
    private NetFocusImageView tagImage;
    private ScrollingTextView titleText;
    /**
     * Corner radius from the converter, reused for the bottom bar and the tag image; 0 when there
     * is no converter.
     */
    private int cornerPadding;
    private String currentTagImage;
    private boolean started;
    private GradientDrawable gradientBackground;

    public PlayerPoster(Context context) {
        super(context);
    }

    public PlayerPoster(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerPoster(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks up to the child directly below the nearest FocusManagerLayout ancestor and brings it
     * to the front; when no such ancestor exists, nothing is reordered.
     */
    private void initBadgeText() {
        ViewGroup container = PlayerPoster.this;
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof FocusManagerLayout) && parent instanceof ViewGroup) {
            container = (ViewGroup) parent;
            parent = parent.getParent();
        }
        if (parent instanceof FocusManagerLayout) {
            container.bringToFront();
        }
    }

    private boolean initUpdateBadge() {
        // Returns false only when the converter exists and is resumed, a player is attached and
        // scrolling is idle (scrollState 0); playCallback drops its result whenever this returns
        // true.
        if (getConverter() != null && getConverter().isResumed() && playerView != null && scrollState == 0) {
            return false;
        }
        return true;
    }

    @Override
    protected void addContentView(CardItem data) {
        super.addContentView(data);
        // The bar is built once; later calls on a reused card keep the existing views.
        if (tagImage == null) {
            createViews();
        }
    }

    private void createViews() {
        // The radius is read before anything is built so the bar and tag image share it.
        cornerPadding = 0;
        if (getConverter() != null) {
            cornerPadding = getConverter().getCornerRadius(getData());
        }
        // The placeholder shows until a video starts.
        setPosterDefault(true);

        RelativeLayout bottomBar = new RelativeLayout(getContext());
        // The bar is scale(100) tall; adjustImageHeight takes the same amount off the poster
        // image.
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(-1, ScaleUtil.scale(100));
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        addView(bottomBar, barParams);
        bottomBar.setBackgroundDrawable(new RoundCornerDrawable(-1, new int[]{0, 0, cornerPadding, cornerPadding}));
        tagImage = new NetFocusImageView(getContext());
        RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(210), ScaleUtil.scale(100));
        tagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        bottomBar.addView(tagImage, tagParams);
        // Starts with the tasks tag; playCallback switches to the movies tag when isFromRecommend
        // is true.
        currentTagImage = TASKS_TAG_IMAGE;
        PosterLoader.displayPoster(getConverter(), tagImage, currentTagImage, getImgRecyleTag(), new int[]{0, cornerPadding, 0, cornerPadding});

        titleText = new ScrollingTextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(36));
        titleText.setTextColor(Color.parseColor("#cc263238"));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, -2);
        // The tag is scale(210) wide, so a title margin of scale(240) keeps the two apart.
        titleParams.leftMargin = ScaleUtil.scale(240);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        bottomBar.addView(titleText, titleParams);
    }

    /**
     * Cached placeholder; it stacks an error image over the gradient and is built only while the
     * course queue is empty.
     */
    private LayerDrawable layerBackground;
    private PlayData currentData;
    private boolean playing;

    private void setPosterDefault(boolean isDefault) {
        if (posterImage == null) {
            return;
        }
        // true shows the poster with a placeholder; false makes it INVISIBLE, keeping its layout
        // space while the player can be seen.
        if (isDefault) {
            posterImage.setVisibility(View.VISIBLE);
            // An empty queue gets the gradient with the error image; otherwise the plain gradient,
            // and the layered drawable is dropped so it is rebuilt the next time the queue is
            // empty.
            if (CourseTaskManager.getInstance().isQueueEmpty()) {
                if (layerBackground == null) {
                    Drawable[] layers = new Drawable[2];
                    layers[0] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ColorPalette.colorDarkBlue, ColorPalette.colorNavy});
                    layers[1] = ResManager.getInstance().getDrawable(R.drawable.video_bg_erro_connecting);
                    layerBackground = new LayerDrawable(layers);
                }
                posterImage.setImageDrawable(layerBackground);
            } else {
                if (gradientBackground == null) {
                    gradientBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ColorPalette.colorDarkBlue, ColorPalette.colorNavy});
                }
                layerBackground = null;
                posterImage.setImageDrawable(gradientBackground);
            }
        } else {
            posterImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void addPostImgView() {
        super.addPostImgView();
        adjustImageHeight();
    }

    @Override
    protected void redressImgParams() {
        super.redressImgParams();
        adjustImageHeight();
    }

    // Shrinks the poster image to leave room for the bottom bar.
    private void adjustImageHeight() {
        // Skipped until the base class has a positive imageHeight and layout params. Example: if
        // scale(100) is 100, an imageHeight of 400 becomes 300.
        if (imageHeight > 0 && imageLayoutParams != null) {
            int adjustHeight = imageHeight - ScaleUtil.scale(100);
            imageLayoutParams.height = adjustHeight;
            posterImage.setLayoutParams(imageLayoutParams);
        }
    }


    @Override
    public void init() {
        super.init();
        // Replaces the base focus effect with a shadow and no zoom; resetFocusParams and
        // setFocusDrawable keep it that way.
        clearFocusDrable();
        // This card registers itself as click handler; see setOnClickListener.
        setOnClickListener(this);
    }

    protected void clearFocusDrable() {
        focusShadow = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.launcher_video_screen_focused_shadow));
        mFocusParams.setScaleX(1f);
        mFocusParams.setScaleY(1f);
        mFocusParams.setFocusDrawable(focusShadow);
    }

    @Override
    protected void resetFocusParams(Rect roundRect) {
        super.resetFocusParams(roundRect);
        mFocusParams.setScaleX(1f);
        mFocusParams.setScaleY(1f);
    }

    @Override
    public void setFocusDrawable(FocusDrawable drawable) {
        // Ignores the drawable passed in and reapplies the shadow each time.
        mFocusParams.setFocusDrawable(this.focusShadow);
    }

    private Rect smallRect;

    private void updateDrawFrame() {
        if (playerView != null) {
            // smallRect is stored even when the frame comes back null, and that value is later
            // given to currentData.
            Rect picRect = getDrawFrameRect();
            if (picRect != null) {
                playerView.setSmallBackground(picRect);
            }
            smallRect = picRect;
            if (currentData != null) {
                currentData.changeRect(picRect);
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (titleText != null) {
            if (focused) {
                // The title starts scrolling 500 ms after focus arrives and stops as soon as focus
                // leaves.
                titleText.startScrollDelayed(500);
            } else {
                titleText.stopScroll();
            }
        }
    }

    @Override
    public void setData(CardViewItem data) {
        super.setData(data);
        // The chain restarts only when the manager's player state differs from the last one seen,
        // so rebinding with an unchanged state does nothing.
        if (lastPlayState != CourseTaskManager.getInstance().playerState) {
            retryCount = 1;
            setPosterDefault(true);
            lastPlayState = CourseTaskManager.getInstance().playerState;
            FocusManagerLayout focusLayout = KeyUtils.findFocusManagerLayout(this);
            attachPlayerView(focusLayout);
            // Pending init, stop and play steps are dropped before the new ones are posted.
            cancelPendingCallbacks();
            if (playerView != null && CourseTaskManager.getInstance().isNoTask()) {
                playerView.stopPlay();
            }
            post(stopRunnable);
            // When not resumed, lastPlayState returns to -1 so a later setData tries again;
            // otherwise init runs after 500 ms.
            if (getConverter() != null && !getConverter().isResumed()) {
                lastPlayState = -1;
            } else {
                postDelayed(initRunnable, 500);
            }
        }
    }

    private void attachPlayerView(FocusManagerLayout focusLayout) {
        // The player is looked up by id only while none is held; one that is no longer alive is
        // removed from its parent and forgotten so initRunnable can create another.
        if (focusLayout != null && playerView == null) {
            playerView = (PlayerView) focusLayout.findViewById(com.lib.entry.R.id.player_view);
            if (playerView != null) {
                playerView.setPlayEventListener(playerListener);
            }
        }
        if (playerView != null && !playerView.isAlive()) {
            ViewParent parent = playerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this.playerView);
            }
            playerView = null;
        }
    }

    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Same resumed check as setData; resetting lastPlayState lets a later setData start
            // over.
            if (getConverter() != null && !getConverter().isResumed()) {
                Logger.getInstance().debug(LOG_TAG, "poster is not on resume");
                lastPlayState = -1;
                return;
            }
            FocusManagerLayout focusLayout = KeyUtils.findFocusManagerLayout(PlayerPoster.this);
            // Not attached yet: init is posted again every 500 ms until a FocusManagerLayout is
            // found.
            if (focusLayout == null) {
                Logger.getInstance().debug(LOG_TAG, "poster has not attach to window,post init on next 1s");
                cancelPendingCallbacks();
                postDelayed(initRunnable, 500);
                return;
            }
            attachPlayerView(focusLayout);
            // attachPlayerView may have dropped a dead player, so the lookup is repeated and, if
            // nothing is found, a new PlayerView fills the layout at index 0, beneath its other
            // children.
            if (playerView == null) {
                playerView = (PlayerView) focusLayout.findViewById(com.lib.entry.R.id.player_view);
                if (playerView == null) {
                    playerView = new PlayerView(getContext());
                    playerView.setId(com.lib.entry.R.id.player_view);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                    focusLayout.addView(playerView, 0, params);
                }
                playerView.setPlayEventListener(playerListener);
            }
            if (playerView != null) {
                cancelPendingCallbacks();
                // Play data is requested 100 ms later.
                postDelayed(playRunnable, 100);
            }
        }
    };

    private void cancelPendingCallbacks() {
        // checkPlayingRunnable is not removed here; it removes itself on each run.
        removeCallbacks(initRunnable);
        removeCallbacks(stopRunnable);
        removeCallbacks(playRunnable);
    }

    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // Puts the placeholder back and calls store on the player only when it is visible.
            started = false;
            setPosterDefault(true);
            if (playerView != null && playerView.getVisibility() == View.VISIBLE && playerView != null) {
                playerView.store();
            }
        }
    };

    private Rect getDrawFrameRect() {
        Rect picRect = null;
        // Any failure, such as a null focusLayout or this view not being its descendant, gives
        // null.
        try {
            FocusManagerLayout focusLayout = KeyUtils.findFocusManagerLayout(this);
            picRect = new Rect();
            getDrawingRect(picRect);
            focusLayout.offsetDescendantRectToMyCoords(PlayerPoster.this, picRect);
            // The bottom is trimmed by scale(98) so the frame ends near the top of the bottom bar.
            picRect.bottom -= ScaleUtil.scale(98);
        } catch (Exception e) {
            picRect = null;
        }
        return picRect;
    }

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            cancelPendingCallbacks();
            // After an error, an exit or a failed result, restartPending makes this request ask
            // for the next play data rather than the current; the flag clears once used.
            if (restartPending) {
                restartPending = false;
                CourseTaskManager.getInstance().requestNextPlayData(0, playCallback);
            } else {
                CourseTaskManager.getInstance().requestPlayData(0, playCallback);
            }
        }
    };

    private boolean restartPending;
    private Runnable checkPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs every 5 s while the player is alive; scrolling or the card not fully on
                // screen posts stopRunnable and ends the loop, and any exception also ends it
                // silently.
                removeCallbacks(checkPlayingRunnable);
                if (playerView != null && playerView.isAlive()) {
                    if (scrollState != 0 || !visiableFullOnScreen(true, true)) {
                        post(stopRunnable);
                    } else {
                        postDelayed(checkPlayingRunnable, 5000);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    private IPlayerEventListener playerListener = new AbstractPlayerEventListener() {

        @Override
        public void onPlayInfoReady(IPlayInfo currentInfo, IPlayInfo preInfo, int playIndex) {
            super.onPlayInfoReady(currentInfo, preInfo, playIndex);
            // The title comes from preInfo when play info is ready and from currentInfo while
            // preparing.
            if (preInfo != null) {
                titleText.setText(preInfo.getTitle());
            }
        }

        @Override
        public void onPreparePlayInfo(String url, IPlayInfo currentInfo, int playIndex) {
            super.onPreparePlayInfo(url, currentInfo, playIndex);
            if (currentInfo != null) {
                titleText.setText(currentInfo.getTitle());
            }
        }

        @Override
        public boolean handPlayerError(int errorCode) {
            super.handPlayerError(errorCode);
            // Error and exit alike mark a restart and post playRunnable after 500 ms; the error
            // handler returns true to the player.
            restartPending = true;
            cancelPendingCallbacks();
            postDelayed(playRunnable, 500);
            return true;
        }

        @Override
        public void exit(String info) {
            super.exit(info);
            restartPending = true;
            cancelPendingCallbacks();
            postDelayed(playRunnable, 500);
        }

        @Override
        public Object onPlayEvent(MsgPlayEvent msg) {
            switch (msg.getMsgId()) {
                // Id 3 sets playing, raises the player view and reports action 1 to the holder; id
                // 4 calls initBadgeText, clears playing and reports action 0; ids 14, 25 and 28
                // return fixed values without reaching the base handler.
                case 3:
                    playing = true;
                    if (playerView != null) {
                        playerView.bringToFront();
                    }
                    if (holder != null) {
                        holder.onItemAction(getData(), 1, null);
                    }
                    break;
                case 4:
                    initBadgeText();
                    playing = false;
                    if (holder != null) {
                        holder.onItemAction(getData(), 0, null);
                    }
                    break;
                case 14:
                    return false;
                case 25:
                    return true;
                case 28:
                    return true;
                default:
                    break;
            }
            return super.onPlayEvent(msg);
        }
    };

    @Override
    protected void loadImgUrl(String focusImgUrl) {
    }

    private View.OnClickListener clickListener;

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // An outside listener is kept in clickListener, while this card always stays the
        // registered listener so clicks reach onClick.
        if (PlayerPoster.this != l) {
            clickListener = l;
        }
        super.setOnClickListener(PlayerPoster.this);
    }

    @Override
    public void onClick(View v) {
        // A click only sets the player's scale mode, and does nothing before a player is attached.
        if (playerView != null) {
            playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
        }
    }

    /**
     * A reset to -1 makes the next setData restart the chain unless the manager's state is itself
     * -1.
     */
    private int lastPlayState = -1;
    /**
     * Retry delay multiplier: consecutive failures wait 1 s, 2 s, 3 s and so on; reset to 1 on
     * success and when setData restarts.
     */
    private int retryCount = 1;

    private ResultCallback<PlayData> playCallback = new ResultCallback<PlayData>() {
        @Override
        public void onResult(boolean success, PlayData data) {
            cancelPendingCallbacks();
            // Results that arrive while paused, scrolling or without a player are dropped with no
            // retry.
            if (initUpdateBadge()) {
                return;
            }
            String newTagImage = null;
            if (CourseTaskManager.getInstance().isFromRecommend()) {
                newTagImage = MOVIES_TAG_IMAGE;
            } else {
                newTagImage = TASKS_TAG_IMAGE;
            }
            // The tag image is reloaded only when the chosen key changes.
            if (currentTagImage != newTagImage) {
                currentTagImage = newTagImage;
                PosterLoader.displayPoster(getConverter(), tagImage, currentTagImage, getImgRecyleTag(), new int[]{0, cornerPadding, 0, cornerPadding});
            }
            // Example: with retryCount 3, playRunnable runs after 3000 ms and a further failure
            // waits 4000 ms, each retry asking for the next item.
            if (!success || data == null || playerView == null || !playerView.isAlive()) {
                restartPending = true;
                setPosterDefault(true);
                postDelayed(playRunnable, retryCount * 1000);
                retryCount++;
                return;
            }
            retryCount = 1;
            // Data arrived but the card is scrolling or partly off screen, so playback is stopped
            // instead.
            if (scrollState != 0 || !visiableFullOnScreen(true, true)) {
                cancelPendingCallbacks();
                post(stopRunnable);
                return;
            }
            started = true;
            // The frame is computed first so currentData carries the card's current area.
            updateDrawFrame();
            currentData = data;
            currentData.changeRect(smallRect);
            playerView.resume(currentData);
            // The poster is hidden on a later message, after resume has been issued.
            post(new Runnable() {
                @Override
                public void run() {
                    setPosterDefault(false);
                }
            });
            // Starts the 5 s visibility check loop.
            postDelayed(checkPlayingRunnable, 5000);
        }
    };

    @Override
    public void setContentListener(ContentListener l, int direction) {
        super.setContentListener(l, direction);
        // Only a ContentCallback becomes the holder that receives the play start and stop actions.
        if (l instanceof ContentCallback) {
            holder = (ContentCallback) l;
        }
    }

    private ContentCallback holder;

    @Override
    public boolean isShakeAble(int direction) {
        return false;
    }

    @Override
    protected void recycleView(ImageView posterImage) {
    }

    @Override
    public void recycleImg() {
        super.recycleImg();
        // Recycling also drops the player reference and every pending chain step.
        release();
    }

    public void release() {
        // Only the reference is dropped; the PlayerView stays in its layout, where
        // attachPlayerView can find it again.
        playerView = null;
        cancelPendingCallbacks();
        lastPlayState = -1;
    }

    @Override
    public void onScrollState(int newState) {
        super.onScrollState(newState);
        cancelPendingCallbacks();
        // Idle (0): reattach, then post init after 200 ms without a player, play after 100 ms if
        // canResume, otherwise after 1 s; any other state cancels init and play and posts stop.
        if (scrollState == 0) {
            FocusManagerLayout focusLayout = KeyUtils.findFocusManagerLayout(PlayerPoster.this);
            attachPlayerView(focusLayout);
            if (playerView == null) {
                postDelayed(initRunnable, 200);
            } else if (playerView.canResume()) {
                postDelayed(playRunnable, 100);
            } else {
                postDelayed(playRunnable, 1000);
            }
        } else {
            removeCallbacks(initRunnable);
            removeCallbacks(playRunnable);
            post(stopRunnable);
        }
    }
}
