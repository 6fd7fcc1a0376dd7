// Stand-in for the closed VR sensor part of the TVK player engine: the latest head orientation, for the renderer.
package com.tencent.qqlive.mediaplayer.vr.orientation;

public class OrientationHolder {
    public static final float[] matrix = new float[16];
    public static float averageAzimuth;

    public static void update(float[] rotation) {
        synchronized (matrix) {
            System.arraycopy(rotation, 0, matrix, 0, 16);
        }
    }
}
