/*
 * Draws YUV video frames onto a window surface with OpenGL ES 2.0 on a dedicated render thread.
 * The constructor resolves a Surface from the given object, sets state 2 and starts RenderThread.
 * The producer calls setVideoData, which waits on producerGate, writes the shared VideoData and
 * signals consumerGate; the render thread waits on consumerGate, creates the EGL context on first
 * use, and draws. On paths that skip a draw the render thread signals producerGate itself, and on
 * the draw path that gate is handed to the renderer. release sets state 3 and signals both gates
 * so the loop wakes, exits and tears GL down on its own thread.
 */
package com.tencent.qqlive.mediaplayer.videoad.gl;

import android.annotation.TargetApi;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.egl.EglConfigChooser;
import com.tencent.qqlive.mediaplayer.egl.EglConfigSpec;
import com.tencent.qqlive.mediaplayer.renderview.IRenderMgr;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.nio.ByteBuffer;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderMgr implements IRenderMgr {

    /**
     * Log tag; the constructor appends the instance count, e.g. the third instance logs as
     * AdGLRenderMgr.java_3.
     */
    private String tag = "AdGLRenderMgr.java";
    /**
     * Created when the render thread starts and used only from that thread.
     */
    private YuvRenderer renderer;

    private EGL10 egl;
    private EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    private Object surfaceObject = null;
    private Surface surface = null;
    private GL gl;
    /**
     * True once initGL has succeeded; destroyGL clears it so the context would be built again.
     */
    private boolean glReady = false;
    /**
     * Counts failed initGL attempts; once it reaches 3, every later frame is skipped without
     * another attempt, because only destroyGL at loop end resets it.
     */
    private int initRetries = 0;
    
    /**
     * The render loop keeps running only while this is 2, and setVideoData drops frames in any
     * other state.
     */
    private int state = 0; // 0 idle, 1--inited, 2 -- opened, 3 -- releasing

    private boolean needsRedraw = false;
    /**
     * Set by setSurfaceSize on the caller's thread and consumed by the render thread before its
     * next draw.
     */
    private boolean sizeChanged = false;
    private int rotation = 0;
    private int width;
    private int height;
    /**
     * Sent as crop and scale with every frame; only the constructor sets these and rotation, so
     * frames always carry crop 0, scale 1 and rotation 0.
     */
    private int offsetX;
    private int offsetY;
    private float scaleX;
    private float scaleY;

    /**
     * Created with an initial value of 1; setVideoData waits on it before overwriting videoData.
     */
    private SignalGate producerGate = null;
    /**
     * Created with an initial value of 0; the render thread waits on it once per loop pass.
     */
    private SignalGate consumerGate;
    Thread renderThread = null;
    /**
     * Static counter shared by all instances, used only to number log tags.
     */
    private static int instanceCount = 0;

    /**
     * Single frame slot, written by the producer thread and read by the render thread, with the
     * two gates ordering the hand-off.
     */
    private VideoData videoData;

    /**
     * From API 14 GLUtils gives a readable error name; older versions log just the number.
     */
    @TargetApi(14)
    private String getEglErrorString(int error) {
        return Build.VERSION.SDK_INT >= 14 ? GLUtils.getEGLErrorString(error) : "err: " + error;
    }

    /**
     * Must run on the render thread, because eglMakeCurrent binds the context to the calling
     * thread. It takes the default display, picks an RGBA8888 ES 2.0 config, creates the context
     * and a window surface, makes them current, then runs the renderer's surface-created and
     * surface-changed hooks with the current size; any failure throws, which the render loop
     * counts as one retry.
     */
    private void initGL() throws Exception {
        Logger.log(tag, 0, 40, "MediaPlayerMgr", "--------initGL start-------");
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new Exception("eglGetdisplay failed : " + getEglErrorString(egl.eglGetError()));
        }

        int[] version = new int[2];
        if (!egl.eglInitialize(eglDisplay, version)) {
            throw new Exception("eglInitialize failed : " + getEglErrorString(egl.eglGetError()));
        }

        EGLConfig eglConfig;
        EGLConfig[] eglConfigs = new EGLConfig[1];
        int[] configsNum = new int[1];

        EglConfigChooser configChooser = new EglConfigChooser(new EglConfigSpec(
                "FASTEST"));
        // 设置gl的颜色格式为RGBA8888,设置egl支持gl es2.0
        int[] configSpec = { EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE };

        // Asks for at most one matching config and uses the first slot.
        egl.eglChooseConfig(eglDisplay, configSpec, eglConfigs, 1, configsNum);
        eglConfig = eglConfigs[0];
        int[] attrib_list = { 0x3098, 2, EGL10.EGL_NONE };// 后面2表示gl es2.x
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,  attrib_list);

        // A Surface resolved by the constructor is preferred; if creating the window surface from
        // it throws, the raw surface object is tried instead.
        try {
            if (surface == null) {
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceObject, null);
            }

            else {
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surface, null);
            }
        } catch (Throwable e) {
            Logger.logException("MediaPlayerMgr", e);
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceObject, null);
        }

        // Either a missing surface or a missing context ends this attempt with an exception.
        if (eglSurface == EGL10.EGL_NO_SURFACE || eglContext == EGL10.EGL_NO_CONTEXT) {

            if (egl.eglGetError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
                throw new Exception(
                        "eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
            }
            throw new Exception("eglCreateWindowSurface failed : " + getEglErrorString(egl.eglGetError()));
        }

        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new Exception("eglMakeCurrent failed : " + getEglErrorString(egl.eglGetError()));
        }

        // Confirms the new context is current on this thread before the GL object is taken from
        // it.
        if (!eglContext.equals(egl.eglGetCurrentContext())) {
            throw new Exception("mEglContext not equal currentcontext : " + getEglErrorString(egl.eglGetError()));
        }
        gl = eglContext.getGL();
        renderer.onSurfaceCreated((GL10) gl, eglConfig);
        renderer.onSurfaceChanged((GL10) gl, width, height);
        renderer.setGate(producerGate);
        glReady = true;
        Logger.log(tag, 0, 40, "MediaPlayerMgr", "--------initGL done-------");
    }

    /**
     * Unbinds and destroys the context and surface and empties the frame slot; glReady and
     * initRetries are reset so a later initGL would start fresh.
     */
    private void destroyGL() {
        glReady = false;
        initRetries = 0;
        if (egl != null) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglContext = EGL10.EGL_NO_CONTEXT;
            eglSurface = EGL10.EGL_NO_SURFACE;
            egl = null;
        }
        // Emptying videoData makes hasValidData false, so no stale frame is drawn after teardown.
        videoData.reset();
        Logger.log(tag, 0, 40, "MediaPlayerMgr", "--------destoryGL-------");
    }

    private class RenderThread extends Thread
    {
        public RenderThread(String name) 
        {
            super(name);
        }

        @Override
        public void run() 
        {
            // Built here so the renderer is created on the thread that owns the GL context.
            renderer = new YuvRenderer(true);
            renderer.setGate(producerGate);
            Logger.log(tag, 0, 40, "MediaPlayerMgr", "--------RenderThread start-------");
            // Checked once per wake-up; release sets 3 and signals consumerGate, so a waiting loop
            // wakes, sees the change and leaves.
            while (state == 2) 
            {
                consumerGate.waitSignal();

                // Each skip path signals producerGate itself so setVideoData is not left blocked.
                if (videoData != null && videoData.hasValidData()) 
                {
                    // An invalid Surface skips the frame without touching EGL or the retry count.
                    if (surface != null && surface.isValid() == false) {
                        Logger.log(tag, 0, 10, "MediaPlayerMgr", "--------surface is invalid-------");
                        producerGate.signal();
                        continue;
                    }
                    // An attempt is made while the counter is 0, 1 or 2; at 3 the frame is
                    // skipped.
                    if(initRetries >=3 ) {
                        Logger.log(tag, 0, 10, "MediaPlayerMgr", "--------GL init retry reach max-------");
                        producerGate.signal();
                        continue;
                    }
                    try {
                        if (glReady == false)
                            initGL();
                    } 
                    catch (Throwable e) 
                    {
                        Logger.log(tag, 0, 10, "MediaPlayerMgr", "--------initGL failed------");
                        Logger.logException("MediaPlayerMgr", e);
                        producerGate.signal();
                        initRetries++;
                        continue;
                    }

                    // bufferMode 0 uploads from the byte arrays; any other value uses the
                    // ByteBuffers.
                    if (videoData.bufferMode == 0) 
                    {
                        renderer.setYuvBytes(videoData.yBytes, videoData.uBytes,
                                videoData.vBytes, videoData.yStride,
                                videoData.uvStride, videoData.videoWidth, videoData.videoHeight,
                                videoData.brightness, videoData.flipped,
                                videoData.cropLeft, videoData.cropTop,
                                videoData.scaleX,videoData.scaleY,
                                videoData.rotationAngle,videoData.paddingX, videoData.paddingY);
                    }
                    else
                    {
                        renderer.setYuvBuffers(videoData.yBuffer,
                                videoData.uBuffer, videoData.vBuffer,
                                videoData.bufferMode,videoData.yStride,
                                videoData.uvStride,videoData.videoWidth, videoData.videoHeight,
                                videoData.brightness, videoData.flipped, 
                                videoData.cropLeft, videoData.cropTop,
                                videoData.scaleX,videoData.scaleY,
                                videoData.rotationAngle,videoData.paddingX, videoData.paddingY);
                    }
                    
                    gl = eglContext.getGL();
                    // The flag is cleared before width and height are read, so a size set
                    // meanwhile raises it again and is applied on the next frame.
                    if (sizeChanged) {
                        sizeChanged = false;
                        renderer.onSurfaceChanged((GL10) gl, width, height);
                    }
                    renderer.onDrawFrame((GL10) gl);
                    // Presents the drawn frame on the window surface.
                    egl.eglSwapBuffers(eglDisplay, eglSurface);
                }
                else
                {
                    Logger.log(tag, 0, 10, "MediaPlayerMgr", "--------mVideoData is invalid-------");
                    producerGate.signal();
                }
            }
            // After the loop ends, the renderer and EGL objects are freed on this same thread, and
            // producerGate is signalled last so a producer blocked in setVideoData can return.
            if(renderer!= null) {
            	renderer.destroy();
            	renderer.release();
            }
            destroyGL();
            producerGate.signal();
        }
    };

    /**
     * One frame's planes plus its drawing parameters; the render thread reads these public fields
     * directly.
     */
    public class VideoData {
        public byte[] yBytes = null;
        public ByteBuffer yBuffer;
        public byte[] uBytes = null;
        public ByteBuffer uBuffer;
        public byte[] vBytes = null;
        public ByteBuffer vBuffer;
        public int bufferMode = 0; // 0 bytes, 1, buffer
        public int videoWidth = 0;
        public int videoHeight = 0;
        public int yStride = 0;
        public int uvStride = 0;
        public float brightness = 0;
        public boolean flipped = false;

        public int cropLeft = 0;
        public int cropTop = 0;

        public float scaleX = 1.0f;
        public float scaleY = 1.0f;

        public int rotationAngle = 0;
        public int paddingX = 0;
        public int paddingY = 0;
        /**
         * True until setData stores a frame and again after reset; hasValidData requires it false.
         */
        public boolean noData = true;

        /**
         * Keeps references to the given arrays, not copies; if any plane is null the call does
         * nothing and the previous frame stays. bufferMode is left as it is.
         */
        public void setData(byte[] y, byte[] u, byte[] v, int yStride,
                int uvStride, int width, int height, float brightness,
                boolean flipped, int cropLeft, int cropTop,
                float scaleX, float scaleY, int rotationAngle, int paddingX, int paddingY)
        {
            if(y == null || u == null || v == null)
                return;
            
            yBytes = y;
            uBytes = u;
            vBytes = v;
            videoWidth = width;
            videoHeight = height;

            this.yStride = yStride;
            this.uvStride = uvStride;
            this.brightness = brightness;
            this.flipped = flipped;
            this.cropLeft = cropLeft;
            this.cropTop = cropTop;

            this.scaleX = scaleX;
            this.scaleY = scaleY;

            this.rotationAngle = rotationAngle;
            noData = false;
            this.paddingX = paddingX;
            this.paddingY = paddingY;
        }

        /**
         * Byte mode needs three non-empty arrays; buffer mode checks the Y and U buffers, each of
         * which must be array-backed; both need noData false.
         */
        public boolean hasValidData() {
            return ((bufferMode == 0 && yBytes != null && yBytes.length > 0
                    && uBytes != null && uBytes.length > 0
                    && vBytes != null && vBytes.length > 0 && noData == false) ||
                    (bufferMode != 0 && yBuffer != null && yBuffer.hasArray() && 
                    uBuffer != null && uBuffer.hasArray() && noData == false));
        }

        public void reset() {
            yBytes = null;
            uBytes = null;
            vBytes = null;
            videoWidth = 0;
            videoHeight = 0;

            yStride = 0;
            uvStride = 0;
            brightness = 0;
            flipped = false;
            cropLeft = 0;
            cropTop = 0;

            scaleX = 1.0f;
            scaleY = 1.0f;

            rotationAngle = 0;
            noData = true;
            bufferMode = 0;
            paddingX = 0;
            paddingY = 0;
        }
    };

    /**
     * Sets state 1, and 2 only after a Surface is resolved; an unsupported surface object returns
     * early with state 1 and no render thread, so setVideoData then drops every frame.
     */
    public GLRenderMgr(Object surfaceObject, int width, int height) {
        state = 1;
        instanceCount++;
        tag = tag + "_" + instanceCount;
        videoData = new VideoData();
        producerGate = new SignalGate(1);
        consumerGate = new SignalGate(0);

        this.width = width;
        this.height = height;
        initRetries = 0;
        offsetX = 0;
        offsetY = 0;
        scaleX = 1.0f;
        scaleY = 1.0f;
        rotation = 0;
        this.surfaceObject = surfaceObject;

        // A Surface is used as is, a SurfaceHolder yields its Surface, and a SurfaceTexture is
        // wrapped in a new Surface; the last two need API 14.
        if (surfaceObject instanceof android.view.Surface) {
            this.surface = (android.view.Surface) surfaceObject;
        } else if (Build.VERSION.SDK_INT >= 14
                && surfaceObject instanceof android.view.SurfaceHolder) {
            this.surface = ((android.view.SurfaceHolder) surfaceObject)
                    .getSurface();
        } else if (Build.VERSION.SDK_INT >= 14
                && surfaceObject instanceof android.graphics.SurfaceTexture) {
            this.surface = new android.view.Surface(
                    (android.graphics.SurfaceTexture) surfaceObject);
        } else {
            Logger.log(tag, 0, 10, "MediaPlayerMgr", "--------GLRenderMgr-------, surface is null");
            return;
        }

        // An invalid surface is only logged; the thread still starts and skips frames while the
        // surface stays invalid.
        if (this.surface != null && this.surface.isValid() == false) {
            Logger.log(tag, 0, 10, "MediaPlayerMgr", "--------GLRenderMgr-------, surface not valid");
        }
        state = 2;
        // A failed thread start is logged, not thrown.
        try {
            renderThread = new RenderThread("TVK_TextureViewGLThread");
            renderThread.start();
        } catch (Throwable e) {
            Logger.logException("MediaPlayerMgr", e);
        }
        Logger.log(tag, 0, 40, "MediaPlayerMgr", "--------GLRenderMgr-------" + width +" " + height);
    }

    @Override
    public void setSurfaceSize(int width, int height) {        
        // Equal sizes change nothing, so the renderer's viewport is not reset needlessly.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            // GL work must run on the render thread, so it applies the new size before its next
            // draw.
            sizeChanged = true;
        }
    }

    /**
     * Runs on the producer thread and may block on producerGate; it returns at once when state is
     * not 2. The offsets go into setData's crop slots, and scale and rotation come from this
     * manager's fields, not from the caller.
     */
    public void setVideoData(byte[] y, byte[] u, byte[] v, int yStride,
            int uvStride, int videoWidth, int videoHeight, float brightness,
            boolean flipped, int paddingX, int paddingY) {
        
        needsRedraw = false;
        
        if (state != 2) {
            // 非播放状态
            return;
        }
        producerGate.waitSignal();
        videoData.setData(y, u, v, yStride, uvStride, videoWidth,
                videoHeight, brightness, flipped, offsetX, offsetY, scaleX, scaleY, rotation, paddingX, paddingY);

        // Wakes the render thread to draw the frame just stored.
        consumerGate.signal();
    }

    @Override
    public void setVideoRect(Map<String, String> videoRect) {
        
    }

    /**
     * Returns the object given to the constructor, not the resolved Surface.
     */
    @Override
    public Object getSurfaceObject() {
        return surfaceObject;
    }

    /**
     * Rotation requests are ignored, so frames keep rotation 0.
     */
    @Override
    public void setRenderRotation(int rotateType) {
        
    }

    @Override
    public void rotate(float dx, float dy, float dz) {
        
    }

    @Override
    public void redraw() {
        
    }

    /**
     * Signals both gates so no thread stays blocked: the render loop wakes, sees state 3 and tears
     * down, and a producer waiting in setVideoData continues, while its later calls return at
     * once.
     */
    @Override
    public void release() {
        state = 3; // releasing
        needsRedraw = false;
        producerGate.signal();
        consumerGate.signal();
    }

    /**
     * Does nothing, so no file is written.
     */
    @Override
    public void captureToFile(String outfile) {
        
    }

    @Override
    public void setRotateType(int rotateType) {
        
    }

    /**
     * Ignored like the other rotation calls.
     */
    @Override
    public void setYaw(float yaw, int rotateType) {
        
    }
}
