/*
 * Holds three low-pass filters with cutoffs of 1 Hz, 10 Hz and 0.15 Hz, a position and velocity
 * vector, and two three-sample windows.
 */
package com.tencent.qqlive.mediaplayer.vr.sensor;

import com.tencent.qqlive.mediaplayer.vr.math.LowPassFilter;
import com.tencent.qqlive.mediaplayer.vr.math.Vector3;

public class OrientationFilter {
    private static final String TAG = OrientationFilter.class.getSimpleName();
    private LowPassFilter fastFilter;
    private LowPassFilter slowFilter;
    private LowPassFilter smoothFilter;
    private Vector3 position;
    private Vector3 velocity;
    private SampleWindow angleWindow;
    private SampleWindow speedWindow;

    public OrientationFilter() {
        // The constructor delegates to reset, so a new filter and a reset one start in the same
        // state.
        reset();
    }

    /**
     * Replaces every field with a fresh object instead of clearing it in place.
     */
    public void reset() {
        position = new Vector3();
        velocity = new Vector3();
        fastFilter = new LowPassFilter(1.0);
        slowFilter = new LowPassFilter(10.0);
        // 0.15 Hz gives a time constant of about 1 / (2π × 0.15) ≈ 1.06 s.
        smoothFilter = new LowPassFilter(0.15000000596046448);
        angleWindow = new SampleWindow(3);
        speedWindow = new SampleWindow(3);
    }

    private static class SampleWindow {
        private final int size;

        SampleWindow(int size) {
            this.size = size;
        }
    }
}
