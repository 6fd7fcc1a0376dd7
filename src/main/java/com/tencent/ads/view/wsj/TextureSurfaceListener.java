/*
 * Connects the TextureView surface lifecycle of a MobileSuperCornerView to its playback. When the
 * surface becomes available, startPlay sets up the GL renderer with the reported size. When the
 * surface is destroyed, a handler is posted to the main looper; size and frame updates are only
 * logged or ignored.
 */
package com.tencent.ads.view.wsj;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.tencent.adcore.utility.AdLog;

/**
 * Texture surface listener
 */
class TextureSurfaceListener implements TextureView.SurfaceTextureListener {

    final MobileSuperCornerView view;

    TextureSurfaceListener(MobileSuperCornerView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        AdLog.debug("AdSuperCornerView", "onSurfaceTextureAvailable");
        // Passes the view's textureView field rather than the SurfaceTexture argument; the
        // renderer later reads its surface texture from that view.
        view.startPlay(view.textureView, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        AdLog.debug("AdSuperCornerView", "onSurfaceTextureSizeChanged width:" + width + " height:" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AdLog.debug("AdSuperCornerView", "onSurfaceTextureDestroyed");
        new Handler(Looper.getMainLooper()).post(new SurfaceDestroyedRunnable(this));
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
