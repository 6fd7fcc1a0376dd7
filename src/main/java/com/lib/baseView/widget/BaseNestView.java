/*
 * Stacks four full-size image layers (background, shadow, bottom and top) in a focusable frame
 * that does not clip its children, so scaled layers can spill past its edges. On focus gain the
 * shadow layer gets the focus drawable, and each layer's pivot is computed from a pivot mode and
 * the x/y offsets, so later scaling moves it by a chosen amount. The fade callbacks then scale the
 * bottom and top layers between 1 and their own target scales using the alpha/total fraction.
 * initView must run before focus or fade callbacks, because those callbacks dereference the layers
 * it creates.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.lib.common.R;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class BaseNestView extends FocusFrameLayout implements PreviewProvider {

    protected NetFocusImageView backgroundImage;
    protected NetShadowFocusImageView shadowImage;
    protected NetFocusImageView bottomImage;
    protected NetFocusImageView topImage;

    /**
     * Last focus state passed to onFocusChanged.
     */
    protected boolean focused;

    /**
     * 阴影修正
     */
    protected Rect shadowPaddingRect;

    protected int shadowPaddingLeft = ScaleUtil.scale(12);
    protected int shadowPaddingTop = ScaleUtil.scale(4);
    protected int shadowPaddingRight = ScaleUtil.scale(12);
    protected int shadowPaddingBottom = ScaleUtil.scale(20);

    protected int focusPaddingLeft = 30;
    protected int focusPaddingTop = 18;
    protected int focusPaddingRight = 30;
    protected int focusPaddingBottom = 54;

    /**
     * Pivot mode: 1 is the center shifted by the offsets, 2 the bottom-left corner, 3 the
     * bottom-right corner, 4 the bottom center, and any other value the top-left corner.
     */
    private int pivotMode = 1;
    private float offsetY = -10;
    private float offsetX = 0;
    private float baseScale = 1;
    private float focusScale = 1.15f;
    /**
     * Derived only once, from the initial focusScale of 1.15, giving 1.22 for the bottom layer and
     * 1.20 for the top layer; a later setFocusParams call changes focusScale but not these two
     * values.
     */
    private float bottomScale = focusScale + 0.07f;
    private float topScale = focusScale + 0.05f;
    /**
     * Pivot modes for the bottom and top layers, which setNestPivot and setNestSecPivot set
     * separately.
     */
    private int pivot = pivotMode;
    private int secondPivot = pivotMode;

    private boolean initialized = false;

    public BaseNestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        configure();
    }

    public BaseNestView(Context context, AttributeSet attrs) {
        super(context, attrs);

        configure();
    }

    public BaseNestView(Context context) {
        super(context);

        configure();
    }

    /**
     * Called from every constructor. Turning off child clipping lets the scaled layers draw
     * outside the frame.
     */
    private void configure() {
        setClipChildren(false);

        setFocusable(true);
        FocusParams m_focusParams = new FocusParams(1.1f, 1.1f, 0, 1, 0, 0, 12, 200);
        setFocusParams(m_focusParams);
    }

    /**
     * Builds a new Rect from the current shadow padding fields on each call and also stores it in
     * shadowPaddingRect.
     */
    public Rect getShadowPaddingRect() {
        shadowPaddingRect = new Rect(shadowPaddingLeft, shadowPaddingTop, shadowPaddingRight, shadowPaddingBottom);
        return shadowPaddingRect;
    }

    /**
     * Adds the layers once in this order; because the frame draws later children on top, topImage
     * is drawn last and backgroundImage first.
     */
    protected void initView(Context context) {
        if (!initialized) {
            initialized = true;

            backgroundImage = new NetFocusImageView(context);
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams bgLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(backgroundImage, bgLp);

            shadowImage = new NetShadowFocusImageView(context);
            shadowImage.setScaleType(ImageView.ScaleType.FIT_XY);
            shadowImage.setShadowDrawable(null, getShadowPaddingRect());
            LayoutParams shLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(shadowImage, shLp);

            bottomImage = new NetFocusImageView(context);
            bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams bmLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Bottom gravity keeps this layer flush with the frame's bottom edge once
            // setNestLayoutParams gives it a smaller height.
            bmLp.gravity = Gravity.BOTTOM;
            addView(bottomImage, bmLp);

            topImage = new NetFocusImageView(context);
            topImage.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams tnLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(topImage, tnLp);
        }
    }

    @Override
    public boolean canInside() {
        return false;
    }

    /**
     * Resizes only the bottom layer and needs initView to have run first.
     */
    public void setNestLayoutParams(int width, int height) {
        LayoutParams bLp = (LayoutParams) bottomImage.getLayoutParams();
        bLp.width = width;
        bLp.height = height;
        bottomImage.setLayoutParams(bLp);
    }

    /**
     * @param pivot pivot mode of the nested images
     * @param offsetx horizontal pivot offset
     * @param offsety vertical pivot offset
     * @param scale focus scale
     */
    public void setFocusParams(int pivot, float offsetx, float offsety, float scale) {
        // Resets both per-layer pivots to the new mode, so any setNestPivot or setNestSecPivot
        // call has to come after this one to take effect.
        this.pivotMode = pivot;
        this.pivot = pivotMode;
        this.secondPivot = pivotMode;
        this.offsetY = offsety;
        this.offsetX = offsetx;
        this.focusScale = scale;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.focused = gainFocus;

        if (focused) {
            // Switches the shadow layer to the focus drawable, using the inherited padding rect
            // from getPaddingRect.
            shadowImage.setShadowDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused),
                    getPaddingRect());

            applyPivot(shadowImage, 1.1f, 1.1f, pivotMode);

            // Scale deltas over the base scale: with the defaults these are 0.15, 0.22 and 0.20;
            // the last two are the divisors applyPivot uses.
            float scale = focusScale - baseScale;
            float scaleBottom = bottomScale - baseScale;
            float scaleTop = topScale - baseScale;

            applyPivot(bottomImage, scale, scaleBottom, pivot);
            applyPivot(topImage, scale, scaleTop, secondPivot);
        } else {
            // On focus loss only the shadow drawable is cleared; the pivots stay as they were set.
            shadowImage.setShadowDrawable(null, getShadowPaddingRect());
        }
    }

    @Override
    public void onDrawFadeInAnimation(int alpha, int total) {
        super.onDrawFadeInAnimation(alpha, total);
        // Fraction of the animation from 0 to 1; both fade directions pass it on to applyScale in
        // the same way.
        float a = (float) alpha / (float) total;
        applyScale(a);
    }

    @Override
    public void onDrawFadeOutAnimation(int alpha, int total) {
        super.onDrawFadeOutAnimation(alpha, total);
        float a = (float) alpha / (float) total;
        applyScale(a);
    }

    private void applyPivot(com.telvino.lib.uisdk.focus.Focusable view, float scaleX, float dy, int pivotMode) {
        float px;
        float py;

        // Dividing the offsets by the scale delta d places the pivot offset/d away from the
        // center, and scaling by 1 + d about that pivot moves the center by exactly the offset.
        // With offsetY = -10 and d = 0.22, py = h/2 + 45.45, and the layer's center rises 10
        // pixels at full scale.
        scaleX = offsetX / dy;
        dy = offsetY / dy;
        switch (pivotMode) {
            case 1:
                px = view.getItemRect().width() / 2.0f - scaleX;
                py = view.getItemRect().height() / 2.0f - dy;
                break;
            case 2:
                px = 0;
                py = view.getItemRect().height();
                break;
            case 3:
                px = view.getItemRect().width();
                py = view.getItemRect().height();
                break;
            case 4:
                // width() is an int, so the halving is integer division before it is widened to
                // float.
                px = view.getItemRect().width() / 2;
                py = view.getItemRect().height();
                break;
            default:
                px = 0;
                py = 0;
        }
        ((View) view).setPivotX(px);
        ((View) view).setPivotY(py);
    }

    /**
     * Pivot mode for the bottom layer, used the next time the view gains focus.
     */
    public void setNestPivot(int stype) {
        this.pivot = stype;
    }

    public void setNestSecPivot(int stype) {
        this.secondPivot = stype;
    }

    /**
     * Interpolates each layer linearly from scale 1 to its target; a = 0.5 gives 1.11 for the
     * bottom layer and 1.10 for the top.
     */
    private void applyScale(float a) {
        float scaleBottom = (bottomScale - 1.0f) * a + 1;
        float scaleTop = (topScale - 1.0f) * a + 1;

        bottomImage.setScaleX(scaleBottom);
        bottomImage.setScaleY(scaleBottom);
        topImage.setScaleX(scaleTop);
        topImage.setScaleY(scaleTop);
    }


    public View getFocusView() {
        return this;
    }

    /**
     * All four preview lengths return Integer.MAX_VALUE, the same as in BaseRecView.
     */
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
}
