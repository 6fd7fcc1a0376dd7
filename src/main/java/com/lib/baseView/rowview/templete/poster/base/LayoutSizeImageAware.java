/*
 * Gives Universal Image Loader a target size for an ImageView, read from layout parameters rather
 * than from a finished layout pass. A size passed to the constructor is used as it stands.
 * Otherwise getWidth and getHeight read the view's layout width or height, climbing through
 * parents while the value is MATCH_PARENT, and cache the first positive result. When nothing
 * positive is found they fall back to ImageViewAware's own size.
 */
package com.lib.baseView.rowview.templete.poster.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * <p>Description: 根据布局参数获取宽高，宽高为match_parent时向父布局查找<p>
 */
public class LayoutSizeImageAware extends ImageViewAware{
    private int cachedWidth;
    private int cachedHeight;

    public LayoutSizeImageAware(ImageView imageView) {
        super(imageView);
    }

    public LayoutSizeImageAware(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    public LayoutSizeImageAware(ImageView imageView, int width, int height) {
        super(imageView);
        cachedWidth = width;
        cachedHeight = height;
    }

    public LayoutSizeImageAware(ImageView imageView,boolean checkActualViewSize, int width, int height) {
        super(imageView,checkActualViewSize);
        cachedWidth = width;
        cachedHeight = height;
    }

    @Override
    public int getWidth() {
        // A non-positive cache means the size is not yet known, so a 0 from measureWidth is not
        // kept and the lookup runs again on the next call, for example once layout params have
        // been set.
        if(cachedWidth <=0){
            ImageView imageView = imageViewRef.get();
            if(imageView != null){
                cachedWidth = measureWidth(imageView);
            }
        }
        return cachedWidth > 0 ? cachedWidth : super.getWidth();
    }

    /**
     * Recurses up the hierarchy only for MATCH_PARENT: an ImageView set to MATCH_PARENT inside a
     * parent with layout width 300 yields 300. WRAP_CONTENT, a width of 0, missing params or a
     * parent that is not a View all yield 0.
     */
    private int measureWidth(View view){
        int width = 0;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            //无布局参数
            width = 0;
        } else if (lp.width > 0) {
            //明确设置了布局width
            width = lp.width;
        }else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            //returnDefaultValue
            width = 0;
        }else if(lp.width == ViewGroup.LayoutParams.MATCH_PARENT){
            //获取父布局
            ViewParent p = view.getParent();
            if(p != null && p instanceof View){
                width = measureWidth((View) p);
            }
        }
        return width;
    }

    @Override
    public int getHeight() {
        if(cachedHeight <=0){
            ImageView imageView = imageViewRef.get();
            if(imageView != null){
                cachedHeight = measureHeight(imageView);
            }
        }
        return cachedHeight > 0 ? cachedHeight : super.getHeight();
    }

    private int measureHeight(View view){
        int height = 0;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            //无布局参数
            height = 0;
        } else if (lp.height > 0) {
            //明确设置了布局height
            height = lp.height;
        }else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            //returnDefaultValue
            height = 0;
        }else if(lp.height == ViewGroup.LayoutParams.MATCH_PARENT){
            //获取父布局
            ViewParent p = view.getParent();
            if(p != null && p instanceof View){
                height = measureHeight((View) p);
            }
        }
        return height;
    }
}
