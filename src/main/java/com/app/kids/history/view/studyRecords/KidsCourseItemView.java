/*
 * A course tile for focus-driven navigation. The outer layout is not focusable; an inflated inner
 * layout takes focus, scales up with a focus frame, and starts or stops the title scroll as focus
 * comes and goes. While the focus frame fades, the alpha of the white title text follows the fade
 * rate between 0.6 and 1. All three constructors call initView, so the child fields are set before
 * any other method runs.
 */
package com.app.kids.history.view.studyRecords;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.app.kids.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.plugin.res.ResManager;

public class KidsCourseItemView extends FocusRelativeLayout {
    private ScrollingTextView titleView;
    public FocusDrawRelativeLayout focusView;

    public KidsCourseItemView(Context context) {
        super(context);
        initView(context);
    }

    public KidsCourseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KidsCourseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Resizes only the inner focus layout; its layout params must be RelativeLayout params, or the
     * cast throws ClassCastException.
     */
    public void setWidthHeight(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
        params.width = width;
        params.height = height;
        focusView.setLayoutParams(params);
    }

    public FocusDrawRelativeLayout getFocusView() {
        return focusView;
    }

    private float minAlpha = 0.6f, maxAlpha = 1.0f;
    /**
     * Fade-in and fade-out both pass the rate straight to the title alpha, so the text brightness
     * follows the focus animation in both directions.
     */
    private FocusDrawRelativeLayout.DrawFocusListener focusListener = new FocusDrawRelativeLayout.DrawFocusListener() {
        @Override
        public void onFadeIn(float v) {
            updateTitleAlpha(v);
        }

        @Override
        public void onFadeOut(float v) {
            updateTitleAlpha(v);
        }
    };

    private void initView(Context context) {
        // Children are not clipped, so the scaled-up inner layout and its focus frame can draw
        // past this view's bounds.
        setClipChildren(false);
        // The outer layout stays unfocusable so that focus goes to the inner layout set up below.
        setFocusable(false);

        LayoutInflater.from(context).inflate(R.layout.view_kids_history_course_item, this, true);
        focusView = (FocusDrawRelativeLayout) findViewById(R.id.kids_course_item_view);
        titleView = (ScrollingTextView) findViewById(R.id.kids_course_item_view_title);

        focusView.setFocusable(true);
        // The title scrolls only while the inner layout has focus, and stops when focus leaves.
        focusView.setOnFocusChangedListener(new FocusDrawRelativeLayout.FocusChangedListener() {
            @Override
            public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
                if (hasFocus) {
                    titleView.startScroll();
                } else {
                    titleView.stopScroll();
                }
            }
        });
        // On focus the tile is scaled 1.1 on both axes.
        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1.0f, 0.0f, -10.0f, 12, 200);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.common_normal_focused));
        focusParams.setFocusDrawable(focusDrawable);
        setOverlayRoundedConnerRadius(4);
        focusView.setFocusPadding(new Rect(30, 18, 30, 54));
        focusView.setFocusParams(focusParams);
        focusView.setOnDrawFocusListener(focusListener);
    }

    @Override
    public boolean canInside() {
        return true;
    }

    private void updateTitleAlpha(float rate) {
        // Maps the rate linearly onto alpha: rate 0 gives 0.6, rate 1 gives 1.0, and rate 0.5
        // gives 0.8, which is alpha byte 204.
        float islandAlpha = minAlpha + (maxAlpha - minAlpha) * rate;
        int color = Color.argb((int) (255.0f * islandAlpha), 255, 255, 255);
        titleView.setTextColor(color);
    }
}
