/*
 * Contract for receiving one frame's bytes and texture id.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor;

public interface FrameCallback {
	
	public void onFrame(byte[] bytes, int textureId);
}
