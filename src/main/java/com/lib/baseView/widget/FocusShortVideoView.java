/*
 * Shows a short-video card whose root takes focus, with a subtitle panel that fades in with the
 * focus frame. The same fade also moves the time text upward. layoutTitleSub measures the title
 * and picks a short or tall subtitle panel, recording the choice in titleSubMoved.
 * onDrawFadeInAnimation and onDrawFadeOutAnimation, called by the base class, pass alpha divided
 * by duration to animateFade. animateFade sets the subtitle alpha and, only when titleSubMoved is
 * true, the time text's upward shift.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class FocusShortVideoView extends FocusRelativeLayout {

    private NetFocusImageView poster;
    private FocusTextView titleText;
    private FocusTextView titleSubText;
    private FocusTextView timeText;
    private NetFocusImageView cornerImage;

    /**
     * Largest upward shift applied to timeText, scaled from 40 units.
     */
    int translationOffset = ScaleUtil.scale(40);

    private boolean focused = false;
    private NetFocusImageView vipImage;

    /**
     * Starts as true, so until layoutTitleSub is called the fade treats the subtitle as the tall
     * panel and shifts the time text.
     */
    private boolean titleSubMoved = true;

    public FocusShortVideoView(Context context) {
        super(context);
        initView(context);
    }

    public FocusShortVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FocusShortVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        setClipChildren(false);
        setFocusable(true);
        LayoutInflater.from(context).inflate(R.layout.focus_short_video_view, this, true);

        poster = findViewById(R.id.focus_short_video_view_poster);
        vipImage = findViewById(R.id.focus_short_video_view_vip);
        titleText = findViewById(R.id.focus_short_video_view_title);
        timeText = findViewById(R.id.focus_short_video_view_time);
        cornerImage = findViewById(R.id.focus_short_video_view_corner_image);
        titleSubText = findViewById(R.id.focus_short_video_view_title_sub);

        float radius = DefaultValues.CORNER_RADIUS;
        float[] outerRadius = {
            0, 0, 0, 0,
            radius, radius, radius, radius};
        RectF inset = new RectF(0, 0, 0, 0);
        float[] innerRadius = {
            0, 0, 0, 0,
            radius, radius, radius, radius};

        RoundRectShape shape = new RoundRectShape(outerRadius, inset, innerRadius);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(Color.parseColor("#16ffffff"));
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        // The title strip is a faint translucent white with square top corners and rounded bottom
        // corners.
        titleText.setBackgroundDrawable(drawable);

        float upperDrawableRadius = DefaultValues.CORNER_RADIUS;
        float[] outerUpRadius = {
            0, 0, 0, 0,
            upperDrawableRadius, upperDrawableRadius, upperDrawableRadius, upperDrawableRadius
        };
        RectF insetUp = new RectF(0, 0, 0, 0);
        float[] innerUpRadius = {
            0, 0, 0, 0,
            upperDrawableRadius, upperDrawableRadius, upperDrawableRadius, upperDrawableRadius
        };
        RoundRectShape shapeUp = new RoundRectShape(outerUpRadius, insetUp, innerUpRadius);
        ShapeDrawable drawableUpper = new ShapeDrawable(shapeUp);
        // Same corner shape as the title strip but filled with opaque white, as the subtitle
        // panel's background.
        drawableUpper.getPaint().setColor(Color.parseColor("#ffffff"));
        drawableUpper.getPaint().setAntiAlias(true);
        drawableUpper.getPaint().setStyle(Paint.Style.FILL);
        titleSubText.setBackgroundDrawable(drawableUpper);

        FocusParams short_video_focusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1, 0, 0, 12, 200);
        FocusDrawable long_focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
        short_video_focusParams.setFocusDrawable(long_focusDrawable);

        setFocusPadding(new Rect(30, 18, 30, 54));
        setFocusParams(short_video_focusParams);
    }

    /**
     * 根据文字宽度重新定位副标题控件位置
     * 
     * @param str 标题文字,宽度阈值为325px
     */
    public void layoutTitleSub(String str) {
        // The width is measured by DefaultValues.measureTextWidth with ScaleUtil.scale(30) and
        // compared against a scaled 325; a null or empty string depends on that helper.
        if (DefaultValues.measureTextWidth(str, ScaleUtil.scale(30)) < ScaleUtil.scale(325)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleSubText.getLayoutParams();
            params.height = ScaleUtil.scale(60);
            // Short panel: 60 high at top margin 203. The tall panel is 100 high at margin 163, so
            // in unscaled units both end at 263 and only the top edge moves.
            params.setMargins(0, ScaleUtil.scale(203), 0, 0);
            titleSubText.setLayoutParams(params);
            // A short panel leaves the time text where it is during the fade.
            titleSubMoved = false;
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleSubText.getLayoutParams();
            params.height = ScaleUtil.scale(100);
            params.setMargins(0, ScaleUtil.scale(163), 0, 0);
            titleSubText.setLayoutParams(params);
            titleSubMoved = true;
        }
    }

    @Override
    public boolean canInside() {
        return false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.focused = gainFocus;
    }

    @Override
    public void onDrawFadeInAnimation(int alpha, int duration) {
        super.onDrawFadeInAnimation(alpha, duration);
        // The fraction is alpha over duration; for example, alpha 100 with duration 200 gives 0.5.
        animateFade(true, alpha, duration, alpha / (duration * 1.0f));
    }

    @Override
    public void onDrawFadeOutAnimation(int alpha, int duration) {
        super.onDrawFadeOutAnimation(alpha, duration);
        animateFade(false, alpha, duration, alpha / (duration * 1.0f));
    }

    private void animateFade(boolean fadeIn, int alpha, int duration, float fraction) {
        // Fade in sets the subtitle alpha straight to the fraction; only the call with alpha 0
        // moves the time text, shifting it the full offset up at once.
        if (fadeIn) {
            titleSubText.setAlpha(fraction);
            if (alpha == 0) {
                if (titleSubMoved) {
                    timeText.setTranslationY(-translationOffset);
                }
            }
        } else {
            // On fade out, a fraction of 0.5 gives a subtitle alpha of 0.6 and a time-text shift
            // of -translationOffset × 0.2. Both reach 0 when the fraction does.
            titleSubText.setAlpha(fraction * 1.2f);
            if (titleSubMoved) {
                timeText.setTranslationY(-translationOffset * fraction * 0.4f);
            }
        }

    }


}
