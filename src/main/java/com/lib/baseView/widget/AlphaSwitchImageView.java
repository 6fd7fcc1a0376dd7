/*
 * Stacks two full-size images and crossfades from the default image to the focus image as the
 * focus fade animation runs. The animation's x/w fraction drives the alphas through setImgStatus,
 * so the two alphas always add up to 1. Callers load pictures through getDefImg and getFocusImg
 * and can blank both with clearImages.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.baseView.rowview.interpolator.FocusFadeEffect;
import com.lib.baseView.rowview.interpolator.PowerEaseOutInterpolator;
import com.lib.view.widget.NetFocusImageView;

public class AlphaSwitchImageView extends FocusRelativeLayout{


    private NetFocusImageView defaultImg;
    private NetFocusImageView focusImg;
    private Interpolator interpolator = new PowerEaseOutInterpolator(2);

    public AlphaSwitchImageView(Context context) {
        super(context);
        initViews();
    }

    public AlphaSwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AlphaSwitchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        this.setFocusable(true);
        // The focus drawable is a transparent ColorDrawable, so focus shows no visible frame, only
        // the effects set on these params.
        mFocusParams = new FocusParams(1.2f, 1.2f, 0f, 1f);
        mFocusParams.setFocusDrawable(new FocusDrawable(new ColorDrawable(0)));
        mFocusParams.setInterpolatorY(new CubicBezierInterpolator(0.4f, 0.6f, 0.64f, 1.07f));
        mFocusParams.setInterpolatorX(new FocusFadeEffect());

        defaultImg = createImageView();
        // The focus image is added after the default one, so it is drawn on top.
        focusImg = createImageView();
        // Starts with the default image fully visible and the focus image hidden.
        setImgStatus(0);
    }

    public NetFocusImageView getDefImg(){
        return defaultImg;
    }

    public NetFocusImageView getFocusImg(){
        return focusImg;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    private NetFocusImageView createImageView() {
        NetFocusImageView imageView = new NetFocusImageView(this.getContext());
        imageView.setFocusable(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        addView(imageView, params);
        return imageView;
    }

    /**
     * Returns the single params instance built in initViews(), so later changes to it carry over.
     */
    @Override
    public FocusParams getFocusParams() {
        return mFocusParams;
    }

    @Override
    public void onDrawFadeOutAnimation(int x, int w) {
        super.onDrawFadeOutAnimation(x, w);
        // For example, x 30 of w 120 gives 0.25: the default image's alpha becomes 0.75 and the
        // focus image's alpha 0.25.
        float progress = x / (float)w;
        applyProgress(progress);
    }

    @Override
    public void onDrawFadeInAnimation(int x, int w) {
        super.onDrawFadeInAnimation(x, w);
        float progress = x / (float)w;
        applyProgress(progress);
    }

    private void applyProgress(float progress) {
        setImgStatus(progress);
    }


    /**
     * 0 shows only the default image and 1 shows only the focus image.
     */
    public void setImgStatus(float alpha){
        defaultImg.setAlpha(1-alpha);
        focusImg.setAlpha(alpha);
    }

    /**
     * Swaps in transparent drawables instead of removing the views, so the layout and alpha state
     * stay as they are.
     */
    public void clearImages() {
        if (defaultImg != null) {
            defaultImg.setImageDrawable(new ColorDrawable(0));
        }
        if (focusImg != null) {
            focusImg.setImageDrawable(new ColorDrawable(0));
        }
    }


}
