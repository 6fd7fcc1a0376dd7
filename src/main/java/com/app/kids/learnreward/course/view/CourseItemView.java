/*
 * Shows one question row inflated from a layout: the hint text, a status icon, a right-side icon
 * and a line image. setData picks which of these show from the row's position, type and score.
 */
package com.app.kids.learnreward.course.view;

import android.content.Context;
import android.util.AttributeSet;

import com.app.kids.R;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class CourseItemView extends FocusRelativeLayout {

    private FocusImageView stateImage;
    private FocusTextView contentText;
    private FocusImageView rightImage;
    private FocusImageView lineImage;

    public CourseItemView(Context context) {
        super(context);
        initView();
    }

    public CourseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CourseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with this as the parent and attach set to true places the layout's views
        // inside this view, so the findViewById calls below find them.
        ResManager.getInstance().inflate(R.layout.view_course_item, this, true);
        stateImage = (FocusImageView) findViewById(R.id.course_item_state_img_view);
        contentText = (FocusTextView) findViewById(R.id.course_item_content_txt_view);
        rightImage = (FocusImageView) findViewById(R.id.course_item_right_img_view);
        lineImage = (FocusImageView) findViewById(R.id.course_item_line_img_view);
    }

    public void setData(String content, boolean isLast,
                        int score, String type) {
        if (isLast) {
            // INVISIBLE keeps the space of hidden images, so rows stay aligned whether or not
            // their icons show.
            lineImage.setVisibility(INVISIBLE);
        }
        // stateImage shows only for type "review", and the comparison hides it when type is null;
        // rightImage shows only when score is exactly 1.
        if ("review".equals(type)) {
            stateImage.setVisibility(VISIBLE);
        } else {
            stateImage.setVisibility(INVISIBLE);
        }
        if (score == 1) {
            rightImage.setVisibility(VISIBLE);
        } else {
            rightImage.setVisibility(INVISIBLE);
        }
        contentText.setText(content);
    }
}
