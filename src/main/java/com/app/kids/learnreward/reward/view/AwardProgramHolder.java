/*
 * Holds a reward task row, binds a lesson to its AwardProgramItemView and reports clicks to the
 * adapter's listener together with the row's position.
 */
package com.app.kids.learnreward.reward.view;

import android.view.View;

import com.app.kids.learnreward.reward.view.adapter.RewardAdapter;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.model.CourseInfo;

public class AwardProgramHolder extends FocusRecyclerView.ViewHolder {
    public AwardProgramHolder(final View itemView, final RewardAdapter.ItemClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a click does nothing. getPosition is read when the click
                // happens, so it gives the position the holder is bound to at that moment.
                if (listener != null) {
                    listener.onItemClick(getPosition(), v);
                }
            }
        });
    }

    public void bindData( CourseInfo.Lesson lesson) {
        if (lesson != null) {
            ((AwardProgramItemView) itemView).setData(lesson);

        }
    }


}
