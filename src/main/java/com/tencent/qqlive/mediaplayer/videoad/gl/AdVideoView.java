/*
 * Hosts one video display view, built by RenderViewFactory, and ties its surface lifecycle to an
 * optional post-processing render manager: a VrRenderMgr or a GpuRenderMgr. The surface listener
 * records the surface and builds a manager when post-processing is on. It stops and drops the
 * manager when the surface goes away, and it forwards every event to the registered callbacks. VR
 * pattern, filter, colour-blindness and VR settings are kept in fields, so applyRenderConfig can
 * replay them onto each newly built manager. resetView can swap in a fresh display view and keeps
 * the retired one attached until chooseDisplayView or a later reset removes it. Work that touches
 * views from other threads is handed to the UI thread through ScheduledExecutor.
 */
package com.tencent.qqlive.mediaplayer.videoad.gl;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.GpuRenderMgr;
import com.tencent.qqlive.mediaplayer.renderview.IRenderMgr;
import com.tencent.qqlive.mediaplayer.renderview.RenderViewFactory;
import com.tencent.qqlive.mediaplayer.renderview.VideoRenderer;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.PostProcessorParameters;
import com.tencent.qqlive.mediaplayer.vr.VrRenderMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdVideoView extends FrameLayout implements IVideoViewBase {
    /**
     * Listeners, created lazily as a copy-on-write list in addViewCallBack, so dispatch loops can
     * iterate while others add or remove; null until the first registration, which every loop
     * checks.
     */
    private List<IVideoViewCallBack> callbacks;
    /**
     * Latest surface reported by the display view; handed to new render managers as their output
     * and returned by getRenderObject when post-processing is off.
     */
    private Object surface;
    /**
     * Random value from the constructor, used only in log lines and by getSeriableNO; it may be
     * negative.
     */
    private int viewId = 0;
    private VideoRenderer displayView = null;
    /**
     * Display view retired by resetView but still attached; the next chooseDisplayView or
     * resetView removes it.
     */
    private VideoRenderer oldDisplayView = null;
    /**
     * Post-processing manager; set to null whenever it is stopped, so a non-null value means it
     * was built for the current surface.
     */
    IRenderMgr renderMgr = null;
    private boolean surfaceReady = false;
    /**
     * Set by chooseDisplayView; resetView swaps display views only while this is true, and a full
     * reset clears it.
     */
    private boolean displayChosen = false;
    /**
     * Whether video goes through renderMgr instead of straight to the surface; isSurfaceReady and
     * getRenderObject branch on it.
     */
    boolean renderEnabled = false;
    /**
     * Post-processing model; 0 means none, and 1 makes onSurfaceCreated build a VrRenderMgr and
     * the factory build a VR-capable view.
     */
    private int renderType = 0;
    private boolean hwAccel = false;
    private boolean enableSurface = false;
    private boolean enableOverlay = false;
    /**
     * Last size from onSurfaceChanged, used only to drop repeated change events.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Settings replayed by applyRenderConfig to each new manager; only VRPATTERN is written in
     * this class.
     */
    private HashMap<IRenderMgr.VIDEO_RENDER_CONFIG, Object> renderConfig = new HashMap<>();
    private IFilterRenderProperties filterProperties = null;
    PostProcessorParameters filterParams = null;
    private Map<String, String> vrConfig = null;
    /**
     * Installed on each display view in turn; drives the renderMgr lifecycle and fans events out
     * to the callbacks.
     */
    private VideoRenderer.SurfaceListener viewCallBack = new VideoRenderer.SurfaceListener(){

        @Override
        public void onSurfaceCreated(Object object, int width, int height) {
            AdVideoView.this.surfaceReady = true;
            Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "onViewCreated, NO: " + AdVideoView.this.viewId + ", w: " + width + ", h: " + height + ", pw: " + AdVideoView.this.getWidth() + ", ph: " + AdVideoView.this.getHeight());
            AdVideoView.this.surface = object;
            // Builds a manager only when post-processing is on and none exists, sized from the
            // display view rather than this layout.
            if (AdVideoView.this.renderEnabled && AdVideoView.this.renderMgr == null) {
                if (AdVideoView.this.renderType == 1) {
                    AdVideoView.this.renderMgr = new VrRenderMgr(AdVideoView.this.appContext, AdVideoView.this.surface, ((View)AdVideoView.this.displayView).getWidth(), ((View)AdVideoView.this.displayView).getHeight(), AdVideoView.this.vrConfig);
                } else {
                    AdVideoView.this.renderMgr = new GpuRenderMgr(AdVideoView.this.appContext, AdVideoView.this.surface, ((View)AdVideoView.this.displayView).getWidth(), ((View)AdVideoView.this.displayView).getHeight());
                }
                // Settings made before the surface existed reached no manager, so they are
                // replayed now.
                AdVideoView.this.applyRenderConfig();
            }
            if (AdVideoView.this.callbacks != null) {
                for (IVideoViewCallBack callBack : AdVideoView.this.callbacks) {
                    if (callBack == null) continue;
                    callBack.onSurfaceCreated(object);
                }
            }
        }

        @Override
        public void onSurfaceChanged(Object object, int width, int height) {
            // Repeated sizes return without forwarding; two 1920x1080 events in a row give
            // callbacks one onSurfaceChanged.
            if (AdVideoView.this.viewWidth != width || AdVideoView.this.viewHeight != height) {
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "onViewChanged, NO: " + AdVideoView.this.viewId + ", w: " + width + ", h: " + height + ", pw: " + AdVideoView.this.getWidth() + ", ph: " + AdVideoView.this.getHeight());
                AdVideoView.this.viewWidth = width;
                AdVideoView.this.viewHeight = height;
                AdVideoView.this.surface = object;
                if (AdVideoView.this.renderMgr != null) {
                    AdVideoView.this.renderMgr.setViewSize(width, height);
                }
                if (AdVideoView.this.callbacks != null) {
                    for (IVideoViewCallBack callBack : AdVideoView.this.callbacks) {
                        if (callBack == null) continue;
                        callBack.onSurfaceChanged(object);
                    }
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(Object object) {
            Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "surfaceDestoryed, NO: " + AdVideoView.this.viewId);
            AdVideoView.this.surfaceReady = false;
            // If stop throws, the exception is only logged, so the manager is still dropped and
            // callbacks still hear of the destroy.
            try {
                if (AdVideoView.this.renderMgr != null) {
                    Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "onViewDestroyed, stop glrender, NO: " + AdVideoView.this.viewId);
                    AdVideoView.this.renderMgr.stop();
                }
            }
            catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
            AdVideoView.this.renderMgr = null;
            if (AdVideoView.this.callbacks != null) {
                for (IVideoViewCallBack callBack : AdVideoView.this.callbacks) {
                    if (callBack == null) continue;
                    callBack.onSurfaceDestory(object);
                }
            }
        }
    };
    private int xyAxis = 0;
    private ViewGroup midLayout;
    private Context appContext;

    public AdVideoView(Context context, boolean hwAccel, boolean enableSurface, boolean enableOverlay, boolean renderEnabled) {
        // The superclass, the factory and the render managers all receive the application context,
        // not the caller's context.
        super(context.getApplicationContext());
        this.appContext = context.getApplicationContext();
        this.hwAccel = hwAccel;
        this.enableSurface = enableSurface;
        this.enableOverlay = enableOverlay;
        this.renderEnabled = renderEnabled;
        this.viewId = new Random().nextInt();
        // Below API 14, hardware acceleration is forced off whatever the caller passed.
        if (Build.VERSION.SDK_INT < 14) {
            this.hwAccel = false;
        }
        // The outer params are for this layout; the second, centred set is for the display view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -1);
        layoutParams2.gravity = 17;
        this.setLayoutParams(layoutParams);
        // renderType is still 0 here, so the first view is always built without VR.
        this.displayView = RenderViewFactory.create(this.appContext, this.hwAccel, this.enableSurface, this.enableOverlay, this.renderType == 1);
        this.displayView.setSurfaceVisible(false);
        ((View)this.displayView).setAlpha(1.0f);
        this.displayView.setSurfaceListener(this.viewCallBack);
        this.addView((View)this.displayView, layoutParams2);
    }

    @Override
    public void setPostProcessingModel(int model) {
        Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "onViewsetPostProcessingModel::" + model);
        // When the config flag is off, model 2 only clears the render type and flag; an existing
        // manager is left untouched.
        if (!MediaPlayerConfigBak.PlayerConfig.use_postprocessing_model.getValue().booleanValue() && model == 2) {
            this.renderType = 0;
            this.renderEnabled = false;
            return;
        }
        // Model 0 stops any running manager through switchRenderMode(false).
        if (model == 0) {
            this.renderType = 0;
            this.switchRenderMode(false);
            this.renderEnabled = false;
            return;
        }
        // Model 1 is accepted on any API level, other models only above 17; otherwise only a log
        // line is written, e.g. model 2 on API 17 changes nothing.
        if (model == 1 || Build.VERSION.SDK_INT > 17) {
            this.renderType = model;
            this.switchRenderMode(this.renderType != 0);
            return;
        }
        Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "set Post-Processing Model faild, because API level < 17");
    }

    /**
     * Acts only when the requested state differs from renderEnabled: it stops the old manager and,
     * if enabling with a ready surface, builds a GpuRenderMgr for type 2 or a VrRenderMgr
     * otherwise. Without a surface, only the flag changes, and onSurfaceCreated builds the manager
     * later.
     */
    private void switchRenderMode(boolean enabled) {
        if (this.renderEnabled != enabled) {
            if (this.renderMgr != null) {
                this.renderMgr.stop();
                this.renderMgr = null;
            }
            if (enabled && this.surfaceReady) {
                if (this.renderType == 2) {
                    this.renderMgr = new GpuRenderMgr(this.appContext, this.surface, ((View)this.displayView).getWidth(), ((View)this.displayView).getHeight());
                } else {
                    this.renderMgr = new VrRenderMgr(this.appContext, this.surface, ((View)this.displayView).getWidth(), ((View)this.displayView).getHeight(), this.vrConfig);
                }
                // The flag must be set first because applyRenderConfig does nothing while
                // renderEnabled is false.
                this.renderEnabled = enabled;
                this.applyRenderConfig();
            }
        }
        // Reached on every path, so the flag always ends at the requested value.
        this.renderEnabled = enabled;
    }

    @Override
    public int getCurrentRenderType() {
        return this.renderType;
    }

    @Override
    public void addViewCallBack(IVideoViewCallBack iVideoViewCallBack) {
        if (this.callbacks == null) {
            this.callbacks = new CopyOnWriteArrayList<IVideoViewCallBack>();
        }
        if (!this.callbacks.contains(iVideoViewCallBack)) {
            this.callbacks.add(iVideoViewCallBack);
        }
    }

    @Override
    public void removeViewCallBack(IVideoViewCallBack iVideoViewCallBack) {
        if (this.callbacks != null) {
            if (this.callbacks.contains(iVideoViewCallBack)) {
                this.callbacks.remove(iVideoViewCallBack);
            }
        }
    }

    @Override
    public boolean isSurfaceReady() {
        // With post-processing on, readiness also needs a manager, because video must go to its
        // render object.
        if (this.renderEnabled) {
            if (this.surfaceReady && this.renderMgr != null) {
                return true;
            }
            return false;
        }
        return this.surfaceReady;
    }

    @Override
    public void chooseDisplayView() {
        Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "chooseDisplayView, , NO: " + this.viewId + ", w: " + ((View)this.displayView).getWidth() + ", h: " + ((View)this.displayView).getHeight() + ", pw: " + this.getWidth() + ", ph: " + this.getHeight());
        this.displayChosen = true;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // With reset_del_view on, resetView already removed the old view, so only the
            // reference is cleared.
            if (MediaPlayerConfigBak.PlayerConfig.reset_del_view.getValue().booleanValue()) {
                this.oldDisplayView = null;
            } else {
                if (this.oldDisplayView != null) {
                    this.removeView((View)this.oldDisplayView);
                }
                this.oldDisplayView = null;
            }
        } else {
            // From another thread, removal is posted and the rest of this method runs without
            // waiting for it.
            ScheduledExecutor.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    if (MediaPlayerConfigBak.PlayerConfig.reset_del_view.getValue().booleanValue()) {
                        AdVideoView.this.oldDisplayView = null;
                    } else {
                        if (AdVideoView.this.oldDisplayView != null) {
                            AdVideoView.this.removeView((View)AdVideoView.this.oldDisplayView);
                        }
                        AdVideoView.this.oldDisplayView = null;
                    }
                }
            });
        }
        this.displayView.setSurfaceVisible(false);
        ((View)this.displayView).setAlpha(1.0f);
        // The aspect ratio is set to 0 by 0 here; setRadio supplies real values later.
        this.displayView.setVideoSampleAspectRatio(0, 0);
        ((View)this.displayView).requestFocus();
        if (this.renderEnabled) {
            if (this.renderMgr != null) {
                this.renderMgr.start();
            }
        } else {
            try {
                if (this.renderMgr != null) {
                    Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "chooseDisplayView, stop glrender, NO: " + this.viewId);
                    this.renderMgr.stop();
                }
            }
            catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
            this.renderMgr = null;
        }
    }

    @Override
    public void setFixedSize(int width, int height) {
        Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "setFixedSize, vW: " + width + ", vH: " + height + ", NO: " + this.viewId);
    }

    @Override
    public Object getRenderObject() {
        // A null result means there is nothing to render into yet: no manager while
        // post-processing is on, or no surface while it is off.
        if (this.renderEnabled) {
            if (this.renderMgr != null) {
                return this.renderMgr.getRenderObject();
            }
        } else if (this.surfaceReady) {
            return this.surface;
        }
        return null;
    }

    @Override
    public void setXYaxis(int xyAxis) {
        try {
            this.displayView.setScaleType(xyAxis);
            this.xyAxis = xyAxis;
            ScheduledExecutor.postOnUiThread(new Runnable(){

                @Override
                public void run() {
                    ((View)AdVideoView.this.displayView).requestLayout();
                }
            });
        }
        catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
    }

    @Override
    public void setVrViewPattern(int pattern) {
        if (this.renderEnabled && this.renderMgr != null) {
            this.renderMgr.setVrViewPattern(pattern);
        }
        if (this.renderConfig != null) {
            this.renderConfig.put(IRenderMgr.VIDEO_RENDER_CONFIG.VRPATTERN, pattern);
        }
    }

    @Override
    public void setVRConfig(Map<String, String> map) {
        if (this.renderEnabled && this.renderMgr != null) {
            this.renderMgr.setVRConfig(map);
        }
        // Stored even when forwarded; new VrRenderMgr instances and applyRenderConfig read it, and
        // a full reset clears it.
        this.vrConfig = map;
    }

    @Override
    public void setScaleParam(int x, int y, float scale) {
        this.displayView.setScale(x, y, scale);
    }

    @Override
    public void resetView(final boolean resetAll) {
        try {
            if (this.renderMgr != null) {
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "resetView, stop glrender, NO: " + this.viewId);
                this.renderMgr.stop();
                this.renderMgr = null;
            }
        }
        catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ScheduledExecutor.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    AdVideoView.this.resetView(resetAll);
                }
            });
            return;
        }
        // For example, resetView(true) before chooseDisplayView takes the else branch and keeps
        // the current view.
        if (this.surfaceReady && this.displayChosen && resetAll) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            layoutParams.gravity = 17;
            this.surfaceReady = false;
            this.surface = null;
            this.renderMgr = null;
            // viewCallBack is moved to the new view, since both views would otherwise report into
            // the same fields.
            this.displayView.setSurfaceListener(null);
            // Uses the current renderType, which a full reset sets back to 0 only further down, so
            // type 1 still yields a VR view here.
            VideoRenderer videoRenderer = RenderViewFactory.create(this.appContext, this.hwAccel, this.enableSurface, this.enableOverlay, this.renderType == 1);
            videoRenderer.setSurfaceListener(this.viewCallBack);
            ((View)videoRenderer).setVisibility(View.VISIBLE);
            videoRenderer.setSurfaceVisible(false);
            ((View)videoRenderer).setAlpha(1.0f);
            videoRenderer.setScaleType(this.xyAxis);
            this.displayView.setSurfaceVisible(false);
            ((View)this.displayView).setAlpha(1.0f);
            // With reset_del_view on, the old view goes now; otherwise it stays as oldDisplayView,
            // and any earlier retired view is removed first, so at most one is kept.
            if (MediaPlayerConfigBak.PlayerConfig.reset_del_view.getValue().booleanValue()) {
                this.removeView((View)this.displayView);
                this.oldDisplayView = null;
            } else {
                if (this.oldDisplayView != null) {
                    this.removeView((View)this.oldDisplayView);
                }
                this.oldDisplayView = this.displayView;
            }
            this.addView((View)videoRenderer, layoutParams);
            this.displayView = videoRenderer;
        } else {
            this.renderMgr = null;
            // Clearing the flag first makes switchRenderMode(true) see a change and build a new
            // manager if the surface is ready.
            if (!resetAll && this.renderEnabled) {
                this.renderEnabled = false;
                this.switchRenderMode(true);
            }
        }
        // A full reset returns the type, flags and VR config to defaults; the cached VR pattern
        // and filterParams are kept.
        if (resetAll) {
            this.renderType = 0;
            this.renderEnabled = false;
            this.displayChosen = false;
            Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "resetView , NO: " + this.viewId);
            this.vrConfig = null;
        }
        // The mid layout is emptied on every reset, full or partial.
        if (this.midLayout != null && this.midLayout instanceof ViewGroup) {
            this.midLayout.removeAllViews();
        }
    }

    @Override
    public void setMidLayout(View view) {
        if (view != null) {
            if (view instanceof ViewStub) {
                this.midLayout = (ViewGroup)((ViewStub)view).inflate();
            } else if (view instanceof ViewGroup) {
                this.midLayout = (ViewGroup)view;
            }
        }
    }

    @Override
    public ViewGroup getMidLayout() {
        return this.midLayout;
    }

    @Override
    public View getCurrentDisplayView() {
        return (View)this.displayView;
    }

    @Override
    public void doRotate(float x, float y, float z) {
        // Rotation reaches only an active manager and is not cached.
        if (this.renderEnabled && this.renderMgr != null) {
            this.renderMgr.doRotate(x, y, z);
        }
    }

    @Override
    public String getSeriableNO() {
        return String.valueOf(this.viewId);
    }

    @Override
    public IFilterRenderProperties getFilterRenderProperties() {
        if (this.filterProperties == null) {
            if (this.filterParams == null) {
                this.filterParams = new PostProcessorParameters();
            }
            this.filterProperties = new IFilterRenderProperties(){

                @Override
                public void changeFilter(PostProcessorParameters.FilterType filterType) {
                    if (AdVideoView.this.renderEnabled && AdVideoView.this.renderMgr != null) {
                        AdVideoView.this.renderMgr.changeFilter(filterType.getValue());
                    }
                    AdVideoView.this.filterParams.setFilter(filterType);
                }

                @Override
                public void setFilterParams(float value, int index) {
                    if (AdVideoView.this.renderEnabled && AdVideoView.this.renderMgr != null) {
                        AdVideoView.this.renderMgr.setFilterParams(value, index);
                    }
                }

                @Override
                public void setColorBlindnessType(String type) {
                    if (AdVideoView.this.renderEnabled && AdVideoView.this.renderMgr != null) {
                        AdVideoView.this.renderMgr.setColorBlindnessType(type);
                    }
                    AdVideoView.this.filterParams.setColorBlindnessType(type);
                }

            };
        }
        return this.filterProperties;
    }

    @Override
    public void setDegree(int degree) {
        this.displayView.setVideoRotation(degree);
        ScheduledExecutor.postOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    ((View)AdVideoView.this.displayView).requestLayout();
                    return;
                }
                catch (Exception e) {
                    Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "setdegree not in main looper ");
                    return;
                }
            }
        });
    }

    /**
     * Replays the VR pattern, filter, colour-blindness type and VR config to a newly built
     * manager, and does nothing unless post-processing is on and a manager exists.
     */
    private void applyRenderConfig() {
        if (this.renderEnabled && this.renderConfig != null && this.renderMgr != null) {
            if (this.renderConfig.containsKey(IRenderMgr.VIDEO_RENDER_CONFIG.VRPATTERN)) {
                // setVrViewPattern stores an autoboxed int under this key, so the Integer cast
                // holds.
                this.renderMgr.setVrViewPattern(((Integer)this.renderConfig.get(IRenderMgr.VIDEO_RENDER_CONFIG.VRPATTERN)).intValue());
            }
            if (this.filterParams != null) {
                this.renderMgr.changeFilter(this.filterParams.getFilter());
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "Filter: changed " + this.filterParams.getFilter());
                this.renderMgr.setColorBlindnessType(this.filterParams.getColorBlindnessType());
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "setColorBlindnessType " + this.filterParams.getColorBlindnessType());
            }
            Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "VRConfig updated " + this.renderConfig.toString());
            if (this.vrConfig != null) {
                this.renderMgr.setVRConfig(this.vrConfig);
            }
        }
    }

    @Override
    public void setRadio(int width, int height) {
        if (this.displayView != null) {
            this.displayView.setVideoSampleAspectRatio(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (this.callbacks != null) {
            for (IVideoViewCallBack iVideoViewCallBack : this.callbacks) {
                if (iVideoViewCallBack == null) continue;
                iVideoViewCallBack.onVideoViewSize(width, height, oldWidth, oldHeight);
            }
        }
        Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "onSizeChanged, w:" + width + ", h:" + height + ", oldw:" + oldWidth + ", oldh:" + oldHeight);
    }

}
