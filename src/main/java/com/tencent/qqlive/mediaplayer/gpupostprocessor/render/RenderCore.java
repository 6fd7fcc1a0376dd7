/*
 * Adapts GL surface callbacks (created, changed, draw) to one VideoLayerRenderer. onSurfaceCreated
 * builds that renderer, onSurfaceChanged caches the view size and forwards it to each layer, and
 * drawFrame clears the surface and lets the renderer draw its filter chain into framebuffer 0.
 * setSurfaceTexture and setFilterType only take effect once the renderer exists. setRenderMode and
 * updateFrame also act on it only then, but the mode is kept here in any case.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer.FilterRenderer;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer.LayerRenderer;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer.VideoLayerRenderer;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.BaseFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.FilterFactory;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderCore
{
  /**
   * Stays -1 until setRenderMode is called; in that state drawFrame draws nothing and updateFrame
   * marks no frames.
   */
  private int renderMode = -1;
  private VideoLayerRenderer renderer;
  private LayerRenderer secondaryRenderer;
  private FilterRenderer filterChain;
  private int viewWidth;
  private int viewHeight;
  private VideoLayerRenderer.RenderModeListener listener;
  private SettingsProvider settingsProvider = null;
  private FilterFactory filterSet = null;
  
  /**
   * reset runs before any renderer exists, so here it only logs.
   */
  public RenderCore(VideoLayerRenderer.RenderModeListener listenerIn, SettingsProvider settingsProviderIn)
  {
    Logger.log("videoeditorrenderCore.java", 0, 40, "MediaPlayerMgr", "videoeditorrenderCore construct, listener " + listenerIn);
    reset();
    this.listener = listenerIn;
    this.settingsProvider = settingsProviderIn;
  }
  
  /**
   * Stored even without a renderer, because drawFrame and updateFrame check this copy and not the
   * renderer's.
   */
  public void setRenderMode(int modeIn)
  {
    Logger.log("videoeditorrenderCore.java", 0, 40, "MediaPlayerMgr", "setRenderMode, " + modeIn);
    this.renderMode = modeIn;
    if (this.renderer != null) {
      this.renderer.setRenderMode( modeIn);
    }
  }
  
  /**
   * Without a renderer the texture is dropped and must be set again after onSurfaceCreated.
   */
  public void setSurfaceTexture(SurfaceTexture shared)
  {
    Logger.log("videoeditorrenderCore.java", 0, 40, "MediaPlayerMgr", "setSurfaceTexture, " + shared);
    if ( renderer != null)
    {
      Logger.log("videoeditorrenderCore.java", 0, 40, "MediaPlayerMgr", "setSurfaceTexture, set it");
      renderer.setSurfaceTexture( shared);
    }
  }
  
  /**
   * Only mode 1 uses the SurfaceTexture path, so only then is the frame flagged for the renderer
   * to latch on its next draw.
   */
  public void updateFrame()
  {
    if ((this.renderer != null) && (this.renderMode == 1)) {
      this.renderer.markFrameAvailable();
    }
  }
  
  /**
   * Dropping the pending-frame flag keeps a stale frame from being latched after a reset.
   */
  public void reset()
  {
    Logger.log("videoeditorrenderCore.java", 0, 40, "MediaPlayerMgr", "reset");
    if ( renderer != null) {
      renderer.clearFrameAvailable();
    }
    if (this.renderer != null) {  renderer.clearFrameAvailable(); }
    if (this.secondaryRenderer != null) { secondaryRenderer.reset();  }
  }
  
  /**
   * Each call builds a fresh renderer, so the surface texture, filters and mode set on an earlier
   * renderer do not carry over to it.
   */
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    Logger.log("videoeditorrenderCore.java", 0, 40, "MediaPlayerMgr", "onLayerCreated");
    this.renderer = new VideoLayerRenderer(this.listener, this.settingsProvider);
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    GLES20.glEnable(2884);
  }
  
  /**
   * The size is cached even with no renderer, because drawFrame uses it for the viewport.
   */
  public void onSurfaceChanged(GL10 gl, int w, int h)
  {
    Logger.log("videoeditorrenderCore.java", 0, 40, "MediaPlayerMgr", "onLayerChanged, size " + w + "x" + h);
    this.viewWidth = w;
    this.viewHeight = h;
    if ( renderer != null) {
      renderer.onSizeChanged(gl, w, h);
    }
    if ( secondaryRenderer != null) {
      secondaryRenderer.onSizeChanged(gl, w, h);
    }
    if ( filterChain != null) {
      filterChain.onSizeChanged(gl, w, h);
    }
  }
  
  public void drawFrame(GL10 gl)
  {
    int w = this.viewWidth;
    int h = this.viewHeight;
    GLES20.glClear(16640);
    // Modes 0 and 1 both go to the renderer, which picks its chain by its own mode; any other
    // value leaves the cleared surface.
    switch (renderMode)
    {
    case 0: 
    case 1: 
      if (renderer != null)
      {
        GLES20.glViewport(0, 0, w, h);
        renderer.drawFrame(0, w, h, 0);
      }
      break;
    }
  }
  
  /**
   * The factory is created on first use. The filter list it returns is appended after the
   * renderer's input filters in both of its chains. With no renderer nothing is built.
   */
  public void setFilterType(int type)
  {
    if ( renderer != null)
    {
    if (this.filterSet == null) {
      filterSet = new FilterFactory();
    }
    List<BaseFilter> filters = this.filterSet.createFilters(type, this.settingsProvider);
      renderer.setFilters(filters);
    }
  }
  
  /**
   * Both release calls are GL work, so they are meant for the GL thread while the context is still
   * current.
   */
  public void release()
  {
    if ( renderer != null) {
      renderer.release();
    }
    if ( secondaryRenderer != null) {
      secondaryRenderer.release();
    }
  }
}
