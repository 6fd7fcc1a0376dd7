/*
 * Shows video on a TextureView, sized and optionally rotated to the video. The setters store video
 * size, sample aspect ratio, scale mode, scale factor and rotation, and onMeasure reads them on
 * the next layout pass. The view stays non-opaque at alpha 0 until setSurfaceVisible(true).
 * SurfaceTexture events, frame updates included, go to the SurfaceListener.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.utils.Logger;

public class TextureRenderView extends TextureView implements VideoRenderer {

    private int videoWidth;
    private int videoHeight;
    private int rotation = 0;
    private SurfaceListener surfaceListener;

    private SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                              int width, int height) {
            // Events that arrive while no listener is set are dropped; these callbacks pass on the
            // sizes that TextureView reports.
            if (null != surfaceListener) {
                surfaceListener.onSurfaceCreated(surfaceTexture, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (null != surfaceListener) {
                surfaceListener.onSurfaceDestroyed(surfaceTexture);
            }
            // Returning false tells TextureView not to release the SurfaceTexture itself, so
            // releasing it falls to the code that received it.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                                                int width, int height) {

            if (null != surfaceListener) {
                surfaceListener.onSurfaceChanged(surfaceTexture, width, height);
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            if (null != surfaceListener) {
                // Every new frame is reported as onSurfaceChanged with the view's current size.
                surfaceListener.onSurfaceChanged(surfaceTexture, TextureRenderView.this.getWidth(), TextureRenderView.this.getHeight());
            }
        }
    };


    /**
     * setScale and setScaleType each reset the other's field, so the last call wins.
     */
    private int scaleType = 0;
    private float scale = 1;
    private int sarNum = 0;
    private int sarDen = 0;

    private boolean fixedSize = false;

    public TextureRenderView(Context context, boolean fixedSize) {
        super(context);
        this.fixedSize = fixedSize;
        setOpaque(false);
        setAlpha(0.0f);
        setScaleX(1.0001f);
        setScaleY(1.0001f);
        setSurfaceTextureListener(surfaceTextureListener);
    }


    @Override
    public void setSurfaceVisible(boolean visible) {
        // Only opacity and alpha change; layout and the surface are left as they are.
        if (visible) {
            setOpaque(true);
            setAlpha(1.0f);
        } else {
            setOpaque(false);
            setAlpha(0.0f);
        }
    }

    @Override
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        this.scale = 1;

    }

    @Override
    public void setScale(int width, int height, float scale) {
        // A positive factor forces mode 0, the sample-aspect fit with its rotation handling, and
        // then multiplies the result; a zero or negative factor is ignored.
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
                // Ignores scaleType, the sample ratio and rotation. Example: 1920x1080 in a
                // 1000x1000 spec gives height 1000*1080/1920 = 562, so 1000x562 times scale.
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
            if (this.videoWidth > 0 && videoHeight > 0) {
                // Unlike the SurfaceView renderer, an UNSPECIFIED spec falls back to the view's
                // current size rather than the video size.
                int width = getDefaultSize(getWidth(), widthMeasureSpec);
                int height = getDefaultSize(getHeight(), heightMeasureSpec);
                ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
                ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = 0;
                float extraScale = 1;
                Logger.log("QQLiveTextureView_N.java", 0, 40, "MediaPlayerMgr", "onMeasure()videoWidth = " + this.videoWidth + ", VideoHeight = " + videoHeight + ",width = " + width + ", height = " + height + ", type = " + scaleType);

                if (scaleType == 2) {
                    // Mode 2 grows one side so the video ratio covers the view: 1920x1080 in
                    // 1000x1000 gives width 1777.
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
                        // extraScale equals videoHeight/videoWidth, so 500x1000 in 1000x1000
                        // measures 500x1000 and ends at 1000x2000.
                        extraScale = (float) height / (this.videoWidth / ((float) videoHeight) * height);
                    }
                } else {
                    // Any other mode, 0 included, fits the video inside the view after the
                    // sample-ratio widening; only this branch takes rotation into account.
                    int dstVideoWidth = this.videoWidth;
                    if (sarNum != 0 && sarDen != 0 && MediaPlayerConfigBak.PlayerConfig.use_ratio.getValue()) {
                        // Uses float math and then truncates: 720 at 4:3 gives 960.0, so 960.
                        dstVideoWidth = (int) ((float) this.videoWidth * sarNum / sarDen);

                    }
                    // The fit goes into dstWidth and dstHeight so that the rotation check below
                    // can still compare it with the full view width and height.
                    int dstWidth = width;
                    int dstHeight = height;
                    if (dstVideoWidth * height > width * videoHeight) {
                        dstHeight = videoHeight * width / dstVideoWidth;
                    } else if (dstVideoWidth * height < width * videoHeight) {
                        dstWidth = dstVideoWidth * height / videoHeight;
                    }
                    // a view rotated by 90 or 270 degrees swaps its sides, so scale the fitted video to the swapped sides
                    if ((rotation == 90 || rotation == 270) && dstHeight > 0 && dstWidth > 0) {
                        // This uses float division. For a 1000x500 view with a fitted size of
                        // 888x500, 2 < 0.563 is false, so extraScale =
                        // 500/888 ≈ 0.563.
                        if ((float) width / dstHeight < (float) height / dstWidth) {
                            // Taking the smaller ratio keeps both rotated sides inside the view.
                            // The shown width, dstHeight*extraScale, stays at most width, and the
                            // shown height, dstWidth*extraScale, stays at most height.
                            extraScale = (float) width / dstHeight;
                        } else {
                            extraScale = (float) height / dstWidth;
                        }
                    }
                    width = dstWidth;
                    height = dstHeight;
                }
                Logger.log("QQLiveTextureView_N.java", 0, 40, "MediaPlayerMgr", "mScale = " + scale + ",width = " + width + ", height = " + height);
                setMeasuredDimension((int) (width * scale * extraScale), (int) (height * scale * extraScale));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Only stored; the new size takes effect at the next measure pass, since nothing here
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
        // setRotation turns how the view is drawn. The stored degree changes measuring only when
        // it is 90 or 270, and only in mode 0 and other unlisted modes. Returning true reports
        // that rotation is applied.
        setRotation(degree);
        this.rotation = degree;
        return true;
    }

    @Override
    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;

    }
}
