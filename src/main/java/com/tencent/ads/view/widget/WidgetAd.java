/*
 * Wraps one non-null ad item together with the request and response it came from, plus an exposure
 * flag that the controller sets and reads when reporting. It turns the item's type string into a
 * numeric code, and into an icon-visibility decision through the global ad config. The item's
 * bitmaps are exposed either directly or wrapped in new drawables. Two private helpers build a
 * fade-in frame animation and rescale the item's bitmap to a target width, writing the result back
 * to the item.
 */
package com.tencent.ads.view.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.ads.data.AdConstants;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.view.AdRequest;
import com.tencent.tads.utility.TadUtil;

import java.security.InvalidParameterException;

/**
 * 浮层广告. <br>
 */
public class WidgetAd {

    /** 广告数据项. */
    private AdItem adItem;

    /** 广告请求. */
    private AdRequest adRequest;

    /** 广告response. */
    private AdResponse adResponse;

    /** 广告已展示（曝光）标志. */
    private boolean isExposure;

    /**
     * 根据AdItem实例化WidgetAd对象.
     *
     * @param adItem 广告数据项
     */
    WidgetAd(AdItem adItem) {
        // A null item is rejected here, which is why the getters below read adItem without
        // checking it.
        if (adItem == null) {
            throw new InvalidParameterException(
                    "Create an videoAd from a null adItem is invalid !");
        }
        this.adItem = adItem;
    }

    /**
     * 获取广告数据项.
     *
     * @return AdItem 数据项
     */
    AdItem getAdItem() {
        return adItem;
    }

    /**
     * 设置广告请求.
     *
     * @param adRequest 广告请求
     */
    void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * 获取广告请求.
     *
     * @return AdRequest 广告请求
     */
    AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * 设置广告response.
     *
     * @param adResponse 广告响应数据
     */
    void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    /**
     * 获取广告response.
     *
     * @return AdResponse 广告响应数据
     */
    AdResponse getAdResponse() {
        return adResponse;
    }

    /**
     * 获取请求ID.
     *
     * @return 请求ID
     */
    public String getRequestId() {
        // Returns null until setAdRequest has been given a request.
        return adRequest == null ? null : adRequest.getRequestId();
    }

    /**
     * 广告是否已经展示.
     *
     * @return 是否已展示
     */
    public boolean isExposure() {
        return isExposure;
    }

    /**
     * 广告是否已经展示.
     *
     * @param isExposure 曝光标志
     */
    public void setExposure(boolean isExposure) {
        // The controller sets this when it starts the exposure report, and its monitoring pass
        // treats ads without it as not played.
        this.isExposure = isExposure;
    }

