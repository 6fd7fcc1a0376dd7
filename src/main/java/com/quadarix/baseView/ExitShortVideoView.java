/*
 * Builds and drives a remote-control exit screen for short videos: a clock, a tip, an exit button
 * and up to four video posters at fixed absolute positions. The items form one row indexed 0 (exit
 * button) to 4, with focusIndex naming the focused one. dispatchKeyEvent maps left/right presses
 * to moveFocus, which swaps poster focus and slides a shared focus frame through
 * animateFocusShift, and maps center/enter presses to ItemClickListener callbacks. Posters start
 * hidden and appear once setItems binds them. Showing the view focuses the exit button, and hiding
 * it resets the frame, the shadow and focusIndex.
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

import com.quadarix.b.PosterItem;
import com.quadarix.baseCtrl.ExitPageExitView;
import com.quadarix.baseCtrl.ExitPageTimeView;
import com.quadarix.baseCtrl.ExitPageTipView;
import com.quadarix.baseCtrl.ExitShortVideoPosterView;
import com.quadarix.c.ItemClickListener;
import com.quadarix.helper.ExitPageLayout;
import com.quadarix.helper.ExitPageSize;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.ShortVideoExitLayout;
import com.quadarix.helper.SystemUtil;
import com.quadarix.helper.TimeViewLayout;
import com.quadarix.helper.TipViewLayout;
import com.quadarix.kids.R;

import java.util.List;

public class ExitShortVideoView extends AbsoluteLayout {

    /**
     * Notified of center/enter presses; when it is null, those presses are consumed without any
     * callback.
     */
    private ItemClickListener itemClickListener;
    private View focusView;
    private ExitPageExitView exitView;
    private ExitPageTipView tipView;

    private Animation.AnimationListener animationListener = new ShortVideoFocusAnimationListener(this);
    
    /**
     * Aliases of itemViews[1..4] typed as poster views, used for setFocus, applyFocus and
     * bindData.
     */
    private ExitShortVideoPosterView[] posterViews = new ExitShortVideoPosterView[4];
    // Index 0 holds the exit button, indices 1..4 hold the posters.
    private View[] itemViews = new View[5];

    /**
     * Position in itemViews of the focused item; 0 means the exit button.
     */
    int focusIndex = 0;

    Animation fadeAnimation;
    /**
     * Shadow under the focused poster, shared by all four; it is shown only when focus enters the
     * posters from the exit button.
     */
    View shadowView;

    public ExitShortVideoView(Context context) {
        super(context);
        initView();
    }

    public ExitShortVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExitShortVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    /**
     * Creates every child once; all three constructors call it, so itemViews is full before key
     * handling starts. Each poster is scaled on its own through adaptView.
     */
    private void initView() {
        Context context = getContext();

        setBackgroundResource(R.drawable.exit_page_bg);

        AbsoluteLayout contentView = new AbsoluteLayout(context);

        ExitPageTimeView timeView = new ExitPageTimeView(context);
        exitView = new ExitPageExitView(context);
        tipView = new ExitPageTipView(context);

        itemViews[0] = exitView;
        contentView.addView(timeView, new AbsoluteLayout.LayoutParams(
                TimeViewLayout.width, 
                TimeViewLayout.height,
                ShortVideoExitLayout.timeX,
                ShortVideoExitLayout.timeY));
        contentView.addView(exitView, new AbsoluteLayout.LayoutParams(
                ExitPageSize.width, 
                ExitPageSize.height, 
                ShortVideoExitLayout.exitX,
                ShortVideoExitLayout.exitY));
        contentView.addView(tipView, new AbsoluteLayout.LayoutParams(
                TipViewLayout.width, 
                TipViewLayout.height, 
                ShortVideoExitLayout.tipX,
                ShortVideoExitLayout.tipY));

        ScreenAdapter screenAdapter = ScreenAdapter.getInstance(context);
        // Poster i - 1 is placed at posterX + (i - 1) * itemSpacing, so the fourth poster (i = 4)
        // sits at posterX + 3 * itemSpacing. applyFocus(false) starts each poster in its unfocused
        // look.
        for (int i = 1; i < 5; i++) {
            itemViews[i] = posterViews[i - 1] = new ExitShortVideoPosterView(context);
            screenAdapter.adaptView(itemViews[i]);
            posterViews[i - 1].applyFocus(false);
            contentView.addView(itemViews[i], new AbsoluteLayout.LayoutParams(
                    ShortVideoExitLayout.posterWidth, 
                    ShortVideoExitLayout.posterHeight, 
                    ShortVideoExitLayout.posterX + (i - 1) * ShortVideoExitLayout.itemSpacing,
                    ShortVideoExitLayout.posterY));
        }

        exitView.setExitText(context.getString(R.string.exit_page_video_exit));
        tipView.setTipText(context.getString(R.string.exit_page_video_tip));

        for (ExitShortVideoPosterView posterView : posterViews) {
            posterView.setVisibility(View.INVISIBLE);
        }

        // Added before the shadow and the focus frame, so those two draw above all content.
        addView(contentView, new AbsoluteLayout.LayoutParams(
                ExitPageLayout.width,
                ExitPageLayout.height,
                0, 0));

        shadowView = new View(context);
        shadowView.setBackgroundResource(R.drawable.exit_short_video_poster_shadow);
        shadowView.setVisibility(View.INVISIBLE);
        addView(shadowView, new AbsoluteLayout.LayoutParams(
                ShortVideoExitLayout.shadowWidth, 
                ShortVideoExitLayout.shadowHeight, 
                ShortVideoExitLayout.shadowX, 
                ShortVideoExitLayout.shadowY));

        focusView = new View(context);
        focusView.setBackgroundResource(R.drawable.rect_focused);
        focusView.setVisibility(View.INVISIBLE);
        addView(focusView, new AbsoluteLayout.LayoutParams(
                ShortVideoExitLayout.focusWidth, ShortVideoExitLayout.focusHeight,
                ShortVideoExitLayout.focusX, ShortVideoExitLayout.focusY));

        fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(200);
    }

    /**
     * Shifts focus between two indices. Poster to poster animates the frame and swaps the setFocus
     * flags. Poster to exit hides the frame and shadow and gives the exit button focus. Exit to
     * poster shows both overlays and focuses the target. For example, left from 1 to 0 takes the
     * second branch, hiding both overlays and calling requestFocus on the exit button.
     */
    private void moveFocus(int fromIndex, int toIndex) {
        focusIndex = toIndex;
        itemViews[fromIndex].clearAnimation();
        if (1 <= fromIndex) {
            if (1 <= toIndex) {
                if (fromIndex > toIndex) {
                    animateFocusShift(false);
                } else {
                    animateFocusShift(true);
                }
                if (1 <= toIndex && focusIndex == toIndex) {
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
     * Both overlays jump by their step in layout x. The frame then plays a 100 ms
     * TranslateAnimation from one itemSpacing behind: going back it starts at +itemSpacing and
     * ends at 0, so it appears to slide from the old poster.
     */
    private void animateFocusShift(boolean forward) {
        LayoutParams lp = (LayoutParams) shadowView.getLayoutParams();
        if (forward) {
            lp.x += ShortVideoExitLayout.shadowStep;
        } else {
            lp.x -= ShortVideoExitLayout.shadowStep;
        }
        shadowView.clearAnimation();
        shadowView.setLayoutParams(lp);
        shadowView.setVisibility(View.INVISIBLE);

        lp = (LayoutParams) focusView.getLayoutParams();
        Animation animation;
        if (forward) {
            lp.x += ShortVideoExitLayout.itemSpacing;
            animation = new TranslateAnimation(-ShortVideoExitLayout.itemSpacing, 0, 0, 0);
        } else {
            lp.x -= ShortVideoExitLayout.itemSpacing;
            animation = new TranslateAnimation(+ShortVideoExitLayout.itemSpacing, 0, 0, 0);
        }
        animation.setDuration(100);
        focusView.setLayoutParams(lp);
        animation.setAnimationListener(animationListener);
        focusView.startAnimation(animation);
    }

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
     * Receives true when the view is shown and false when it is hidden. Hiding switches off the
     * focused poster with applyFocus(false) and puts the frame and shadow back at focusX and
     * shadowX, so the next entry from the exit button starts where the first did. focusIndex
     * always ends at 0.
     */
    private void updateFocus(boolean changed) {
        if (changed) {
            itemViews[0].requestFocus();
        } else {
            if (1 <= focusIndex) {
                focusView.setVisibility(View.INVISIBLE);
                posterViews[focusIndex - 1].applyFocus(changed);
                
                LayoutParams lp = (LayoutParams) focusView.getLayoutParams();
                lp.x = ShortVideoExitLayout.focusX;
                focusView.setLayoutParams(lp);
    
                shadowView.setVisibility(View.INVISIBLE);
                lp = (LayoutParams) shadowView.getLayoutParams();
                lp.x = ShortVideoExitLayout.shadowX;
                shadowView.setLayoutParams(lp);
            } else {
                itemViews[focusIndex].clearFocus();
            }
        }
        focusIndex = 0;
    }

    /**
     * False for indices outside 0..4 as well as for hidden items, so the neighbour checks in
     * dispatchKeyEvent need no separate bounds test.
     */
    private boolean isItemVisible(int index) {
        return 0 <= index && index < 5 && itemViews[index].getVisibility() == View.VISIBLE;
    }

    /**
     * Binds up to four PosterItem entries in order, with the duration formatted through
     * SystemUtil.formatValue. A null or empty list, or a null homePageId, returns without changes.
     * Posters beyond the list's size keep whatever visibility they had. Entries of any other type
     * make the cast throw ClassCastException.
     */
    public void setItems(List poster, String homePageId) {
        if (poster == null || poster.isEmpty() || homePageId == null) {
            return;
        }

        PosterItem item;
        for (int i = 0; i < 4 && i < poster.size(); i++) {
            item = (PosterItem) poster.get(i);
            posterViews[i].bindData(item.title, item.imageUrl, item.subTitle, null,
                    SystemUtil.formatValue(2, item.duration));
            posterViews[i].setVisibility(View.VISIBLE);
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
                            if (isItemVisible(focusIndex + 1)) {
                                moveFocus(focusIndex, focusIndex + 1);
                                consumed = true;
                            }
                            break;
                        }
                    } else {
                        if (KeyEvent.ACTION_DOWN == action 
                                && (KeyEvent.KEYCODE_DPAD_CENTER == code || KeyEvent.KEYCODE_ENTER == code)) {
                            if (isItemVisible(focusIndex) && itemClickListener != null) {
                                // The exit button reports type 1 with index 0, and focus stays
                                // where it is. Posters report type 2 with a 0-based index, so
                                // focusIndex 4 gives onItemClick(2, 3).
                                if (focusIndex < 1) {
                                    itemClickListener.onItemClick(1, 0);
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
        // Reports the fixed page size from ExitPageLayout after super has measured the children.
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
