/*
 * Renders a score as green text on a rounded, translucent dark background. Every constructor
 * applies the same default style through initStyle(). Callers can change the corner radius later
 * with setBgRound.
 */
package com.lib.baseView.score;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;

public class ScoreTextView extends FocusTextView {

    public ScoreTextView(Context context) {
        super(context);
        initStyle();
    }

    public ScoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public ScoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }


    private void initStyle() {
        setBgRound(ScaleUtil.scale(20));
        setTextColor(Color.parseColor("#1FD858"));
    }
    /**
     * Both gradient stops are the same colour, so the gradient paints a solid fill.
     */
    private int[] gradientColors = {Color.parseColor("#9911171a"), Color.parseColor("#9911171a")};

    /**
     * The radius is in pixels and is used for all eight values, which are x/y pairs for the four
     * corners. A new drawable is built on each call.
     */
    public void setBgRound(int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        float[] radiusArr = {radius, radius, radius, radius, radius, radius, radius, radius};
        gradientDrawable.setCornerRadii(radiusArr);
        setBackgroundDrawable(gradientDrawable);
    }

}
