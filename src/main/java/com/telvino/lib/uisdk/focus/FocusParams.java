/*
 * Per-target focus settings that a Focusable returns from getFocusParams: scale, translation,
 * padding, an optional FocusDrawable, two interpolators and two durations. FocusDrawManager uses
 * primaryDuration as a frame count and secondaryDuration as a duration. It falls back to its
 * AnimParams for any interpolator that is null and any duration that is negative. The constructors
 * differ only in which fields they fill, and the rest keep the defaults below.
 */
package com.telvino.lib.uisdk.focus;

import android.view.animation.Interpolator;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;

public class FocusParams {

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;

    private float scaleX = 1f;
    private float scaleY = 1f;
    private float translateX = 0f;
    private float translateY = 1f;

    /**
     * Initialized below to the same curves as the default AnimParams scale and alpha interpolators
     * respectively, so omitting them gives the same curves as the fallback would.
     */
    private Interpolator interpolatorX;
    private Interpolator interpolatorY;
    private FocusDrawable focusDrawable;

    /**
     * -1 means unset, and FocusDrawManager then takes the frame count and duration from
     * AnimParams. Only the constructors with duration parameters change these; the four-float
     * constructor, for example, keeps both at -1.
     */
    private int primaryDuration = -1;
    private int secondaryDuration = -1;

    private float paddingX = 0;
    private float paddingY = 0;


    /**
     * No constructor takes repeatCount, maxDuration or minDuration, so they change only through
     * their setters.
     */
    private int repeatCount = 1;

    private int maxDuration = 10000;
    private int minDuration = 10000;


    {
        interpolatorX = new CubicBezierInterpolator(0.48f, 0.46f, 0.59f, 1f);
        interpolatorY = new CubicBezierInterpolator(0.53f, 0.33f, 0.35f, 0.97f);

    }

    /**
     * Keeps padding at 0, durations at -1 (falling back to AnimParams) and the default
     * interpolators.
     */
    public FocusParams(float scaleX, float scaleY, float translateX, float translateY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    /**
     * Sets the durations but leaves focusDrawable null and the default interpolators in place.
     */
    public FocusParams(float scaleX, float scaleY,
                       float translateX, float translateY,
                       float paddingX, float paddingY,
                       int primaryDuration, int secondaryDuration) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.primaryDuration = primaryDuration;
        this.secondaryDuration = secondaryDuration;
    }


    /**
     * Leaves the durations at -1, so animation timing comes from AnimParams.
     */
    public FocusParams(float scaleX, float scaleY,
                       float translateX, float translateY,
                       float paddingX, float paddingY,
                       FocusDrawable focusDrawable) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.focusDrawable = focusDrawable;
    }

    public FocusParams(float scaleX, float scaleY,
                       float translateX, float translateY,
                       int primaryDuration, int secondaryDuration) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
        this.primaryDuration = primaryDuration;
        this.secondaryDuration = secondaryDuration;
    }


    /**
     * Passing null for either interpolator overrides the default and makes FocusDrawManager use
     * the matching AnimParams curve: X takes the scale interpolator and Y the alpha interpolator.
     */
    public FocusParams(float scaleX, float scaleY,
                       float translateX, float translateY,
                       int primaryDuration, int secondaryDuration,
                       Interpolator interpolatorX, Interpolator interpolatorY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
        this.interpolatorX = interpolatorX;
        this.interpolatorY = interpolatorY;
        this.primaryDuration = primaryDuration;
        this.secondaryDuration = secondaryDuration;
    }


    /**
     * Same as the four-float constructor plus a drawable; padding stays at 0 and the durations at
     * -1.
     */
    public FocusParams(float scaleX, float scaleY, float translateX, float translateY, FocusDrawable focusDrawable) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
        this.focusDrawable = focusDrawable;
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

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public Interpolator getInterpolatorX() {
        return interpolatorX;
    }

    public void setInterpolatorX(Interpolator interpolatorX) {
        this.interpolatorX = interpolatorX;
    }

    public Interpolator getInterpolatorY() {
        return interpolatorY;
    }

    public void setInterpolatorY(Interpolator interpolatorY) {
        this.interpolatorY = interpolatorY;
    }

    public FocusDrawable getFocusDrawable() {
        return focusDrawable;
    }

    public void setFocusDrawable(FocusDrawable focusDrawable) {
        this.focusDrawable = focusDrawable;
    }

    /**
     * Used as the frame count when FocusDrawManager builds a FrameAnimation; any negative value
     * counts as unset.
     */
    public int getPrimaryDuration() {
        return primaryDuration;
    }

    public void setPrimaryDuration(int primaryDuration) {
        this.primaryDuration = primaryDuration;
    }

    /**
     * Used as the length of a TimeAnimation when FLAG_FIXED_ANIM is set without
     * FLAG_FIXED_DURATION; a negative value counts as unset.
     */
    public int getSecondaryDuration() {
        return secondaryDuration;
    }

    public void setSecondaryDuration(int secondaryDuration) {
        this.secondaryDuration = secondaryDuration;
    }

    public float getPaddingX() {
        return paddingX;
    }

    public void setPaddingX(float paddingX) {
        this.paddingX = paddingX;
    }

    public float getPaddingY() {
        return paddingY;
    }

    public void setPaddingY(float paddingY) {
        this.paddingY = paddingY;
    }


    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatCount() {
        return repeatCount;
    }


    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }


}
