/*
 * Renders the card for one program row. It is a focusable layout inflated from the program item
 * resource, with a focus drawable and focus padding, and a shadow painted behind its children.
 * onFocusChanged records the focus state that dispatchDraw reads, so the shadow is drawn only
 * while the card is unfocused. All three constructors run the same setup.
 */
package com.app.basic.vod.live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

public class LiveTimeItemView extends FocusRelativeLayout {
    private boolean focused;
    private Drawable shadowDrawable;
    /**
     * bounds is reused on every draw so no Rect is allocated per frame; shadowPadding holds the
     * scaled margins by which the shadow overhangs the card.
     */
    private Rect shadowPadding, bounds = new Rect();

    public LiveTimeItemView(Context context) {
        super(context);
        setupViews();
    }

    public LiveTimeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    public LiveTimeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    @Override
    public void onDrawFadeOutAnimation(int duration, int delay) {
        super.onDrawFadeOutAnimation(duration, delay);
    }

    @Override
    public void onDrawFadeInAnimation(int duration, int delay) {
        super.onDrawFadeInAnimation(duration, delay);
    }

    private void setupViews() {
        setFocusable(true);
        setBackgroundColor(ResManager.getInstance().getColor(R.color.white_10));
        ResManager.getInstance().inflate(R.layout.vod_live_time_item_view, this, true);
        FocusParams mFocusParams = new FocusParams(1.05f, 1.05f, 0, 1, 0, -10, 12, 200);
        Drawable focusDrawable = ResManager.getInstance().getDrawable(com.lib.common.R.drawable.common_normal_focused);
        mFocusParams.setFocusDrawable(new FocusDrawable(focusDrawable));
        // The focus padding is passed unscaled, unlike the shadow margins below.
        setFocusPadding(new Rect(48, 16, 48, 90));
        setFocusParams(mFocusParams);

        shadowDrawable = ResManager.getInstance().getDrawable(com.lib.common.R.drawable.common_normal_shadow);
        // The margins go through ScaleUtil, so the shadow overhang follows the screen scale.
        shadowPadding = new Rect(ScaleUtil.scale(12), ScaleUtil.scale(4), ScaleUtil.scale(12), ScaleUtil.scale(20));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn around the item only while it is not focused
        if (!focused && shadowDrawable != null) {
            // Negative left and top make the shadow start outside the card. For example, a 300 by
            // 200 card with unscaled margins 12, 4, 12 and 20 gets bounds from (-12, -4) to (312,
            // 220). Drawing before super.dispatchDraw keeps the shadow beneath the child views.
            bounds.left = 0 - shadowPadding.left;
            bounds.right = getWidth() + shadowPadding.right;
            bounds.top = 0 - shadowPadding.top;
            bounds.bottom = getHeight() + shadowPadding.bottom;
            shadowDrawable.setBounds(bounds);
            shadowDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);

    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Stored for the next dispatchDraw, which skips the shadow while this is true.
        this.focused = gainFocus;
    }

}
