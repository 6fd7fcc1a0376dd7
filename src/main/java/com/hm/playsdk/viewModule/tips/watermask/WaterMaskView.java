/*
 * Shows a fixed watermark image from the app's assets over playback, sized and placed from a map
 * of width, height, x and y values. All constructors share one setup that gives the view
 * wrap-content RelativeLayout parameters, and setWaterMaskInfo later mutates those same
 * parameters, so it expects a RelativeLayout parent. The FocusCallback hooks only toggle
 * visibility, while onCreate hides the view and clears its background drawable and context
 * reference.
 */
package com.hm.playsdk.viewModule.tips.watermask;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.base.FocusCallback;

import java.util.HashMap;

public class WaterMaskView extends FocusImageView implements FocusCallback {

    private Context mContext;

    public WaterMaskView(Context context) {
        super(context);
        initView(context);
    }

    public WaterMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WaterMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Setting RelativeLayout parameters here is what lets setWaterMaskInfo cast getLayoutParams()
     * directly; FIT_XY stretches the image to whatever width and height are set later.
     */
    private void initView(Context context) {
        this.mContext = context;
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * All four keys must be present, because a missing key yields a null Integer and unboxing it
     * into the int fields throws NullPointerException. x and y become left and top margins, so
     * x=40, y=20 places the image 40 px right and 20 px down from the parent's top-left corner.
     */
    public void setWaterMaskInfo(HashMap<String, Integer> mWaterMaskInfo){
        Integer waterMaskWidth = mWaterMaskInfo.get("width");
        Integer waterMaskHeight = mWaterMaskInfo.get("height");
        Integer waterMaskPaddingLeft = mWaterMaskInfo.get("x");
        Integer waterMaskPaddingTop = mWaterMaskInfo.get("y");

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = waterMaskWidth;
        params.height = waterMaskHeight;
        params.leftMargin = waterMaskPaddingLeft;
        params.topMargin = waterMaskPaddingTop;
        DrawableUtil.setImageFromAssets(mContext,this,"kttv_common_snm_water_mask_fg.png");
        // Reassigning the mutated parameters makes the view request a new layout with the new size
        // and margins.
        setLayoutParams(params);

        setVisibility(VISIBLE);
    }

    @Override
    public View getDefaultFocueView() {
        // Returning null means the watermark offers no default focus target.
        return null;
    }

    @Override
    public void onShow() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onHide() {
        setVisibility(GONE);
    }

    @Override
    public void onCreate() {
        setVisibility(GONE);
        this.setBackgroundDrawable(null);
        mContext = null;
    }
}
