/*
 * Focusable course card that shows a single network cover image. initView inflates the layout and
 * puts a focus drawable, focus params and focus padding on this frame. setData loads the course's
 * learningParkImage with rounded corners, and passes a generated rounded placeholder for every
 * placeholder argument.
 */
package com.app.kids.learncourse.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.app.kids.R;
import com.app.kids.learncourse.model.CourseInfo;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * 教程item
 */

public class LearnCourseItemView extends FocusFrameLayout {
    private NetFocusImageView coverImage;

    /**
     * Shared by all instances; it is used unscaled as the placeholder's four corner radii and,
     * through ScaleUtil, as the image's corner radius.
     */
    private static int cornerRadius = 30;

    public LearnCourseItemView(Context context) {
        super(context);
        initView();
    }

    public LearnCourseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LearnCourseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        ResManager.getInstance().inflate(R.layout.view_learn_course_item, this, true);

        coverImage = (NetFocusImageView) findViewById(R.id.course_background);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
        FocusParams focusParams = new FocusParams(1.05f, 1.05f, 0f, 1f);
        focusParams.setFocusDrawable(focusDrawable);

        setFocusPadding(30, 18, 30, 54);
        setFocusParams(focusParams);
        setFocusable(true);
    }

    public void setData(CourseInfo courseInfo) {
        // A null course leaves the image that was already shown.
        if (courseInfo != null) {
            // A new placeholder is made on each call, with the same radius on all four corners.
            Drawable mPlaceholder = PosterLoader.createPlaceholder(new int[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius});
            coverImage.displayImageWithPlaceholders(courseInfo.learningParkImage, ScaleUtil.scale(cornerRadius),
                    mPlaceholder, mPlaceholder, mPlaceholder);
        }
    }

}
