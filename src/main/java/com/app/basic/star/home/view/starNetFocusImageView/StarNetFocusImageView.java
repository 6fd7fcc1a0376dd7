/*
 * Network image view that paints a shadow drawable around itself before drawing the image. The
 * shadow reaches past the view by fixed scaled margins of 12 on the left, 4 on top, 12 on the
 * right and 20 on the bottom. The setters can swap the shadow drawable, but those margins stay the
 * same. A default avatar background image is shown until another image is set.
 */
package com.app.basic.star.home.view.starNetFocusImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.app.basic.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * 带阴影的网络图片控件
 * setShadowResource：设置阴影资源
 */
public class StarNetFocusImageView extends NetFocusImageView {
    /**
     * Both setters ignore a 0 id and a null drawable, so neither one replaces the shadow with
     * nothing.
     */
    private Drawable shadowDrawable; //阴影
    /**
     * Set once in initView and never changed by setShadowResource, so any replacement shadow is
     * drawn with these same margins.
     */
    private int shadowLeft, shadowTop, shadowRight, shadowBottom; //阴影的空白区域

    public StarNetFocusImageView(Context context) {
        super(context);
        initView(context);
    }

    public StarNetFocusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public StarNetFocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        //默认阴影
        shadowDrawable = ResManager.getInstance().getDrawable(R.drawable.star_avatar_normal_shadow);
        //默认阴影带来的空白
        shadowLeft = ScaleUtil.scale(12);
        shadowTop = ScaleUtil.scale(4);
        shadowRight = ScaleUtil.scale(12);
        shadowBottom = ScaleUtil.scale(20);

        this.setDrawFocusAboveContent(true);
        setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.star_avatar_default_bg));
    }

    /**
     * 设置 阴影资源
     *
     * @param resourceID
     */
    public void setShadowResource(int resourceID) {
        if (resourceID != 0) {
            shadowDrawable = ResManager.getInstance().getDrawable(resourceID);
        }
    }

    /**
     * 设置 阴影资源
     *
     * @param drawable
     */
    public void setShadowResource(Drawable drawable) {
        if (drawable != null) {
            shadowDrawable = drawable;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 200x200 view with unscaled margins gets shadow bounds of -12, -4, 212,
        // 220.
        shadowDrawable.setBounds(0 - shadowLeft, 0 - shadowTop,
                this.getWidth() + shadowRight,
                this.getHeight() + shadowBottom);
        shadowDrawable.draw(canvas);

        // The image is drawn after the shadow, so it lies on top of it.
        super.onDraw(canvas);
    }
}
