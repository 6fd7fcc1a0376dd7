/*
 * A TextView that joins the focus system. It reports its drawing bounds and focus padding. Once
 * postDrawerAndItem supplies a BaseFocusDrawer and a FocusItem, it paints that item through the
 * drawer, either after its text in dispatchDraw or before it in onDraw, depending on
 * drawFocusAboveContent. An optional overlay color is painted last, as a plain or rounded
 * rectangle when no item is set and through the drawer's background call when one is. On gaining
 * focus it may invalidate its nearest Focusable ancestor, and isScrolling defers to such an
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
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;

public class FocusTextView extends TextView implements FocusDrawer, com.telvino.lib.uisdk.focus.Focusable {

    private static final String TAG = "TextView";
    private static final boolean DEBUG = false;
    /**
     * Focus-drawing padding returned by getPaddingRect; all zero until set.
     */
    protected Rect focusPadding = new Rect();
    protected FocusParams focusParams = null;
    /**
     * While this stays Color.TRANSPARENT, drawOverlay paints nothing.
     */
    protected int overlayColor = Color.TRANSPARENT;
    protected int cornerRadius;

    /**
     * Set together by postDrawerAndItem; drawFocus paints only when both are non-null.
     */
    private BaseFocusDrawer drawer;
    private FocusItem item;
    private Paint paint;

    public FocusTextView(Context context) {
        super(context);
        init();
    }

    public FocusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ScaleUtil.scaleView(this);
        // Replaces the text size with the value ScaleUtil.scale returns and applies it in pixel
        // units, so no further density conversion happens on top of it.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(getTextSize()));
        // Keeps the framework calling onDraw, which is where focus is painted below the text.
        setWillNotDraw(false);
        paint = new Paint();
    }

    @Override
    public Rect getItemRect() {
        // A new Rect on each call, holding the visible bounds in local coordinates shifted by the
        // scroll position, so callers may modify it.
        Rect itemRect = new Rect();
        this.getDrawingRect(itemRect);
        return itemRect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            ViewParent parent = getParent();
            // Climbs to the nearest Focusable ancestor; the walk ends with null if none exists.
            while (parent != null && !(parent instanceof com.telvino.lib.uisdk.focus.Focusable)) {
                parent = parent.getParent();
            }
            // Only an ancestor that is also a FocusDrawer and reports overlapping child rendering
            // is invalidated, so it repaints around this newly focused child.
            if (parent != null && parent instanceof FocusDrawer) {
                if (((FocusDrawer) parent).hasChildOverlappingRendering()) {
                    ((View) parent).invalidate();
                }
            }
        }
    }

    /**
     * True paints focus after the text in dispatchDraw; false paints it in onDraw before the text,
     * so the text covers it.
     */
    private boolean drawFocusAboveContent = true;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // dispatchDraw runs after onDraw has painted the text, so focus drawn here lies over the
        // text and the overlay drawn next lies over both.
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
            // With no focus item the overlay is filled here; for example, cornerRadius 8 gives a
            // round rect with 8 px radii on both axes.
            if (item == null) {
                paint.setColor(overlayColor);
                if (cornerRadius == 0) {
                    canvas.drawRect(rectF, paint);
                } else {
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                }
            } else {
                // With an item, the drawer paints the overlay color as the item background, using
                // the same radius for x and y.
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
        // Keeps the caller's Rect object itself, so later calls to the four-int overload write
        // into that same object.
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
        // The walk stops at a FocusManagerLayout. The first Focusable met before it answers, and
        // false is returned if there is none.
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
        // Zero and negative values are ignored, leaving the previous radius in place.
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
        // Touch-mode focusability follows plain focusability, so one call switches both.
        super.setFocusable(focusable);
        setFocusableInTouchMode(focusable);
    }

}
