/*
 * Draws a gradient background over its whole bounds and a default logo centred on top. All sizing
 * happens in onBoundsChange, which fits the logo within a scaled 158 by 114 box and within two
 * thirds of each side, keeping that box's aspect ratio. setAlpha and setColorFilter do nothing.
 */
package com.lib.baseView.rowview.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.common.R;
import com.plugin.res.ResManager;

/**
 * logo图+背景图
 */

public class LogoBackgroundDrawable extends Drawable{

    private final GradientBackgroundDrawable background;
    private final Drawable logo;

    public LogoBackgroundDrawable(int[] backgrounds) {
        background = new GradientBackgroundDrawable(Color.parseColor("#2Effffff"),backgrounds);
        logo = ResManager.getInstance().getDrawable(R.drawable.common_default_item_logo);
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
        logo.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        background.setBounds(bounds);
        int w = bounds.width();
        int h = bounds.height();

        int logoLimitW = ScaleUtil.scale(158);
        int logoLimitH = ScaleUtil.scale(114);


        //不超过限制、并且不超过2/3
        int logoWitdh = Math.min(logoLimitW, w * 2 / 3);
        int logoHeight = Math.min(logoLimitH, h * 2 / 3);


        //比例不能变化
        float limitRatio = (float) logoLimitH / logoLimitW;
        float currentRatio = (float) logoHeight / logoWitdh;
        if (limitRatio < currentRatio) {
            // logoWitdh不变
            logoHeight = logoLimitH * logoWitdh / logoLimitW;
        } else if (limitRatio > currentRatio) {
            //logoHeight 不变
            logoWitdh = logoLimitW * logoHeight / logoLimitH;
        }

        // Each edge is inset by half the leftover space, which centres the logo. An odd leftover
        // makes the logo one pixel larger than computed.
        int l = (w - logoWitdh) / 2;
        int t = (h - logoHeight) / 2;
        logo.setBounds(bounds.left + l, bounds.top + t, bounds.right - l, bounds.bottom - t);
    }
}
