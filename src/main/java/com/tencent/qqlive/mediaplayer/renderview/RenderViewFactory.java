/*
 * Picks the video output view: a TextureView renderer when one is asked for on API 14 or later,
 * otherwise a SurfaceView renderer, the only one given the z-order flags.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.os.Build;

public class RenderViewFactory {

    public static VideoRenderer create(Context context, boolean usingTextureView, boolean zOrderOnTop, boolean zOrderMediaOverlay, boolean fixedSize) {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && usingTextureView) {
           return new TextureRenderView(context,fixedSize);
       } else {
           return new SurfaceRenderView(context, zOrderOnTop, zOrderMediaOverlay,fixedSize);
       }
    }
}
