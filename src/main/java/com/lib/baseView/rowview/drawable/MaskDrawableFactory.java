/*
 * Builds a three-layer mask: left and right corner images, plus a white shape that is flat on top
 * and rounded at the bottom. A single static instance is created on the first call and reused.
 * Every call reapplies insets, alpha and bounds for its own size, so all callers share one object,
 * and each call changes a mask already returned.
 */
package com.lib.baseView.rowview.drawable;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.common.R;
import com.plugin.res.ResManager;

public class MaskDrawableFactory {

    private static LayerDrawable maskDrawable;

    private static int cornerRadius = ScaleUtil.scale(20);

    private static int maskInset = ScaleUtil.scale(8);

    public static LayerDrawable createMask(int width, int height, int alpha) {
        if (maskDrawable == null) {
            Drawable left = ResManager.getInstance().getDrawable(R.drawable.common_launcher_item_marsk_left);
            Drawable right = ResManager.getInstance().getDrawable(R.drawable.common_launcher_item_marsk_right);
            GradientDrawable bottom = new GradientDrawable();
            bottom.setColor(Color.WHITE);
            bottom.setStroke(0, 0);
            //顶部平，底部圆弧
            bottom.setCornerRadii(new float[]{0f, 0f, 0f, 0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius});

            maskDrawable = new LayerDrawable(new Drawable[]{left, right, bottom});
        }

        // The left and right layers become maskInset wide and maskInset+1 tall in the top corners.
        // For example, with width 200, height 100 and an inset of 8, they cover x 0 to 8 and 192
        // to 200, with y 0 to 9.
        maskDrawable.setLayerInset(0, 0, 0, width -maskInset, height -maskInset -1);
        maskDrawable.setLayerInset(1, width -maskInset, 0, 0, height -maskInset -1);
        // The white layer starts maskInset down, so it overlaps the corner images by one pixel.
        maskDrawable.setLayerInset(2, 0, maskInset, 0, 0);
        maskDrawable.setAlpha(alpha);
        maskDrawable.setBounds(0,0 ,width ,height);
        return maskDrawable;
    }
}
