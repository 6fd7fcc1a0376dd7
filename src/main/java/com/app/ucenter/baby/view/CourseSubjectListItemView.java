/*
 * A list row for one course subject: it inflates its layout into this view and keeps a reference
 * to the title text. The class adds no focus styling and never writes to the title itself.
 */
package com.app.ucenter.baby.view;

import android.content.Context;
import android.util.AttributeSet;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class CourseSubjectListItemView extends FocusRelativeLayout {

    private FocusTextView subjectTitle;

    public CourseSubjectListItemView(Context context) {
        super(context);
        initView();
    }

    public CourseSubjectListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CourseSubjectListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        ResManager.getInstance().inflate(R.layout.view_course_subject_list_itemview, this, true);
        subjectTitle = (FocusTextView)findViewById(R.id.course_subject_introduce_title);
    }
}
