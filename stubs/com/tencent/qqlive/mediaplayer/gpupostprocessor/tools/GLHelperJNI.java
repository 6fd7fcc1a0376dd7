// Stand-in for the closed native GL helper of the TVK player engine: reads pixels into the bound pixel-pack buffer.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.tools;

import android.opengl.GLES30;

public class GLHelperJNI {
    public static void glReadPixels(int x, int y, int width, int height, int format, int type) {
        GLES30.glReadPixels(x, y, width, height, format, type, 0);
    }
}
