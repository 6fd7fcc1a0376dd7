// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): shows the bitmap with a radius per corner.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.UilNoRound;

public class CornerAdapterBitmapDisplayer implements BitmapDisplayer {
    private final int topLeft;
    private final int topRight;
    private final int bottomRight;
    private final int bottomLeft;

    public CornerAdapterBitmapDisplayer(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // UilNoRound.isNoRound switches rounding off for the whole app.
        if (UilNoRound.isNoRound) {
            imageAware.setImageBitmap(bitmap);
        } else {
            imageAware.setImageDrawable(new CornerAdapterDrawable(bitmap, topLeft, topRight, bottomRight, bottomLeft, 0));
        }
    }

    /** Draws the bitmap stretched to its bounds (less the margin), clipped to the rounded corners. */
    public static class CornerAdapterDrawable extends Drawable {
        private final float[] radii;
        private final int margin;
        private final BitmapShader shader;
        private final RectF bitmapRect;
        private final RectF drawRect = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        public CornerAdapterDrawable(Bitmap bitmap, int topLeft, int topRight, int bottomRight, int bottomLeft, int margin) {
            this.radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
            this.margin = margin;
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.bitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
            paint.setShader(shader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            drawRect.set(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
            path.reset();
            path.addRoundRect(drawRect, radii, Path.Direction.CW);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
