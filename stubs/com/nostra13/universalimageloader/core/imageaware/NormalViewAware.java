// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): any view as load target; the image becomes its background.
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class NormalViewAware implements ImageAware {
    protected Reference<View> viewRef;

    public NormalViewAware(View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    @Override
    public int getWidth() {
        View view = viewRef.get();
        return view == null ? 0 : view.getWidth();
    }

    @Override
    public int getHeight() {
        View view = viewRef.get();
        return view == null ? 0 : view.getHeight();
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        View view = viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        View view = viewRef.get();
        if (view != null && Looper.myLooper() == Looper.getMainLooper()) {
            view.setBackground(drawable);
            return true;
        }
        return false;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        View view = viewRef.get();
        return view != null && setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
    }
}
