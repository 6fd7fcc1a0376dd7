/*
 * Callback through which a VR surface reports the int id of the texture it created.
 */
package com.tencent.qqlive.mediaplayer.vr.render.surface;

/** Told the id of the texture that a VR surface created, so frames can be streamed into it. */
public interface TextureListener {
    void onTextureCreated(int textureId);
}
