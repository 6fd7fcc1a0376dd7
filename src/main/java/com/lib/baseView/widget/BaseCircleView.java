/*
 * Builds a card with a full-size background image, a badge centred near its bottom, and a
 * scrolling title placed below it. During the focus fade animations, the title's white alpha is
 * interpolated from 0.6 to 1 using the animation's x/w fraction. The ready flag makes view
 * creation happen once.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.view.widget.NetFocusImageView;

public class BaseCircleView extends BaseRecView {

    protected FocusRelativeLayout container;
    protected NetFocusImageView bgImage;
    protected ScrollingTextView titleText;
    protected NetFocusImageView badgeImage;
    private float startAlpha = 0.6f;
    private float endAlpha = 1f;

    public BaseCircleView(Context context) {
        super(context);
    }

    public BaseCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The ready flag stops a second call from adding a duplicate set of child views.
     */
    protected void initView(Context context){
        if (!ready){
            ready = true;
            container = new FocusRelativeLayout(context);
            // The container needs an id so the title can be placed BELOW it.
            container.setId(ViewIdGenerator.generateViewId());
            // Children of the container may draw outside its bounds.
            container.setClipChildren(false);
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-1, -1);

            addView(container, containerParams);

            bgImage = new NetFocusImageView(context);
            bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(-1, -1);
            container.addView(bgImage, bgParams);

            badgeImage = new NetFocusImageView(context);
            // The badge is 60×30 scaled pixels, centred horizontally and raised 12 scaled pixels
            // from the container's bottom.
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(60), ScaleUtil.scale(30));
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            badgeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            badgeParams.setMargins(0, 0, 0, ScaleUtil.scale(12));

            container.addView(badgeImage, badgeParams);

            titleText = new ScrollingTextView(context);
            // This colour holds only until the first fade frame, when updateTextAlpha replaces it.
            titleText.setTextColor(Color.parseColor("#66ffffff"));
            titleText.setTextSize(0, ScaleUtil.scale(28));
            titleText.setGravity(Gravity.CENTER);
            // The title row is exactly one text line high, and the text is centred within it.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(28));
            titleParams.addRule(RelativeLayout.BELOW, container.getId());
            titleParams.setMargins(0, ScaleUtil.scale(14), 0, 0);


            addView(titleText, titleParams);
        }
    }


    @Override
    public void onDrawFadeInAnimation(int x, int w) {
        super.onDrawFadeInAnimation(x, w);
        float p = x / (float)w;
        updateTextAlpha(p);
    }

    @Override
    public void onDrawFadeOutAnimation(int x, int w) {
        super.onDrawFadeOutAnimation(x, w);
        float p = x / (float)w;
        updateTextAlpha(p);
    }

    private void updateTextAlpha(float p) {
        // For example, p 0.5 gives a = 0.8, which is alpha 204 on white text. p 0 gives 0.6 and p
        // 1 gives 1.
        float a = startAlpha + (endAlpha - startAlpha) * p;
        int textColor = Color.argb((int) (a * 255), 255,255,255);
        titleText.setTextColor(textColor);
        // Forces a redraw so the scrolling title picks up the new colour straight away.
        titleText.invalidate();
    }
}
