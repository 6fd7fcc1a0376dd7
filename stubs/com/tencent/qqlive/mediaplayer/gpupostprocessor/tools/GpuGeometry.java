// Stand-in for the closed GPU post-processing library of the TVK player engine: the full-screen quad and its texture coordinates.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.tools;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.Rotation;

public class GpuGeometry {
    public static final float[] CUBE = {-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
    public static final float[] TEXTURE_NO_ROTATION = {0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};

    /** The texture coordinates of the quad turned by the rotation, then mirrored as asked. */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] c = TEXTURE_NO_ROTATION.clone();
        for (int turns = rotation.ordinal(); turns > 0; turns--) {
            // A quarter turn clockwise moves (x, y) to (y, 1 - x).
            for (int i = 0; i < c.length; i += 2) {
                float x = c[i];
                c[i] = c[i + 1];
                c[i + 1] = 1.0F - x;
            }
        }
        for (int i = 0; i < c.length; i += 2) {
            if (flipHorizontal) {
                c[i] = 1.0F - c[i];
            }
            if (flipVertical) {
                c[i + 1] = 1.0F - c[i + 1];
            }
        }
        return c;
    }
}
