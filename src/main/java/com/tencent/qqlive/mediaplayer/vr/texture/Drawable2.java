/*
 * Renderer contract: setSize gives the drawing size, and draw renders one frame with a Projection,
 * width, height and mode.
 */
package com.tencent.qqlive.mediaplayer.vr.texture;

import com.tencent.qqlive.mediaplayer.vr.vrlib.Projection;

/** Something the VR renderer draws each frame through a projection. */
public interface Drawable2 {
    void setSize(int width, int height);

    void draw(Projection projection, int width, int height, int mode);
}
