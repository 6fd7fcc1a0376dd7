// Stand-in for the closed GPU post-processing library of the TVK player engine: the recorder of read-back frames, which hands each frame to the listener.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.tools;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.FrameCallback;

import java.nio.ByteBuffer;

public class PixelRecorder {
    private static FrameCallback listener;
    private boolean started;

    public static void setRecordListener(FrameCallback callback) {
        listener = callback;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Copies the frame's rows, without their padding, and hands them to the listener. */
    public void writeFrame(ByteBuffer pixels, int width, int height, int bytesPerPixel, int rowStride, long timestamp) {
        FrameCallback callback = listener;
        if (!started || callback == null || pixels == null) {
            return;
        }
        int rowBytes = width * bytesPerPixel;
        byte[] frame = new byte[rowBytes * height];
        for (int row = 0; row < height; row++) {
            pixels.position(row * rowStride);
            pixels.get(frame, row * rowBytes, rowBytes);
        }
        callback.onFrame(frame, 0);
    }
}
