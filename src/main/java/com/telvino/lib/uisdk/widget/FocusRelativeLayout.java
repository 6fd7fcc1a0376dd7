/*
 * Lays out children as a RelativeLayout and draws focus decoration for them. A focus drawer and
 * item handed in through postDrawerAndItem are painted over or under the children, and an optional
 * overlay colour is painted over them. The focused child can also be moved to the end of the
 * drawing order. Drawing runs in a fixed order: onDraw (the frame, when it sits below the
 * content), then the children, then dispatchDraw adds the overlay and, when the frame sits above
 * the content, the frame. Scrolling state is read from the nearest focusable ancestor, and gaining
 * focus asks that ancestor to redraw so its own child ordering follows the new focus.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;

public class FocusRelativeLayout extends RelativeLayout implements FocusDrawer, com.telvino.lib.uisdk.focus.Focusable {
    private static final String TAG = "FocusRelativeLayout";
    private static final boolean DBG = false;

    /**
     * Extra space around the item for the focus frame, returned by getPaddingRect; the int setter
     * mutates this same Rect in place, so a Rect handed to setFocusPadding(Rect) is changed by
     * later int calls.
     */
    protected Rect mFocusPadding = new Rect(17, 27, 17, 27);
    protected FocusParams mFocusParams = null;
    /**
     * 0 turns the overlay off; any other colour value is painted over the children on every
     * dispatchDraw.
     */
    protected int mOverlayColor = 0;
    protected int mRoundedCornerRadius;
    /**
     * Set together with mFocusDrawer by postDrawerAndItem; while null, no frame is drawn and the
     * overlay falls back to a plain Paint fill.
     */
    protected FocusItem mFocusItem;

    private Paint mPaint;
    private boolean mHasChildOverlappingRendering = false;
    private BaseFocusDrawer mFocusDrawer;
    private boolean mDrawFocusAboveContent = true;
    /**
     * Reused by getItemRect so drawing allocates no Rect per frame; callers get the same object
     * every time and it is overwritten on the next call.
     */
    private Rect mDrawingRect = new Rect();

    public FocusRelativeLayout(Context context) {
        super(context);
        init();
    }

    public FocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. setWillNotDraw(false) is needed because a ViewGroup
     * otherwise skips onDraw, which is where the frame is drawn when it sits below the content.
     */
    private void init() {
        ScaleUtil.scaleView(this);
        setWillNotDraw(false);
        mPaint = new Paint();
    }

    public void setOverlayColor(@ColorInt int overlayColor) {
        mOverlayColor = overlayColor;
    }

    /**
     * Zero or negative values are ignored and the previous radius is kept; while the radius is 0
     * the overlay is a plain rectangle.
     */
    public void setOverlayRoundedConnerRadius(int radius) {
        if (radius > 0) {
            mRoundedCornerRadius = radius;
        }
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

    /**
     * Children before the focused one keep their order, the focused child is drawn last, and the
     * children after it are drawn in reverse. With 5 children and focus at index 1: i=0→0, i=1→4,
     * i=2→3, i=3→2, i=4→1, so child 1 is painted on top. This is consulted only after
     * setHasChildOverlappingRendering(true) has enabled a custom order.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (getFocusedChild() == null) {
            // there is no focused child;
            return super.getChildDrawingOrder(childCount, i);
        }
        int focusedIndex = indexOfChild(getFocusedChild());
        if (i >= focusedIndex) {
            if (i < childCount - 1) {
                return focusedIndex + childCount - 1 - i;
            }
            return focusedIndex;
        }
        return i;
    }

    @Override
    public Rect getItemRect() {
        // getDrawingRect includes the current scroll offset, so the rect is in this view's content
        // coordinates.
        getDrawingRect(mDrawingRect);
        return mDrawingRect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so that the overlay, and by default the frame, sit on top
        // of them.
        super.dispatchDraw(canvas);
        drawOverlayIfNeeded(canvas);
        if (mDrawFocusAboveContent) {
            drawFrame(canvas);
        }
    }

    /**
     * With no posted focus item it fills getItemRect with mPaint, rounded when a radius is set;
     * otherwise the focus drawer paints the item background with the same colour and radius.
     * save/restore keeps any canvas changes made by the drawer from leaking into later drawing.
     */
    private void drawOverlayIfNeeded(Canvas canvas) {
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
    public Rect getPaddingRect() {
        return mFocusPadding;
    }

    public void setFocusPadding(Rect focusPadding) {
        mFocusPadding = focusPadding;
    }

    public void setFocusPadding(int left, int top, int right, int bottom) {
        mFocusPadding.left = left;
        mFocusPadding.top = top;
        mFocusPadding.right = right;
        mFocusPadding.bottom = bottom;
    }

    @Override
    public FocusParams getFocusParams() {
        return mFocusParams;
    }

    public void setFocusParams(FocusParams focusParams) {
        mFocusParams = focusParams;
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

    @Override
    public boolean canInside() {
        return true;
    }

    /**
     * Walks up the parents until a FocusManagerLayout or the root. The first Focusable found
     * answers; for example, a FocusScrollLinearLayout reports whether its Scroller is still
     * running. Returns false when no Focusable lies below the FocusManagerLayout.
     */
    @Override
    public boolean isScrolling() {
        boolean scrolling = false;
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof FocusManagerLayout)) {
            if (parent instanceof com.telvino.lib.uisdk.focus.Focusable) {
                scrolling = ((com.telvino.lib.uisdk.focus.Focusable) parent).isScrolling();
                break;
            }
            parent = parent.getParent();
        }
        return scrolling;
    }

    @Override
    public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
        // Nothing is invalidated here, so the new drawer and item show on the next draw pass.
        mFocusDrawer = drawer;
        mFocusItem = item;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus) {
            // let the enclosing focus container redraw its children in focus order
            ViewParent parent = getParent();
            // Unlike isScrolling, this search does not stop at a FocusManagerLayout.
            while (parent != null) {
                if (parent instanceof com.telvino.lib.uisdk.focus.Focusable) {
                    break;
                }
                parent = parent.getParent();
            }
            if (parent != null) {
                if (parent instanceof FocusDrawer) {
                    FocusDrawer fd = (FocusDrawer) parent;
                    // Only a parent that reorders its children needs the redraw; invalidating it
                    // makes its getChildDrawingOrder run again with the newly focused child.
                    if (fd.hasChildOverlappingRendering()) {
                        ((View) parent).invalidate();
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public boolean isLayoutRequested() {
        return super.isLayoutRequested();
    }

    @Override
    public void setFocusable(boolean focusable) {
        // setFocusable(true) therefore also makes the view focusable in touch mode, and false
        // clears both.
        super.setFocusable(focusable);
        // keep touch-mode focusability in sync
        setFocusableInTouchMode(focusable);
    }

    public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
        mDrawFocusAboveContent = drawFocusAboveContent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are dispatched, so with mDrawFocusAboveContent false the
        // frame ends up beneath them.
        if (!mDrawFocusAboveContent) {
            drawFrame(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    private void drawFrame(Canvas canvas) {
        // Nothing is drawn until both the drawer and the item have been posted.
        if (mFocusDrawer != null) {
            if (mFocusItem != null) {
                mFocusDrawer.drawItem(canvas, mFocusItem);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Every child inflated from XML gets its layout params passed through ScaleUtil, matching
        // the scaling init applies to this view itself.
        LayoutParams layoutParams = super.generateLayoutParams(attrs);
        return (LayoutParams) ScaleUtil.scaleLayoutParams(layoutParams);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return super.generateDefaultLayoutParams();
    }
}
