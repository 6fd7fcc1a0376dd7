/*
 * A kids subject card whose root is not focusable: focus lands on the inner focusLayout, which
 * carries the focus frame and holds a scrolling title. Gaining focus starts the title scrolling
 * and losing focus stops it. The focus frame's fade-in and fade-out callbacks feed one mapping
 * that moves the title's white alpha between 0.6 and 1.
 */
package com.app.basic.myCourse.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.plugin.res.ResManager;

/**
 * 儿童学科页面条目卡片
 */
public class KidsSubjectItemView extends FocusRelativeLayout {

    /**
     * This is the view that takes focus. It is exposed both as a public field and through
     * getFocusView.
     */
    public FocusDrawRelativeLayout focusLayout;
    private ScrollingTextView titleView;
    /**
     * Lower and upper bounds of the title alpha, reached at fade progress 0 and 1.
     */
    private float minAlpha = 0.6f;
    private float maxAlpha = 1f;

    public KidsSubjectItemView(Context context) {
        super(context);
        initView(context);
    }

    public KidsSubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KidsSubjectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 设置卡片大小
     */
    public void setWidthHeight(int width, int height) {
        // The cast needs focusLayout to sit in a RelativeLayout inside the inflated layout. Only
        // the inner card is resized, not this root view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) focusLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        focusLayout.setLayoutParams(layoutParams);
    }

    public FocusDrawRelativeLayout getFocusView() {
        return focusLayout;
    }

    private void initView(Context context) {
        // The root does not clip its children and does not take focus, so focus passes to
        // focusLayout and its frame can draw past the card's bounds.
        setClipChildren(false);
        setFocusable(false);
        LayoutInflater.from(context).inflate(R.layout.view_kids_subject_item, this, true);
        focusLayout = (FocusDrawRelativeLayout) findViewById(R.id.kids_subject_item_view);
        titleView = (ScrollingTextView) findViewById(R.id.kids_subject_item_view_title);
        focusLayout.setFocusable(true);
        // The title scrolls only while the card holds focus.
        focusLayout.setOnFocusChangedListener(new FocusDrawRelativeLayout.FocusChangedListener() {
            @Override
            public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
                if (hasFocus) {
                    titleView.startScroll();
                } else {
                    titleView.stopScroll();
                }
            }
        });
        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0, 1.0f, 0, 0, 12, 200);
        focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.common_normal_focused)));
        // The rounded corner radius is set on this root view, not on focusLayout.
        setOverlayRoundedConnerRadius(4);
        focusLayout.setFocusPadding(new Rect(30, 18, 30, 54));
        focusLayout.setFocusParams(focusParams);
        focusLayout.setOnDrawFocusListener(drawFocusListener);
    }

    @Override
    public boolean canInside() {
        return true;
    }

    /**
     * Fading in and fading out use the same alpha mapping, so the title brightness follows the
     * frame's fade progress in both directions.
     */
    private FocusDrawRelativeLayout.DrawFocusListener drawFocusListener = new FocusDrawRelativeLayout.DrawFocusListener() {
        @Override
        public void onFadeIn(float v) {
            // 渐入动画
            updateTextAlpha(v);
        }

        @Override
        public void onFadeOut(float v) {
            // 渐出动画
            updateTextAlpha(v);
        }
    };

    private void updateTextAlpha(float v) {
        // Maps fade progress to alpha linearly. For example, v = 0 gives 255 × 0.6 = 153, v = 0.5
        // gives 255 × 0.8 = 204, and v = 1 gives 255.
        int alpha = (int) (255 * (minAlpha + (maxAlpha - minAlpha) * v));
        int color = Color.argb(alpha, 255, 255, 255);
        titleView.setTextColor(color);
    }
}
