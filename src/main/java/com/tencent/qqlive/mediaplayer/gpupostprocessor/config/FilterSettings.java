/*
 * Holds one filter configuration: an on flag, a filter type name, four float parameters and an
 * optional frame callback. Only the type and the strength have setters here, so the other values
 * keep what the constructor gives them.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.config;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.FrameCallback;

public class FilterSettings {
    private boolean enabled;
    private String type;
    private float intensity;
    private float paramB;
    private float strength;
    private FrameCallback provider;
    private float paramD;

    /**
     * Starts enabled, with all four parameters at zero, no provider (so isRecording reports false)
     * and the PROTANOPIA type.
     */
    public FilterSettings() {
        this.intensity = 0.0f;
        this.paramB = 0.0f;
        this.strength = 0.0f;
        this.paramD = 0.0f;
        this.type = "PROTANOPIA";
        this.enabled = true;
        this.provider = null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The strength of intensity filters (exposure, mixture). */
    public float getIntensity() {
        return intensity;
    }

    public float getParamB() {
        return paramB;
    }

    /**
     * The rgb argument is ignored; only the strength is stored.
     */
    public void setStrength(float strength, int rgb) {
        this.strength = strength;
    }

    public float getStrength() {
        return strength;
    }

    public float getParamD() {
        return paramD;
    }

    public void setType(String t) {
        this.type = t;
    }

    public String getType() {
        return this.type;
    }

    public FrameCallback getProvider() {
        return this.provider;
    }

    /** Frames are read back for recording while someone takes them. */
    public boolean isRecording() {
        return this.provider != null;
    }
}
