/*
 * Builds a list row from a resource layout that shows a lesson's cover text and a reward line next
 * to a fixed star icon. Each of the three constructors runs the same inflation, so the three child
 * fields are set before a holder can call setData. Only setData changes the row after that, and it
 * changes the two texts alone.
 */
package com.app.kids.learnreward.reward.view;

import android.content.Context;
import android.util.AttributeSet;

import com.app.kids.R;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.model.CourseInfo;
import com.plugin.res.ResManager;

public class AwardDateItemView extends FocusRelativeLayout {

    private FocusTextView subjectDayText;
    private FocusTextView dayAwardText;
    private FocusImageView dayStarIcon;


    public AwardDateItemView(Context context) {
        super(context);
        initViews();
    }

    public AwardDateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AwardDateItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        ResManager resManager = ResManager.getInstance();
        // The inflated layout is attached to this view, so the findViewById lookups below search
        // its children.
        resManager.inflate(R.layout.view_award_date_item, this, true);
        this.subjectDayText = (FocusTextView) findViewById(R.id.subject_day);
        this.dayAwardText = (FocusTextView) findViewById(R.id.day_award);
        this.dayStarIcon = (FocusImageView) findViewById(R.id.day_star);
        // The star is set once here and never changes.
        this.dayStarIcon.setImageResource(R.drawable.stars_list_task_title_icon_star);
    }


    public void setData(CourseInfo.Lesson lesson) {
        // With a null lesson both texts keep their previous values.
        if (lesson != null) {
            subjectDayText.setText(lesson.cover);
            // A duration of 5 gives the text " +5", with the leading space.
            dayAwardText.setText(" +" + lesson.duration);
        }
    }
}
