/*
 * Layer renderer whose filter list is fixed at two entries: a LayerInputFilter followed by a
 * PixelsRecorderFilter, both given the shared settings provider. Size changes go straight to
 * LayerRenderer.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.BaseFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.LayerInputFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.PixelsRecorderFilter;

import javax.microedition.khronos.opengles.GL10;

public class FilterRenderer
  extends LayerRenderer
{
  private BaseFilter firstFilter;
  private BaseFilter secondFilter;
  
  @Override
  public void onSizeChanged(GL10 gl, int width, int height)
  {
    super.onSizeChanged( gl, width, height);
  }
  
  @Override
  protected void init()
  {
    this.firstFilter = new LayerInputFilter( this.settingsProvider);
    this.secondFilter = new PixelsRecorderFilter( this.settingsProvider);
    filters.add( this.firstFilter);
    filters.add( this.secondFilter);
    setFilters( null);
    this.initialized = true;
  }
}
