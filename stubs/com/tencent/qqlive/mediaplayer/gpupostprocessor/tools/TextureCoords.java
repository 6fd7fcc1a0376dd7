// Stand-in for the closed GPU post-processing library of the TVK player engine: texture coordinates of the full-screen quad, upright and flipped.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.tools;

public class TextureCoords {
    public static final float[] TEX_COORDS = GpuGeometry.TEXTURE_NO_ROTATION;
    public static final float[] FLIPPED_TEX_COORDS = {0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};
}
