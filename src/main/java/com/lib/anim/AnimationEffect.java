/*
 * Base for timed drawing effects: the constructor divides the start and end times by 16, rounding
 * up, and draw maps the current frame to a progress value. It passes that value through the
 * interpolator and hands the result to the subclass's applyEffect. With no interpolator, the
 * effect is applied at full progress, 1.0.
 */
package com.lib.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

public abstract class AnimationEffect {

    /**
     * 开始帧
     */
    protected final int startFrame;
    /**
     * 结束帧
     */
    protected final int endFrame;
    /**
     * 时间插值器
     */
    protected final Interpolator interpolator;
    /**
     * 持续时间
     */
    protected final float duration;

    protected AnimationEffect(Interpolator interpolator, int startFrame, int duration) {
        this.interpolator = interpolator;
        // Example: startFrame 100 with duration 50 gives startFrame 7 and endFrame ceilDiv16(150)
        // = 10, so duration becomes 3.
        this.startFrame = BitmapUtil.ceilDiv16(startFrame);
        // Integer.MAX_VALUE is kept as the end unchanged, because adding startFrame to it would
        // overflow int.
        if (Integer.MAX_VALUE == duration) {
            this.endFrame = duration;
        } else {
            this.endFrame = BitmapUtil.ceilDiv16(startFrame + duration);
        }
        this.duration = endFrame - this.startFrame;//总持续时间
    }

    /**
     * currentFrame must be in the same divided units as startFrame. Progress is (currentFrame -
     * startFrame) / duration without clamping, so earlier frames give negative input and later
     * ones give input above 1. A zero duration divides by 0.0f.
     */
    public final void draw(Element element, Canvas canvas, Paint paint, int currentFrame) {
        if (interpolator == null) {
            //无插值器
            applyEffect(element, canvas, paint, 1.0f);
        } else {
            //有插值器 , 按当前进度计算插值
            applyEffect(element, canvas, paint, interpolator.getInterpolation((currentFrame - startFrame) / duration));
        }
    }

    protected abstract void applyEffect(Element element, Canvas canvas, Paint paint, float delta);
}
