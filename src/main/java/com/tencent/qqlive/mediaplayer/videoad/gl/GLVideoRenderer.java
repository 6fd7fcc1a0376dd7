/*
 * Renders YUV video frames through a GLRenderer on a GLSurfaceView. Producer threads store the
 * latest frame into a single FrameData with setFrameData or setFrameBuffers. Each onDrawFrame
 * draws whatever that frame holds, choosing the draw call by pixel format. Every exit from the
 * draw pass releases one permit on the optional FrameSemaphore, so a thread that acquires once per
 * frame is woken after each pass. The GLRenderer exists only when rendering is enabled, and
 * onSurfaceCreated builds it on the GL thread.
 */
package com.tencent.qqlive.mediaplayer.videoad.gl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLVideoRenderer
implements GLSurfaceView.Renderer {
    /**
     * Null when rendering is disabled; frames are then never drawn, but permits are still
     * released.
     */
    private GLRenderer renderer = null;
    /**
     * Created on the first setter call and overwritten in place, so only the newest frame is
     * drawn, and it is redrawn until replaced.
     */
    private FrameData frameData = null;
    /**
     * Zero only after construction, reset or resetFrameCount, which is when the start-of-drawing
     * log appears.
     */
    private int frameCount = 0;
    private boolean renderEnabled = true;
    /**
     * Format last sent to setFrameType, so the type changes only when the format does; byte-array
     * frames carry format 0, which matches the reset value and sends nothing.
     */
    private int lastType = 0;
    private FrameSemaphore frameSync = null;

    public GLVideoRenderer(boolean renderEnabled) {
        this.renderEnabled = renderEnabled;
    }

    public void setFrameSync(FrameSemaphore frameSemaphore) {
        this.frameSync = frameSemaphore;
    }

    public void reset() {
        // Dropping the frame makes onDrawFrame return early until a new frame arrives; the
        // renderer is released but still referenced, and exceptions are swallowed.
        try {
            this.frameCount = 0;
            this.frameData = null;
            this.lastType = 0;
            if (this.renderer != null) {
                this.renderer.release();
            }
        }
        catch (Exception e) {
            return;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // keeps the counter from overflowing on long sessions
        if (this.frameCount > 268435455) {
            // Wrapping to 1 instead of 0, plus the increment below, gives 2, so the start log does
            // not fire again.
            this.frameCount = 1;
        } else if (this.frameCount == 0) {
            Logger.log("AdTCGLRender.java", 0, 10, "MediaPlayerMgr", "onDrawFrame, start draw frame");
        }
        ++this.frameCount;
        // Nothing is drawn, but the permit is still released so a pacing thread keeps moving.
        if (!this.renderEnabled) {
            if (this.frameSync != null) {
                this.frameSync.release();
            }
            return;
        }
        try {
            // No frame has been set yet, or none has a complete set of planes or buffers.
            if (this.frameData == null) {
                if (this.frameSync != null) {
                    this.frameSync.release();
                }
                return;
            }
            if (!this.frameData.hasFrame()) {
                if (this.frameSync != null) {
                    this.frameSync.release();
                }
                return;
            }
            if (this.renderEnabled && this.renderer != null) {
                if (this.lastType != this.frameData.format) {
                    this.lastType = this.frameData.format;
                    this.renderer.setFrameType(this.lastType);
                }
                // 19: three buffers, 21: two buffers, otherwise the byte array planes
                if (this.frameData.format == 19 && this.frameData.bufferY != null && this.frameData.bufferU != null && this.frameData.bufferV != null) {
                    // If format is 19 but any buffer is null, the test fails and the byte-array
                    // branch below is taken.
                    this.renderer.drawFrame(gl, this.frameData.bufferY, this.frameData.bufferU, this.frameData.bufferV, this.frameData.cropX, this.frameData.cropY, this.frameData.width, this.frameData.height, this.frameData.alpha, this.frameData.mirrored, this.frameData.rotation, this.frameData.colorSpace, this.frameData.scaleX, this.frameData.scaleY, this.frameData.offsetX, this.frameData.offsetY, this.frameData.timestamp);
                } else if (this.frameData.format == 21) {
                    // Only the Y and U buffers are passed; bufferV is not used for this format.
                    this.renderer.drawFrame(gl, this.frameData.bufferY, this.frameData.bufferU, this.frameData.cropX, this.frameData.cropY, this.frameData.width, this.frameData.height, this.frameData.alpha, this.frameData.mirrored, this.frameData.rotation, this.frameData.colorSpace, this.frameData.scaleX, this.frameData.scaleY, this.frameData.offsetX, this.frameData.offsetY, this.frameData.timestamp);
                } else {
                    this.renderer.drawFrame(gl, this.frameData.planeY, this.frameData.planeU, this.frameData.planeV, this.frameData.cropX, this.frameData.cropY, this.frameData.width, this.frameData.height, this.frameData.alpha, this.frameData.mirrored, this.frameData.rotation, this.frameData.colorSpace, this.frameData.scaleX, this.frameData.scaleY, this.frameData.offsetX, this.frameData.offsetY, this.frameData.timestamp);
                }
            }
            // Released after drawFrame returns, so a thread in acquire resumes only after this
            // frame was drawn.
            if (this.frameSync != null) {
                this.frameSync.release();
                return;
            }
        }
        catch (Exception e) {
            // Errors are written to the Android log and the permit is still released, so the
            // pacing thread does not stall.
            Log.e("TCGLRender", "onDrawFrame failed", e);
            if (this.frameSync != null) {
                this.frameSync.release();
            }
            return;
        }
    }

    public void resetFrameCount() {
        this.frameCount = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The size is ignored until a renderer exists; the renderer and the viewport both get the
        // full surface.
        if (this.renderer != null) {
            Log.i("TCGLRender", "onSurfaceChanged, width: " + width + " Heigh: " + height);
            this.renderer.setSurfaceSize(width, height);
            gl.glViewport(0, 0, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // A new GL context gets a new GLRenderer, and lastType is reset so the next frame's format
        // is sent to it.
        if (this.renderEnabled) {
            this.renderer = new GLRenderer();
            this.lastType = 0;
        }
        // The clear colour has all four channels at 0.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glEnable(3553);
        GLES20.glClear(16640);
    }

    /**
     * The arrays are kept by reference, so later writes to them change what the next draw reads;
     * setPlanes ignores the call unless all three planes are non-null.
     */
    public void setFrameData(byte[] planeY, byte[] planeU, byte[] planeV, int cropX, int cropY, int width, int height, float alpha, boolean mirrored, int rotation, int colorSpace, float scaleX, float scaleY, int offsetX, int offsetY, int timestamp) {
        try {
            if (this.frameData == null) {
                this.frameData = new FrameData();
            }
            this.frameData.setPlanes(planeY, planeU, planeV, cropX, cropY, width, height, alpha, mirrored, rotation, colorSpace, scaleX, scaleY, offsetX, offsetY, timestamp);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Requires bufferY and bufferU; bufferV may be null.
     */
    public void setFrameBuffers(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int format, int cropX, int cropY, int width, int height, float alpha, boolean mirrored, int rotation, int colorSpace, float scaleX, float scaleY, int offsetX, int offsetY, int timestamp) {
        try {
            if (this.frameData == null) {
                this.frameData = new FrameData();
            }
            this.frameData.setBuffers(bufferY, bufferU, bufferV, format, cropX, cropY, width, height, alpha, mirrored, rotation, colorSpace, scaleX, scaleY, offsetX, offsetY, timestamp);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Neither setter clears the other set, so planes and buffers can both be present; format
     * decides which one onDrawFrame uses.
     */
    private class FrameData {
        public ByteBuffer bufferY;
        public ByteBuffer bufferU;
        public ByteBuffer bufferV;
        public byte[] planeY;
        public byte[] planeU;
        public byte[] planeV;
        public int format;
        public int width;
        public int height;
        public int cropX;
        public int cropY;
        public float alpha;
        public boolean mirrored;
        public int rotation;
        public int colorSpace;
        public float scaleX;
        public float scaleY;
        public int offsetX;
        public int offsetY;
        public int timestamp;

        public FrameData() {
            this.bufferY = null;
            this.bufferU = null;
            this.bufferV = null;
            this.planeY = null;
            this.planeU = null;
            this.planeV = null;
            this.format = 0;
            this.width = 0;
            this.height = 0;
            this.cropX = 0;
            this.cropY = 0;
            this.alpha = 0.0f;
            this.mirrored = false;
            this.rotation = 0;
            this.colorSpace = 0;
            this.scaleX = 1.0f;
            this.scaleY = 1.0f;
            this.offsetX = 0;
            this.offsetY = 0;
            this.timestamp = 0;
        }

        public void setPlanes(byte[] planeY, byte[] planeU, byte[] planeV, int cropX, int cropY, int width, int height, float alpha, boolean mirrored, int rotation, int colorSpace, float scaleX, float scaleY, int offsetX, int offsetY, int timestamp) {
            if (planeY != null && planeU != null && planeV != null) {
                this.planeY = planeY;
                this.planeU = planeU;
                this.planeV = planeV;
                this.width = width;
                this.height = height;
                this.cropX = cropX;
                this.cropY = cropY;
                this.alpha = alpha;
                this.mirrored = mirrored;
                this.rotation = rotation;
                this.colorSpace = colorSpace;
                this.scaleX = scaleX;
                this.scaleY = scaleY;
                this.offsetX = offsetX;
                this.offsetY = offsetY;
                this.timestamp = timestamp;
                // Byte-array frames always get format 0, which picks the byte-array branch in
                // onDrawFrame.
                this.format = 0;
            }
        }

        public void setBuffers(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int format, int cropX, int cropY, int width, int height, float alpha, boolean mirrored, int rotation, int colorSpace, float scaleX, float scaleY, int offsetX, int offsetY, int timestamp) {
            if (bufferY != null && bufferU != null) {
                this.bufferY = bufferY;
                this.bufferU = bufferU;
                this.bufferV = bufferV;
                this.format = format;
                this.width = width;
                this.height = height;
                this.cropX = cropX;
                this.cropY = cropY;
                this.alpha = alpha;
                this.mirrored = mirrored;
                this.rotation = rotation;
                this.colorSpace = colorSpace;
                this.scaleX = scaleX;
                this.scaleY = scaleY;
                this.offsetX = offsetX;
                this.timestamp = timestamp;
                this.offsetY = offsetY;
            }
        }

        /**
         * A ByteBuffer frame that follows a byte-array frame still reports true through the planes
         * check.
         */
        public boolean hasFrame() {
            if (this.planeY != null && this.planeU != null && this.planeV != null) {
                return true;
            }
            if (this.bufferY != null && this.bufferU != null) {
                return true;
            }
            return false;
        }
    }

}
