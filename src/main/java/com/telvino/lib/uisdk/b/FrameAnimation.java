/*
 * Advances progress by one frame per poll instead of by clock time, so duration and position are
 * frame counts.
 */
package com.telvino.lib.uisdk.b;

import android.view.animation.Interpolator;

/**
 * 按帧数推进的动画，每次取值前进或后退一帧
 */
public class FrameAnimation extends AbstractAnimation {

    private int frameCount = -1;
    private int currentFrame = 0;

    public FrameAnimation(int frameCount
            , Interpolator forwardInterpolator
            , Interpolator backwardInterpolator
    ) {
        super(frameCount, forwardInterpolator, backwardInterpolator);
        this.frameCount = frameCount;
    }

    @Override
    public float getForwardValue() {
        // With frameCount 10, the first call yields the interpolation of 0.1 and the tenth sets
        // finished.
        currentFrame++;
        float percent = currentFrame / (float) frameCount;
        if (currentFrame >= frameCount) finished = true;
        return forwardInterpolator.getInterpolation(percent);
    }

    @Override
    public void onReverseChanged(boolean forward) {
        // true jumps to the last frame and false to frame 0.
        if (forward) {
            currentFrame = frameCount;
        } else {
            currentFrame = 0;
        }
    }

    @Override
    public int getDuration() {
        return frameCount;
    }

    @Override
    public int getPosition() {
        return currentFrame;
    }

    @Override
    public float getBackwardValue() {
        currentFrame--;
        // Progress is measured from the end: from frame 10 of 10, one call reaches frame 9 and
        // passes 0.1 to the backward interpolator.
        float percent = (frameCount - currentFrame) / (float) frameCount;
        if (currentFrame <= 0) finished = true;
        return backwardInterpolator.getInterpolation(percent);
    }
}
