/*
 * Runs GPU post-processing of video frames on a dedicated render thread that owns an EGL context.
 * The constructor resolves the caller's surface source into a Surface, builds a listener the
 * renderer uses to report a texture id, and starts the thread. The thread initialises EGL with up
 * to five attempts, waits for prepareRender or stopRender, then draws frames until state leaves 2,
 * and finally releases the GL objects. Decoded frames reach the renderer through a SurfaceTexture
 * that getRenderObject hands out once the listener has created it. Calls from other threads reach
 * the renderer through the task queue, which the loop drains before each draw.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.FilterSettings;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.RenderCore;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer.RenderModeListener;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.VideoEncoder;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.gles.EglCore;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.gles.OffscreenSurface;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.gles.WindowSurface;
import com.tencent.qqlive.mediaplayer.renderview.IRenderMgr;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.Map;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GpuRenderMgr implements IRenderMgr {

    /**
     * This flag belongs to each instance and is cleared when that instance gets an unusable
     * surface source.
     */
    private boolean useSurfaceTexture = true;
    /**
     * Incremented once in each constructor call; nothing here reads it.
     */
    private static int instanceCount = 0;
    private RenderCore renderer;
    private VideoEncoder videoEncoder;
    private EglCore eglCore;
    private WindowSurface windowSurface, encoderSurface;
    private OffscreenSurface offscreenSurface;
    private GL gl;
    private boolean textureReady;
    private Object renderLock;
    /**
     * Lifecycle code shared between threads: 0 before setup, 1 during construction, 2 while the
     * render loop may run, 3 after stopRender, which ends the loop.
     */
    private int state;
    private Context context;
    private int surfaceWidth;
    private int surfaceHeight;
    private Thread renderThread;
    private TaskQueue taskQueue;
    private Surface surface, outputSurface;
    private SurfaceTexture surfaceTexture;
    private boolean glInitialized;
    private int initRetryCount;
    private Object surfaceSource;
    private RenderModeListener frameListener;
    /**
     * One-element array that serves as both the monitor and the flag for the handshake in which
     * the frame listener announces the output surface and getRenderObject waits for it.
     */
    private boolean[] readyFlags;
    /**
     * Set when the renderer reports its texture and cleared by stopRender; frames are forwarded to
     * the renderer only while it is true.
     */
    private Boolean prepared;
    /**
     * Records a prepareRender call so the render thread skips its wait if the call came before the
     * thread reached that wait.
     */
    private boolean renderPending;

    /**
     * Shared with effectProvider, so the changes made by setColorBlindnessType and setTint are
     * what the renderer reads through getSettings.
     */
    private FilterSettings colorEffects;
    private SettingsProvider effectProvider;

    boolean recordingEnabled = false;
    int frameCount = 0;

    public GpuRenderMgr(Context c, Object surfaceSrc, int width, int height) {

        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------VERenderMgr Constructor" + width + "x" + height + "-------");
        state = 0; // not initialized
        textureReady = false;
        renderLock = new Object();
        outputSurface = null;
        surfaceTexture = null;
        glInitialized = false;
        initRetryCount = 0;
        textureReady = false;
        renderThread = null;
        taskQueue = new TaskQueue();
        surfaceSource = null;
        surface = null;
        readyFlags = new boolean[] { false };
        prepared = false;
        renderPending = false;
        colorEffects = null;
        effectProvider = null;

        instanceCount++;
        state = 1; // initialized

        context = c;
        surfaceWidth = width;
        surfaceHeight = height;
        colorEffects = new FilterSettings();
        // Recreates the settings when the field is null, so the renderer gets an object even after
        // the field was cleared.
        effectProvider = new SettingsProvider() {
            @Override
            public FilterSettings getSettings() {
                if (colorEffects == null) {
                    colorEffects = new FilterSettings();
                }
                return colorEffects;
            }
        };

        // A Surface is used directly, and a SurfaceHolder or SurfaceTexture is turned into a
        // Surface on API 14 and above. Anything else, including null, leaves surface null and
        // turns off window drawing.
        surfaceSource = surfaceSrc;
        if (surfaceSource instanceof Surface) {
            surface = (Surface) surfaceSource;
        } else if (Build.VERSION.SDK_INT >= 14 && surfaceSource instanceof SurfaceHolder) {
            SurfaceHolder holder = (SurfaceHolder) surfaceSource;
            surface = holder.getSurface();
        } else if (Build.VERSION.SDK_INT >= 14 && surfaceSource instanceof SurfaceTexture) {
            SurfaceTexture pSurfaceTexture = (SurfaceTexture) surfaceSource;
            surface = new Surface(pSurfaceTexture);
        } else {
            Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr", "--------VERenderMgr-------, render surface is null");
            useSurfaceTexture = false;
            // Without a window surface the GL work runs on an offscreen surface, so the frame
            // listener and the render thread are still set up for getRenderObject.
        }

        // The renderer calls this with the id of the texture that decoded frames should be written
        // to. It builds the output surface that getRenderObject returns and wakes any caller
        // waiting there.
        frameListener = new RenderModeListener() {

            @Override
            public void onRenderModeChanged(final int textureId) {
                prepared = true;
                Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "onPrepared, textureId = " + textureId);
                // A negative id returns before readyFlags is set, so a caller blocked in
                // getRenderObject stays blocked.
                if (textureId < 0) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= 14) {
                    Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "setSurfaceTextureId, has got output surface");
                    surfaceTexture = new SurfaceTexture(textureId);
                    surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

                        @Override
                        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                            // Frames are passed on only while the state is 2 and prepared is set;
                            // any other frame is logged and dropped.
                            if (state == 2 && prepared == true) {
                                renderer.updateFrame();
                            } else {
                                Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "Render not running or ready", "state: " + state
                                        + "Ready?:" + prepared);
                            }
                        }
                    });
                    // The texture buffer takes the size last given, e.g. 1280x720 if
                    // onSurfaceSizeChanged last received 1280 and 720.
                    surfaceTexture.setDefaultBufferSize(surfaceWidth, surfaceHeight);
                    outputSurface = new Surface(surfaceTexture);
                    if (renderer != null) {
                        // Mode 1 here and mode 0 below tell the renderer whether an output
                        // SurfaceTexture exists.
                        renderer.setRenderMode(1);
                    }
                    synchronized (readyFlags) {
                        readyFlags[0] = true;
                        readyFlags.notify();
                    }
                    textureReady = true;
                } else {
                    // Below API 14 no SurfaceTexture is made, but the waiter is still woken and
                    // receives null.
                    outputSurface = null;
                    surfaceTexture = null;
                    if (renderer != null) {
                        renderer.setRenderMode(0);
                    }
                    synchronized (readyFlags) {
                        readyFlags[0] = true;
                        readyFlags.notify();
                    }
                }
            }
        };

        // With an invalid surface the render thread still starts and draws once the surface
        // becomes valid.
        if (useSurfaceTexture && (surface == null || surface.isValid() == false)) {
            Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr", "--------VERenderMgr-------, render surface not valid");
        }
        // start GL thread
        state = 2; // running
        // The state is already 2 when the thread starts, so its wait gate and render loop both see
        // a running state.
        renderThread = new RenderThread("VEGLThread");
        renderThread.start();
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------VERenderMgr-------" + width + " " + height);
    }

    /**
     * The new size is always stored for a later EGL init. If the renderer already exists, the
     * resize is queued so that onSurfaceChanged runs on the render thread, which owns the GL
     * context, at the start of its next loop iteration.
     */
    @Override
    public void onSurfaceSizeChanged(final int width, final int height) {
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------onSurfaceSizeChanged-------" + width + " " + height);
        surfaceWidth = width;
        surfaceHeight = height;
        if (renderer != null) {
            taskQueue.post(new Runnable() {

                @Override
                public void run() {
                    renderer.onSurfaceChanged((GL10) gl, width, height);
                }
            });
        }
    }

    /**
     * Returns the output surface at once when it exists. Otherwise it blocks until the frame
     * listener sets readyFlags, then clears the flag so that a later call waits for the next
     * announcement.
     */
    @Override
    public Object getRenderObject() {

        if (outputSurface != null) {
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "getRenderObject, got it 1, " + outputSurface);
            return outputSurface;
        } else {
            // wait until the render thread has reported the output surface
            synchronized (readyFlags) {
                if (outputSurface == null) {
                    // The while loop guards against spurious wakeups; an interrupt is logged and
                    // the wait resumes.
                    while (readyFlags[0] == false) {
                        try {
                            readyFlags.wait();
                        } catch (InterruptedException e) {
                            Logger.printException("MediaPlayerMgr", e);
                            continue;
                        }
                    }
                }
                // Cleared even when the wait was skipped because the surface appeared between the
                // first check and taking the lock.
                readyFlags[0] = false;
            }
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "getRenderObject, got it, " + outputSurface);
            return outputSurface;
        }

    }

    /**
     * The value goes to the renderer's setFilterType on the render thread, so it applies from the
     * next drawn frame.
     */
    @Override
    public void setTextureId(final int textureId) {
        taskQueue.post(new Runnable() {

            @Override
            public void run() {
                renderer.setFilterType(textureId);
            }
        });
    }

    /**
     * Wakes the render thread from its one-time wait before the render loop; renderPending covers
     * the case where this call runs first.
     */
    @Override
    public void prepareRender() {
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------prepareRender-------");
        synchronized (renderLock) {
            renderPending = true;
            renderLock.notify();
        }
    }

    /**
     * Setting the state to 3 ends the render loop after its current iteration, and the notify
     * releases a thread still in its initial wait, so teardown runs either way. Clearing prepared
     * stops frame forwarding at once.
     */
    @Override
    public void stopRender() {

        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------stopRender-------");
        prepared = false;
        state = 3; // stopped
        synchronized (renderLock) {
            renderPending = false;
            renderLock.notify();
        }
    }

    @Override
    public void setFilterParams(float w, float h, float strength) {
    }

    @Override
    public void setEffectType(final int type) {
    }

    @Override
    public void setOptions(Map<String, String> options) {


    }

    /**
     * Changes the shared settings object directly rather than through the task queue, so the
     * renderer sees the change the next time it calls getSettings.
     */
    @Override
    public void setColorBlindnessType(String colorBlindnessType) {
        if (colorEffects == null) {
            colorEffects = new FilterSettings();
        }
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "setColorBlindnessType : " + colorBlindnessType);
        colorEffects.setType(colorBlindnessType);
    }

    /**
     * rate and rgb are stored together on the shared settings through setStrength.
     */
    @Override
    public void setTint(float rate, int rgb) {
        if (colorEffects == null) {
            colorEffects = new FilterSettings();
        }
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "tint" + rate);
        colorEffects.setStrength(rate, rgb);
    }

    /**
     * Every GL call, including queued tasks, runs on this thread between EGL init and teardown.
     */
    private class RenderThread extends Thread {
        public RenderThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------RenderThread start-------");

            // The renderer is created here, so it is null until this thread runs;
            // onSurfaceSizeChanged queues work only once the renderer exists.
            renderer = new RenderCore(frameListener, effectProvider);

            // initGL
            while (true) {
                // Each exception counts as one attempt; after five, the loop ends and the thread
                // carries on to the wait gate.
                if (initRetryCount >= 5) {
                    Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr", "--------GL init retry reach max-------");
                    break;
                }
                try {
                    if (glInitialized) {
                        continue;
                    }
                    Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------initGL start-------");
                    eglCore = new EglCore(null, 3);
                    // A window surface is made only for a valid Surface. The offscreen surface is
                    // always made, sized to the current dimensions, and becomes current when no
                    // window surface exists.
                    if (surface != null && surface.isValid() && useSurfaceTexture) {
                        windowSurface = new WindowSurface(eglCore, surface);
                        windowSurface.makeCurrent();
                    }
                    offscreenSurface = new OffscreenSurface(eglCore, surfaceWidth, surfaceHeight);

                    if (useSurfaceTexture && windowSurface != null) {
                        // If the surface was invalid, windowSurface was not created and the
                        // offscreen surface is used until the window surface is made later.
                        windowSurface.makeCurrent();
                    } else {
                        offscreenSurface.makeCurrent();
                    }
                    // This null value is what the renderer receives as its GL10 argument, here and
                    // in the later onSurfaceChanged and drawFrame calls.
                    gl = null;
                    renderer.onSurfaceCreated((GL10) gl, null);
                    renderer.onSurfaceChanged((GL10) gl, surfaceWidth, surfaceHeight);
                    glInitialized = true;
                    Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------initGL done-------");
                } catch (Exception e) {
                    Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr", "initGL failed: " + e.toString());
                    initRetryCount++;
                    continue;
                }
                break;
            }

            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------RenderThread, initGL finished-------");

            // Hands over whatever SurfaceTexture the frame listener has created by now, which is
            // null if the listener has not yet run.
            renderer.setSurfaceTexture(surfaceTexture);

            // wait for video data
            synchronized (renderLock) {
                // This is a single wait, not a loop, so one notify from prepareRender or
                // stopRender, or one interrupt, lets the thread continue.
                if (state == 2 && renderPending == false) {
                    try {
                        renderLock.wait();
                    } catch (InterruptedException e) {
                        Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr", "VR sync exception", e.toString());
                    }
                }
            }
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------RenderThread ready to render-------: state: " + state);
            // rendering
            while (state == 2) {
                // Queued tasks run before each draw, so size and filter changes apply to the frame
                // drawn next.
                try {
                    // run pending task
                    taskQueue.runPending();
                    // While the window surface is invalid, an iteration only logs and the loop
                    // checks again. When window drawing is off, iterations only run queued tasks.
                    if (useSurfaceTexture && (surface == null || surface.isValid() == false)) {
                        Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr", "--------surface is invalid-------");
                    } else {
                        if (useSurfaceTexture) {
                            // Created here when the surface was invalid at init and has since
                            // become valid.
                            if (windowSurface == null) {
                                windowSurface = new WindowSurface(eglCore, surface);
                            }
                            windowSurface.makeCurrent();
                            renderer.drawFrame((GL10) gl);
                            windowSurface.swapBuffers();
                        }
                    }
                } catch (Exception e) {
                    // The exception is logged and the loop goes on with its next iteration.
                    Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr", "Render exception, need restart ", e.toString());
                }
            }

            // post action

            if (renderer != null) {
                // Teardown releases the renderer first, then the window, encoder and offscreen
                // surfaces, and the EGL core last, since each surface was made from it.
                renderer.reset();
            }
            // destroyGL
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "destroyGL");
            if (renderer != null) {
                renderer.release();
            }
            glInitialized = false;
            if (useSurfaceTexture && windowSurface != null) {
                windowSurface.release();
            }

            if (videoEncoder != null) {
                Log.d("MediaPlayerMgr", "stopping recorder, mVideoEncoder=" + videoEncoder);
                videoEncoder.stop();
                videoEncoder = null;
            }
            if (encoderSurface != null) {
                encoderSurface.release();
                encoderSurface = null;
            }

            if (offscreenSurface != null) {
                offscreenSurface.release();
            }
            if (eglCore != null) {
                eglCore.release();
            }
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr", "--------destroyGL-------");
        }
    }
}
