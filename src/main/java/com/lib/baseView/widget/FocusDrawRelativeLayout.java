/*
 * A focus-aware relative layout that draws an optional shadow drawable behind its children while
 * it is not focused. It forwards focus changes and fade-animation frames to two optional
 * listeners. The focused flag written in onFocusChanged is what dispatchDraw reads to decide
 * whether to draw the shadow. Each preview length it reports as a PreviewProvider is
 * Integer.MAX_VALUE.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;

public class FocusDrawRelativeLayout extends FocusRelativeLayout implements
        PreviewProvider {

    private DrawFocusListener drawFocusListener;
    private Drawable shadowDrawable;
    private Rect shadowPadding;
    private Rect drawBounds = new Rect();

    /**
     * Set only by onFocusChanged; while true, the shadow is not drawn.
     */
    private volatile boolean focused = false;
    private FocusChangedListener focusChangedListener;

    public FocusDrawRelativeLayout(Context context) {
        super(context);
    }

    public FocusDrawRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusDrawRelativeLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canInside() {
        return false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        focused = gainFocus;
        // The listener runs after the superclass and after focused is updated, so it sees the new
        // state.
        if(focusChangedListener != null) {
            focusChangedListener.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
    }

    /**
     * 设置阴影内容
     */
    public void setShadow(Drawable drawable, Rect drawablePadding) {
        // Both values are stored as given. dispatchDraw reads shadowPadding whenever
        // shadowDrawable is non-null, so a non-null drawable needs a non-null padding rect.
        this.shadowDrawable = drawable;
        this.shadowPadding = drawablePadding;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!focused && shadowDrawable != null) {
            // The shadow bounds grow past the view by the padding on each side: a 100 by 60 view
            // with padding 10 on every side gets bounds from (-10,-10) to (110,70).
            drawBounds.left = 0 - shadowPadding.left;
            drawBounds.right = getWidth() + shadowPadding.right;
            drawBounds.top = 0 - shadowPadding.top;
            drawBounds.bottom = getHeight() + shadowPadding.bottom;
            shadowDrawable.setBounds(drawBounds);
            shadowDrawable.draw(canvas);
        }

        // Children are drawn after the shadow, so the shadow stays under them.
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDrawFadeInAnimation(int frameIndex, int total) {
        super.onDrawFadeInAnimation(frameIndex, total);

        if (drawFocusListener != null) {
            // Passes frameIndex over total as a float ratio, so frame 5 of 20 arrives as 0.25.
            drawFocusListener.onFadeIn((float) frameIndex / total);
        }
    }

    @Override
    public void onDrawFadeOutAnimation(int frameIndex, int total) {
        super.onDrawFadeOutAnimation(frameIndex, total);
        if (drawFocusListener != null) {
            drawFocusListener.onFadeOut((float) frameIndex / total);
        }
    }

    @Override
    public int getPreviewTopLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewLeftLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewRightLength() {
        return Integer.MAX_VALUE;
    }

    public void setOnDrawFocusListener(DrawFocusListener listener) {
        this.drawFocusListener = listener;
    }

    public void setOnFocusChangedListener(FocusChangedListener listener) {
        this.focusChangedListener = listener;
    }

    public static interface FocusChangedListener {
        void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect);
    }

    public static interface DrawFocusListener {
        void onFadeIn(float dis);

        void onFadeOut(float dis);
    }
}
