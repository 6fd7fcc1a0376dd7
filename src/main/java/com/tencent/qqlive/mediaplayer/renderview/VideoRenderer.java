/*
 * Abstracts the video output view: callers push video size, sample aspect ratio, scale mode, scale
 * factor, rotation and visibility, and get surface events through SurfaceListener, whose surface
 * is a SurfaceHolder or SurfaceTexture.
 */
package com.tencent.qqlive.mediaplayer.renderview;

/**
 *
 * 渲染层抽象接口
 *
 */
public interface VideoRenderer {

    void setScaleType(int scaleType);

    void setScale(int width, int height, float scale);

    void setVideoSize(int width, int height);

    void setVideoSampleAspectRatio(int num, int den);

    boolean setVideoRotation(int degree);

    void setSurfaceListener(SurfaceListener listener);

    void setSurfaceVisible(boolean visible);

    interface SurfaceListener {
        void onSurfaceCreated(Object surface, int width, int height);
        void onSurfaceChanged(Object surface, int width, int height);
        void onSurfaceDestroyed(Object surface);
    }
}
