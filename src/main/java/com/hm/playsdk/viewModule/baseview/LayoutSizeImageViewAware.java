/*
 * Supplies the image loader with a target size for an ImageView, taken from its layout params
 * instead of its measured size, so a size can be known before layout has run. Width and height are
 * resolved separately by the same rules. A positive fixed value is used as is, MATCH_PARENT climbs
 * to the parent recursively, and anything else gives 0: WRAP_CONTENT, missing params or a parent
 * that is not a View. A positive result is cached for the life of the instance, while 0 falls back
 * to the superclass value and is retried on the next call.
 */
package com.hm.playsdk.viewModule.baseview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 在{@link com.nostra13.universalimageloader.core.imageaware.ImageViewAware}基础上修改，
 * 自己实现{@link #getWidth()}和{@link #getHeight()}方法，可以根据布局的LayoutParam返回具体尺寸，
 * 布局为match_parent时向上从parent获取尺寸
 */
public class LayoutSizeImageViewAware extends ImageViewAware {

    /**
     * Cached sizes, where 0 means not yet resolved; once positive they are never recomputed, even
     * if the layout params change later.
     */
    private int cachedWidth = 0;
    private int cachedHeight = 0;

    public LayoutSizeImageViewAware(ImageView imageView) {
        super(imageView);
    }

    @Override
    public int getWidth() {
        if (cachedWidth <= 0) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                cachedWidth = resolveWidth(imageView);
            }
        }
        // Example: params.width = 300 returns 300 and caches it; WRAP_CONTENT resolves to 0, so
        // the superclass width is returned and nothing is cached.
        return cachedWidth > 0 ? cachedWidth : super.getWidth();
    }

    /**
     * 逐一遍历视图的parent来获取宽度
     */
    private int resolveWidth(View view) {
        int width = 0;
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return 0;
        
        if (params.width > 0) {
            width = params.width;
        } else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            // MATCH_PARENT takes the parent's own declared width, e.g. an ImageView inside a
            // layout whose params.width is 400 resolves to 400. The climb ends at the first parent
            // that is not a View, giving 0.
            final ViewParent parent = view.getParent();
            if (parent != null && parent instanceof View) {
                width = resolveWidth((View) parent);
            }
        }
        return width;
    }

    @Override
    public int getHeight() {
        if (cachedHeight <= 0) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                cachedHeight = resolveHeight(imageView);
            }
        }
        return cachedHeight > 0 ? cachedHeight : super.getHeight();
    }
    
    /**
     * Same rules as resolveWidth, applied to params.height.
     */
    private int resolveHeight(View view) {
        int height = 0;
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return 0;
        
        if (params.height > 0) {
            height = params.height;
        } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            final ViewParent parent = view.getParent();
            if (parent != null && parent instanceof View) {
                height = resolveHeight((View) parent);
            }
        }
        return height;
    }
}
