/*
 * Lays out children as a LinearLayout and scrolls its own content with a Scroller so that the view
 * about to take d-pad focus comes into view. After the normal key dispatch, dispatchKeyEvent asks
 * FocusNavigator for the next focus target, starting from the focused view of the enclosing
 * FocusManagerLayout. It then computes a pixel delta along the layout's orientation according to
 * the scroll mode, and either starts a scroll or retargets the one in progress. computeScroll
 * applies the Scroller position frame by frame. The delta passes from the compute methods to
 * dispatchKeyEvent through the shared mScrollDelta field, while the overlay, the focus frame and
 * the focused-child-last drawing order work as in FocusRelativeLayout.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.service.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * define how a child can scroll into its preferred position in a scrollable linear layout container
 */
public class FocusScrollLinearLayout extends LinearLayout implements FocusDrawer, com.telvino.lib.uisdk.focus.Focusable {
    private static final String TAG = "FocusScrollLinearLayout";
    private static final boolean DBG = true;

    /**** which kind of scroll mode do we support ****/
    /**
     * do nothing
     */
    public static final int MODE_NONE = 1;
    /**
     * to make the focused child be centered
     */
    public static final int MODE_CENTER = 2;
    /**
     * make the focused child's edge appear a little
     */
    public static final int MODE_EDGE = 3;

    /**** local members ****/
    private int mPreviewTopLength = 0;
    /**
     * These lengths, the top one above included, are used only in MODE_EDGE: the space that must
     * stay visible between the focused child's edge and the viewport edge it moves toward.
     */
    private int mPreviewBottomLength = 0;
    private int mPreviewLeftLength = 0;
    private int mPreviewRightLength = 0;
    private int mScrollMode;
    /**
     * Pixels to scroll along the orientation, negative toward the start; the computeScroll*
     * methods write it and dispatchKeyEvent reads it, zeroing it when no scroll is needed.
     */
    private int mScrollDelta = 0;
    /**
     * When true, right and down scrolls are not clamped to the last child's far edge; left and up
     * scrolls always stop at a scroll offset of 0.
     */
    private boolean mScrollIgnoreEdge;
    /**
     * Last applied Scroller position, kept only to log the per-frame step in computeScroll.
     */
    private int mLastScrollY;
    private int mLastScrollX;
    /**
     * Frames drawn during the current scroll animation; it is logged and reset to 0 once the
     * Scroller reports no more motion.
     */
    private int mFrameCount;
    private Context mContext;
    private boolean mHasChildOverlappingRendering = false;
    private Paint mPaint;
    private BaseFocusDrawer mFocusDrawer;
    private FocusItem mFocusItem;
    private boolean mDrawFocusAboveContent;

    /**
     * Drives every animated scroll; it is replaced whenever the interpolator is set.
     */
    protected Scroller mScroller;
    private int mScrollDuration;
    protected int mOverlayColor;
    protected int mRoundedCornerRadius;
    private Interpolator mScrollInterpolator;

    public FocusScrollLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public FocusScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusScrollLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The defaults are 250 ms scrolls, the overlay off, the frame above the content, and
     * MODE_NONE, so keys cause no scrolling until setScrollMode is called. setWillNotDraw(false)
     * lets onDraw run for this ViewGroup.
     */
    private void init(Context context) {
        mOverlayColor = 0;
        mDrawFocusAboveContent = true;
        mScrollDuration = 250;
        mScrollMode = MODE_NONE;
        mScrollIgnoreEdge = false;
        mFrameCount = 0;
        mScrollInterpolator = new CubicBezierInterpolator(.4f, .28f, .29f, 1);

        ScaleUtil.scaleView(this);
        mContext = context;
        mScroller = new Scroller(mContext, mScrollInterpolator);
        this.setWillNotDraw(false);
        mPaint = new Paint();
    }

    /**
     * Builds a new Scroller around the interpolator and drops the old one, so a scroll in progress
     * stops where it is.
     */
    public void setScrollInterpolator(Interpolator interpolator) {
        if (mScrollInterpolator == null) {
            throw new IllegalArgumentException("the interpolator can not be null");
        }
        mScrollInterpolator = interpolator;
        mScroller = new Scroller(mContext, mScrollInterpolator);
    }

