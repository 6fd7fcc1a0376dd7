/*
 * Shows an image that fills its view without distortion by recomputing the image matrix after
 * every layout. An image wider in proportion than the view is scaled to the view's height and
 * centred horizontally. Any other image is scaled to the view's width and aligned to the bottom,
 * so the top is cropped.
 */
package com.tencent.tads.view;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.tencent.adcore.utility.AdLog;

public class SplashImageView extends ImageView {
    
    public SplashImageView(Context context) {
        super(context);
        // setImageMatrix takes effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout so getWidth and getHeight reflect the new size.
        setImageMatrix(computeFitMatrix());
    }
    
    /**
     * 较宽的图片按高度缩放并水平居中；否则按宽度缩放并与底部对齐，多余的裁掉
     */
    private Matrix computeFitMatrix() {
        Matrix matrix = new Matrix();
        
        int vWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        AdLog.debug("SplashImageView", "computeMatrix, viewWidth:" + vWidth + ", viewHeight:" + vHeight);
        
        // Without a drawable the current matrix is reused unchanged.
        if (getDrawable() != null) {
            float scale = 1, dx = 0, dy = 0;
            int drawableWidth = getDrawable().getIntrinsicWidth();
            int drawableHeight = getDrawable().getIntrinsicHeight();
            AdLog.debug("SplashImageView", "computeMatrix, drawableWidth:" + drawableWidth + ", drawableHeight:" + drawableHeight);
            // Compares aspect ratios by cross-multiplying: a 1200x800 image in a 600x800 view
            // gives 960000 > 480000, so it counts as wider.
            if (drawableWidth * vHeight > vWidth * drawableHeight) {
                scale = (float) vHeight / drawableHeight;
                // For that example scale is 1 and dx is (600 - 1200) / 2 = -300, cropping 300px on
                // each side.
                dx = (vWidth - drawableWidth * scale) * 0.5f;
            } else {
                scale = (float) vWidth / drawableWidth;
                // A 600x1600 image in a 600x800 view gives scale 1 and dy -800, so the bottom
                // lines up and the top 800px are cropped.
                dy = (vHeight - drawableHeight * scale) * 1f;
            }
            
            AdLog.debug("SplashImageView", "computeMatrix, scale:" + scale + ", dx:" + dx + ", dy:" + dy);
            matrix.setScale(scale, scale);
            // Adding 0.5 before the cast rounds non-negative offsets; the cast truncates toward
            // zero, so -300 becomes -299.
            matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        } else {
            matrix = getImageMatrix();
        }
        
        return matrix;
    }
}
