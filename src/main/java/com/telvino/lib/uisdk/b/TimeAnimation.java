/*
 * Derives progress from milliseconds since startTime. It records how far each direction got in
 * forwardElapsed and backwardElapsed, so a change of direction resumes from the current point
 * instead of restarting.
 */
package com.telvino.lib.uisdk.b;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * 按时间推进的动画，在时间到的时候停留在最后帧；
 * 中途切换方向时，会从已走过的进度继续反向执行。
 */
public class TimeAnimation extends AbstractAnimation {

    private int duration = -1;
    private int forwardElapsed = 0;
    private int backwardElapsed = 0;
    private boolean forward = true;
    int offset = 0;
    private float invDuration;  //时长的倒数

    public TimeAnimation(int duration
            , Interpolator forwardInterpolator
            , Interpolator backwardInterpolator
    ) {
        super(duration, forwardInterpolator, backwardInterpolator);
        this.duration = duration;
        // Precomputed so each poll multiplies instead of divides.
        invDuration = 1 / (float) this.duration;
    }

    @Override
    public void setFinished(boolean finished) {
        super.setFinished(finished);
        offset = 0;
    }

    @Override
    public float getForwardValue() {
        float forwardValue = 1;
        forward = true;
        int elapsedTime = getElapsedTime();
        if (backwardElapsed > 0) {
            // Example: with duration 300, if backward had reached 100 ms, then 50 ms into forward
            // gives 300−100+50 = 250, percent 0.83.
            elapsedTime = duration - backwardElapsed + elapsedTime; // 加上反向动画未走完的部分
        }
        if (elapsedTime < duration) {
            float percent = elapsedTime * invDuration;
            forwardValue = forwardInterpolator.getInterpolation(percent);
            forwardElapsed = elapsedTime;
        } else {
            // At or past the end, the value stays at its default of 1.
            finished = true;
            forwardElapsed = duration;
        }
        return forwardValue;
    }

    @Override
    public void onReverseChanged(boolean forward) {
        this.forward = forward;
        // 设置边缘值，便于解析当前位置的时候进行矫正
        this.startTime = (AnimationUtils.currentAnimationTimeMillis() - duration - 1); // last frame, boundary
        if (forward) {
            forwardElapsed = duration;
        } else {
            backwardElapsed = duration;
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getPosition() {
        int elapsed = getElapsedTime();
        // Position after reversing from forward counts down from forwardElapsed and stops at 0,
        // e.g. 200 − 50 = 150.
        if (forwardElapsed > 0 && !forward) {
            if (elapsed > forwardElapsed) {
                elapsed = 0;
            } else {
                elapsed = forwardElapsed - elapsed;
            }
        } else if (backwardElapsed > 0 && forward) {
            if (elapsed > backwardElapsed) {
                elapsed = duration;
            } else {
                elapsed = elapsed + duration - backwardElapsed;
            }
        } else if (elapsed > duration) {
            elapsed = duration;
        }
        return elapsed;
    }

    @Override
    public float getBackwardValue() {
        float backwardValue = 1;
        forward = false;
        // 加上正向动画未走完的部分，做真正的反向动画
        int elapsedTime = getElapsedTime() + duration - forwardElapsed;
        if (elapsedTime < duration) {
            float percent = elapsedTime * invDuration;
            backwardValue = backwardInterpolator.getInterpolation(percent);
            backwardElapsed = elapsedTime;
        } else {
            finished = true;
            backwardElapsed = duration;
        }
        return backwardValue;
    }
}
