/*
 * A plain View that draws focus for the focus system. A BaseFocusDrawer and FocusItem handed over
 * by postDrawerAndItem are painted either in onDraw, under the view's own drawing, or in
 * dispatchDraw, over it, as chosen by drawFocusAboveContent. An overlay color, if set, is painted
 * after that: filled directly when there is no item, or as the item background through the drawer.
 * Focus gain can invalidate the nearest Focusable ancestor, and scroll state is read from such an
 * ancestor.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;

public class FocusView extends View implements FocusDrawer, com.telvino.lib.uisdk.focus.Focusable {
    private static final String TAG = "FocusView";
    private static final boolean DEBUG = false;

    /**
     * Returned by getPaddingRect as the extra space around the view for focus drawing; starts all
     * zero.
     */
    protected Rect focusPadding = new Rect();
    protected FocusParams focusParams = null;
    /**
     * Color.TRANSPARENT disables the overlay completely.
     */
    protected int overlayColor = Color.TRANSPARENT;
    protected int cornerRadius;

    /**
     * Both are assigned only through postDrawerAndItem and are used only while both are non-null.
     */
    private BaseFocusDrawer drawer;
    private FocusItem item;
    private Paint paint;

    public FocusView(Context context) {
        super(context);
        init();
    }

    public FocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        ScaleUtil.scaleView(this);
        // A plain View skips onDraw by default when it has no background; clearing that flag keeps
        // the below-content focus path working.
        setWillNotDraw(false);
        paint = new Paint();
    }

    @Override
    public Rect getItemRect() {
        // A new Rect per call containing the visible area in local coordinates, offset by the
        // scroll position.
        Rect itemRect = new Rect();
        this.getDrawingRect(itemRect);
        return itemRect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            ViewParent parent = getParent();
            // Walks up parents until one is Focusable or the chain ends in null.
            while (parent != null && !(parent instanceof com.telvino.lib.uisdk.focus.Focusable)) {
                parent = parent.getParent();
            }
            // Invalidation happens only when that ancestor is also a FocusDrawer reporting
            // overlapping child rendering, so it redraws with this view focused.
            if (parent != null && parent instanceof FocusDrawer) {
                if (((FocusDrawer) parent).hasChildOverlappingRendering()) {
                    ((View) parent).invalidate();
                }
            }
        }
    }

    /**
     * Chooses where drawFocus runs: true means after the view's content in dispatchDraw, false
     * means before it in onDraw.
     */
    private boolean drawFocusAboveContent = true;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // View.draw calls dispatchDraw after onDraw, so focus painted here covers the content, and
        // the overlay painted next covers the focus.
        super.dispatchDraw(canvas);
        if (drawFocusAboveContent) {
            drawFocus(canvas);
        }
        drawOverlay(canvas);
    }


    private void drawOverlay(Canvas canvas) {
        if (overlayColor != Color.TRANSPARENT) {
            canvas.save();
            Rect rect = getItemRect();
            RectF rectF = new RectF(rect);
            // No item: paint the overlay directly, with square corners when cornerRadius is 0 and
            // rounded corners otherwise.
            if (item == null) {
                paint.setColor(overlayColor);
                if (cornerRadius == 0) {
                    canvas.drawRect(rectF, paint);
                } else {
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                }
            } else {
                // With an item, the drawer paints the overlay color as the item background, using
                // cornerRadius for both radii.
                drawer.drawItemBackground(canvas, item, overlayColor, cornerRadius, cornerRadius);
            }
            canvas.restore();
        }
    }

    @Override
    public Rect getPaddingRect() {
        return focusPadding;
    }

    public void setFocusPadding(Rect rect) {
        // Holds onto the caller's Rect object, so the four-int overload afterwards mutates that
        // object.
        focusPadding = rect;
    }

    public void setFocusPadding(int left, int top, int right, int bottom) {
        focusPadding.left = left;
        focusPadding.top = top;
        focusPadding.right = right;
        focusPadding.bottom = bottom;
    }

    @Override
    public FocusParams getFocusParams() {
        return focusParams;
    }

    public void setFocusParams(FocusParams focusParams) {
        this.focusParams = focusParams;
    }

    @Override
    public void onDrawFadeOutAnimation(int duration, int delay) {
    }

    @Override
    public void onDrawFadeInAnimation(int duration, int delay) {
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

    @Override
    public boolean isScrolling() {
        ViewParent parent = getParent();
        // Returns the scroll state of the first Focusable ancestor below any FocusManagerLayout,
        // or false if there is none.
        while (parent != null && !(parent instanceof FocusManagerLayout)) {
            if (parent instanceof com.telvino.lib.uisdk.focus.Focusable) {
                return ((com.telvino.lib.uisdk.focus.Focusable) parent).isScrolling();
            }
            parent = parent.getParent();
        }
        return false;
    }

    public void setOverlayColor(@ColorInt int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public void setOverlayRoundedConnerRadius(int con_Radius) {
        // A radius of zero or less leaves cornerRadius unchanged.
        if (con_Radius > 0) {
            cornerRadius = con_Radius;
        }
    }

    @Override
    public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
        this.drawer = drawer;
        this.item = item;
    }


    public void setDrawFocusAboveContent(boolean drawAbove) {
        this.drawFocusAboveContent = drawAbove;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Focus is painted first here, so anything View.onDraw paints lies over it.
        if (drawFocusAboveContent == false) {
            drawFocus(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean hasChildOverlappingRendering() {
        return false;
    }

    private void drawFocus(Canvas canvas) {
        if (drawer != null && item != null) {
            drawer.drawItem(canvas, item);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Keeps touch-mode focusability equal to plain focusability.
        super.setFocusable(focusable);
        setFocusableInTouchMode(focusable);
    }

}
