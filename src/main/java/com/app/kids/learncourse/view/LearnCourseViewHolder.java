/*
 * Holds one LearnCourseItemView and reports each click on it, with the holder's current adapter
 * position, to the listener given at construction.
 */
package com.app.kids.learncourse.view;

import android.view.View;

import com.app.kids.learncourse.model.CourseInfo;
import com.app.kids.learncourse.view.adapter.LearnCourseAdapter;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

public class LearnCourseViewHolder extends FocusRecyclerView.ViewHolder {

    public LearnCourseViewHolder(View itemView, final LearnCourseAdapter.OnItemClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured in the constructor, so
                // it stays correct after the holder is rebound to another row.
                listener.onItemClick(getAdapterPosition(), v);
            }
        });
    }

    public void bind(CourseInfo item) {
        // A null item is skipped, so the row keeps its previous content.
        if (item != null) {
            ((LearnCourseItemView) itemView).setData(item);
        }
    }

}
