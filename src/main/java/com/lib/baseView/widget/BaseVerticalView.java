/*
 * Builds a vertical card: a full-size root layout holding a stretched background image, a top-left
 * tag image, a top-right corner mark and a hidden bottom text bar, with a scrolling title placed
 * outside the root, just below it. initView builds these once, in an order the title depends on,
 * and fills protected fields that subclasses can use. Focus changes start and stop the title's
 * scrolling. The fade-in and fade-out frame callbacks recolour the title as white, with an alpha
 * between fadeStartAlpha and fadeEndAlpha.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.score.ScoreTextView;
import com.lib.common.R;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * 纵向的视图
 * 背景图是他自己的
 */
public class BaseVerticalView extends BaseRecView {

    protected ScrollingTextView titleView;
    protected NetFocusImageView cornerMarkImage;
    protected NetFocusImageView tagImage;
    protected ScoreTextView scoreView;
    protected FocusRelativeLayout rootLayout;
    protected NetFocusImageView backgroundImage;
    protected FocusTextView bottomTextView;
    
    /**
     * Alpha range for the title during fades: applyFadeAlpha maps a frame ratio of 0 to 0.6 and a
     * ratio of 1 to 1.0, in a straight line between them.
     */
    private float fadeStartAlpha = 0.6f;
    private float fadeEndAlpha = 1.0f;
    
    public BaseVerticalView(Context context) {
        super(context);
    }

    public BaseVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs its body at most once while the inherited ready flag stays true, so calling it again
     * does not add a second set of children.
     */
    protected void initView(Context context) {
        if(ready) {
            return;
        }

        ready = true;

        // rootLayout must exist before the next four calls, because they add into it and initTitle
        // anchors the title to its id. Children added later draw above earlier ones, so the corner
        // mark, tag and bottom bar sit over the background image.
        rootLayout = initRootLayout(context);
        initCornerMark(context);
        initTagImage(context);
        initBottom(context);
        initTitle(context);
    }

    protected FocusRelativeLayout initRootLayout(Context context) {
        rootLayout = new FocusRelativeLayout(context);
        // A generated id is needed because initTitle places the title with RelativeLayout.BELOW,
        // which refers to this id.
        rootLayout.setId(ViewIdGenerator.generateViewId());
        rootLayout.setClipChildren(false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rootLayout, lp);

        // Added as the root's first child, so every later child of the root draws on top of it;
        // FIT_XY stretches the image over the whole card without keeping its aspect ratio.
        backgroundImage = new NetFocusImageView(context);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(backgroundImage, lp);

        return rootLayout;
    }

    protected void initTagImage(Context context) {
        tagImage = new NetFocusImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScaleUtil.scale(58), ScaleUtil.scale(32));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(tagImage, lp);
    }

    protected void initCornerMark(Context context) {
        cornerMarkImage = new NetFocusImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScaleUtil.scale(84), ScaleUtil.scale(30));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(0, ScaleUtil.scale(9), ScaleUtil.scale(9), 0);
        rootLayout.addView(cornerMarkImage, lp);
    }

    protected void initBottom(Context context) {
        bottomTextView = new FocusTextView(context);
        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(24));
        bottomTextView.setTextColor(Color.parseColor("#99ffffff"));
        Drawable d = ResManager.getInstance().getDrawable(R.drawable.long_video_mark_bg);
        bottomTextView.setBackgroundDrawable(d);
        bottomTextView.setPadding(ScaleUtil.scale(12), 0, 0, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(62));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Starts GONE, taking no space; nothing in this class makes it visible.
        bottomTextView.setVisibility(View.GONE);
        bottomTextView.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.addView(bottomTextView, lp);
    }

    protected void initTitle(Context context) {
        titleView = new ScrollingTextView(context);
        // Initial colour only; the first fade frame replaces it with white at the alpha from
        // applyFadeAlpha.
        titleView.setTextColor(Color.parseColor("#66ffffff"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(32));
        lp.addRule(RelativeLayout.BELOW, rootLayout.getId());
        lp.setMargins(0, ScaleUtil.scale(14), 0, 0);
        this.addView(titleView, lp);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if(gainFocus) {
            titleView.startScroll();
        }
        else {
            titleView.stopScroll();
        }
    }
    
    @Override
    public void onDrawFadeInAnimation(int frameIndex, int total) {
        super.onDrawFadeInAnimation(frameIndex, total);
        // The frame ratio uses float division, so frameIndex 3 of total 10 gives 0.3, which
        // applyFadeAlpha turns into alpha 0.72.
        float dis = (float) frameIndex / total;
        applyFadeAlpha(dis);
    }

    @Override 
    public void onDrawFadeOutAnimation(int frameIndex, int total) {
        super.onDrawFadeOutAnimation(frameIndex, total);
        float dis = (float) frameIndex / total;
        applyFadeAlpha(dis);
    }
    
    /**
     * 根据一定比例决定透明度
     */
    private void applyFadeAlpha(float dis) {
        // Interpolates, then builds an ARGB int with the alpha truncated: ratio 0 gives 0.6, or
        // 153 of 255; ratio 0.5 gives 0.8, or 204; ratio 1 gives 255. invalidate makes the title
        // redraw with the new colour.
        float alpha = fadeStartAlpha + (fadeEndAlpha - fadeStartAlpha) * dis;
        int color = Color.argb((int) (255 * alpha), 255, 255, 255);
        titleView.setTextColor(color);
        titleView.invalidate();
    }
}
