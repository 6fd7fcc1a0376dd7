/*
 * Base class for frame-based animation nodes. Each element draws only between its start and end
 * frames: it saves the canvas, runs the effects active on that frame, calls its own onDraw, and
 * then restores the canvas. Subclasses implement onDraw and may override preparePaint to supply
 * their own Paint.
 */
package com.lib.anim;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawable node shown only within its frame window, with effects applied to the canvas before it
 * draws.
 */
public abstract class Element {
    public int width;
    public int height;
    /**
     * 插值动画
     */
    protected List<AnimationEffect> effects = new ArrayList<>();
    /**
     * 开始帧
     */
    protected final int startFrame;
    /**
     * 结束帧
     */
    protected final int endFrame;

    /**
     * x and y are not applied to the canvas in draw; onDraw or the effects, which receive this
     * element, have to use them.
     */
    public int x;
    public int y;
    /**
     * 是否可见
     */
    protected boolean visible = true;

    /**
     * Same rounding as AnimationEffect: start 20, duration 40 gives frames 2 to 4;
     * Integer.MAX_VALUE never ends.
     */
    protected Element(int startFrame, int duration, int x, int y) {
        this.x = x;
        this.y = y;
        this.startFrame = BitmapUtil.ceilDiv16(startFrame);
        // Integer.MAX_VALUE is kept as it is, because adding the start to it would overflow to a
        // negative end frame.
        if (Integer.MAX_VALUE == duration) {
            this.endFrame = duration;
        } else {
            this.endFrame = BitmapUtil.ceilDiv16(startFrame + duration);
        }
    }

    /**
     * Duplicates are allowed, so an effect added twice runs twice on each frame.
     */
    public void addEffect(AnimationEffect animationEffect) {
        effects.add(animationEffect);
    }

    /**
     * remove takes out only the first equal entry.
     */
    public void removeEffect(AnimationEffect animationEffect) {
        effects.remove(animationEffect);
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Effects are checked against the frame on every call, so an effect can start after the
     * element appears. preparePaint is called once for each effect and again for onDraw.
     * restoreToCount undoes canvas transforms and clips but not Paint changes, which carry on to
     * whatever draws next with the same Paint.
     */
    public final void draw(Canvas canvas, Paint paint, int currentFrame) {
        // The element's end frame is inclusive, but an effect's end frame is exclusive in the loop
        // below.
        if (visible && currentFrame >= startFrame && endFrame >= currentFrame) {
            //保存当前画布
            int restoreCount = canvas.save();

            //循环动画效果
            for (AnimationEffect animationEffect : effects) {
                //当前帧在循环体动画内
                if (animationEffect.startFrame <= currentFrame && currentFrame < animationEffect.endFrame) {
                    // Effects run in the order they were added, and each changes the canvas or
                    // paint the element draws with next.
                    animationEffect.draw(this, canvas, preparePaint(paint), currentFrame);
                }
            }

            //画核心元素
            onDraw(canvas, preparePaint(paint), currentFrame);

            //恢复画布
            canvas.restoreToCount(restoreCount);
        }
    }

    /**
     * 执行画
     *
     * @param canvas       画布
     * @param paint        笔刷
     * @param currentFrame 当前帧数
     */
    protected abstract void onDraw(Canvas canvas, Paint paint, int currentFrame);

    /**
     * 返回绘制使用的画笔
     */
    public Paint preparePaint(Paint paint) {
        // The default returns the caller's Paint, so the effects and onDraw share one object.
        return paint;
    }
}