    /**
     * 是否需要显示广告图标.
     *
     * @return 是否需要展示图标
     */
    public boolean needShowAdIcon() {
        // Each of the three configurable types hides its icon only when its config flag asks for
        // that; any other type, and a null item, shows the icon.
        boolean ret;
        if (adItem != null) {
            if (AdConstants.TVL_AD.equals(adItem.getType())) {
                if (com.tencent.tads.service.AdConfig.getInstance().isHideTvlIcon()) {
                    ret = false;
                } else {
                    ret = true;
                }
            } else if (AdConstants.TPB_AD.equals(adItem.getType())) {
                if (com.tencent.tads.service.AdConfig.getInstance().isHideTpbIcon()) {
                    ret = false;
                } else {
                    ret = true;
                }
            } else if (AdConstants.TCA_AD.equals(adItem.getType())) {
                if (com.tencent.tads.service.AdConfig.getInstance().isHideTcaIcon()) {
                    ret = false;
                } else {
                    ret = true;
                }
            } else {
                ret = true;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 获取广告缩略图.
     *
     * @return 缩略图
     */
    public Drawable getAdImage() {
        // Returns null while the item has no bitmap or the shared context is unset; otherwise
        // every call wraps the bitmap in a new drawable.
        if (adItem.getImageBitmap() == null || TadUtil.context == null) {
            return null;
        }
        return new BitmapDrawable(adItem.getImageBitmap());
    }

    /**
     * 获取广告缩略图.
     *
     * @return 缩略图
     */
    public Bitmap getAdImageResource() {
        return adItem.getImageBitmap();
    }

    /**
     * 获取广告小图标.
     *
     * @return 小图标
     */
    public Drawable getAdMiniImage() {
        if (adItem.getMiniImageBitmap() == null || TadUtil.context == null) {
            return null;
        }
        return new BitmapDrawable(adItem.getMiniImageBitmap());
    }

    /**
     * 获取广告小图标.
     *
     * @return 小图标
     */
    public Bitmap getAdMiniImageResource() {
        return adItem.getMiniImageBitmap();
    }

    /**
     * 获取广告标题.
     *
     * @return 广告标题
     */
    public String getAdTitle() {
        return adItem.getTitle();
    }

    /**
     * 获取广告类型.
     *
     * @return 广告类型
     */
    public int getAdType() {
        // Maps the type string to a fixed code: TVL 10, TPB 11, EXTRA 12, TCA 13, and 0 for
        // anything else, including null.
        String key = adItem.getType();
        if (AdConstants.TVL_AD.equals(key)) {
            return 10;
        }
        if (AdConstants.TPB_AD.equals(key)) {
            return 11;
        }
        if (AdConstants.TCA_AD.equals(key)) {
            return 13;
        }
        if (AdConstants.EXTRA_AD.equals(key)) {
            return 12;
        }
        return 0;
    }

    /**
     * 获取淡入淡出动画.
     *
     * @param drawable 图片
     * @param frameCount 动画帧数
     * @return 动画对象
     */
    private AnimationDrawable genFadeAnimationDrawable(Drawable drawable, int frameCount) {
        // Returns null for a null drawable, a frame count below 1, or a drawable without constant
        // state; the do-while(false) lets that last case leave early with break.
        AnimationDrawable animationDrawable = null;
        if (drawable != null && frameCount >= 1) {
            do {
                Drawable.ConstantState constantState = drawable.getConstantState();
                if (constantState == null) {
                    break; // bad constantState
                }

                animationDrawable = new AnimationDrawable();
                // Alpha rises linearly from 0 to 255: with 4 frames, unit is 85 and the alphas are
                // 0, 85, 170 and 255. With one frame the division gives infinity, so unit is reset
                // to 0 and the single frame is fully opaque.
                double unit = 255.0 / (double) (frameCount - 1);
                if (frameCount == 1) {
                    unit = 0;
                }
                for (int index = 0; index < frameCount; ++index) {
                    // Each frame is a new mutated copy, so setting its alpha leaves the other
                    // frames and the source drawable unchanged.
                    Drawable d = constantState.newDrawable().mutate();
                    d.setAlpha((int) Math.round(unit == 0 ? 255 : index * unit));
                    // The first and last frames last 10 ms and the rest 50 ms; with 4 frames the
                    // one-shot run takes 120 ms.
                    animationDrawable.addFrame(d, (index == 0 || index == frameCount - 1) ? 10 : 50);
                }
                animationDrawable.setOneShot(true);
            } while (false);
        }

        return animationDrawable;
    }

    /**
     * 缩放图片.
     *
     * @param bitmap 图片
     * @param width 目标宽度
     * @return 新的图片
     */
    private Bitmap zoomBitmap(Bitmap bitmap, int width) {
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w != width) {
            // 设置缩放比例
            Matrix matrix = new Matrix();
            // Both axes use the same factor, so the aspect ratio is kept: a 200x100 bitmap scaled
            // to width 100 uses 0.5 and becomes 100x50. A bitmap already at the target width is
            // returned unchanged, and the item is left alone.
            float trueView = ((float) width) / w;
            matrix.postScale(trueView, trueView);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

            // The scaled bitmap replaces the item's image, so later getAdImage calls see the
            // resized version.
            adItem.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    @Override
    public String toString() {
        return adItem != null
                ? "oid:" + adItem.getOid()
                : super.toString();
    }
}
