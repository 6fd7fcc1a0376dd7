/*
 * Lays out a text body view and moves a bottom view when showing and hiding. adjustLayoutForText
 * picks a short or a tall body layout from the measured text width. It also decides whether show
 * and hide move the bottom view. show and hide set the body's alpha at once and, when moving is
 * enabled, shift the bottom view up by topOffset or back to zero.
 */
package com.lib.util;

import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;

public class ViewAdjuster {

    private int topOffset;
    private View topView;
    private View bottomView;
    private View bodyView;
    private boolean animateEnabled = true;

    public ViewAdjuster(View topView, View bodyView, View bottomView) {
        // 40 units passed through ScaleUtil, used as the upward shift in show.
        this.topOffset = ScaleUtil.scale(40);
        this.topView = topView;
        this.bodyView = bodyView;
        this.bottomView = bottomView;
    }

    public void adjustLayoutForText(String text) {
        // Text measured at scaled size 30. Narrower than scaled 325 gives height 60 and top margin
        // 207; otherwise height 99 and top margin 167. bodyView must hold RelativeLayout params
        // for the cast.
        if (DefaultValues.measureTextWidth(text, (float) ScaleUtil.scale(30)) < ScaleUtil.scale(325)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
            params.height = ScaleUtil.scale(60);
            params.setMargins(0, ScaleUtil.scale(207), 0, 0);
            bodyView.setLayoutParams(params);
            // Short text turns off moving the bottom view. A later setAnimateEnabled call
            // overrides this.
            animateEnabled = false;
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
            params.height = ScaleUtil.scale(99);
            params.setMargins(0, ScaleUtil.scale(167), 0, 0);
            bodyView.setLayoutParams(params);
            animateEnabled = true;
        }
    }

    public void setAnimateEnabled(boolean enabled) {
        animateEnabled = enabled;
    }

    public void show(int duration, int delay) {
        animate(true, duration, delay, duration / (delay * 1.0f));
    }

    public void hide(int duration, int delay) {
        animate(false, duration, delay, duration / (delay * 1.0f));
    }

    /**
     * Applies the final alpha and translation directly, with no animator. Show gives negative Y
     * (upward by topOffset) and hide gives 0.
     */
    private void animate(boolean show, int duration, int delay, float durationStep) {
        if (show) {
            bodyView.setAlpha(1.0f);
            if (animateEnabled) {
                bottomView.setTranslationY(-topOffset);
            }
        } else {
            bodyView.setAlpha(0.0f);
            if (animateEnabled) {
                bottomView.setTranslationY(0.0f);
            }
        }
    }


}
