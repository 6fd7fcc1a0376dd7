/*
 * Animation with no duration whose forward and backward values are always 1, so the first poll
 * already shows the end state.
 */
package com.telvino.lib.uisdk.b;

import android.view.animation.AnimationUtils;

/**
 * 立即完成的动画，进度始终为结束值
 */
public class ImmediateAnimation extends AbstractAnimation {

    public ImmediateAnimation() {
        super(0, null, null);
    }

    @Override
    public float getForwardValue() {
        return 1;
    }

    @Override
    public float getBackwardValue() {
        return 1;
    }

    @Override
    public int getDuration() {
        return 1;
    }

    @Override
    public int getPosition() {
        return 1;
    }

    @Override
    public void start() {
        startTime = AnimationUtils.currentAnimationTimeMillis();
        started = true;
        finished = false;
    }
}