    /**
     * Starts from the given coordinates without stopping a running animation; invalidate triggers
     * the first computeScroll.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    /**
     * Any running animation is stopped at its current position first, so the new scroll starts
     * from the present scroll offset.
     */
    public void smoothScrollBy(int dx, int dy, int duration) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            mScroller.forceFinished(true);
        }
        mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    public void setPreviewTopLength(int top) {
        mPreviewTopLength = top;
    }

    public void setPreviewBottomLength(int bottom) {
        mPreviewBottomLength = bottom;
    }

    public void setPreviewLeftLength(int left) {
        mPreviewLeftLength = left;
    }

    public void setPreviewRightLength(int right) {
        mPreviewRightLength = right;
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    /**
     * Expects MODE_NONE, MODE_CENTER or MODE_EDGE; with any other value every computeScroll*
     * method returns false.
     */
    public void setScrollMode(int scroolMode) {
        mScrollMode = scroolMode;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The scroll handling runs after this and never changes the returned result.
        boolean consumed = super.dispatchKeyEvent(event);
        if (mScrollMode != MODE_NONE) {
            // we do care about the scroll of the container
            if (calculateKeyScroll(event) && Math.abs(mScrollDelta) > 0) {
                // If a scroll is still animating when another key arrives, the target becomes the
                // current offset plus the new delta, and the duration grows by |delta/2| ms; for
                // example, a delta of 400 adds 200 ms. Otherwise a fresh scroll of mScrollDuration
                // starts.
                if (!mScroller.isFinished()) {
                    // the event has come before the scroller finished
                    // means we must scroll very fast
                    // so we must let the scroller extend scroll distance according to the new delta
                    if (isVertical()) {
                        mScroller.setFinalY(getScrollY() + mScrollDelta);
                    } else {
                        mScroller.setFinalX(getScrollX() + mScrollDelta);
                    }
                    mScroller.extendDuration(Math.abs(mScrollDelta / 2));
                } else if (isVertical()) {
                    startScroll(getScrollX(), getScrollY(), 0, mScrollDelta, mScrollDuration);
                } else {
                    startScroll(getScrollX(), getScrollY(), mScrollDelta, 0, mScrollDuration);
                }
            } else {
                // No scroll is needed, so the delta is cleared and the view redrawn.
                mScrollDelta = 0;
                invalidate();
            }
        }
        return consumed;
    }

    /**
     * Far end of the content: the last child's bottom plus its bottom margin, or 0 with no
     * children, since getChildAt returns null for index -1.
     */
    private int getBottomEdge() {
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int marginBottom = 0;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                marginBottom = ((MarginLayoutParams) lp).bottomMargin;
            }
            return child.getBottom() + marginBottom;
        }
        return 0;
    }

    /**
     * Horizontal counterpart of getBottomEdge, using the last child's right side and right margin.
     */
    private int getRightEdge() {
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int marginRight = 0;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                marginRight = ((MarginLayoutParams) lp).rightMargin;
            }
            return child.getRight() + marginRight;
        }
        return 0;
    }

    /**
     * Walks the parent chain; null, or a view outside this layout, gives false, so focus targets
     * elsewhere never scroll this container.
     */
    private boolean isDescendant(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent == this) {
                return true;
            }
            while (parent != null && parent != this) {
                parent = parent.getParent();
                if (parent == this) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Only the four d-pad keys count, on any action but ACTION_UP, so held-key repeats scroll too.
     * Left and right are handled only when the layout is not vertical, and up and down only when
     * it is not horizontal, so keys across the orientation do nothing. Returns false when the next
     * focus target is not inside this layout.
     */
    private boolean calculateKeyScroll(KeyEvent event) {
        // find which view will be the focused view in this container
        // if there is such view, then we can determine how much it should scroll
        boolean shouldScroll = false;
        View view;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    view = onItemFocused(KeyUtils.keyCodeToDirection(event.getKeyCode()));
                    Rect containerRect = new Rect();
                    this.getLocalVisibleRect(containerRect);
                    if (isDescendant(view)) {
                        // The target's rect, in the same coordinates as getScrollX and getScrollY,
                        // is compared against the visible part of this container.
                        Rect rect = getDescendantRect(view);
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                if (!isVertical()) {
                                    shouldScroll = computeScrollLeft(rect, containerRect);
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                if (!isVertical()) {
                                    shouldScroll = computeScrollRight(rect, containerRect);
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_UP:
                                if (!isHorizontal()) {
                                    shouldScroll = computeScrollUp(rect, containerRect);
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                if (!isHorizontal()) {
                                    shouldScroll = computeScrollDown(rect, containerRect);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }
                break;

            default:
                break;
        }
        return shouldScroll;
    }

    private View onItemFocused(int direction) {
        // -1 means the key has no focus direction
        if (direction == -1) {
            return null;
        }
        // The search starts from the view the FocusManagerLayout reports as focused; this is null
        // when there is no such ancestor.
        View focused = getFocusedViewFromFocusManagerLayout();
        return FocusNavigator.getInstance().findNextFocus(this, focused, direction);
    }

    /**
     * Finds the nearest FocusManagerLayout ancestor and returns its focused view, or null when
     * none exists.
     */
    private View getFocusedViewFromFocusManagerLayout() {
        ViewParent parent = this.getParent();
        while (parent != null) {
            if (parent instanceof FocusManagerLayout) {
                break;
            }
            parent = parent.getParent();
        }
        if (parent instanceof FocusManagerLayout) {
            return ((FocusManagerLayout) parent).getFocusedView();
        }
        return null;
    }

    private boolean isVertical() {
        return this.getOrientation() == LinearLayout.VERTICAL;
    }

    private boolean isHorizontal() {
        return this.getOrientation() == LinearLayout.HORIZONTAL;
    }

    /**
     * In MODE_CENTER the delta is the child's centre minus the container centre. For example, left
     * 100 and width 200 (centre 200) against a centre of 960 gives -760; at scrollX 300 this is
     * clamped to -300 so the scroll stops at 0. A delta of 0 or more means the child is already
     * right of centre, so no scroll happens. In MODE_EDGE it scrolls only when the child's left is
     * within mPreviewLeftLength of the viewport's left: scrollX 500, left 520 and preview 60 give
     * 20-60 = -40.
     */
    private boolean computeScrollLeft(Rect rect, Rect containerRect) {
        switch (mScrollMode) {
            case MODE_CENTER:
                mScrollDelta = rect.left + rect.width() / 2 - containerRect.centerX();
                if (getScrollX() + mScrollDelta < 0) {
                    mScrollDelta = -getScrollX();
                }
                if (mScrollDelta >= 0) {
                    // can not scroll
                    mScrollDelta = 0;
                    return false;
                }
                return true;
            case MODE_EDGE:
                if ((rect.left - getScrollX() < mPreviewLeftLength)) {
                    mScrollDelta = rect.left - getScrollX() - mPreviewLeftLength;
                    if (Math.abs(mScrollDelta) > getScrollX()) {
                        mScrollDelta = -getScrollX();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * In MODE_CENTER with width 1920, scrollX 0, a child centre of 1900 and a container centre of
     * 960, the delta is 940. With edge 2500, 0+940+1920 = 2860 overshoots by 360, so the delta
     * becomes 580 and the viewport's right side lands on the edge. A result of 0 or less returns
     * false, and dispatchKeyEvent then clears the delta. In MODE_EDGE, right 1900, preview 80 and
     * scrollX 0 give 1980-1920 = 60.
     */
    private boolean computeScrollRight(Rect rect, Rect containerRect) {
        // we must not scroll out the edge
        int edge = getRightEdge();
        int center = containerRect.centerX();
        int width = containerRect.width();

        switch (mScrollMode) {
            case MODE_CENTER:
                mScrollDelta = rect.left + rect.width() / 2 - center;
                if (!mScrollIgnoreEdge) {
                    if (getScrollX() + mScrollDelta + width > edge) {
                        mScrollDelta -= (getScrollX() + mScrollDelta + width - edge);
                    }
                }
                if (mScrollDelta <= 0) {
                    // can not scroll
                    return false;
                }
                return true;
            case MODE_EDGE:
                if (rect.right + mPreviewRightLength - getScrollX() > width) {
                    mScrollDelta = rect.right + mPreviewRightLength - getScrollX() - width;
                    if (!mScrollIgnoreEdge) {
                        if (getScrollX() + mScrollDelta + width > edge) {
                            mScrollDelta = edge - (getScrollX() + width);
                        }
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Vertical counterpart of computeScrollLeft, using centreY, mPreviewTopLength and getScrollY,
     * and never scrolling above 0.
     */
    private boolean computeScrollUp(Rect rect, Rect containerRect) {
        int center = containerRect.centerY();
        switch (mScrollMode) {
            case MODE_CENTER:
                mScrollDelta = rect.top + rect.height() / 2 - center;
                if (getScrollY() + mScrollDelta < 0) {
                    mScrollDelta = -getScrollY();
                }
                if (mScrollDelta >= 0) {
                    // can not scroll
                    mScrollDelta = 0;
                    return false;
                }
                return true;
            case MODE_EDGE:
                if ((rect.top - getScrollY() < mPreviewTopLength)) {
                    mScrollDelta = rect.top - getScrollY() - mPreviewTopLength;
                    if (Math.abs(mScrollDelta) > getScrollY()) {
                        mScrollDelta = -getScrollY();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Vertical counterpart of computeScrollRight, bounded by getBottomEdge unless
     * mScrollIgnoreEdge is set. For example, in MODE_EDGE a bottom of 1100, preview 50, scrollY 0
     * and height 1080 give a delta of 70.
     */
    private boolean computeScrollDown(Rect rect, Rect containerRect) {
        // we must not scroll out the edge
        int edge = getBottomEdge();
        int center = containerRect.centerY();
        int height = containerRect.height();
        switch (mScrollMode) {
            case MODE_CENTER:
                mScrollDelta = rect.top + rect.height() / 2 - center;
                // can not scroll out the edge
                if (!mScrollIgnoreEdge) {
                    if (getScrollY() + mScrollDelta + height > edge) {
                        mScrollDelta -= (getScrollY() + mScrollDelta + height - edge);
                    }
                }
                if (mScrollDelta <= 0) {
                    // can not scroll
                    return false;
                }
                return true;
            case MODE_EDGE:
                if (rect.bottom + mPreviewBottomLength - getScrollY() > height) {
                    mScrollDelta = rect.bottom + mPreviewBottomLength - getScrollY() - height;
                    if (!mScrollIgnoreEdge) {
                        if (getScrollY() + mScrollDelta + height > edge) {
                            mScrollDelta = edge - (getScrollY() + height);
                        }
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Called by the framework while drawing. Each call advances the Scroller, applies its position
     * with scrollTo and invalidates to request the next frame, until computeScrollOffset returns
     * false.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            int newX = mScroller.getCurrX();
            int newY = mScroller.getCurrY();
            mFrameCount++;
            Logger.getInstance().log(TAG, "stepsY =>" + (mLastScrollY - newY));
            Logger.getInstance().log(TAG, "stepsX =>" + (mLastScrollX - newX));
            mLastScrollX = newX;
            mLastScrollY = newY;
            scrollTo(mLastScrollX, mLastScrollY);
            invalidate();// Keep on drawing until the animation has finished.
        } else {
            Logger.getInstance().log(TAG, "mFrame =>" + mFrameCount);
            mFrameCount = 0;
        }
    }

    @Override
    public Rect getItemRect() {
        // A new Rect on each call, holding the drawing rect in content coordinates, so it is
        // shifted by the scroll offset.
        Rect rect = new Rect();
        getDrawingRect(rect);
        return rect;
    }

    @Override
    public Rect getPaddingRect() {
        // An empty rect means no extra space around this container's frame.
        return new Rect();
    }

    /**
     * Maps the descendant's drawing rect into this layout's content coordinates, the same space as
     * getScrollX and getScrollY; the compute methods subtract those to get positions within the
     * viewport.
     */
    private Rect getDescendantRect(View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    public void setScrollIngoreEdge(boolean ingoreEdge) {
        mScrollIgnoreEdge = ingoreEdge;
    }

    @Override
    public FocusParams getFocusParams() {
        // This container supplies no focus params.
        return null;
    }

    @Override
    public boolean canInside() {
        return true;
    }

    @Override
    public boolean isScrolling() {
        // True while a scroll animation runs; FocusRelativeLayout descendants read this through
        // their own isScrolling.
        return !mScroller.isFinished();
    }

    @Override
    public void onDrawFadeOutAnimation(int duration, int offset) {

    }

    @Override
    public void onDrawFadeInAnimation(int duration, int offset) {

    }

    @Override
    public void drawBeforeFocus(Canvas canvas) {

    }

    @Override
    public void drawAfterFocus(Canvas canvas) {

    }

    /**
     * Indicates whether this group's children are drawn in the order assigned by
     * {@link #getChildDrawingOrder(int, int)}.
     *
     * @see #setHasChildOverlappingRendering(boolean)
     */
    @Override
    public boolean hasChildOverlappingRendering() {
        return mHasChildOverlappingRendering;
    }

    public void setHasChildOverlappingRendering(boolean hasChildOverlappingRendering) {
        mHasChildOverlappingRendering = hasChildOverlappingRendering;
        // with a custom drawing order the focused child is drawn last,
        // so overlapping siblings won't cover it
        if (mHasChildOverlappingRendering) {
            setChildrenDrawingOrderEnabled(true);
        } else {
            setChildrenDrawingOrderEnabled(false);
        }
    }

    public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
        mDrawFocusAboveContent = drawFocusAboveContent;
    }

    /**
     * Same ordering as FocusRelativeLayout, plus logging. With 4 children and focus at 2: i=0→0,
     * i=1→1, i=2→3, i=3→2, so the focused child 2 is painted last.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (getFocusedChild() == null) {
            // there is no focused child;
            return super.getChildDrawingOrder(childCount, i);
        }
        int focusedIndex = indexOfChild(getFocusedChild());
        int order = i;
        if (i >= focusedIndex) {
            if (i < childCount - 1) {
                order = focusedIndex + childCount - 1 - i;
            } else {
                order = focusedIndex;
            }
        }
        Logger.getInstance().log(TAG, "order is =>" + order);
        return order;
    }

    @Override
    public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
        mFocusDrawer = drawer;
        mFocusItem = item;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay, and the frame when it sits above the content, are drawn after the children
        // so they cover them.
        super.dispatchDraw(canvas);
        drawOverlay(canvas);
        if (mDrawFocusAboveContent) {
            drawFocus(canvas);
        }
        Logger.getInstance().log(TAG, "dispatchDraw");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are dispatched, so here the frame ends up beneath them.
        if (!mDrawFocusAboveContent) {
            drawFocus(canvas);
        }
        super.onDraw(canvas);
    }

    private void drawFocus(Canvas canvas) {
        // Nothing is drawn until both the drawer and the item have been posted.
        if (mFocusDrawer != null && mFocusItem != null) {
            mFocusDrawer.drawItem(canvas, mFocusItem);
        }
    }

    /**
     * With no posted focus item it fills getItemRect with mPaint, rounded when a radius is set;
     * otherwise the focus drawer paints the background with the same colour and radius.
     */
    private void drawOverlay(Canvas canvas) {
        if (mOverlayColor != 0) {
            canvas.save();
            Rect focusRect = getItemRect();
            RectF rectF = new RectF(focusRect);
            if (mFocusItem == null) {
                mPaint.setColor(mOverlayColor);
                if (mRoundedCornerRadius == 0) {
                    canvas.drawRect(rectF, mPaint);
                } else {
                    canvas.drawRoundRect(rectF, mRoundedCornerRadius, mRoundedCornerRadius, mPaint);
                }
            } else {
                mFocusDrawer.drawItemBackground(canvas, mFocusItem, mOverlayColor, mRoundedCornerRadius, mRoundedCornerRadius);
            }
            canvas.restore();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Every child inflated from XML gets its layout params passed through ScaleUtil, matching
        // the scaling init applies to this view.
        LayoutParams layoutParams = super.generateLayoutParams(attrs);
        return (LayoutParams) ScaleUtil.scaleLayoutParams(layoutParams);
    }

    /**
     * A source-only annotation with no members; the compiler discards it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollModeDef {
    }
}
