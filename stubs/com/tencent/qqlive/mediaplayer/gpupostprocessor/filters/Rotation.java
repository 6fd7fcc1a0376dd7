// Stand-in for the closed GPU post-processing library of the TVK player engine: the rotation of a frame.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
