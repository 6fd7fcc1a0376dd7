// Stand-in for the closed YUV frame renderer of the ad video player: it clears the surface to black instead of drawing the frame.
package com.tencent.qqlive.mediaplayer.videoad.gl;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLRenderer {
    private int width;
    private int height;

    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameType(int type) {
    }

    public void drawFrame(GL10 gl, ByteBuffer y, ByteBuffer u, ByteBuffer v, int cropX, int cropY, int width, int height,
            float alpha, boolean mirrored, int rotation, int colorSpace, float scaleX, float scaleY, int offsetX,
            int offsetY, int timestamp) {
        clear(gl);
    }

    public void drawFrame(GL10 gl, ByteBuffer y, ByteBuffer uv, int cropX, int cropY, int width, int height,
            float alpha, boolean mirrored, int rotation, int colorSpace, float scaleX, float scaleY, int offsetX,
            int offsetY, int timestamp) {
        clear(gl);
    }

    public void drawFrame(GL10 gl, byte[] y, byte[] u, byte[] v, int cropX, int cropY, int width, int height,
            float alpha, boolean mirrored, int rotation, int colorSpace, float scaleX, float scaleY, int offsetX,
            int offsetY, int timestamp) {
        clear(gl);
    }

    private void clear(GL10 gl) {
        if (gl != null) {
            gl.glViewport(0, 0, width, height);
            gl.glClearColor(0f, 0f, 0f, 1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }

    public void release() {
    }
}
