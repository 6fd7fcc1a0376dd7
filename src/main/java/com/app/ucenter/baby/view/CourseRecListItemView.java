/*
 * A focusable course tile for the recommendation list, built from an inflated layout that holds a
 * poster image and two tag images. Its focus look uses a 1.1 scale on both axes and a shadow
 * drawable drawn behind the content. Child clipping is turned off so the enlarged tile and its
 * shadow are not cut at the view's bounds.
 */
package com.app.ucenter.baby.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * 课程推荐list item
 */
public class CourseRecListItemView extends FocusRelativeLayout {

    private NetFocusImageView posterImage;
    private NetFocusImageView leftTagImage;
    private NetFocusImageView statusTagImage;

    public CourseRecListItemView(Context context) {
        super(context);
        initView();
    }

    public CourseRecListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CourseRecListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setClipChildren(false);
        ResManager.getInstance().inflate(R.layout.view_course_list_itemview, this, true);
        posterImage = (NetFocusImageView) findViewById(R.id.view_course_poster_img);
        leftTagImage = (NetFocusImageView) findViewById(R.id.view_course_left_tag_img);
        statusTagImage = (NetFocusImageView) findViewById(R.id.view_course_status_tag_img);
        initFocus();
    }

    private void initFocus() {
        setFocusable(true);
        setClipChildren(false);
        setDrawFocusAboveContent(false);
        // mFocusParams is inherited from FocusRelativeLayout and is replaced here rather than
        // adjusted.
        mFocusParams = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        FocusDrawable shadow = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.tiles_focused_shadow));
        mFocusParams.setFocusDrawable(shadow);
        setFocusPadding(new Rect(48, 16, 48, 90));
    }
}
