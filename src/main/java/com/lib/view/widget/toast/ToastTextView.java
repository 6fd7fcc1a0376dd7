/*
 * Styles a single-line, centred text view as a rounded toast pill and paints a shadow drawable
 * over an area larger than the view. Every size goes through ScaleUtil, so it follows the screen
 * scale.
 */
package com.lib.view.widget.toast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.common.R;

public class ToastTextView extends TextView {

    public ToastTextView(Context context) {
        super(context);
        init(context);
    }

    public ToastTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToastTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setSingleLine();
        // Width is bounded between scaled 400 and 838; height comes from the layout params that
        // ToastWidget applies.
        setMaxWidth(ScaleUtil.scale(838));
        setMinWidth(ScaleUtil.scale(400));

        int paddingH = ScaleUtil.scale(48);
        setPadding(paddingH, 0, paddingH, 0);
        setTextColor(context.getResources().getColor(R.color.white_80));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));

        shadowDrawable = context.getResources().getDrawable(R.drawable.toast_tip_shadow);
        // Background
        int bgColor = context.getResources().getColor(R.color.toast_tip_bg);
        int radius = ScaleUtil.scale(48);
        GradientDrawable background = new GradientDrawable();
        // The eight values are x/y radius pairs for the four corners. A radius of 48 is half the
        // 96 height ToastWidget uses, which gives fully round ends.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        background.setColor(bgColor);
        setBackgroundDrawable(background);
    }

    private Rect shadowBounds;
    private Drawable shadowDrawable;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn after the text, so it lies on top of it. Its bounds are worked out
        // on the first draw, when the view already has its size, and are reused afterwards.
        super.dispatchDraw(canvas);
        if (null != shadowDrawable) {
            if (null == shadowBounds) {
                shadowBounds = getShadowFrameRect();
            }
            shadowDrawable.setBounds(shadowBounds);
            shadowDrawable.draw(canvas);
        }
    }

    protected Rect getShadowFrameRect() {
        Rect fullRect = new Rect(0, 0, getWidth(), getHeight());
        // Calculate shadow radius
        Rect radius = new Rect(26, 6, 26, 46);
        Rect scaledRadius = new Rect(
                ScaleUtil.scale(radius.left), ScaleUtil.scale(radius.top),
                ScaleUtil.scale(radius.right), ScaleUtil.scale(radius.bottom)
        );
        return new Rect(fullRect.left - scaledRadius.left, fullRect.top - scaledRadius.top,
                fullRect.right + scaledRadius.right, fullRect.bottom + scaledRadius.bottom);
    }
}
