/*
 * Turns a cutoff frequency into an RC time constant and keeps the last input and output vectors.
 * NANO_SCALE is one over the nanoseconds in a second, 1e-9.
 */
package com.tencent.qqlive.mediaplayer.vr.math;

import java.util.concurrent.TimeUnit;

public class LowPassFilter {
    private static final double NANO_SCALE = 1.0 / TimeUnit.NANOSECONDS.convert(1, TimeUnit.SECONDS);
    private final double timeConstant;
    private final Vector3 lastInput = new Vector3();
    private final Vector3 lastOutput = new Vector3();

    public LowPassFilter(double cutoffFrequency) {
        // tau = 1 / (2πf), so a 1 Hz cutoff gives about 0.159 s.
        this.timeConstant = 1.0 / (2 * Math.PI * cutoffFrequency);
    }
}
