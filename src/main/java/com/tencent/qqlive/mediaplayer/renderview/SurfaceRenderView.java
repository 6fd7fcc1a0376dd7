/*
 * Shows video on a SurfaceView and sizes the view to the video. The setters only store video size,
 * sample aspect ratio, scale mode and scale factor, and onMeasure reads them on the next layout
 * pass. In fixed-size mode it does a plain aspect fit; otherwise the size depends on the scale
 * mode. Holder lifecycle events go to the SurfaceListener with the view's own size.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.Logger;

public class SurfaceRenderView extends SurfaceView implements VideoRenderer {

    private int videoWidth;
    private int videoHeight;

    private SurfaceListener surfaceListener;

    /**
     * Events that arrive while no listener is set are dropped.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (null != surfaceListener) {
                surfaceListener.onSurfaceCreated(surfaceHolder, SurfaceRenderView.this.getWidth(), SurfaceRenderView.this.getHeight());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            if (null != surfaceListener) {
                // Passes the view's width and height, not the size the holder reports.
                surfaceListener.onSurfaceChanged(surfaceHolder, SurfaceRenderView.this.getWidth(), SurfaceRenderView.this.getHeight());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (null != surfaceListener) {
                surfaceListener.onSurfaceDestroyed(surfaceHolder);
            }
        }
    };

    /**
     * setScale and setScaleType each reset the other's field, so the last call wins.
     */
    private int scaleType = 0;
    private int sarNum = 0;
    private int sarDen = 0;
    private float scale = 1;
    private boolean fixedSize = false;

    /**
     * Z-order flags are applied only when true, and the holder turns transparent unless
     * CaptureSupport.isOpaqueSurface is set.
     */
    public SurfaceRenderView(Context context, boolean zOrderOnTop, boolean zOrderMediaOverLay, boolean fixedSize) {
        super(context);
        this.fixedSize = fixedSize;
        if (zOrderOnTop) {
            setZOrderOnTop(zOrderOnTop);
        }
        if (zOrderMediaOverLay) {
            setZOrderMediaOverlay(zOrderMediaOverLay);
        }
        this.scale = 1;
        this.scaleType = 0;
        if (!CaptureSupport.isOpaqueSurface) {
            getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
        getHolder().addCallback(surfaceCallback);
    }


    @Override
    public void setSurfaceVisible(boolean visible) {
        // do nothing
    }

    @Override
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        this.scale = 1;
    }

    @Override
    public void setScale(int width, int height, float scale) {
        // A positive factor forces mode 0, the sample-aspect fit, and then multiplies its result;
        // a zero or negative factor leaves both fields as they were.
        if (scale > 0) {
            this.scaleType = 0;
            this.scale = scale;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both paths use the default measure until a positive video size is stored. Otherwise they
        // cast the layout params to FrameLayout.LayoutParams to clear the vertical margins, so the
        // parent must supply that type.
        if (fixedSize) {
            if (this.videoWidth > 0 && videoHeight > 0) {
                int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
                // Ignores scaleType and the sample ratio. Example: 1920x1080 in a 1000x1000 spec
                // is wider than the view, so height = 1000*1080/1920 = 562, giving 1000x562 times
                // scale.
                int height = getDefaultSize(videoHeight, heightMeasureSpec);
                ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
                ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = 0;
                // fit the video inside the view, keeping its aspect ratio
                if (this.videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / this.videoWidth;
                } else if (this.videoWidth * height < width * videoHeight) {
                    width = height * this.videoWidth / videoHeight;
                }
                setMeasuredDimension((int) (width * scale), (int) (height * scale));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            // The video size is only the fallback for an UNSPECIFIED spec; in every other case the
            // size from the spec is used.
            int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);
            float extraScale = 1;

            Logger.log("QQLiveSurfaceView.java", 0, 40, "MediaPlayerMgr", "onMeasure()videoWidth = " + this.videoWidth + ", VideoHeight = " + videoHeight + ",width = " + width + ", height = " + height);

            if (this.videoWidth > 0 && videoHeight > 0) {
                ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
                ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = 0;

                if (scaleType == 2) {
                    // Mode 2 grows one side so the video ratio covers the view: 1920x1080 in
                    // 1000x1000 gives width 1920*1000/1080 = 1777.
                    if (this.videoWidth * height > width * videoHeight) {
                        width = this.videoWidth * height / videoHeight;
                    } else if (this.videoWidth * height < width * videoHeight) {
                        height = videoHeight * width / this.videoWidth;
                    }
                } else if (scaleType == 1) {
                    // keep the measured size
                } else if (scaleType == 4) {
                    // Mode 4 narrows only a video that is narrower than the view: 500x1000 in
                    // 1000x1000 gives width 500.
                    if (this.videoWidth * height < width * videoHeight) {
                        width = this.videoWidth * height / videoHeight;
                    }
                } else if (scaleType == 3) {
                    // Mode 3 shortens only a video that is wider than the view: 1920x1080 in
                    // 1000x1000 gives 1000x562.
                    if (this.videoWidth * height > width * videoHeight) {
                        height = videoHeight * width / this.videoWidth;
                    }
                } else if (scaleType == 6) {
                    if (this.videoWidth * height > width * videoHeight) {
                        height = videoHeight * width / this.videoWidth;
                    } else if (this.videoWidth * height < width * videoHeight) {
                        width = this.videoWidth * height / videoHeight;
                        // extraScale equals videoHeight/videoWidth: 500x1000 in 1000x1000 measures
                        // 500x1000 with extraScale 2, for a final 1000x2000.
                        extraScale = (float) height / (this.videoWidth / ((float) videoHeight) * height);
                    }
                } else {
                    int dstVideoWidth = this.videoWidth;
                    // Any other mode, 0 included, fits the video inside the view after widening it
                    // by the sample ratio when the config flag allows. Integer example: 720x576 at
                    // 16:15 gives 768. In 1280x720, 768*720 < 1280*576, so width = 768*720/576 =
                    // 960, giving 960x720.
                    if (sarNum != 0 && sarDen != 0 && MediaPlayerConfigBak.PlayerConfig.use_ratio.getValue()) {
                        dstVideoWidth = this.videoWidth * sarNum / sarDen;
                    }
                    if (dstVideoWidth * height > width * videoHeight) {
                        height = videoHeight * width / dstVideoWidth;
                    } else if (dstVideoWidth * height < width * videoHeight) {
                        width = dstVideoWidth * height / videoHeight;
                    }
                }
                Logger.log("QQLiveSurfaceView.java", 0, 40, "MediaPlayerMgr", "mScale = " + scale + ",width = " + width + ", height = " + height);
                setMeasuredDimension((int) (width * scale * extraScale), (int) (height * scale * extraScale));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

    }

    @Override
    public void setVideoSize(int width, int height) {
        // Only stored; the view picks the size up at its next measure pass, since nothing here
        // requests layout.
        this.videoWidth = width;
        this.videoHeight = height;
    }

    @Override
    public void setVideoSampleAspectRatio(int num, int den) {
        sarDen = den;
        sarNum = num;
    }

    @Override
    public boolean setVideoRotation(int degree) {
        // Leaves this view unrotated and reports that by returning false.
        return false;
    }

    @Override
    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
    }
}
