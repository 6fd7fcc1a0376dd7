/*
 * Builds and drives a remote-control exit screen for live channels: a clock, a tip, an exit button
 * and up to five channel posters, all at fixed absolute positions. The items form one row indexed
 * 0 (exit button) to 5, and focusIndex records which one holds focus. dispatchKeyEvent turns
 * left/right presses into moveFocus calls, which slide a shared focus frame and shadow through
 * animateFocusShift, and turns center/enter presses into ItemClickListener callbacks. All posters
 * start hidden and appear only after setItems binds them. Showing the view focuses the exit
 * button, and hiding it resets the frame, the shadow and focusIndex.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import com.quadarix.b.LiveChannelData;
import com.quadarix.b.PosterItem;
import com.quadarix.baseCtrl.ExitPageExitView;
import com.quadarix.baseCtrl.ExitPageTimeView;
import com.quadarix.baseCtrl.ExitPageTipView;
import com.quadarix.baseCtrl.UniversalWallPosterView;
import com.quadarix.c.ItemClickListener;
import com.quadarix.helper.ExitPageLayout;
import com.quadarix.helper.ExitPageSize;
import com.quadarix.helper.LiveExitLayout;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.TimeViewLayout;
import com.quadarix.helper.TipViewLayout;
import com.quadarix.kids.R;

import java.util.List;

public class ExitLiveView extends AbsoluteLayout {

    /**
     * Receives clicks from dispatchKeyEvent; while it is null, center/enter presses are still
     * consumed but nothing is reported.
     */
    private ItemClickListener itemClickListener;
    private View focusView;
    private ExitPageExitView exitView;
    private ExitPageTipView tipView;

    /**
     * Created once and attached to every focus-frame slide that animateFocusShift starts.
     */
    private Animation.AnimationListener animationListener = new LiveFocusAnimationListener(this);
    
    /**
     * Same objects as itemViews[1..5], typed as posters so that setFocus and bindData need no
     * casts.
     */
    private UniversalWallPosterView[] posterViews = new UniversalWallPosterView[5];
    // Index 0 holds the exit button, indices 1..5 hold the posters.
    private View[] itemViews = new View[6];

    /**
     * Index into itemViews of the focused item; moveFocus sets it before touching any view, and
     * updateFocus resets it to 0, the exit button.
     */
    int focusIndex = 0;

    Animation fadeAnimation;
    /**
     * Drop shadow under the focused poster. moveFocus shows it when focus enters the posters from
     * the exit button and hides it on every poster-to-poster move or return to the exit button.
     */
    View shadowView;

    public ExitLiveView(Context context) {
        super(context);
        initView();
    }

    public ExitLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExitLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // Converts a live channel entry into the data shown by a wall poster.
    private static PosterItem toPosterData(LiveChannelData poster, String homePageId) {
        PosterItem posterData = new PosterItem();
        posterData.imageUrl = poster.imageUrl;
        posterData.code = poster.code;
        posterData.subTitle = poster.subTitle;
        posterData.title = poster.title;
        posterData.endTime = poster.endTime;
        posterData.startTime = poster.startTime;
        posterData.programName = poster.programName;
        posterData.itemType = 0;
        posterData.id = poster.id;
        return posterData;
    }

    /**
     * Builds the whole child tree once per instance; every constructor calls it, so itemViews is
     * filled before any key or focus handling can run.
     */
    private void initView() {
        Context context = getContext();

        setBackgroundResource(R.drawable.exit_page_bg);

        // The time, exit, tip and poster views go into this inner layout, while the shadow and
        // focus frame are added to this view afterwards so they draw on top of it.
        AbsoluteLayout contentView = new AbsoluteLayout(context);
        ExitPageTimeView timeView = new ExitPageTimeView(context);
        exitView = new ExitPageExitView(context);
        tipView = new ExitPageTipView(context);

        itemViews[0] = exitView;
        contentView.addView(timeView, new AbsoluteLayout.LayoutParams(
                TimeViewLayout.width, 
                TimeViewLayout.height,
                LiveExitLayout.timeX,
                LiveExitLayout.timeY));
        contentView.addView(exitView, new AbsoluteLayout.LayoutParams(
                ExitPageSize.width, 
                ExitPageSize.height, 
                LiveExitLayout.exitX,
                LiveExitLayout.exitY));
        contentView.addView(tipView, new AbsoluteLayout.LayoutParams(
                TipViewLayout.width, 
                TipViewLayout.height, 
                LiveExitLayout.tipX,
                LiveExitLayout.tipY));

        ScreenAdapter screenAdapter = ScreenAdapter.getInstance(context);
        // Each poster lands in both arrays at x = posterX + (i - 1) * itemSpacing, so i = 3 sits
        // at posterX + 2 * itemSpacing. This is the same distance animateFocusShift moves the
        // frame per step.
        for (int i = 1; i < 6; i++) {
            itemViews[i] = posterViews[i - 1] = new UniversalWallPosterView(context);
            screenAdapter.adaptView(itemViews[i]);
            contentView.addView(itemViews[i], new AbsoluteLayout.LayoutParams(
                    LiveExitLayout.posterWidth, 
                    LiveExitLayout.posterHeight, 
                    LiveExitLayout.posterX + (i - 1) * LiveExitLayout.itemSpacing,
                    LiveExitLayout.posterY));
        }

        exitView.setExitText(context.getString(R.string.exit_page_live_exit));
        tipView.setTipText(context.getString(R.string.exit_page_live_tip));

        // Posters stay hidden until setItems binds data, so isItemVisible keeps navigation off
        // empty slots.
        for (UniversalWallPosterView posterView : posterViews) {
            posterView.setVisibility(View.INVISIBLE);
        }

        addView(contentView, new AbsoluteLayout.LayoutParams(
                ExitPageLayout.width,
                ExitPageLayout.height,
                0, 0));

        shadowView = new View(context);
        shadowView.setBackgroundResource(R.drawable.exit_long_video_poster_shadow);
        shadowView.setVisibility(View.INVISIBLE);
        addView(shadowView, new AbsoluteLayout.LayoutParams(
                LiveExitLayout.shadowWidth, 
                LiveExitLayout.shadowHeight, 
                LiveExitLayout.shadowX, 
                LiveExitLayout.shadowY));

        // One frame view is reused for all posters; it starts at focusX and is moved by changing
        // its layout x rather than by being attached to each poster.
        focusView = new View(context);
        focusView.setBackgroundResource(R.drawable.rect_focused);
        focusView.setVisibility(View.INVISIBLE);
        addView(focusView, new AbsoluteLayout.LayoutParams(
                LiveExitLayout.focusWidth, LiveExitLayout.focusHeight,
                LiveExitLayout.focusX, LiveExitLayout.focusY));

        fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(200);

        // Runs last so the scaling reaches every child added above, including the shadow and the
        // focus frame.
        ScreenAdapter.getInstance(context).adaptViewTree(this);
    }

    /**
     * Moves focus between two indices and updates the shared overlays. Poster to poster slides the
     * frame through animateFocusShift and swaps the poster focus flags. Poster to exit hides the
     * frame and shadow and gives the exit button Android focus. Exit to poster shows both
     * overlays: for example, right from 0 to 1 clears the exit button's focus, brings poster 1
     * forward and shows the frame at its starting focusX.
     */
    private void moveFocus(int fromIndex, int toIndex) {
        // Set first so dispatchKeyEvent sees the new index from the next event on.
        focusIndex = toIndex;
        itemViews[fromIndex].clearAnimation();
        if (1 <= fromIndex) {
            if (1 <= toIndex) {
                // Direction comes from comparing the indices: 3 to 2 slides back, 2 to 3 slides
                // forward.
                if (fromIndex > toIndex) {
                    animateFocusShift(false);
                } else {
                    animateFocusShift(true);
                }
                if (1 <= toIndex && focusIndex == toIndex) {
                    // Raised to the top of contentView's drawing order before its focused state is
                    // set.
                    itemViews[toIndex].bringToFront();
                    posterViews[toIndex - 1].setFocus(true);
                } else {
                    itemViews[toIndex].requestFocus();
                }
                itemViews[fromIndex].clearFocus();
                posterViews[fromIndex - 1].setFocus(false);
            } else {
                shadowView.setVisibility(View.INVISIBLE);
                focusView.setVisibility(View.INVISIBLE);
                itemViews[toIndex].requestFocus();
                itemViews[fromIndex].clearFocus();
                posterViews[fromIndex - 1].setFocus(false);
            }
        } else {
            itemViews[fromIndex].clearFocus();
            if (1 <= toIndex) {
                itemViews[toIndex].bringToFront();
                shadowView.setVisibility(View.VISIBLE);
                focusView.setVisibility(View.VISIBLE);
                posterViews[toIndex - 1].setFocus(true);
            } else {
                itemViews[toIndex].requestFocus();
            }
        }
    }

    /**
     * Steps the shadow by shadowStep and the frame by itemSpacing in the given direction. The
     * frame's layout x jumps to the target at once, and a 100 ms TranslateAnimation then runs from
     * one itemSpacing back toward the old spot to 0, so the frame appears to glide. Going forward,
     * the animation runs from -itemSpacing to 0 relative to the new place.
     */
    private void animateFocusShift(boolean forward) {
        LayoutParams lp = (LayoutParams) shadowView.getLayoutParams();
        if (forward) {
            lp.x += LiveExitLayout.shadowStep;
        } else {
            lp.x -= LiveExitLayout.shadowStep;
        }
        shadowView.clearAnimation();
        shadowView.setLayoutParams(lp);
        // The shadow is left hidden after its jump while the frame animates.
        shadowView.setVisibility(View.INVISIBLE);

        lp = (LayoutParams) focusView.getLayoutParams();
        Animation animation;
        if (forward) {
            lp.x += LiveExitLayout.itemSpacing;
            animation = new TranslateAnimation(-LiveExitLayout.itemSpacing, 0, 0, 0);
        } else {
            lp.x -= LiveExitLayout.itemSpacing;
            animation = new TranslateAnimation(+LiveExitLayout.itemSpacing, 0, 0, 0);
        }
        animation.setDuration(100);
        focusView.setLayoutParams(lp);
        animation.setAnimationListener(animationListener);
        focusView.startAnimation(animation);
    }

    /**
     * True for the four keys this view handles itself once the focused child declines an event.
     */
    private boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return true;
        default:
            return false;
        }
    }

    /**
     * Called from setVisibility with true when the view is shown and false when it is hidden.
     * Showing asks the exit button for focus. Hiding clears the focused poster's state and moves
     * the frame and shadow back to focusX and shadowX, so the next move right from the exit button
     * starts from the same positions as the first. Either way focusIndex ends at 0.
     */
    private void updateFocus(boolean changed) {
        if (changed) {
            itemViews[0].requestFocus();
        } else {
            if (1 <= focusIndex) {
                focusView.setVisibility(View.INVISIBLE);
                posterViews[focusIndex - 1].setFocus(changed);
                
                LayoutParams lp = (LayoutParams) focusView.getLayoutParams();
                lp.x = LiveExitLayout.focusX;
                focusView.setLayoutParams(lp);
    
                shadowView.setVisibility(View.INVISIBLE);
                lp = (LayoutParams) shadowView.getLayoutParams();
                lp.x = LiveExitLayout.shadowX;
                shadowView.setLayoutParams(lp);
            } else {
                itemViews[focusIndex].clearFocus();
            }
        }
        focusIndex = 0;
    }

    /**
     * The range check guards the array: -1 or 6 returns false, so callers can test a neighbour
     * without bounds checks of their own.
     */
    private boolean isItemVisible(int index) {
        return 0 <= index && index < 6 && itemViews[index].getVisibility() == View.VISIBLE;
    }

    /**
     * Binds up to five LiveChannelData entries to the posters in order and hides the rest. A null
     * or empty list returns at once and leaves earlier posters as they were. With three entries,
     * posters 0..2 show and 3..4 hide, so right-navigation stops at item index 3. Entries of any
     * other type make the cast throw ClassCastException.
     */
    public void setItems(List poster, String homePageId) {
        if (poster == null || poster.isEmpty()) {
            return;
        }

        int i;
        for (i = 0; i < 5 && i < poster.size(); i++) {
            LiveChannelData data = (LiveChannelData) poster.get(i);
            posterViews[i].bindData(toPosterData(data, homePageId));
            posterViews[i].setVisibility(View.VISIBLE);
        }
        for (; i < 5; i++) {
            posterViews[i].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void clearFocus() {
        if (isItemVisible(focusIndex)) {
            itemViews[focusIndex].clearFocus();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = false;
        if (isItemVisible(focusIndex)) {
            if (itemViews[focusIndex].dispatchKeyEvent(event)) {
                consumed = true;
            } else {
                int code = event.getKeyCode();
                if (isNavigationKey(code)) {
                    int action = event.getAction();
                    if (KeyEvent.ACTION_DOWN == action && KeyEvent.KEYCODE_DPAD_LEFT == code) {
                        switch (focusIndex) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            if (isItemVisible(focusIndex - 1)) {
                                moveFocus(focusIndex, focusIndex - 1);
                                consumed = true;
                            }
                            break;
                        }
                    } else if (KeyEvent.ACTION_DOWN == action && KeyEvent.KEYCODE_DPAD_RIGHT == code) {
                        switch (focusIndex) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (isItemVisible(focusIndex + 1)) {
                                moveFocus(focusIndex, focusIndex + 1);
                                consumed = true;
                            }
                            break;
                        }
                    } else {
                        if (KeyEvent.ACTION_DOWN == action 
                                && (KeyEvent.KEYCODE_DPAD_CENTER == code || KeyEvent.KEYCODE_ENTER == code)) {
                            // The exit button reports type 1 with index 0. A poster reports type 2
                            // with its 0-based poster index, so focusIndex 3 gives onItemClick(2,
                            // 2).
                            if (isItemVisible(focusIndex) && itemClickListener != null) {
                                if (focusIndex < 1) {
                                    itemClickListener.onItemClick(1, focusIndex);
                                    // Moving from 0 to 0 clears the exit button's focus and then
                                    // requests it again after the callback.
                                    moveFocus(focusIndex, 0);
                                } else {
                                    itemClickListener.onItemClick(2, focusIndex - 1);
                                }
                            }
                        }
                        consumed = true;
                    }
                }
            }
        }
        return consumed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fixed size from ExitPageLayout whatever the parent offers; super runs first so the
        // children still get measured.
        setMeasuredDimension(ExitPageLayout.width, ExitPageLayout.height);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (isItemVisible(focusIndex)) {
            itemViews[focusIndex].requestFocus();
        }
        return true;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            updateFocus(false);
        } else {
            updateFocus(true);
        }
        super.setVisibility(visibility);
    }
}
