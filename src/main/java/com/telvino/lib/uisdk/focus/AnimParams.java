/*
 * Holds the tuning values for a focus animation: target scale, alpha range, frame count, duration,
 * offsets and two interpolators. FocusDrawManager uses the frame count, duration and interpolators
 * as fallbacks when a Focusable's FocusParams leaves them unset. It uses the frame count for a
 * FrameAnimation and the duration for a TimeAnimation, depending on its flags. Every field can be
 * changed through a setter, and no value is checked, so each is used exactly as given.
 */
package com.telvino.lib.uisdk.focus;

import android.view.animation.Interpolator;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;

public class AnimParams {

    /**
     * A constructor that does not take a value keeps its default here. With the no-argument
     * constructor the result is scale 1.1 on both axes, alpha 0 to 1, 12 frames, duration 200 and
     * no offset.
     */
    private float scaleX = 1.1f;
    private float scaleY = 1.1f;

    private float alphaFrom = 0f;
    private float alphaTo = 1f;
    private int frameCount = 12;
    private int duration = 200;
    private float offsetX = 0;
    private float offsetY = 0;


    /**
     * Both fields are set by the instance initializer below, which runs before every constructor
     * body. The constructors without interpolator parameters keep these curves, while the two that
     * take them overwrite both, null included.
     */
    private Interpolator scaleInterpolator;
    private Interpolator alphaInterpolator;

    {
        scaleInterpolator = new CubicBezierInterpolator(0.48f, 0.46f, 0.59f, 1f);
        alphaInterpolator = new CubicBezierInterpolator(0.53f, 0.33f, 0.35f, 0.97f);

    }

    public AnimParams() {
    }

    /**
     * Leaves offsetX and offsetY at 0 and keeps the default interpolators.
     */
    public AnimParams(int frameCount, int duration, float scaleX, float scaleY, float alphaFrom, float alphaTo) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.alphaFrom = alphaFrom;
        this.alphaTo = alphaTo;
        this.frameCount = frameCount;
        this.duration = duration;
    }

    public AnimParams(int frameCount, int duration, float scaleX, float scaleY, float alphaFrom, float alphaTo, float offsetX, float offsetY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.alphaFrom = alphaFrom;
        this.alphaTo = alphaTo;
        this.frameCount = frameCount;
        this.duration = duration;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }


    /**
     * A null interpolator passed here replaces the default. It is handed on as-is when
     * FocusDrawManager falls back to this object.
     */
    public AnimParams(int frameCount, int duration,
                      float scaleX, float scaleY,
                      float alphaFrom, float alphaTo,
                      float offsetX, float offsetY,
                      Interpolator scaleInterpolator,
                      Interpolator alphaInterpolator) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.alphaFrom = alphaFrom;
        this.alphaTo = alphaTo;
        this.alphaInterpolator = alphaInterpolator;
        this.scaleInterpolator = scaleInterpolator;
        this.frameCount = frameCount;
        this.duration = duration;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public AnimParams(int frameCount, int duration,
                      float scaleX, float scaleY,
                      float alphaFrom, float alphaTo,
                      Interpolator scaleInterpolator,
                      Interpolator alphaInterpolator) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.alphaFrom = alphaFrom;
        this.alphaTo = alphaTo;
        this.alphaInterpolator = alphaInterpolator;
        this.scaleInterpolator = scaleInterpolator;
        this.frameCount = frameCount;
        this.duration = duration;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getAlphaFrom() {
        return alphaFrom;
    }

    public void setAlphaFrom(float alphaFrom) {
        this.alphaFrom = alphaFrom;
    }

    public float getAlphaTo() {
        return alphaTo;
    }

    public void setAlphaTo(float alphaTo) {
        this.alphaTo = alphaTo;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    /**
     * FocusDrawManager uses this as the X interpolator when FocusParams supplies none, and the
     * alpha interpolator likewise fills the Y slot.
     */
    public Interpolator getScaleInterpolator() {
        return scaleInterpolator;
    }

    public void setScaleInterpolator(Interpolator scaleInterpolator) {
        this.scaleInterpolator = scaleInterpolator;
    }

    public Interpolator getAlphaInterpolator() {
        return alphaInterpolator;
    }

    public void setAlphaInterpolator(Interpolator alphaInterpolator) {
        this.alphaInterpolator = alphaInterpolator;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
