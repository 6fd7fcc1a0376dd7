/*
 * Holds an AwardDateItemView row in a FocusRecyclerView and passes a lesson to it when the row is
 * bound.
 */
package com.app.kids.learnreward.reward.view;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.model.CourseInfo;

public class AwardDateHolder extends FocusRecyclerView.ViewHolder {

    public AwardDateHolder(View itemView) {
        super(itemView);
    }

    public void bindData(CourseInfo.Lesson lesson) {
        // A null lesson skips setData, so a recycled row keeps the texts of the lesson it last
        // showed.
        if (lesson != null) {
            ((AwardDateItemView) itemView).setData(lesson);

        }
    }


}
