// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): an ImageView as load target.
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ImageViewAware implements ImageAware {
    protected Reference<ImageView> imageViewRef;
    protected boolean checkActualViewSize;

    public ImageViewAware(ImageView imageView) {
        this(imageView, true);
    }

    public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        // A null view is accepted here and then reads as collected, while the library's
        // constructor throws IllegalArgumentException for it.
        this.imageViewRef = new WeakReference<ImageView>(imageView);
        this.checkActualViewSize = checkActualViewSize;
    }

    /** The laid-out width when asked to check it, else the width the layout params fix; 0 when neither is known. */
    @Override
    public int getWidth() {
        ImageView view = imageViewRef.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = checkActualViewSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT ? view.getWidth() : 0;
        if (width <= 0 && params != null && params.width > 0) {
            width = params.width;
        }
        // Gives 0 when neither size is known, while the library then tries the ImageView's maximum
        // width.
        return Math.max(width, 0);
    }

    @Override
    public int getHeight() {
        ImageView view = imageViewRef.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = checkActualViewSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT ? view.getHeight() : 0;
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        return Math.max(height, 0);
    }

    @Override
    public View getWrappedView() {
        return imageViewRef.get();
    }

    @Override
    public boolean isCollected() {
        return imageViewRef.get() == null;
    }

    @Override
    public int getId() {
        ImageView view = imageViewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        ImageView view = imageViewRef.get();
        if (view != null && Looper.myLooper() == Looper.getMainLooper()) {
            view.setImageDrawable(drawable);
            return true;
        }
        return false;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        ImageView view = imageViewRef.get();
        if (view != null && Looper.myLooper() == Looper.getMainLooper()) {
            view.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }
}
