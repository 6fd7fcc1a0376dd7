/*
 * Callback for objects that must react when the GL drawing surface gets a new width and height.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer;

import javax.microedition.khronos.opengles.GL10;

public abstract interface SizeListener
{
  public abstract void onSizeChanged(GL10 gl, int width, int height);
}
