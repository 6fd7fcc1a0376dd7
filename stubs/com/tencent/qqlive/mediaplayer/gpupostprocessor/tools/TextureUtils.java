// Stand-in for the closed GPU post-processing library of the TVK player engine: texture coordinates for a rotation.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.tools;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.Rotation;

public class TextureUtils {
    public static float[] getRotatedCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return GpuGeometry.getRotation(rotation, flipHorizontal, flipVertical);
    }
}
