/*
 * Fills the card with one full-size GIF image view, created once behind the inherited ready flag.
 * Loop behaviour is configured on the image's drawer right after the view is added.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.baseView.gif.GifImageView;

public class BaseGifView extends BaseRecView {

    protected GifImageView gifImage;


    public BaseGifView(Context context) {
        super(context);
    }

    public BaseGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initView(Context context) {
        // The guard ensures only one GIF view is added, even if this runs again.
        if (!ready){
            ready = true;
            RelativeLayout.LayoutParams posterParams = new RelativeLayout.LayoutParams(-1, -1);
            gifImage = new GifImageView(context);
            gifImage.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(-1, -1);
            addView(gifImage, gifParams);
            // The loop count is set on the drawer after the view is created and attached.
            gifImage.getDrawer().setLoopCount(-1);

        }

    }
}
