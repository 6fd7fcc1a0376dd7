// Stand-in for the closed VR sensor part of the TVK player engine: a rotation vector to a matrix for the display's rotation.
package com.tencent.qqlive.mediaplayer.vr.vrlib.common;

import android.hardware.SensorManager;
import android.view.Surface;

public class RotationUtil {
    private static final float[] tmp = new float[16];

    public static void vector2mat(float[] vector, int rotation, float[] matrix) {
        synchronized (tmp) {
            SensorManager.getRotationMatrixFromVector(tmp, vector);
            if (rotation == Surface.ROTATION_90) {
                SensorManager.remapCoordinateSystem(tmp, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, matrix);
            } else if (rotation == Surface.ROTATION_180) {
                SensorManager.remapCoordinateSystem(tmp, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, matrix);
            } else if (rotation == Surface.ROTATION_270) {
                SensorManager.remapCoordinateSystem(tmp, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, matrix);
            } else {
                System.arraycopy(tmp, 0, matrix, 0, 16);
            }
        }
    }
}
