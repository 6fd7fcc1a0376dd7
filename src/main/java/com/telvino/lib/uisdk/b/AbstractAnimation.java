/*
 * Common state for polled animations: start() stamps the start time, then the caller repeatedly
 * asks a subclass for forward or backward progress until finished becomes true. started, finished
 * and startTime are shared with subclasses, which set finished themselves when the end is reached.
 */
package com.telvino.lib.uisdk.b;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * 动画基类：子类提供正向/逆向的插值进度、动画时长以及当前进度
 */
public abstract class AbstractAnimation {

    protected static final boolean DEBUG = false;
    protected final String tag = getClass().getSimpleName();

    protected Interpolator forwardInterpolator;
    protected Interpolator backwardInterpolator;

    /** 动画开始的时间，用于{@link #getElapsedTime()} */
    protected long startTime = -1;
    protected boolean started = false;
    protected boolean finished = false;

    /**
     * duration is not stored here; each subclass keeps its own.
     */
    public AbstractAnimation(int duration
            , Interpolator forwardInterpolator
            , Interpolator backwardInterpolator
    ) {
        this.forwardInterpolator = forwardInterpolator;
        this.backwardInterpolator = backwardInterpolator;
    }

    /** 设置进出动画的参考值，0~1，根据参考值设置属性 */
    public abstract float getForwardValue();

    public abstract float getBackwardValue();

    /** 提供动画持续的时间 */
    public abstract int getDuration();

    /** 获取当前动画执行的进度 */
    public abstract int getPosition();

    /** 动画开始的准备工作执行 */
    public void start() {
        // Repeated calls while started keep the first start time; setFinished(true) clears
        // started, so the next start() restamps it.
        if (!started) {
            startTime = AnimationUtils.currentAnimationTimeMillis();
            started = true;
            finished = false;
        }
    }

    /** 由子类提供 */
    public void onReverseChanged(boolean changed) {

    }

    public void finish() {
        finished = true;
    }

    public boolean getFinished() {
        return finished;
    }

    public boolean getStarted() {
        return started;
    }

    /** 设置结束状态，同时把开始状态设为相反的值 */
    public void setFinished(boolean finished) {
        // setFinished(false) marks the animation started again without touching startTime.
        this.finished = finished;
        started = !finished;
    }

    /** 获取从{@link #startTime}起经过的时间，以获取渐变的属性值 */
    protected int getElapsedTime() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

}
