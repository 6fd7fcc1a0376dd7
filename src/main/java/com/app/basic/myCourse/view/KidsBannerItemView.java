/*
 * A banner tile: inflates a layout with one network image view, makes that inner image the focus
 * target with its own focus frame, and loads a banner picture from a course subject detail. The
 * outer frame stays unfocusable, so focus and clicks land on the image that getFocusView returns.
 */
package com.app.basic.myCourse.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class KidsBannerItemView extends FocusFrameLayout {

    private NetFocusImageView imageView;


    public KidsBannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public KidsBannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KidsBannerItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setClipChildren(false);
        // The frame itself takes no focus; imageView, made focusable below, is the target.
        setFocusable(false);

        LayoutInflater.from(context).inflate(R.layout.view_kids_banner_item, this, true);
        imageView = (NetFocusImageView) findViewById(R.id.kids_banner);
        imageView.setFocusable(true);


        FocusParams params = new FocusParams(1.05f, 1.05f, 0, 1f, 0, -10, 12, 200);
        params.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.common_normal_focused)));

        setOverlayRoundedConnerRadius(4);
        imageView.setFocusPadding(new Rect(30, 18, 30, 54));
        imageView.setFocusParams(params);

    }

    /**
     * Returns the inner image, which holds focus; callers attach tags and click listeners to it.
     */
    public NetFocusImageView getFocusView() {
        return imageView;
    }

    /**
     * Does nothing when the data or the image view is null. The detail's name field is passed as
     * the image source, and the same default background fills all three placeholder slots.
     */
    public void setData(CourseConstants.CourseSubjectDetail data) {
        if (imageView != null && data != null) {
            Drawable defaultDrawable = VodTemplateHelper.createDefaultBackground();
            imageView.displayImageWithPlaceholders(data.name, ScaleUtil.scale(20),
                    defaultDrawable,
                    defaultDrawable,
                    defaultDrawable);
        }
    }
}
